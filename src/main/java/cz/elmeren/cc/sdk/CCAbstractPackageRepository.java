package cz.elmeren.cc.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public abstract class CCAbstractPackageRepository<P extends CCPackageInfo> implements CCPackageRepository 
{
	protected final List<P> packages = new ArrayList<>();
	
	private final Object loadLock = new Object();
	private boolean isLoaded = false;
	private CompletableFuture<Void> onLoadFuture = new CompletableFuture<>();
	
	@Override
	public List<P> getPackages()
	{
		return packages;
	}
	
	/**
	 * Called while holding the load lock. Jobs should be given to worker threads,
	 * which complete the given future when loading is done.
	 */
	protected abstract void doReloadPackages(CompletableFuture<Void> onLoadFuture);
	
	@Override
	public CompletableFuture<Void> reloadPackages()
	{
		synchronized (loadLock) {
			isLoaded = false;
			// A load that ends at once replaces onLoadFuture before the return, so keep this one.
			CompletableFuture<Void> future = onLoadFuture;
			doReloadPackages(future);
			// A failed load is replaced too, so the next reload can succeed.
			future.whenComplete((t, ex) -> {
				synchronized (loadLock) {
					isLoaded = ex == null;
					onLoadFuture = new CompletableFuture<>();
				}
			});
			return future;
		}
	}
	
	@Override
	public CompletableFuture<Void> onLoad()
	{
		synchronized (loadLock) {
			if (isLoaded){
				return CompletableFuture.completedFuture(null);
			} else{
				return onLoadFuture;
			}
		}
	}
}
