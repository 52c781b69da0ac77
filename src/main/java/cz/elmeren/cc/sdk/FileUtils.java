package cz.elmeren.cc.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A collection of file utilities, such as the AppData folder locator.
 */
public class FileUtils {
    
    /**
     * Deletes a directory.
     * @param directory The directory to delete.
     * @throws IOException if an error occurs.
     */
    public static void deleteDirectory(Path directory) throws IOException {
        // The contents are removed first, because Files.delete fails on a directory that is not
        // empty.
        deleteDirContents(directory);
        Files.delete(directory);
    }
    
    /**
     * Deletes contents of a directory tree.
     * @param directory The directory.
     * @throws IOException if an error occurs.
     */
    public static void deleteDirContents(Path directory) throws IOException {
        // walkFileTree does not follow symbolic links by default, so a link is deleted and its
        // target is left alone.
        Files.walkFileTree(directory, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                // The root is skipped, so the directory itself stays and is empty afterwards.
                if(!dir.equals(directory)) Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
            
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }
            
        });
    }
    
    /**
     * Gets a folder whose content is specific to the current user.
     * Shared attributes should be stored in a different folder, such as "ProgramData".
     * If the directory doesn't exist, it will be created.
     * 
     * @param suffix The name of the folder in the appdata folder.
     * @return The user data folder.
     */
    public static File getAppDataDir(String suffix) {
        String appDataPath;
        switch(CCPlatformOS.detect()) {
            // On Windows the base comes from the APPDATA environment variable. On other systems it
            // is a fixed path under user.home.
            case WIN32 -> appDataPath = System.getenv("APPDATA");
            case LINUX -> appDataPath = System.getProperty("user.home") + "/.local/share/";
            case EVERYTHING_WRONG_WITH_CAPITALISM -> appDataPath = System.getProperty("user.home") + "/Library/Application Support/";
            default -> throw new UnsupportedOperationException("Incompatible OS.");
        }
        File f = new File(appDataPath + File.separator + suffix);
        if(!f.exists()) f.mkdirs();
        return f;
    }

    /**
     * Replaces the extension of the given {@link File} with the specified variant.
     * 
     * @param file       The original {@link File}.
     * @param extension  The new extension to be used, excluding the dot (e.g. "txt" instead of ".txt").
     * @return           A new {@link File} object with the updated extension.
     */
    public static File replaceExtension(File file, String extension) {
        String path = file.getPath();
        int dot = path.lastIndexOf('.');
        // Both separators are checked, so a dot inside a directory name is not taken as the
        // extension, e.g. "a.b/file" becomes "a.b/file.txt".
        int slash = Math.max(path.lastIndexOf(File.separatorChar), path.lastIndexOf('/'));
        if(dot == -1 || dot < slash) {
            return new File(path + "." + extension);
        } else {
            // Only the last extension is replaced, e.g. "x.tar.gz" becomes "x.tar.txt".
            return new File(path.substring(0, dot + 1) + extension);
        }
    }    
    
    /**
     * Formats a file size in bytes.
     * @param size The file size.
     * @return The formatted size.
     */
    public static String formatFileSize(long size) {
        // Uses decimal units, e.g. 999 gives "999 B", 12345 gives "12.3 kB", 250000 gives "250 kB"
        // and 5000000 gives "5.0 MB". String.format uses the default locale for the decimal
        // separator.
        if(size < 1000) {
            return size + " B";
        }
        if(size < 100000) {
            return String.format("%.1f kB", size / 1000.0);
        }
        if(size < 500000) {
            return (size / 1000) + " kB";
        }
        if(size < 100000000) {
            return String.format("%.1f MB", size / 1_000_000.0);
        }
        if(size < 500000000) {
            return String.format("%.1f GB", size / 1_000_000_000.0);
        }
        return String.format("%.1f GB", size / 1_000_000_000d);
    }
    
}
