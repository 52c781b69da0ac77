package cz.elmeren.cc.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of utility methods for reading and writing different folders,
 * such as the logs folder or the temp folder.
 */
public class CCProgramFiles {
    
    /**
     * Paths queued here are deleted by the shutdown hook below. Nothing is created when a path is
     * queued.
     */
    private static final List<File> toDeleteOnExit = new ArrayList<>();
    
    static {
        // Runs only when the JVM shuts down normally, not when it is killed. Each path has its own
        // try block, so one failed deletion does not stop the rest. Directories are removed
        // together with their contents.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for(File f: toDeleteOnExit) {
                try {
                    if(f.exists()) {
                        if(f.isFile()) {
                            f.delete();
                        } else
                        if(f.isDirectory()) {
                            FileUtils.deleteDirectory(f.toPath());
                        }
                    }
                } catch(Throwable th) {
                    th.printStackTrace();
                }
            }
        }));
    }
    
    /**
     * Gets the program's logs folder location. Please note that this function
     * may create the Logs folder if it does not already exist.
     * @return the program's logs folder location
     */
    public static File getLogsDir() {
        return getAppDataSubDir("Logs");
    }
    
    /**
     * Gets the Adalbert CC AppData subdirectory with the specified name and creates that directory
     * if it doesn't already exist.
     * @param name The name of the subdirectory.
     * @return The subdirectory.
     */
    public static File getAppDataSubDir(String name) {
        // mkdir creates only the last level; getAppDataDir has already created the parent. If the
        // directory already exists, the result is ignored and nothing happens.
        File dir = new File(getAppDataDir() + File.separator + name);
        dir.mkdir();
        return dir;
    }
    
    /**
     * Gets the temp dir in which Adalbert CC temporary files can be temporarily
     * stored.
     * 
     * @return The temp dir.
     */
    public static File getTempDir() {
        return getAppDataSubDir("Temp");
    }
    
    /**
     * Gets the Adalbert CC AppData directory in which any Adalbert CC data is stored.
     * Creates the directory if it doesn't exist.
     * @return The Adalbert CC AppData folder.
     */
    public static File getAppDataDir() {
        // Throws UnsupportedOperationException when the OS is not detected as Windows, Linux or
        // macOS.
        return FileUtils.getAppDataDir("Adalbert CC");
    }
    
    /**
     * Gets a file which will be deleted on exit.
     * @param name The filename.
     * @return The file.
     */
    public static File getTempFile(String name) {
        // A file returned by this method is removed at shutdown.
        return getTempFile(name, true);
    }

    /**
     * The path is queued whether or not the file ever exists. Queuing the same name twice does no
     * harm, because the hook checks exists() first.
     */
    private static File getSubFile(File dir, String name, boolean deleteOnExit) {
        File f = new File(dir.toString() + File.separator + name);
        if(deleteOnExit) {
            toDeleteOnExit.add(f);
        }
        return f;
    }
    
    /**
     * Gets a temp file with the specified name.
     * @param name The name.
     * @param deleteOnExit Whether to delete the file on exit.
     * @return The file.
     */
    public static File getTempFile(String name, boolean deleteOnExit) {
        return getSubFile(getTempDir(), name, deleteOnExit);
    }
    
    /**
     * Gets a log file with the specified name.
     * @param name The name.
     * @return The log file.
     */
    public static File getLogFile(String name) {
        // Log files are never queued for deletion.
        return getSubFile(getLogsDir(), name, false);
    }
    
}
