/*
 * Checks updating an installed app. Installing a second package with the same product id replaces
 * the existing install, while a broken update leaves the old one in place. Each test starts with
 * an empty Packages folder and a fresh repository. Packages come from InstallTest.pack, whose file
 * contents hold the name and version, so the tests can tell which version is on disk. The last
 * test covers the version comparison in CCDeliveryVersion.isNewerThan.
 */
package cz.elmeren.cc.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.elmeren.cc.sdk.api.CCDeliveryVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Update an app: a newer package replaces the installed one, decided by the version rule. */
class UpdateAppTest {

    @TempDir
    Path dir;

    private Path packages;
    private CCLocalPackageRepository repo;

    @BeforeEach
    void setUp() throws IOException {
        packages = Files.createDirectories(dir.resolve("Packages"));
        repo = new CCLocalPackageRepository(packages.toFile());
    }

    private List<Path> packageDirs() throws IOException {
        try (var list = Files.list(packages)) {
            return list.toList();
        }
    }

    @Test
    void newerPackageReplacesInstalledFolder() throws Exception {
        repo.installPackage(InstallTest.pack(dir, "Demo", "1.0", "app.jar", "old.txt"));
        repo.installPackage(InstallTest.pack(dir, "Demo", "1.1", "app.jar", "new.txt"));
        // Still one package after the second install, so the update replaced the entry instead of
        // adding another.
        assertEquals(1, repo.getPackages().size(), "the update replaced the listed package");
        Path home = packages.resolve("Demo");
        // A file that exists only in the old version is gone, so the folder was replaced rather
        // than merged.
        assertFalse(Files.exists(home.resolve("old.txt")));
        assertEquals("app.jar 1.1", Files.readString(home.resolve("app.jar")));
        assertTrue(Files.exists(home.resolve("new.txt")));
        // No backup or temporary folder is left beside the product folder.
        assertEquals(List.of(home), packageDirs());
        // A full reload from disk must also see the new manifest, not only the in-memory list.
        repo.reloadPackages().get(5, SECONDS);
        assertEquals("1.1", ((CCInstalledPackage) repo.findProduct("Demo")).manifest.versionName);
    }

    @Test
    void failedUpdateKeepsInstalledFolder() throws Exception {
        repo.installPackage(InstallTest.pack(dir, "Demo", "1.0", "app.jar"));
        File bad = dir.resolve("bad.ccpkg").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad))) {
            zip.putNextEntry(new ZipEntry(CCPackageManifest.FILE_NAME));
            // Same product id and a higher version, but the file name contains "..", so the update
            // must be refused.
            zip.write("{\"productId\":\"Demo\",\"versionName\":\"1.1\",\"fileNames\":[\"../evil.txt\"]}".getBytes());
            zip.putNextEntry(new ZipEntry("../evil.txt"));
        }
        assertThrows(IOException.class, () -> repo.installPackage(bad));
        assertEquals("app.jar 1.0", Files.readString(packages.resolve("Demo/app.jar")));
        // The old install is unchanged, and nothing else is left in Packages.
        assertEquals(List.of(packages.resolve("Demo")), packageDirs());
    }

    @Test
    void remoteVersionIsNewerOnlyWhenItFollowsInstalled() {
        CCDeliveryVersion remote = new CCDeliveryVersion();
        remote.name = "1.1";
        assertTrue(remote.isNewerThan("1.0"));
        // An equal or lower installed version is never reported as older.
        assertFalse(remote.isNewerThan("1.1"));
        assertFalse(remote.isNewerThan("1.2"));
        // "1.10" counts as newer than "1.9", so the parts are compared as numbers, not as text.
        remote.name = "1.10";
        assertTrue(remote.isNewerThan("1.9"));
    }
}
