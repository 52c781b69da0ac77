/*
 * Shape of the package-manifest.json file read by Gson, whose keys match these field names.
 */
package cz.elmeren.cc.sdk;

import java.util.LinkedHashSet;
import java.util.List;

public class CCPackageManifest
{
	public static final String FILE_NAME = "package-manifest.json";
	
	public String packageId;
	public String versionName;
	public LinkedHashSet<CCPlatformOS> supportedOSs;
	public LinkedHashSet<CCPlatformArch> supportedArchitectures;
	public String productId;
	public String displayName;
	public String iconPath;
	public List<String> fileNames;
	public String executableFileName;
	
	/**
	 * Both sets must be present, or this throws NullPointerException.
	 */
	public boolean isCompatible(CCPlatformOS os, CCPlatformArch arch)
	{
		return supportedOSs.contains(os) && supportedArchitectures.contains(arch);
	}
	
	public boolean isExecutable()
	{
		return executableFileName != null;
	}
}
