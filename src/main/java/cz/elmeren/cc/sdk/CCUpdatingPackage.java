/*
 * Reports an update in progress as UPDATING. The new release and downloader go to the installing
 * base, and localPackage keeps the installed copy.
 */
package cz.elmeren.cc.sdk;

public final class CCUpdatingPackage extends CCInstallingPackage {

    private final CCInstalledPackage localPackage;

    public CCUpdatingPackage(CCInstalledPackage localPackage, CCProductPackage updatePkg, CCDownloadHandler downloader) {
        super(updatePkg, downloader);
        this.localPackage = localPackage;
    }

    @Override
    public CCPackageState getState() {
        return CCPackageState.UPDATING;
    }
    
}
