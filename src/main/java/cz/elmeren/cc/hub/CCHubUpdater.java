/*
 * Self-update window for the hub. checkForUpdates offers an update only when the hub runs from a
 * writable jar whose folder opens as an installed package. It then compares the newest delivered
 * version with the installed manifest version. startUpdate downloads the package into the
 * "Updates" work directory and extracts it to a temporary folder on a separate thread. It then
 * builds a small worker jar, runs it as an independent process with this process's pid and the
 * folder paths, waits for it, and exits the JVM.
 */
package cz.elmeren.cc.hub;

import cz.elmeren.cc.framework.CCAlertDialog;
import cz.elmeren.cc.framework.CCBaseFrame;
import cz.elmeren.cc.framework.CCFatalErrorFrame;
import cz.elmeren.cc.framework.CCLoadingSpinner;
import cz.elmeren.cc.sdk.CCDownloadHandler;
import cz.elmeren.cc.sdk.CCInstalledPackage;
import cz.elmeren.cc.sdk.CCLocalPackageRepository;
import cz.elmeren.cc.sdk.CCPlatformOS;
import cz.elmeren.cc.sdk.CCProgramFiles;
import cz.elmeren.cc.sdk.FileUtils;
import cz.elmeren.cc.sdk.JarBuilder;
import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.ProcessUtils;
import cz.elmeren.cc.sdk.api.CCBaseAPIClient;
import cz.elmeren.cc.sdk.api.CCDeliveryAPIClient;
import cz.elmeren.cc.sdk.api.CCDeliveryVersion;
import cz.elmeren.cc.updateworker.CCUpdateWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.jar.Attributes;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import retrofit2.Call;

/**
 * Window that shows the progress of a CCHub self-update
 */
public class CCHubUpdater extends CCBaseFrame {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("cz/elmeren/cc/hub/Bundle");

	public CCHubUpdater() {
		initComponents();
		setLocationRelativeTo(null);
	}

	/**
	 * Checks if an update is available.
	 * Also includes a condition - update will not be offered <b>IF</b> we cannot install it to a directory.
	 */
	public static CompletableFuture<CCDeliveryVersion> checkForUpdates()
	{
		// The folder is computed once and captured for the asynchronous callback below.
		File localPkg = getUpdateableHubPackageFolder();
		if(localPkg == null)
		{
			System.out.println("UpdateCheck: not updateable");
			// The returned future always completes normally, with null meaning "no update", so
			// callers must check for null rather than handle an exception.
			return CompletableFuture.completedFuture(null);
		}

		CompletableFuture<CCDeliveryVersion> f = new CompletableFuture<>();

		CCDeliveryAPIClient.getInstance().getAPI().getVersions("adalbert.CCHub").enqueue(new NonNullableCallback<>() {
			@Override
			public void onResponse(List<CCDeliveryVersion> response) {
				// max is empty only when the server returns an empty list. The ordering comes from
				// CCDeliveryVersion.compareNames on the version names.
				Optional<CCDeliveryVersion> maxVer = response.stream().max((o1, o2) -> CCDeliveryVersion.compareNames(o1.name, o2.name));

				if(maxVer.isPresent()) {
					System.out.println("UpdateCheck: available version " + maxVer.get().name);
					try {
						CCInstalledPackage ipkg = CCLocalPackageRepository.openAsPackage(localPkg.toPath());
						if (maxVer.get().isNewerThan(ipkg.manifest.versionName)) {
							// return skips the final complete(null). A future can be completed
							// only once, so the first value wins.
							f.complete(maxVer.get());
							return;
						} else
							System.out.println("UpdateCheck: version is not newer");
					} catch (IOException e) {
						// A failure to read the installed manifest falls through to
						// complete(null).
						e.printStackTrace();
					}
				}

				f.complete(null);
			}

			@Override
			public void onFailure(Call<List<CCDeliveryVersion>> call, Throwable t) {
				// A network failure also ends as "no update" rather than an exceptional
				// completion.
				f.complete(null);
				t.printStackTrace();
			}
		});

		return f;
	}

	/**
	 * Writes CCUpdateWorker.jar into the work directory, with CCUpdateWorker as Main-Class. The
	 * jar holds only the five classes added below, so any other class the worker needs has to be
	 * added here.
	 */
	public static File createWorkerJar() throws IOException {
		File f = new File(getWorkDir() + File.separator + "CCUpdateWorker.jar");

		try(JarBuilder jar = new JarBuilder(new FileOutputStream(f)))
		{
			Attributes ma = jar.getManifest().getMainAttributes();
			ma.putValue("Created-By", "Adalbert CC Self-Updater");
			ma.putValue("Main-Class", CCUpdateWorker.class.getName());

			jar.addClass(CCUpdateWorker.class);
			jar.addClass(ProcessUtils.class);
			jar.addClass(FileUtils.class);
			jar.addClass(CCPlatformOS.class);
			jar.addClass(CCProgramFiles.class);
		}
		catch(IOException ex)
		{
			// The partly written jar is removed before the exception is rethrown, so no broken jar
			// is left for a later run.
			f.delete();
			throw ex;
		}
		return f;
	}

	public static boolean isUpdateable()
	{
		return getUpdateableHubPackageFolder() != null;
	}

	public static File getUpdateableHubPackageFolder() {
		try {
			// The "jar" protocol is seen only when classes are loaded from a jar, so running from
			// a plain class directory is never updateable.
			if(CCHubUpdater.class.getResource("").getProtocol().equals("jar")) {
				File f = new File(CCHubUpdater.class.getProtectionDomain().getCodeSource().getLocation().toURI());

				// The running jar itself must exist and be writable; otherwise null is returned.
				if(!f.exists() || !f.canWrite())
					return null;

				File parent = f.getParentFile();

				try {
					// The jar's parent folder counts only if it opens as an installed package. A
					// null result or an I/O error both give null.
					CCInstalledPackage ipkg = CCLocalPackageRepository.openAsPackage(parent.toPath());
					if (ipkg == null)
						return null;
					else
						return parent;
				} catch (IOException e) {
					return null;
				}
			}

			return null;
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Get work directory for this updater
	 */
	public static File getWorkDir() {
		return CCProgramFiles.getAppDataSubDir("Updates");
	}

	/**
	 * To wrap any string (such as URL or directory path) in quotes
	 */
	private String quote(String str) {
		return "\"" + str + "\"";
	}

	/**
	 * Start the update process. Expects a downloadable link to a suitable update package
	 */
	public void startUpdate(String downloadUrl)
	{
		// Checked again here, because installing needs a writable package folder to replace.
		File dstFolder = getUpdateableHubPackageFolder();

		if(dstFolder == null) {
			CCAlertDialog.showErrorDialog(this, BUNDLE.getString("CCHubUpdater.unableToUpdate"),
					BUNDLE.getString("CCHubUpdater.unableToUpdateDesc"));
			return;
		}

		// handler is assigned inside the argument, so the Presenter callbacks below can read
		// progress and speed from the field.
		CCDeliveryAPIClient.getInstance().startDownload(downloadUrl, handler = new CCDownloadHandler(getWorkDir(), new CCDownloadHandler.Presenter() {
			@Override
			public void onProgressUpdate() {
				// The fraction is scaled and truncated, for example 0.456 becomes (int) 45.6,
				// which is 45. This matches the progress bar's 0 to 100 range.
				int percent = (int)(handler.getProgressPercent() * 100f);
				progressBar.setIndeterminate(false);
				progressBar.setString(percent + " % (" + FileUtils.formatFileSize((long)handler.getCurrentDownloadSpeed()) + "/s)");
				progressBar.setValue(percent);
			}

			@Override
			public void onFinished(File downloadedFile) {
				downloadedFile.deleteOnExit(); //TODO: safe removal on abnormal termination?
				SwingUtilities.invokeLater(() -> {
					progressBar.setIndeterminate(true);
					progressBar.setString(BUNDLE.getString("CCHubUpdater.extractingUpdate"));
				});
				// All API clients are shut down once the download is done, since this process is
				// about to exit.
				CCBaseAPIClient.shutdownAll();

				// The millisecond timestamp keeps the extraction folder name from matching an
				// earlier run.
				File tmpExtractFolder = CCProgramFiles.getTempFile("ExtractedUpdate" + System.currentTimeMillis(), false);
				tmpExtractFolder.mkdir();
				// Extraction, building the worker and waiting for it run on their own thread. UI
				// text changes from this thread are posted back to the event thread with
				// invokeLater.
				Thread.ofPlatform().start(() -> {
					try {
						// The target function ignores its argument, so the package always extracts
						// into tmpExtractFolder.
						CCInstalledPackage extractedPkg = CCLocalPackageRepository.extractPackage(downloadedFile, t -> {
							return tmpExtractFolder.toPath();
						});

						downloadedFile.delete();
						SwingUtilities.invokeLater(() -> {
							progressBar.setString(BUNDLE.getString("CCHubUpdater.installingUpdate"));
						});

						String executableFileName = extractedPkg.manifest.executableFileName;
						// The name is later wrapped in double quotes on the worker's command line,
						// so a missing name or one containing a quote is rejected before the
						// worker starts.
						if(executableFileName == null || executableFileName.indexOf('"') >= 0)
							throw new IOException("Invalid executable file name in update package: " + executableFileName);

						File worker = createWorkerJar();
						// The worker receives four arguments: this process's pid, then the quoted
						// install folder, extracted folder and executable name. It runs with the
						// app data directory as its working directory.
						Process child = ProcessUtils.runIndependently(ProcessUtils.getJarStartCommand(worker.getAbsolutePath()) + " " + ProcessHandle.current().pid() + " " + quote(dstFolder.getAbsolutePath()) + " " + quote(tmpExtractFolder.getAbsolutePath()) + " " + quote(executableFileName), (pb) -> {
							pb.directory(CCProgramFiles.getAppDataDir());
						});

						int childCode = child.waitFor();

						if(childCode != 0) {
							CCAlertDialog.showErrorDialog(null, MessageFormat.format(BUNDLE.getString("CCHubUpdater.launcherExitedIrregularly"), childCode));
						}

						// The JVM exits even after a nonzero worker exit code; that code is only
						// reported in the dialog above.
						System.exit(0);
					} catch(Exception ex) {
						// On any failure the download is deleted and this window closed, and the
						// error is shown in the fatal error dialog instead of the process exiting.
						downloadedFile.delete();
						dispose();
						CCFatalErrorFrame.showDialog(null, ex, false);
					}
				});
			}

			@Override
			public void onFailure(okhttp3.Call call, IOException ioe) {
				ioe.printStackTrace();
				// The updater window is hidden first, so only the failure message stays on screen.
				CCHubUpdater.this.setVisible(false);
				CCAlertDialog.showErrorDialog(null, MessageFormat.format(BUNDLE.getString("CCHubUpdater.updateFailedMessage"), ioe.getLocalizedMessage()));
			}
		}));
	}

	private CCDownloadHandler handler;
	private JProgressBar progressBar;
	private CCLoadingSpinner spinner;
	private JLabel heading;

	private void initComponents() {
		progressBar = new JProgressBar();
		spinner = new CCLoadingSpinner();
		heading = new JLabel();

		// The user cannot close the window while an update is running.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		// The bar stays indeterminate until the first progress update arrives.
		progressBar.setIndeterminate(true);
		progressBar.setString(BUNDLE.getString("CCHubUpdater.progressBar.string")); // NOI18N
		progressBar.setStringPainted(true);

		spinner.setRainbow(true);

		heading.setFont(new java.awt.Font("Quicksand Light", 0, 24)); // NOI18N
		heading.setText(BUNDLE.getString("CCHubUpdater.heading.text")); // NOI18N

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addGap(28, 28, 28)
												.addComponent(spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 54, javax.swing.GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 35, Short.MAX_VALUE)
												.addComponent(heading, javax.swing.GroupLayout.PREFERRED_SIZE, 271, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addGroup(layout.createSequentialGroup()
												.addContainerGap()
												.addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
								.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
								.addGap(51, 51, 51)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 54, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(heading, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addGap(39, 39, 39)
								.addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
		);

		pack();
	}
}
