/*
 * Builds command strings that start a jar with the same Java executable as the running JVM, and
 * launches commands detached from the caller. runIndependently wraps the command for the platform
 * reported by CCPlatformOS.detect(). It lets the caller adjust the ProcessBuilder through the
 * optional consumer before starting it, and returns the wrapper's Process.
 */
package cz.elmeren.cc.sdk;

import java.io.IOException;
import java.util.function.Consumer;

public class ProcessUtils {

    public static String getJavaExecutable() {
        // The path is quoted so it stays one word if it contains spaces; orElseThrow throws
        // NoSuchElementException when the platform cannot report the command.
        return "\"" + ProcessHandle.current().info().command().orElseThrow() + "\"";
    }

    public static String getJarStartCommand(String jarFileName) {
        return ProcessUtils.getJavaExecutable() + " -jar \"" + jarFileName + "\"";
    }

    public static Process runIndependently(String command) throws IOException {
        return runIndependently(command, null);
    }

    public static Process runIndependently(String command, Consumer<ProcessBuilder> extra) throws IOException {

        String[] realCommand = null;

        switch (CCPlatformOS.detect()) {
            // sh backgrounds the command with & under nohup, so the wrapper shell returns at once
            // and the child ignores hangup.
            case LINUX, EVERYTHING_WRONG_WITH_CAPITALISM -> realCommand = new String[] {"sh", "-c", "nohup " + command + " &"};
            // start treats its first quoted argument as a window title, so the dummy title keeps a
            // quoted executable path from being taken as one; /B opens no new window.
            case WIN32 -> realCommand = new String[] {
                    "cmd",
                    "/S",
                    "/C",
                    "start /B \"title\" " + command,
            };
        }

        if (realCommand != null) {
            var pb = new ProcessBuilder(realCommand);

            if (extra != null) extra.accept(pb);
            return pb.start();
        }

        // Reached for any other detected platform, because realCommand then stays null.
        throw new UnsupportedOperationException("Incompatible OS.");
    }
}
