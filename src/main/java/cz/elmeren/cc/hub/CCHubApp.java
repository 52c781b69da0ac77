/*
 * Main hub window that holds the signed-in session plus the app and process managers, and shows
 * two tabs, one for apps and one for the account. Tabs receive the hub reference only when the
 * window first opens, through CCHubComponent.loadAll. Installed packages are launched as child
 * processes that read a serialized copy of the session from a temporary file. Logging out tears
 * this window down and starts the hub again.
 */
package cz.elmeren.cc.hub;

import cz.elmeren.cc.framework.CCAlertDialog;
import cz.elmeren.cc.framework.CCBaseFrame;
import cz.elmeren.cc.framework.CCFatalErrorFrame;
import cz.elmeren.cc.framework.CCTabbedPane;
import cz.elmeren.cc.sdk.CCAppManager;
import cz.elmeren.cc.sdk.CCGlobal;
import cz.elmeren.cc.sdk.CCInstalledPackage;
import cz.elmeren.cc.sdk.CCPackageLauncher;
import cz.elmeren.cc.sdk.CCProcessManager;
import cz.elmeren.cc.sdk.CCProgramFiles;
import cz.elmeren.cc.sdk.CCSession;
import cz.elmeren.cc.sdk.CCSessionParcel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Main window of Creative Connect Hub
 */
public class CCHubApp extends CCBaseFrame {
	/**
	 * Set once in the constructor, before any component is built. It is serialized for each
	 * launched package.
	 */
	private final CCSession session;

	private final CCAppManager appManager = new CCAppManager();
	private final CCProcessManager processManager = new CCProcessManager();

	public CCSession getSession() {
		return session;
	}

	public CCAppManager getAppManager() {
		return appManager;
	}

	public CCProcessManager getProcessManager() {
		return processManager;
	}

	/**
	 * Order matters: the session is ended and the stored login key cleared before the window is
	 * disposed. Only then does CCHub.startApp(false) run, so the new start sees no saved login.
	 */
	public void logout() {
		session.logout();
		CCGlobal.clearLoginKey();
		dispose();
		CCHub.startApp(false);
	}

	/**
	 * Writes the session parcel, launches the package with a --session option naming the file, and
	 * blocks until the child exits. The process handle is registered under pkg.productId only when
	 * the exit code is 0. I/O failures and interruption go to the fatal error dialog instead of
	 * propagating.
	 */
	public void launchPackage(CCInstalledPackage pkg) {
		try {
			// Save the CCSession to a temporary file for the subprocess
			CCSessionParcel savedSession = session.toParcel();

			// The millisecond timestamp makes the name differ between launches, so two launches do
			// not write to the same file.
			File sessionFile = CCProgramFiles.getTempFile("session" + System.currentTimeMillis() + ".dat");
			// Open the file for writing

			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(sessionFile))) {
				out.writeObject(savedSession);
			}

			// The path is wrapped in double quotes, so a path containing spaces still arrives as
			// one argument value.
			Process proc = CCPackageLauncher.launch(pkg, "--session \"" + sessionFile.getAbsolutePath() + "\"");

			if (accompanySubprocessLiftoff(proc)) {
				getProcessManager().registerHandle(pkg.productId, proc.toHandle());
			}
		} catch (InterruptedException | IOException e) {
			CCFatalErrorFrame.showDialog(this, e, false);
		}
	}

	/**
	 * Blocks the calling thread until proc terminates, then returns true for exit code 0. For any
	 * other code it copies everything the child wrote to stderr into an error dialog and returns
	 * false.
	 */
	public boolean accompanySubprocessLiftoff(Process proc) throws IOException, InterruptedException {
		Reader errors = proc.errorReader();

		if (proc.waitFor() != 0) {
			StringWriter errorStr = new StringWriter();
			errors.transferTo(errorStr);

			CCAlertDialog.showErrorDialog(this, "Process error", errorStr.toString());

			return false;
		} else
			return true;
	}

	public void reloadLocalApps() {
		myAppsTab.reloadLocal();
	}

	public void reloadRemoteApps() {
		myAppsTab.reloadRemote();
	}

	private CCHubMyAppsTab myAppsTab;
	private CCHubMyAccountTab accountTab;
	private CCTabbedPane cCTabbedPane1;

	/**
	 * Keep the session assignment first, because initComponents and the tabs loaded later reach
	 * the session through this hub.
	 */
	public CCHubApp(CCSession sesh)
	{
		session = sesh;
		setUndecorated(false);
		initComponents();

		// Tab loading is deferred to windowOpened, so the tabs get their hub reference the first
		// time the window is shown, not during construction.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				CCHubComponent.loadAll(CCHubApp.this, myAppsTab, accountTab);
			}
		});
	}

	private void initComponents() {
		cCTabbedPane1 = new CCTabbedPane();
		myAppsTab = new CCHubMyAppsTab();
		accountTab = new CCHubMyAccountTab();

		ResourceBundle bundle = ResourceBundle.getBundle("cz/elmeren/cc/hub/Bundle"); // NOI18N
		// Closing this window ends the whole JVM, not just the window.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle(bundle.getString("CCHubApp.title")); // NOI18N

		cCTabbedPane1.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
		// Tabs are stacked down the left edge and scroll when there are more than fit.
		cCTabbedPane1.setTabPlacement(javax.swing.JTabbedPane.LEFT);
		cCTabbedPane1.setLabelMargin(new java.awt.Insets(4, 8, 4, 8));
		cCTabbedPane1.addTab(bundle.getString("CCHubApp.myAppsTab.TabConstraints.tabTitle"), new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-apps-32.png"))
		, myAppsTab); // NOI18N
		cCTabbedPane1.addTab(bundle.getString("CCHubApp.accountTab.TabConstraints.tabTitle"), new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-account-32.png"))
		, accountTab); // NOI18N

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(cCTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(cCTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);

		// Sizes the frame to the preferred sizes of the tab pane and its tabs.
		pack();
	}
}
