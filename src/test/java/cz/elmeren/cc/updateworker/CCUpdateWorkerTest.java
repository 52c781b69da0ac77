/*
 * Tests CCUpdateWorker by starting it in a separate JVM with a parent PID, a target folder, an
 * update folder and a launch file name, then checking the files it leaves behind. In the
 * successful case the worker has to outlive a short-lived parent process, replace the target's
 * contents with the update, remove the update folder and start the new jar. In the failing case
 * the update folder is missing, so the old target has to survive and the error has to appear in a
 * log under the redirected home folder.
 */
package cz.elmeren.cc.updateworker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Self-update worker: swaps the update folder in once the hub has exited, then restarts it. */
class CCUpdateWorkerTest {

    /**
     * JUnit gives each test a fresh folder, which also serves as the worker's working directory
     * and user.home, so its log, the marker and any leftovers all land here.
     */
    @TempDir
    Path dir;

    /** Runs the worker in its own headless JVM, as the updater does, and waits for it. */
    private Process runWorker(long parentPid, Path target, Path update, String launchFile) throws Exception {
        // The folder or jar holding the compiled CCUpdateWorker becomes the child's whole
        // classpath, so the worker runs without the test's dependencies.
        String classes = new File(CCUpdateWorker.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Reuses the java executable of the running test JVM, and sends the worker's combined
        // output to worker.out for debugging.
        Process p = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-Djava.awt.headless=true", "-Duser.home=" + dir, "-cp", classes,
                CCUpdateWorker.class.getName(), String.valueOf(parentPid), target.toString(),
                update.toString(), launchFile)
                .directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("worker.out").toFile()).start();
        // A worker that hangs is killed after 20 seconds, and the following assertion then fails
        // the test.
        if (!p.waitFor(20, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        assertFalse(p.isAlive(), "worker did not end");
        return p;
    }

    /**
     * True if any entry in the temp folder has "_fallback" in its name; both tests expect no such
     * leftover.
     */
    private boolean fallbackLeft() throws Exception {
        try (Stream<Path> s = Files.list(dir)) {
            return s.anyMatch(f -> f.getFileName().toString().contains("_fallback"));
        }
    }

    @Test
    void replacesTargetAfterParentExitsAndRestarts() throws Exception {
        Path target = Files.createDirectory(dir.resolve("CCHub"));
        Files.writeString(target.resolve("old.txt"), "old");
        Path update = Files.createDirectory(dir.resolve("update"));
        // The restarted jar writes a marker into its working directory, inherited from the worker.
        Path src = Files.writeString(dir.resolve("Marker.java"), "public class Marker { public static void main(String[] a)"
                + " throws Exception { java.nio.file.Files.writeString(java.nio.file.Path.of(\"started\"), \"ok\"); } }");
        // Needs a JDK, because getSystemJavaCompiler returns null on a runtime without a compiler;
        // a result of 0 means compilation succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Marker");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(update.resolve("hub.jar")), mf)) {
            out.putNextEntry(new JarEntry("Marker.class"));
            out.write(Files.readAllBytes(dir.resolve("Marker.class")));
        }

        // Relies on the Unix sleep command to provide a parent that lives about two seconds.
        Process parent = new ProcessBuilder("sleep", "2").start();
        runWorker(parent.pid(), target, update, "hub.jar");

        // The parent being dead when the worker returns shows that the worker waited for it.
        assertFalse(parent.isAlive(), "worker finished before its parent exited");
        assertTrue(Files.exists(target.resolve("hub.jar")));
        assertFalse(Files.exists(target.resolve("old.txt")));
        assertFalse(Files.exists(update));
        assertFalse(fallbackLeft());
        Path marker = dir.resolve("started");
        // The restarted jar can still be running after the worker ends, so the marker is polled
        // every 100 ms for up to 15 seconds.
        for (long end = System.nanoTime() + 15_000_000_000L; !Files.exists(marker) && System.nanoTime() < end; ) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(marker), "updated jar was not started");
    }

    @Test
    void failedMovePutsOldTargetBack() throws Exception {
        Path target = Files.createDirectory(dir.resolve("CCHub"));
        Files.writeString(target.resolve("old.txt"), "old");
        // Waiting for "true" to finish guarantees that the PID passed to the worker belongs to a
        // process that has already exited.
        Process gone = new ProcessBuilder("true").start();
        gone.waitFor();

        // The update folder does not exist, so moving it into place has to fail.
        runWorker(gone.pid(), target, dir.resolve("missing-update"), "hub.jar");

        assertEquals("old", Files.readString(target.resolve("old.txt")));
        assertFalse(fallbackLeft());
        // The path is relative to dir because user.home was set to dir for the worker JVM.
        String log = Files.readString(dir.resolve(".local/share/Adalbert CC/Logs/update.log"));
        assertTrue(log.contains("NoSuchFileException"), log);
    }
}
