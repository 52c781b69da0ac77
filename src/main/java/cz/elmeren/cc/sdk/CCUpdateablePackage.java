/*
 * Marks an installed package that has a newer release available, keeping that release's product
 * and version in updatePkg.
 */
package cz.elmeren.cc.sdk;

public final class CCUpdateablePackage extends CCInstalledPackage {

    public final CCProductPackage updatePkg;

    public CCUpdateablePackage(CCInstalledPackage base, CCProductPackage updatePkg) {
        super(base);
        this.updatePkg = updatePkg;
    }

    @Override
    public CCPackageState getState() {
        return CCPackageState.UPDATEABLE;
    }
    
}
