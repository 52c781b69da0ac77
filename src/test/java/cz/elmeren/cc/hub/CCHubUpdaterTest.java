package cz.elmeren.cc.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import cz.elmeren.cc.sdk.FileUtils;
import cz.elmeren.cc.sdk.JarBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Self-update: the check, and the update worker's jar that JarBuilder copies out of the program's jar. */
class CCHubUpdaterTest {

    @TempDir
    Path dir;

    @Test
    void noUpdateOfferedWhenNotRunningFromInstalledPackage() throws Exception {
        // Tests run from target/classes, not from a jar inside a package folder.
        assertFalse(CCHubUpdater.isUpdateable());
        assertNull(CCHubUpdater.checkForUpdates().get(5, TimeUnit.SECONDS));
    }

    @Test
    void jarBuilderCopiesTheClassWithItsNestedOnesAndWorksAgain() throws Exception {
        // JarBuilder reads the jar it is loaded from, so it is loaded from one made here, which
        // also holds a class whose name only begins with FileUtils.
        Path classes = Path.of(JarBuilder.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String pkg = "cz/elmeren/cc/sdk/";
        Path program = dir.resolve("program.jar");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(program))) {
            out.putNextEntry(new ZipEntry(pkg));
            for (String name : List.of("JarBuilder", "FileUtils", "FileUtils$1", "FileUtils$2", "FileUtilsTool")) {
                out.putNextEntry(new ZipEntry(pkg + name + ".class"));
                out.write(Files.readAllBytes(classes.resolve(pkg + name.replace("Tool", "") + ".class")));
            }
        }
        Set<String> expected = Set.of(pkg + "FileUtils.class", pkg + "FileUtils$1.class", pkg + "FileUtils$2.class",
                "META-INF/MANIFEST.MF");
        try (URLClassLoader loader = new URLClassLoader(new URL[] {program.toUri().toURL()},
                ClassLoader.getPlatformClassLoader())) {
            Class<?> builder = loader.loadClass(JarBuilder.class.getName());
            // Twice: closing a builder releases the program's jar for the next one.
            for (int i = 0; i < 2; i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (Closeable jar = (Closeable) builder.getConstructor(OutputStream.class).newInstance(bytes)) {
                    builder.getMethod("addClass", Class.class).invoke(jar, FileUtils.class);
                }
                Set<String> names = new HashSet<>();
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        names.add(e.getName());
                    }
                }
                assertEquals(expected, names);
            }
        }
    }
}
