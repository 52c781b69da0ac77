/*
 * Runs the hub packager's main on a dummy jar in a temporary folder. It then opens the produced
 * archive as a zip, reads its manifest entry with Gson, and checks the ids, version, executable
 * and icon it names. Both the icon and the jar must also be present as entries.
 */
package cz.elmeren.cc.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.Gson;

import cz.elmeren.cc.sdk.CCPackageManifest;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Package tool: the hub's packager proxy packages the hub with its own ids and icon. */
class CCHubPackagerProxyTest {

    @TempDir
    Path dir;

    @Test
    void packagesWithHubIdsAndIcon() throws Exception {
        // The content does not matter; only the file name travels into the manifest as the
        // executable.
        Path jar = Files.writeString(dir.resolve("cchub.jar"), "jar");
        Path out = dir.resolve("hub.ccpkg");
        CCHubPackagerProxy.main(new String[] {"--version-name", "2.0", "-i", jar.toString(), "-o", out.toString()});
        try (ZipFile zip = new ZipFile(out.toFile())) {
            CCPackageManifest mf = new Gson().fromJson(new InputStreamReader(
                    zip.getInputStream(zip.getEntry(CCPackageManifest.FILE_NAME))), CCPackageManifest.class);
            // Compared as lists, so a single failure shows all five values side by side.
            assertEquals(List.of("adalbert.CCHub", "CCHub", "2.0", "cchub.jar", "LogoCCHub-96.png"),
                    List.of(mf.packageId, mf.productId, mf.versionName, mf.executableFileName, mf.iconPath));
            // Naming the icon in the manifest is not enough; the icon file itself must be packed.
            assertNotNull(zip.getEntry("LogoCCHub-96.png"));
            assertNotNull(zip.getEntry("cchub.jar"));
        }
    }
}
