/*
 * Panel with two sub-tabs: installed apps, bound to the app manager's local repository, and
 * available apps, bound to its remote repository. When loaded, it takes the app manager from the
 * hub, sets both list panels' repositories, and then loads both panels with the same hub. The
 * reload methods re-run a single panel's onLoad and reuse the hub reference from the first load.
 */
package cz.elmeren.cc.hub;

import cz.elmeren.cc.framework.CCTabbedPane;
import cz.elmeren.cc.sdk.CCAppManager;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Tab that shows installed and available packages
 */
public class CCHubMyAppsTab extends CCHubPanel {
	private CCAppManager mgr;

	public CCHubMyAppsTab()
	{
		initComponents();
	}

	/**
	 * Runs through CCHubPanel.load, which sets hub first, so hub is not null here. Repositories
	 * are set before loadAll so each list panel has its repository when its own load runs.
	 */
	@Override
	public void onLoad() {
		this.mgr = hub.getAppManager();

		installedAppsTab.setRepository(mgr.localRepo);
		availableAppsTab.setRepository(mgr.remoteRepo);

		CCHubComponent.loadAll(hub, installedAppsTab, availableAppsTab);
	}

	/**
	 * Calls onLoad directly rather than load, so the panel keeps the hub it was given at first
	 * load. Calling this before the hub window has opened would run onLoad before any hub was
	 * assigned.
	 */
	public void reloadLocal() {
		installedAppsTab.onLoad();
	}

	public void reloadRemote() {
		availableAppsTab.onLoad();
	}

	private CCAppListPanel availableAppsTab;
	private CCAppListPanel installedAppsTab;
	private CCTabbedPane tabs;

	/**
	 * Each list panel gets a placeholder layout of 395 by 244 pixels that can grow up to
	 * Short.MAX_VALUE. The installed tab is added first, so it is index 0 and available apps is
	 * index 1.
	 */
	private void initComponents() {
		tabs = new CCTabbedPane();
		installedAppsTab = new CCAppListPanel();
		availableAppsTab = new CCAppListPanel();

		tabs.setLabelMargin(new java.awt.Insets(0, 2, 0, 2));

		javax.swing.GroupLayout installedAppsTabLayout = new javax.swing.GroupLayout(installedAppsTab);
		installedAppsTab.setLayout(installedAppsTabLayout);
		installedAppsTabLayout.setHorizontalGroup(
				installedAppsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 395, Short.MAX_VALUE)
		);
		installedAppsTabLayout.setVerticalGroup(
				installedAppsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 244, Short.MAX_VALUE)
		);

		ResourceBundle bundle = ResourceBundle.getBundle("cz/elmeren/cc/hub/Bundle"); // NOI18N
		tabs.addTab(bundle.getString("CCHubMyAppsTab.installedAppsTab.TabConstraints.tabTitle"), new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-hdd-32.png"))
		, installedAppsTab); // NOI18N

		javax.swing.GroupLayout availableAppsTabLayout = new javax.swing.GroupLayout(availableAppsTab);
		availableAppsTab.setLayout(availableAppsTabLayout);
		availableAppsTabLayout.setHorizontalGroup(
				availableAppsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 395, Short.MAX_VALUE)
		);
		availableAppsTabLayout.setVerticalGroup(
				availableAppsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGap(0, 244, Short.MAX_VALUE)
		);

		tabs.addTab(bundle.getString("CCHubMyAppsTab.availableAppsTab.TabConstraints.tabTitle"), new ImageIcon(getClass().getResource("/cz/elmeren/cc/resources/icons8-download-from-the-cloud-32.png"))
		, availableAppsTab); // NOI18N

		// The sub-tab pane fills this panel in both directions.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(tabs, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(tabs, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
	}
}
