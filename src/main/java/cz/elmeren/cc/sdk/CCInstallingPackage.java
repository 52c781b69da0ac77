/*
 * Remote package being downloaded; it carries the handler doing the download and reports the
 * INSTALLING state.
 */
package cz.elmeren.cc.sdk;

public sealed class CCInstallingPackage 	extends CCAvailablePackage
		permits CCUpdatingPackage
{
	public final CCDownloadHandler downloader;
	
	public CCInstallingPackage(CCProductPackage pkg, CCDownloadHandler downloader)
	{
		super(pkg);
		this.downloader = downloader;
	}

	@Override
	public CCPackageState getState() {
		return CCPackageState.INSTALLING; 
	}
}
