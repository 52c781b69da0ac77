/*
 * Checks the lock file of CCSingleInstanceHelper, which holds the pid of the instance that owns
 * it. Each test writes the file by hand before calling acquireInstance: either a live pid (the
 * parent of this JVM), or one that has ended, or text that is not a pid.
 */
package cz.elmeren.cc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Start, one instance: the instance lock refuses a live holder and takes over a stale one. */
class SingleInstanceTest {

    private static final String NAME = "SingleInstanceTest";
    private final Path lock = CCProgramFiles.getTempFile("InstanceLock-" + NAME + ".txt", false).toPath();

    @Test
    void refusesLockHeldByLiveProcess() throws Exception {
        // The parent process stays alive while the test runs, so its pid stands for another
        // running instance.
        String other = String.valueOf(ProcessHandle.current().parent().orElseThrow().pid());
        Files.writeString(lock, other);
        assertFalse(CCSingleInstanceHelper.acquireInstance(NAME));
        // A refused acquire leaves the other holder's pid in the file untouched.
        assertEquals(other, Files.readString(lock));
    }

    @Test
    void takesOverStaleOrGarbledLock() throws Exception {
        // Runs the current java binary with -version and waits for it, which gives a pid known to
        // have ended.
        Process ended = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-version").start();
        ended.waitFor();
        String me = String.valueOf(ProcessHandle.current().pid());
        for (String content : List.of(String.valueOf(ended.pid()), "not a pid")) {
            Files.writeString(lock, content);
            assertTrue(CCSingleInstanceHelper.acquireInstance(NAME), content);
            // After each takeover the file holds this process's own pid.
            assertEquals(me, Files.readString(lock));
        }
    }
}
