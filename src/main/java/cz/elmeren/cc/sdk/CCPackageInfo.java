/*
 * Sealed root of package states, with id, name and icon filled by subclasses.
 */
package cz.elmeren.cc.sdk;

import javax.swing.Icon;

public abstract sealed class CCPackageInfo permits CCAvailablePackage, CCInstalledPackage
{
	public String productId;
	public String productName;
	public Icon icon;
	
	public abstract CCPackageState getState();
}
