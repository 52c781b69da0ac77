/*
 * Keeps the packages installed under one folder, each in a subfolder named after its product id.
 * Reloading scans the folder on a virtual thread into the shared list. Installing extracts a zip
 * whose manifest names the files to copy, and uninstalling deletes the folder. An existing
 * installation is first extracted beside it into a temporary folder, so a failed extraction leaves
 * the old files in place.
 */
package cz.elmeren.cc.sdk;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CCLocalPackageRepository extends CCAbstractPackageRepository<CCInstalledPackage> 
{
	private final Path packageDir;
	
	public CCLocalPackageRepository(File packageDir)
	{
		this.packageDir = packageDir.toPath();
	}
	
	/**
	 * The checked exception from resolveInside is tunnelled through the Function as
	 * UncheckedIOException and rethrown here as the original IOException.
	 */
	public void installPackage(File pkg) throws IOException
	{
		CCInstalledPackage installed;
		try {
			installed = extractPackage(
					pkg, 
					mf -> {
						try {
							return resolveInside(packageDir, mf.productId);
						} catch (IOException ex) {
							throw new UncheckedIOException(ex);
						}
					});
		} catch (UncheckedIOException ex) {
			throw ex.getCause();
		}
		// An update replaces the entry of the folder it was installed into.
		packages.removeIf(p -> p.installLocation.equals(installed.installLocation));
		packages.add(installed);
		sortPackages();
	}
	
	/**
	 * getDestPath receives the parsed manifest and picks the install folder; the manifest must sit
	 * at the zip root under FILE_NAME.
	 */
	public static CCInstalledPackage extractPackage(
			File pkg, 
			Function<CCPackageManifest, Path> getDestPath) 
			throws IOException
	{
		try (ZipFile zip = new ZipFile(pkg)) {
			ZipEntry mfe = zip.getEntry(CCPackageManifest.FILE_NAME);
			if (mfe == null) {
				throw new IOException("This is not a CC package!");
			}
			
			try (Reader reader = new InputStreamReader(zip.getInputStream(mfe))) {
				CCPackageManifest mf = deserializeManifest(reader);
				Path realDir = getDestPath.apply(mf);
				
				// if the package is already installed (aka Update), extract in a temporary folder
				// copy from temp folder after deleting previous installation
				Path extractDir = null;
				try {
					if (Files.isDirectory(realDir)) { // silent update
						// Example: Packages/foo is first extracted into Packages/foo_update_tmp,
						// emptying a leftover one from an earlier run.
						extractDir = realDir.resolveSibling(realDir.getFileName() + "_update_tmp");
						if (Files.exists(extractDir)) {
							FileUtils.deleteDirContents(extractDir);
						} else {
							Files.createDirectory(extractDir);
						}
					} else {
						Files.createDirectory(realDir);
						extractDir = realDir;
					}

					// The manifest is copied so openAsPackage can reopen the folder later; listed
					// entries absent from the zip are skipped.
					extractEntry(zip, mfe, extractDir);
					if (mf.iconPath != null) {
						extractEntry(zip, zip.getEntry(mf.iconPath), extractDir);
					}

					for (String fn : mf.fileNames) {
						extractEntry(zip, zip.getEntry(fn), extractDir);
					} 

					// replace the previous installation
					if (realDir != extractDir) {
						FileUtils.deleteDirectory(realDir);
						Files.move(extractDir, realDir);
					}
					
					return new CCInstalledPackage(realDir, mf);
				} catch (Exception ex) {
					// Removes the partial extraction folder, which on a fresh install is the new
					// product folder itself, then rethrows.
					if (extractDir != null) {
						if (Files.isDirectory(extractDir)) {
							FileUtils.deleteDirectory(extractDir);
						}
					}
					
					throw ex;
				}
			}
		}
	}
	
	private static void extractEntry(ZipFile zip, ZipEntry e, Path dir) throws IOException
	{
		if (e == null) {
			return;
		}
		
		Path subfile = resolveInside(dir, e.getName());
		Files.createDirectories(subfile.getParent());
		try (OutputStream out = Files.newOutputStream(subfile)) {
			try (InputStream in = zip.getInputStream(e)) {
				in.transferTo(out);
			}
		}
	}
	
	/**
	 * Checks the absolute normalized form lies strictly below base but returns base.resolve(name)
	 * unnormalized; foo/../bar passes, while ../bar or . is rejected.
	 */
	private static Path resolveInside(Path base, String name) throws IOException
	{
		Path root = base.toAbsolutePath().normalize();
		Path resolved = root.resolve(name).normalize();
		if (resolved.equals(root) || !resolved.startsWith(root)) {
			throw new IOException("Path is outside of the target directory: " + name);
		}
		return base.resolve(name);
	}
	
	private void sortPackages()
	{
		getPackages().sort((o1, o2) -> o1.productId.compareTo(o2.productId));
	}
	
	@Override
	public void doReloadPackages(CompletableFuture<Void> future) 
	{
		// Cleared at once, then refilled by the background thread, so readers may see a partial
		// list until the future completes. Folders without a manifest are skipped, and an
		// IOException while opening one fails the whole reload.
		packages.clear();
		Thread.ofVirtual().start(() -> {
			try (Stream<Path> list = Files.list(packageDir)) {
				list.forEach(path -> {
					if (Files.isDirectory(path)) {
						try {
							CCInstalledPackage pkg = openAsPackage(path);
							if (pkg != null) {
								packages.add(pkg);
							}
						} catch (IOException ex) {
							throw new RuntimeException(ex);
						}
					}
				});

				sortPackages();
				future.complete(null);
			} catch (IOException | RuntimeException ex) {
				future.completeExceptionally(ex);
			}
		});
	}
	
	public static CCInstalledPackage openAsPackage(Path path) throws IOException
	{
		Path manifest = path.resolve(CCPackageManifest.FILE_NAME);
		if (Files.exists(manifest)) {
			try (FileReader reader = new FileReader(manifest.toFile())) {
				CCPackageManifest mf = deserializeManifest(reader);
				return new CCInstalledPackage(path, mf);
			}
		}

		return null;
	}
	
	private static CCPackageManifest deserializeManifest(Reader reader) throws IOException
	{
		return new Gson().fromJson(reader, CCPackageManifest.class);
	}
	
	/**
	 * Uninstalls a package if it is listed in this repository. Does nothing
	 * otherwise.
	 * @param pkg The package to uninstall.
	 * @throws IOException when the package was found, but an error occurred during deletion.
	 */
	public void uninstallPackage(CCInstalledPackage pkg) throws IOException
	{
		// An updateable package is a copy of the listed one, so the folder tells which is listed.
		if (packages.removeIf(p -> p.installLocation.equals(pkg.installLocation))) {
			FileUtils.deleteDirectory(pkg.installLocation);
		}
	}
}
