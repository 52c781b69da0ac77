/*
 * Holds one remote and one local package repository, the local one rooted in a Packages subfolder
 * of the application data directory.
 */
package cz.elmeren.cc.sdk;

import java.io.File;

@SuppressWarnings("unused")
public class CCAppManager
{
	public final CCRemotePackageRepository remoteRepo = new CCRemotePackageRepository();
	public final CCLocalPackageRepository localRepo = new CCLocalPackageRepository(defaultPackagesDir());
	
	private static File defaultPackagesDir()
	{
		return CCProgramFiles.getAppDataSubDir("Packages");
	}
}
