/*
 * Package offered remotely but not installed, reporting the DOWNLOADABLE state. It copies product
 * id and name from the wrapped product package into the shared fields.
 */
package cz.elmeren.cc.sdk;

import cz.elmeren.cc.sdk.api.CCDeliveryProduct;
import cz.elmeren.cc.sdk.api.CCDeliveryVersion;

public sealed class CCAvailablePackage extends CCPackageInfo
		permits CCInstallingPackage 
{
	public final CCProductPackage pkg;
	
	public CCAvailablePackage(CCProductPackage pkg)
	{
		this.pkg = pkg;
		productId = pkg.product().productId;
		productName = pkg.product().productName;
	}
	
	public CCDeliveryProduct product() {
		return pkg.product();
	}
	
	public CCDeliveryVersion version() {
		return pkg.version();
	}

	@Override
	public CCPackageState getState() 
	{
		return CCPackageState.DOWNLOADABLE;
	}
}
