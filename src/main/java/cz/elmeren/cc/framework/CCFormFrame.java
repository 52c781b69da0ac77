/*
 * A frame that stores a result from exitWithResult and, when a callback is set, passes that result
 * on after the frame reports it has closed.
 */
package cz.elmeren.cc.framework;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * A frame that accepts a window result, and a callback.
 *
 * @param <TResult> the type of the window result
 */
public class CCFormFrame<TResult> extends CCBaseFrame {

    protected TResult result;
    protected Consumer<TResult> callback;

    public void setCallback(Consumer<TResult> callback) {
        this.callback = callback;
    }

    /**
     * Defers the callback with invokeLater and removes itself after the first closed event, so a
     * later close of the same frame does not deliver again.
     */
    private final WindowListener closeCallbackListener = new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
            SwingUtilities.invokeLater(() -> callback.accept(result));
            CCFormFrame.this.removeWindowListener(this);
        }
    };

    public void exitWithResult(TResult result) {
        this.result = result;
        close();

        if (callback != null) {
            addWindowListener(closeCallbackListener);
        }

    }

    public TResult getResult() {
        return result;
    }

}
