/*
 * Renders one application card (icon, product name and a row of controls that depends on the
 * package's current state) and drives install, update, uninstall and launch from those controls.
 * onLoad rebuilds the controls from the pkg field each time it runs. switchState and restore swap
 * that field and call onLoad again, with basePkg holding the state to fall back to. Install and
 * update both go through startDownload, which fetches a download link and passes it to a
 * CCDownloadHandler from makeDownloadHandler; that handler's callbacks update the progress label,
 * install the file and finally restore the card. setPackage must be called before onLoad runs.
 */
package cz.elmeren.cc.hub;

import cz.elmeren.cc.framework.CCAlertDialog;
import cz.elmeren.cc.framework.CCBaseButton;
import cz.elmeren.cc.framework.CCDropdownButton;
import cz.elmeren.cc.framework.CCLoadingSpinner;
import cz.elmeren.cc.framework.CCYesNoDialog;
import cz.elmeren.cc.framework.PopupMenuBuilder;
import cz.elmeren.cc.sdk.CCAvailablePackage;
import cz.elmeren.cc.sdk.CCDownloadHandler;
import cz.elmeren.cc.sdk.CCInstalledPackage;
import cz.elmeren.cc.sdk.CCInstallingPackage;
import cz.elmeren.cc.sdk.CCPackageInfo;
import cz.elmeren.cc.sdk.CCPackageState;
import cz.elmeren.cc.sdk.CCProductPackage;
import cz.elmeren.cc.sdk.CCProgramFiles;
import cz.elmeren.cc.sdk.CCUpdateablePackage;
import cz.elmeren.cc.sdk.CCUpdatingPackage;
import cz.elmeren.cc.sdk.NonNullableCallback;
import cz.elmeren.cc.sdk.api.CCDeliveryAPIClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import retrofit2.Call;

public class CCAppCardPanel extends CCHubPanel {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("cz/elmeren/cc/hub/Bundle");
    /**
     * Shown when a package has no icon of its own or its remote icon fails to load; one instance
     * is shared by all cards.
     */
    private static final ImageIcon DEFAULT_ICON = new ImageIcon(CCAppCardPanel.class.getResource("/cz/elmeren/cc/hub/default.png"));
    /**
     * The state currently displayed; switchState and restore replace it, and the download
     * presenter reads it when each callback fires rather than when the handler is made.
     */
    private CCPackageInfo pkg;
    /**
     * The state to return to once a transient state ends, or null when no transition is pending;
     * only the first switchState of a chain sets it.
     */
    private CCPackageInfo basePkg;
    /**
     * Created only in the installing branch of onLoad; the download presenter writes progress and
     * status text into it.
     */
    private JLabel installProgressLabel;
    /**
     * Created together with installProgressLabel and disabled once cancelling or installing has
     * begun, so it cannot fire a second time.
     */
    private CCBaseButton btnCancel;
    private JLabel appNameLabel;
    private JPanel controlsContainer;
    private JLabel iconLabel;

    public CCAppCardPanel() {
        initComponents();
    }

    /**
     * Clears and rebuilds the controls row from pkg, then sets the icon; because it reruns on
     * every state change, anything added to controlsContainer elsewhere is discarded here.
     */
    @Override
    public void onLoad() {
        appNameLabel.setText(pkg.productName);
        controlsContainer.removeAll();
        final String resRoot = "/cz/elmeren/cc/resources/";
        // A pattern switch statement must cover every package kind that can reach it, and the
        // compiler rejects a case that an earlier case already fully covers, so a new package
        // subtype needs its own case in the right position.
        switch (pkg) {
            case CCUpdateablePackage updateable -> {
                CCDropdownButton leftDropdown = new CCDropdownButton();
                leftDropdown.setText(BUNDLE.getString("CCAppCardPanel.update"));
                leftDropdown.setIconResource(resRoot + "icons8-download-update-24.png");
                leftDropdown.addActionListener(e -> {
                    // The update is refused while a process for this product is running; a warning
                    // is shown and the card is left unchanged.
                    if (hub.getProcessManager().isProcessRunning(updateable.productId)) {
                        CCAlertDialog.showWarningDialog(hub,
                                BUNDLE.getString("CCAppCardPanel.updateBlocked"),
                                BUNDLE.getString("CCAppCardPanel.updateBlockedDesc"));
                        return;
                    }
                    CCDownloadHandler handler = makeDownloadHandler();
                    // switchState runs before startDownload so the card already shows the new
                    // state when the download callbacks start reading pkg.
                    CCUpdatingPackage updating = new CCUpdatingPackage(updateable, updateable.updatePkg, handler);
                    switchState(updating);
                    startDownload(updating.pkg, handler);
                });
                // The dropdown's main button starts the update and its popup menu holds the
                // uninstall action.
                leftDropdown.setPopupMenu(
                        new PopupMenuBuilder()
                                .addItem(
                                        BUNDLE.getString("CCAppCardPanel.uninstall"),
                                        new ImageIcon(getClass().getResource(resRoot + "icons8-delete-24.png")),
                                        e -> doUninstall()
                                ).build()
                );
                controlsContainer.add(leftDropdown, BorderLayout.WEST);
                tryAddLaunchButton(resRoot, updateable);
            }
            case CCInstalledPackage installed -> {
                tryAddLaunchButton(resRoot, installed);
                CCBaseButton btnUninstall = new CCBaseButton();
                btnUninstall.setBorder(new EmptyBorder(5, 0, 5, 10));
                btnUninstall.setText(BUNDLE.getString("CCAppCardPanel.uninstall"));
                btnUninstall.setIconResource(resRoot + "icons8-delete-24.png");
                btnUninstall.addActionListener(e -> doUninstall());
                controlsContainer.add(btnUninstall, BorderLayout.WEST);

                // offer an update once the remote repository reports a newer version
                hub.getAppManager().remoteRepo.onLoad().thenAccept(t -> {
                    // The lookup is by productId; the card switches only when the remote entry is
                    // an available package and isNewerThan reports its version newer than the
                    // installed manifest's versionName.
                    CCPackageInfo remote = hub.getAppManager().remoteRepo.findProduct(installed.productId);
                    if (remote != null && remote instanceof CCAvailablePackage ap && ap.version().isNewerThan(installed.manifest.versionName)) {
                        CCUpdateablePackage updateable = new CCUpdateablePackage(installed, ap.pkg);
                        // invokeLater moves the rebuild onto the Swing event thread, whatever
                        // thread completes the repository future.
                        SwingUtilities.invokeLater(() -> switchState(updateable));
                    }
                });
            }
            case CCInstallingPackage installing -> {
                // Starts as the initializing text; the download presenter later overwrites it with
                // progress and then with the installing text.
                installProgressLabel = new JLabel(BUNDLE.getString("CCAppCardPanel.initializing"));
                JPanel installProgressPanel = new JPanel();
                installProgressPanel.setLayout(new GridBagLayout());
                installProgressPanel.setOpaque(false);

                CCLoadingSpinner spinner = new CCLoadingSpinner();
                spinner.setPreferredSize(new Dimension(15, 15));
                installProgressLabel.setBorder(new EmptyBorder(0, 8, 0, 0));
                installProgressPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
                installProgressPanel.add(spinner);
                installProgressPanel.add(installProgressLabel);
                controlsContainer.add(installProgressPanel, BorderLayout.WEST);
                btnCancel = new CCBaseButton();
                btnCancel.setText(BUNDLE.getString("CCAppCardPanel.cancel"));
                btnCancel.setIconResource(resRoot + "icons8-cancel-24.png");
                btnCancel.addActionListener(e -> {
                    // Disabling first stops a second click from requesting another cancel; the
                    // card returns to its base state only after the downloader's cancel future
                    // completes.
                    btnCancel.setEnabled(false);
                    installProgressLabel.setText(BUNDLE.getString("CCAppCardPanel.cancelling"));
                    installing.downloader.cancel().thenAccept(t -> restore());
                });
                controlsContainer.add(btnCancel, BorderLayout.EAST);
            }
            case CCAvailablePackage available -> {
                // A package already present in the local repository gets a passive installed label
                // instead of an install button; break leaves the switch, but the icon code below
                // still runs.
                if (hub.getAppManager().localRepo.findProduct(available.productId) != null) {
                    controlsContainer.add(new JLabel(
                            BUNDLE.getString("CCAppCardPanel.installed"),
                            new ImageIcon(getClass().getResource(resRoot + "icons8-accept-24.png")),
                            SwingConstants.RIGHT
                    ), BorderLayout.EAST);
                    break;
                }
                CCBaseButton btnInstall = new CCBaseButton();
                btnInstall.setText(BUNDLE.getString("CCAppCardPanel.install"));
                btnInstall.setIconResource(resRoot + "icons8-download-24.png");
                btnInstall.addActionListener(e -> {
                    // Same running-process guard as the update path.
                    if (hub.getProcessManager().isProcessRunning(available.productId)) {
                        CCAlertDialog.showWarningDialog(hub,
                                BUNDLE.getString("CCAppCardPanel.installationBlocked"),
                                BUNDLE.getString("CCAppCardPanel.installationBlockedDesc"));
                        return;
                    }
                    CCDownloadHandler handler = makeDownloadHandler();
                    // Installing starts with no transient base, so restore later returns the card
                    // to this available state, where the local-repository check above shows the
                    // installed label once installation has succeeded.
                    CCInstallingPackage installing = new CCInstallingPackage(available.pkg, handler);
                    switchState(installing);
                    startDownload(installing.pkg, handler);
                });
                controlsContainer.add(btnInstall, BorderLayout.EAST);
            }
        }

        // Locks the package object because the icon fallback thread below locks the same object
        // when it replaces the icon, so the two writes to the package's icon do not interleave.
        synchronized (pkg) {
            Icon icon = null;
            if (pkg instanceof CCInstalledPackage installed) {
                icon = installed.icon;
            } else if (pkg instanceof CCAvailablePackage available) {
                // Only the first display of an available package fetches its icon; the ImageIcon
                // is stored on the package inside this block, so later rebuilds reuse it instead
                // of asking the server again.
                if (available.icon == null) {
                    try {
                        // The icon URL is the delivery API base URL followed by an icon query
                        // carrying this productId and a size of 96, matching the 96-pixel icon
                        // column in the layout.
                        ImageIcon ii = new ImageIcon(URI.create(CCDeliveryAPIClient.getInstance().getBaseUrl() + "icon?productId=" + available.productId + "&size=96").toURL());
                        MediaTracker mt = new MediaTracker(iconLabel);
                        mt.addImage(ii.getImage(), 0);
                        // fall back to the default icon if the remote one fails to load
                        Thread.ofVirtual().start(() -> {
                            boolean ok = false;
                            try {
                                // waitForID blocks this virtual thread until the image finishes or
                                // fails; an interrupt leaves ok false, so it also falls back to
                                // the default icon.
                                mt.waitForID(0);
                                ok = !mt.isErrorID(0);
                            } catch (InterruptedException ignored) {
                            }
                            if (!ok) {
                                synchronized (available) {
                                    available.icon = DEFAULT_ICON;
                                    iconLabel.setIcon(DEFAULT_ICON);
                                }
                            }
                        });
                        available.icon = ii;
                    } catch (MalformedURLException ex) {
                        // With a malformed URL only the trace is printed; the package icon stays
                        // null and DEFAULT_ICON is shown below.
                        ex.printStackTrace();
                    }
                }
                icon = available.icon;
            }
            if (icon == null) {
                icon = DEFAULT_ICON;
            }
            iconLabel.setIcon(icon);
        }
        // Components were removed and added after layout, so the panel must be laid out and
        // painted again.
        revalidate();
        repaint();
    }

    /**
     * Asks for confirmation using the manifest's displayName, then swaps the controls for an
     * in-progress label and uninstalls on a virtual thread so the event thread stays free; it does
     * nothing unless pkg is a CCInstalledPackage.
     */
    private void doUninstall() {
        if (pkg instanceof CCInstalledPackage installed) {
            CCYesNoDialog.showDialog(hub, BUNDLE.getString("CCAppCardPanel.areYouSure"), MessageFormat.format(BUNDLE.getString("CCAppCardPanel.confirmUninstallDesc"), installed.manifest.displayName)).thenAccept(t -> {
                if (t) {
                    controlsContainer.removeAll();
                    JLabel label = new JLabel(BUNDLE.getString("CCAppCardPanel.uninstallInProgress"));
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                    controlsContainer.add(label, BorderLayout.CENTER);
                    revalidate();
                    repaint();
                    // On success both app lists are reloaded on the event thread; on IOException
                    // restore rebuilds the previous controls and an error dialog is shown.
                    Thread.ofVirtual().start(() -> {
                        try {
                            hub.getAppManager().localRepo.uninstallPackage(installed);
                            SwingUtilities.invokeLater(() -> {
                                hub.reloadLocalApps();
                                hub.reloadRemoteApps();
                            });
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            SwingUtilities.invokeLater(() -> {
                                restore();
                                CCAlertDialog.showErrorDialog(hub, BUNDLE.getString("CCAppCardPanel.uninstallError"));
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds a launch button only for packages that report themselves executable.
     */
    private void tryAddLaunchButton(String resRoot, CCInstalledPackage installed) {
        if (installed.isExecutable())
            addLaunchButton(resRoot, installed);
    }

    /**
     * The button stays disabled while launchPackage runs on a virtual thread and is re-enabled on
     * the event thread after it returns, so repeated clicks cannot start overlapping launches from
     * this card.
     */
    private void addLaunchButton(String resRoot, CCInstalledPackage installed) {
        CCBaseButton btnLaunch = new CCBaseButton();
        btnLaunch.setText(BUNDLE.getString("CCAppCardPanel.launch"));
        btnLaunch.setIconResource(resRoot + "icons8-start-24.png");
        btnLaunch.addActionListener(e -> {
            btnLaunch.setEnabled(false);
            Thread.ofVirtual().start(() -> {
                hub.launchPackage(installed);
                SwingUtilities.invokeLater(() -> btnLaunch.setEnabled(true));
            });
        });
        controlsContainer.add(btnLaunch, BorderLayout.EAST);
    }

    /**
     * Keeps basePkg from the first transition only. Example: an installed card moves to
     * updateable, which sets basePkg to the installed package; clicking update then moves to
     * updating and leaves basePkg as it is, so restore returns to the installed state, whose
     * onLoad checks the remote repository again.
     */
    private void switchState(CCPackageInfo newStatePkg) {
        if (basePkg == null) basePkg = pkg;
        pkg = newStatePkg;
        onLoad();
    }

    /**
     * Returns to basePkg and clears it, or only rebuilds the current state when no transition is
     * pending, so a second call just redraws.
     */
    private void restore() {
        if (basePkg != null) {
            pkg = basePkg;
            basePkg = null;
        }
        onLoad();
    }

    /**
     * Works in two steps: the delivery API is asked for a link for the package id and version
     * name, and only then does the client start downloading into the handler. If the link cannot
     * be fetched, an error is shown and the card is restored. The pkg parameter shadows the field.
     */
    private void startDownload(CCProductPackage pkg, CCDownloadHandler handler) {
        CCDeliveryAPIClient cl = CCDeliveryAPIClient.getInstance();
        cl.getAPI().getDownloadLink(pkg.product().packageId, pkg.version().name).enqueue(new NonNullableCallback<>() {
            @Override
            public void onResponse(String dlUrl) {
                cl.startDownload(dlUrl, handler);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                CCAlertDialog.showErrorDialog(hub, BUNDLE.getString("CCAppCardPanel.getDlUrlError"));
                restore();
            }
        });
    }

    /**
     * Builds a handler that downloads into the program temp directory; its presenter reads the pkg
     * field at callback time, so progress is shown only while the card is in an installing state
     * and the label exists.
     */
    private CCDownloadHandler makeDownloadHandler() {
        return new CCDownloadHandler(CCProgramFiles.getTempDir(), new CCDownloadHandler.Presenter() {
            @Override
            public void onProgressUpdate() {
                if (pkg instanceof CCInstallingPackage installing && installProgressLabel != null) {
                    // The value is treated as a fraction, multiplied by 100 and truncated, so
                    // 0.375 is shown as 37 %. NaN is skipped and the previous text stays; the
                    // value is read again inside invokeLater, so the shown figure can be newer
                    // than the one checked.
                    float percent = installing.downloader.getProgressPercent();
                    if (!Float.isNaN(percent)) {
                        SwingUtilities.invokeLater(() -> {
                            // The verb depends on whether the package reports UPDATING, so the
                            // same label serves both install and update.
                            String verb = pkg.getState() == CCPackageState.UPDATING ? BUNDLE.getString("CCAppCardPanel.updating") : BUNDLE.getString("CCAppCardPanel.downloading");
                            installProgressLabel.setText(verb + " (" + (int) (installing.downloader.getProgressPercent() * 100) + " %)");
                        });
                    }
                }
            }

            @Override
            public void onFinished(File downloadedFile) {
                // Once the file has arrived, cancelling no longer applies, so the button is
                // disabled before installation begins.
                btnCancel.setEnabled(false);
                SwingUtilities.invokeLater(() -> installProgressLabel.setText(BUNDLE.getString("CCAppCardPanel.installing")));
                try {
                    hub.getAppManager().localRepo.installPackage(downloadedFile);
                    hub.reloadLocalApps();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CCAlertDialog.showErrorDialog(hub,
                            BUNDLE.getString("CCAppCardPanel.installationError"),
                            MessageFormat.format(BUNDLE.getString("CCAppCardPanel.installationErrorDesc"),
                                    ex.getLocalizedMessage()));
                } finally {
                    // The downloaded file is deleted whether installation succeeded or failed.
                    downloadedFile.delete();
                }
                // restore waits until the local repository has reloaded, so an available card
                // rebuilt from its base state finds the product and shows the installed label.
                hub.getAppManager().localRepo.onLoad().thenAccept(t -> SwingUtilities.invokeLater(() -> restore()));
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException ioe) {
                // A download failure restores the pre-download state and then reports the error
                // with its localized message.
                ioe.printStackTrace();
                SwingUtilities.invokeLater(() -> {
                    restore();
                    CCAlertDialog.showErrorDialog(hub,
                            BUNDLE.getString("CCAppCardPanel.downloadError"),
                            MessageFormat.format(BUNDLE.getString("CCAppCardPanel.downloadErrorDesc"),
                                    ioe.getLocalizedMessage()));
                });
            }
        });
    }

    /**
     * Must be called before onLoad, which dereferences pkg without a null check.
     */
    public void setPackage(CCPackageInfo pkg) {
        this.pkg = pkg;
    }

    /**
     * Called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        iconLabel = new JLabel();
        appNameLabel = new JLabel();
        controlsContainer = new JPanel();

        setBorder(BorderFactory.createLineBorder(new Color(102, 102, 102)));
        setOpaque(false);

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder icon until onLoad sets the package's icon.
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-apps-48.png"))); // NOI18N

        appNameLabel.setFont(new Font("Quicksand Light", 0, 24)); // NOI18N
        // Placeholder text until onLoad sets the product name.
        appNameLabel.setText("CC Application");

        controlsContainer.setOpaque(false);
        controlsContainer.setLayout(new BorderLayout());

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally there is a 96-pixel icon column, an 18-pixel gap and a name label at least
        // 200 wide that takes the spare width, with the controls row spanning the full width below
        // them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(controlsContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(appNameLabel, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically the icon, with a preferred height of 96, and the name share a top row in a
        // non-resizable group, followed by the controls row with a preferred height of 38.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(appNameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(controlsContainer, GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
                .addContainerGap())
        );
    }
}
