package cz.elmeren.cc.sdk;

public enum CCPackageState 
{
	/** Product is not available for this system. */
	UNAVAILABLE,
	/** Product is not installed locally, but is available in remote repositories. */
	DOWNLOADABLE,
	/** Product is installed, but a newer version is available in remote repositories. */
	UPDATEABLE,
	/** Package is being downloaded or installing. */
	INSTALLING,
	/** Product is being updated. */
	UPDATING,
	/** Product is installed. */
	INSTALLED
}
