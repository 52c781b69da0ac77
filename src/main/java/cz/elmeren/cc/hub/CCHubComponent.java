/*
 * Contract for hub parts that receive the hub reference when loaded.
 */
package cz.elmeren.cc.hub;

public interface CCHubComponent {
	public abstract void load(CCHubApp hub);

	public static void loadAll(CCHubApp hub, CCHubComponent... comps) {
		for(CCHubComponent c : comps)
			c.load(hub);
	}
}
