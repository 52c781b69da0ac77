package cz.elmeren.cc.hub;

import cz.elmeren.cc.framework.CCBasePanel;

/**
 * Panel used to display data in some component of the Hub
 */
public abstract class CCHubPanel extends CCBasePanel implements CCHubComponent {
	protected CCHubApp hub;

	@Override
	public void load(CCHubApp hub) {
		this.hub = hub;
		onLoad();
	}

	public abstract void onLoad();
}
