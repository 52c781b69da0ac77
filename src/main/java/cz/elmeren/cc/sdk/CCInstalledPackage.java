/*
 * Package installed in a local folder and described by its manifest, reporting the INSTALLED
 * state. The copy constructor rebuilds an instance from another's folder and manifest. Icon
 * loading errors, such as a null icon path failing inside resolve, are swallowed, so the package
 * still loads without an icon.
 */
package cz.elmeren.cc.sdk;

import java.nio.file.Path;

import javax.swing.ImageIcon;

public sealed class CCInstalledPackage extends CCPackageInfo
		permits CCUpdateablePackage
{
	public final Path installLocation;
	public final CCPackageManifest manifest;
	
	public CCInstalledPackage(CCInstalledPackage src)
	{
		this(src.installLocation, src.manifest);
	}
	
	public CCInstalledPackage(Path installLocation, CCPackageManifest manifest)
	{
		this.installLocation = installLocation;
		this.manifest = manifest;
		productId = manifest.productId;
		productName = manifest.displayName;
		try {
			icon = new ImageIcon(getAbsoluteFile(manifest.iconPath));
		} catch (Exception ignored){

		}
	}
	
	public final String getAbsoluteFile(String name)
	{
		return installLocation.resolve(name).toAbsolutePath().toString();
	}
	
	public final boolean isExecutable()
	{
		return manifest.isExecutable();
	}

	@Override
	public CCPackageState getState() 
	{
		return CCPackageState.INSTALLED;
	}
}
