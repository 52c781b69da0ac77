package cz.elmeren.cc.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Helper class to provide single instance locking for selected program.
 */
public class CCSingleInstanceHelper {
    
    /**
     * Tries to acquire lock on instance. {@code true} is returned when lock is acquired.
     * @param lockFileName - the identifier of the program
     * @return {@code true} if and only if the lock is acquired.
     * @throws IOException if the lock file cannot be read/written to.
     */
    public static boolean acquireInstance(String lockFileName) throws IOException {
        // The lock file is not queued for the shutdown hook; deleteOnExit below removes it
        // instead.
        File lockFile = CCProgramFiles.getTempFile("InstanceLock-" + lockFileName + ".txt", false);
        Path lockPath = lockFile.toPath();
        long myPid = ProcessHandle.current().pid();
        // An existing lock is treated as stale if its process is gone, is no longer alive, or is
        // this same process. Contents that are not exactly a number, including extra whitespace,
        // also count as stale.
        if(lockFile.exists()) {
            boolean canUnlock = false;
            String pidString = Files.readString(lockPath);
            try {
                long pid = Long.parseLong(pidString);
                Optional<ProcessHandle> ph = ProcessHandle.of(pid);
                if(!ph.isPresent() || !ph.get().isAlive() || pid == myPid) {
                    canUnlock = true;
                }
            } catch(NumberFormatException ex) {
                canUnlock = true; // Invalid lock contents - just delete the lock
            }
            if(!canUnlock) return false;
            lockFile.delete();
        }
        // This overwrites the file with the PID of this process.
        Files.write(lockPath, String.valueOf(myPid).getBytes());
        // The file is removed only on normal exit. A lock left behind by a crash is cleared on the
        // next run by the liveness check above.
        lockFile.deleteOnExit();
        return true;
    }

}
