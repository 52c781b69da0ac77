/*
 * Repository contract: package list, reload, and onLoad for awaiting loading.
 */
package cz.elmeren.cc.sdk;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface CCPackageRepository 
{
	CompletableFuture<Void> onLoad();
	
	CompletableFuture<Void> reloadPackages();
	
	List<? extends CCPackageInfo> getPackages();
	
	// unoptimized for large datasets
	default CCPackageInfo findProduct(String productId)
	{
		for (CCPackageInfo pi : getPackages()) {
			if (pi.productId.equals(productId)) {
				return pi;
			}
		}
		
		return null;
	}
}
