/*
 * Standalone updater run as a separate process: it waits for the parent program to exit, swaps the
 * install folder for the downloaded update folder, and relaunches the program's jar. main sends
 * all output to update.log. It then calls doUpdate only if the parent exits within five seconds or
 * no process with the given pid exists. doUpdate moves the old folder aside, moves the update into
 * its place, deletes the old copy and restarts the program. On an I/O failure it tries to restore
 * the old folder, removes the update folder and shows an error dialog.
 */
package cz.elmeren.cc.updateworker;

import cz.elmeren.cc.sdk.CCProgramFiles;
import cz.elmeren.cc.sdk.FileUtils;
import cz.elmeren.cc.sdk.ProcessUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class CCUpdateWorker {

    //the CLI args are as follows:
    //PARENT_PID TARGET_FOLDER(current install folder) UPDATE_FOLDER LAUNCH_FILE(e.g. CreativeConnect.jar)

    public static void main(String[] args) throws FileNotFoundException {

        // Both standard streams are redirected, so every later message and stack trace lands in
        // update.log.
        var logFile = new PrintStream(CCProgramFiles.getLogFile("update.log"));
        System.setOut(logFile);
        System.setErr(logFile);

        // Closing the log in a shutdown hook flushes it at JVM exit, including the plain return
        // after a timeout.
        Runtime.getRuntime().addShutdownHook(new Thread(logFile::close));

        //cmd args extract
        long pid = Long.parseLong(args[0]);
        // The arguments are read without checks, so fewer than four throw
        // ArrayIndexOutOfBoundsException, and a non-numeric pid makes parseLong throw
        // NumberFormatException.
        var targetPath = Path.of(args[1]);
        var updatePath = Path.of(args[2]);
        String launchFileName = args[3];

        // Empty when no process has that pid, in which case the update starts at once.
        Optional<ProcessHandle> handle = ProcessHandle.of(pid);
        if (handle.isPresent()) {
            //Wait until the parent has exited
            System.out.println("Waiting for process to exit...");
            Thread mainThread = Thread.currentThread();
            // The exit callback interrupts the sleeping main thread. If the parent is already
            // gone, the callback runs immediately and sets the interrupt flag, so the sleep below
            // throws at once.
            handle.get().onExit().thenAccept(t -> mainThread.interrupt());
            try {
                // Waits at most five seconds; without an interrupt, main just returns and no
                // update happens.
                Thread.sleep(5000);
                //we should have been interrupted by now.
                System.out.println("Parent process exit timed out.");
            }  catch (InterruptedException ex) {
                System.out.println("Transferring control to updater.");
                // The update runs only inside the catch, that is, after the parent's exit was
                // observed.
                doUpdate(targetPath, updatePath, launchFileName);
            }
        } else {
            doUpdate(targetPath, updatePath, launchFileName);
        }
    }

    private static void doUpdate(Path targetPath, Path updatePath, String launchFileName) {
        try {
            // For example, target /opt/app at 12345 ms becomes the sibling /opt/app_fallback12345,
            // and the timestamp keeps the name from clashing with earlier leftovers.
            Path fallbackPath = targetPath.resolveSibling(targetPath.getFileName() + "_fallback" + System.currentTimeMillis());
            try {
                System.out.println("Process has exited, beginning update...");
                System.out.println("Moving " + targetPath + " to " + fallbackPath);
                // The old install is moved aside whole first, so the catch block can move it back
                // if a later step fails.
                Files.move(targetPath, fallbackPath); //this might fail if the process has not exited yet
                System.out.println("Moving " + updatePath + " to " + targetPath);
                // If this move throws, targetPath is empty and the catch restores the old folder
                // from fallbackPath.
                Files.move(updatePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Deleting fallback directory");
                // Reached only after both moves succeeded, so the old copy is no longer needed.
                FileUtils.deleteDirectory(fallbackPath);

                //relaunch the main process
                System.out.println("Restarting process");
                // For example, /opt/app and CreativeConnect.jar give the quoted path
                // /opt/app/CreativeConnect.jar after the quoted Java executable.
                String startCmd = ProcessUtils.getJarStartCommand(targetPath.toString() + File.separator + launchFileName);
                System.out.println("Executing " + startCmd);
                var restart = ProcessUtils.runIndependently(startCmd);
                // waitFor waits for the sh or cmd wrapper built by runIndependently, which
                // backgrounds the program, so this exit code is the wrapper's.
                if (restart.waitFor() != 0) {
                    var err = new StringWriter();
                    // The wrapper's stderr text is copied into the dialog message.
                    try (var errReader = restart.errorReader()) {
                        errReader.transferTo(err);
                    }
                    JOptionPane.showMessageDialog(null, "Error when starting process:\n" + err.toString(), "Process failure", JOptionPane.ERROR_MESSAGE);
                } else {
                    System.out.println("Process started. Exiting.");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // The old install is put back only if it was moved aside; if targetPath exists
                // again, the move throws and the error is ignored.
                if (Files.exists(fallbackPath)) {
                    try {
                        Files.move(fallbackPath, targetPath);
                    } catch (IOException ignored) {
                    }
                }
                // The update folder is removed, and the error is swallowed so that the dialog
                // below still appears.
                try {
                    if (Files.exists(updatePath)) {
                        FileUtils.deleteDirectory(updatePath);
                    }
                } catch (IOException ignored) {
                }

                try {
                    // Uses the native look and feel for the error dialog; if setting it fails, the
                    // default one stays.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ignored) {

                }
                JOptionPane.showMessageDialog(null, "Failed to copy update file. Please re-start Creative Connect.", "Update failed", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Throwable th) {
            // Catches anything else, errors included, and flushes so the trace is written to
            // update.log before the worker ends.
            th.printStackTrace();
            System.err.flush();
        }
    }

}
