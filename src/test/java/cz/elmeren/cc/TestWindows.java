package cz.elmeren.cc;

import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Waits, window look-ups and private-field reads shared by the Swing tests.
 */
public class TestWindows {

    /**
     * Polls the condition for up to five seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The first visible window of that class, or null.
     */
    public static <W extends Window> W visible(Class<W> cls) {
        for (Window w : Window.getWindows()) {
            if (cls.isInstance(w) && w.isVisible()) {
                return cls.cast(w);
            }
        }
        return null;
    }

    /**
     * Waits for a visible window of that class; null when none shows.
     */
    public static <W extends Window> W waitForWindow(Class<W> cls) throws InterruptedException {
        waitFor(() -> visible(cls) != null);
        return visible(cls);
    }

    /**
     * Disposes every window. Their listeners go first: the OOBE's chain would end the program
     * when its last window closes.
     */
    public static void disposeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                for (WindowListener l : w.getWindowListeners()) {
                    w.removeWindowListener(l);
                }
                w.dispose();
            }
        });
    }

    /**
     * A private field of the object, such as a control of a window.
     */
    public static Object field(Object owner, String name) {
        try {
            var f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
