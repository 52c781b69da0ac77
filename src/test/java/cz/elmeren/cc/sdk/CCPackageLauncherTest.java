/*
 * Starts real Java programs through CCPackageLauncher. Each test compiles a tiny class with the
 * system Java compiler, wraps it in a jar with a Main-Class entry, packs it with CCPackager,
 * installs it into a local repository and then launches the installed package. The child's output
 * is checked by polling its stdout log from CCProgramFiles, because the launch returns while the
 * program is still starting. The install folder and the session path both contain spaces, so the
 * quoting of paths and arguments is put to the test.
 */
package cz.elmeren.cc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

    /** Compiles the class into dir/name.jar, with the class as Main-Class; classPath may be null. */
    private File jar(String name, String cls, String source, String classPath) throws Exception {
        // Each jar gets its own build folder, so class files compiled for different jars do not
        // mix.
        Path build = Files.createDirectories(dir.resolve("build-" + name));
        Path src = Files.writeString(build.resolve(cls + ".java"), source);
        // The compiler returns 0 on success; passing the library jar with -cp lets App compile
        // against Lib.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", build.toString(), "-cp", classPath == null ? "" : classPath, src.toString()));
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, cls);
        File jar = dir.resolve(name + ".jar").toFile();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()), mf)) {
            // Only the one class file is added, at the jar root, because the test sources declare
            // no package.
            out.putNextEntry(new JarEntry(cls + ".class"));
            out.write(Files.readAllBytes(build.resolve(cls + ".class")));
        }
        return jar;
    }

    /** Packages and installs the files, the first one executable, into a folder with a space. */
    private CCInstalledPackage install(String productId, File... files) throws Exception {
        File ccpkg = dir.resolve(productId + ".ccpkg").toFile();
        // -i comes last, so every file path appended below is read as an input.
        String[] args = {"-o", ccpkg.getPath(), "-e", "auto", "--package-id", "test." + productId,
                "--product-id", productId, "--version-name", "1.0", "-i"};
        String[] all = new String[args.length + files.length];
        System.arraycopy(args, 0, all, 0, args.length);
        for (int i = 0; i < files.length; i++) {
            all[args.length + i] = files[i].getPath();
        }
        CCPackager.main(all);
        CCLocalPackageRepository repo = new CCLocalPackageRepository(
                Files.createDirectories(dir.resolve("pkgs dir")).toFile());
        repo.installPackage(ccpkg);
        // findProduct returns the general package type; after installPackage the entry is an
        // installed package, hence the cast.
        return (CCInstalledPackage) repo.findProduct(productId);
    }

    /** Waits up to 15 s for the product's stdout log to hold a "]". */
    private static String log(String productId) throws Exception {
        File log = CCProgramFiles.getLogFile(productId + "-stdout.log");
        String text = "";
        // Polls every 100 ms for at most 15 s (15_000_000_000 ns). Both test programs end their
        // line with "]", so a "]" means the whole line was written. Whatever text was read is
        // returned, so a timeout still shows partial output in the assertion message.
        for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() < end; Thread.sleep(100)) {
            text = log.exists() ? Files.readString(log.toPath()) : "";
            if (text.contains("]")) {
                break;
            }
        }
        return text;
    }

    @Test
    void launchRunsInstalledJarWithArgumentsIntoLog() throws Exception {
        CCInstalledPackage pkg = install("LaunchTestEcho", jar("echo", "Echo",
                "public class Echo { public static void main(String[] a) {"
                + " System.out.println(\"ARGS[\" + String.join(\"|\", a) + \"]\"); } }", null));
        // Deleting an old log first keeps output from an earlier run from passing the check.
        CCProgramFiles.getLogFile("LaunchTestEcho-stdout.log").delete();
        // Spaces in both paths, as in the real "Adalbert CC" folders, check the quoting.
        String session = dir.resolve("my session.dat").toString();
        // The string is split like a command line: the child must get exactly two arguments,
        // --session and the path with its space, which Echo joins with "|".
        CCPackageLauncher.launch(pkg, "--session \"" + session + "\"");

        String text = log("LaunchTestEcho");
        assertTrue(text.contains("ARGS[--session|" + session + "]"), "log: " + text);
    }

    @Test
    void launchPutsThePackagesLibrariesOnTheClassPath() throws Exception {
        File lib = jar("lib", "Lib", "public class Lib { public static String text() { return \"from lib\"; } }", null);
        // App's jar holds only App.class, so Lib resolves at run time only if launch puts the
        // package's other files on the class path.
        File app = jar("app", "App", "public class App { public static void main(String[] a) {"
                + " System.out.println(\"[\" + Lib.text() + \"]\"); } }", lib.getPath());
        CCInstalledPackage pkg = install("LaunchTestLib", app, lib);
        CCProgramFiles.getLogFile("LaunchTestLib-stdout.log").delete();
        CCPackageLauncher.launch(pkg);

        String text = log("LaunchTestLib");
        assertTrue(text.contains("[from lib]"), "log: " + text);
    }

    @Test
    void launchedPackageIsNotReportedRunningForEver() throws Exception {
        // As the hub does: it waits for the launch to lift off, then registers its handle.
        Process proc = CCPackageLauncher.launch(install("LaunchTestEnded", jar("ended", "Ended",
                "public class Ended { public static void main(String[] a) { } }", null)));
        // Waiting for the exit before the handle is registered makes the check deterministic: a
        // process that has ended must not be reported as running.
        proc.waitFor();
        CCProcessManager manager = new CCProcessManager();
        manager.registerHandle("LaunchTestEnded", proc.toHandle());
        assertFalse(manager.isProcessRunning("LaunchTestEnded"));
    }
}
