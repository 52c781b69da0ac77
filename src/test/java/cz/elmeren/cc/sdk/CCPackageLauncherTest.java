package cz.elmeren.cc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Launch: an installed package's jar is started with the hub's arguments, output to its log. */
class CCPackageLauncherTest {

    @TempDir
    Path dir;

    @Test
    void launchRunsInstalledJarWithArgumentsIntoLog() throws Exception {
        Path build = Files.createDirectory(dir.resolve("build"));
        Path src = Files.writeString(build.resolve("Echo.java"),
                "public class Echo { public static void main(String[] a) {"
                + " System.out.println(\"ARGS[\" + String.join(\"|\", a) + \"]\"); } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", build.toString(), src.toString()));
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Echo");
        File jar = dir.resolve("echo.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()), mf)) {
            out.putNextEntry(new JarEntry("Echo.class"));
            out.write(Files.readAllBytes(build.resolve("Echo.class")));
        }

        File ccpkg = dir.resolve("echo.ccpkg").toFile();
        CCPackager.main(new String[] {"-i", jar.getPath(), "-o", ccpkg.getPath(), "-e", "auto",
                "--package-id", "test.echo", "--product-id", "LaunchTestEcho", "--version-name", "1.0"});
        // Spaces in both paths, as in the real "Adalbert CC" folders, check the quoting.
        CCLocalPackageRepository repo = new CCLocalPackageRepository(
                Files.createDirectory(dir.resolve("pkgs dir")).toFile());
        repo.installPackage(ccpkg);
        CCInstalledPackage pkg = repo.getPackages().get(0);

        File log = CCProgramFiles.getLogFile("LaunchTestEcho-stdout.log");
        log.delete();
        String session = dir.resolve("my session.dat").toString();
        CCPackageLauncher.launch(pkg, "--session \"" + session + "\"");

        String expected = "ARGS[--session|" + session + "]";
        String text = "";
        for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() < end; Thread.sleep(100)) {
            text = log.exists() ? Files.readString(log.toPath()) : "";
            if (text.contains("]")) {
                break;
            }
        }
        assertTrue(text.contains(expected), "log: " + text);
    }
}
