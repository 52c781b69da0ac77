/*
 * Shared features in the Cmn namespace, so their ids become Cmn:Save and Cmn:Redo. Display names
 * come from the sdk resource bundle when the class initializes.
 */
package cz.elmeren.cc.sdk;

import java.util.ResourceBundle;

/**
 * Common app features.
 */
public class CCCmnFeature extends CCFeature
{
	private CCCmnFeature(String id, String name)
	{
		super("Cmn", id, name);
	}
	
	public static final CCCmnFeature SAVE = new CCCmnFeature(
			"Save", 
			ResourceBundle.getBundle("cz/elmeren/cc/sdk/Bundle").getString("CCCmnFeature.saveAsName")
	);

	public static final CCCmnFeature REDO = new CCCmnFeature(
			"Redo", 
			ResourceBundle.getBundle("cz/elmeren/cc/sdk/Bundle").getString("CCCmnFeature.redoName")
	);
}
