/*
 * Exposes the handler of a package whose download is in progress.
 */
package cz.elmeren.cc.sdk;

public interface CCDownloadingPackage 
{
	CCDownloadHandler getDownloader();
}
