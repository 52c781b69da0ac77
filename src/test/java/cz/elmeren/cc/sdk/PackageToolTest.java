/*
 * Runs CCPackager.main with command-line arguments, as a user would, and reads the resulting
 * .ccpkg back as a zip. The manifest entry is parsed with Gson into CCPackageManifest, so the test
 * pins down both the archive layout and the manifest fields. The second test checks that leaving
 * out a required option produces no file.
 */
package cz.elmeren.cc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Package tool: CCPackager.main writes a .ccpkg whose manifest describes the package. */
class PackageToolTest {

    @TempDir
    Path dir;

    @Test
    void packagesFilesIconAndManifest() throws Exception {
        Path app = Files.writeString(dir.resolve("app.jar"), "app.jar");
        Path lib = Files.writeString(dir.resolve("lib.txt"), "lib.txt");
        Path icon = Files.writeString(dir.resolve("icon.png"), "icon.png");
        Path out = dir.resolve("out.ccpkg");
        // -i takes several paths up to the next option, and --os likewise takes two values; the
        // first input becomes the executable.
        CCPackager.main(new String[] {"-i", app.toString(), lib.toString(), "-o", out.toString(), "-e", "auto",
                "--package-id", "adalbert.Demo", "--product-id", "Demo", "--version-name", "1.2",
                "--product-name", "Demo App", "--icon", icon.toString(), "--os", "LINUX", "WIN32", "--arch", "AMD64"});
        try (ZipFile zip = new ZipFile(out.toFile())) {
            CCPackageManifest mf = new Gson().fromJson(new InputStreamReader(
                    zip.getInputStream(zip.getEntry(CCPackageManifest.FILE_NAME))), CCPackageManifest.class);
            assertEquals(List.of("adalbert.Demo", "Demo", "1.2", "Demo App"),
                    List.of(mf.packageId, mf.productId, mf.versionName, mf.displayName));
            // List.copyOf turns the manifest collections into lists, so they are compared in order
            // and argument order must be kept.
            assertEquals(List.of(CCPlatformOS.LINUX, CCPlatformOS.WIN32), List.copyOf(mf.supportedOSs));
            assertEquals(List.of(CCPlatformArch.AMD64), List.copyOf(mf.supportedArchitectures));
            assertEquals(List.of("app.jar", "lib.txt"), mf.fileNames);
            assertEquals("app.jar", mf.executableFileName);
            // The icon is recorded by file name only, without its source folder.
            assertEquals("icon.png", mf.iconPath);
            for (String name : List.of("app.jar", "lib.txt", "icon.png")) {
                // Each file's content equals its name, which confirms every entry was copied
                // unchanged.
                assertEquals(name, new String(zip.getInputStream(zip.getEntry(name)).readAllBytes()));
            }
        }
    }

    @Test
    void missingVersionNameMakesNoFile() throws Exception {
        Path app = Files.writeString(dir.resolve("app.jar"), "app");
        Path out = dir.resolve("out.ccpkg");
        // main returns normally without --version-name and without a product id, since the test
        // goes on to check that no file was written.
        CCPackager.main(new String[] {"-i", app.toString(), "-o", out.toString(), "--package-id", "adalbert.Demo"});
        assertFalse(Files.exists(out));
    }
}
