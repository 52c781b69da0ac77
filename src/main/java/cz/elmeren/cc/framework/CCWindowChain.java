/*
 * Shows one window at a time and keeps the hidden ones on a stack, so each new window covers the
 * one before it and closing it brings that one back. A shared close listener sits on the current
 * window, and its windowClosed calls prevWindow, which pops and shows the previous window. Once
 * the stack is empty, a check is queued on the event thread and repeated until the event queue is
 * idle, and then the onAllWindowsClosed hook runs.
 */
package cz.elmeren.cc.framework;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Stack;

import javax.swing.SwingUtilities;

public class CCWindowChain {

	private final Stack<Window> frames = new Stack<>();
	
		
	private Window current;
	
	/**
	 * Closing a window other than the current one fails here, since this listener is moved along
	 * with the current window.
	 */
	private final WindowListener closeListener = new WindowAdapter() {
		@Override
		public void windowClosed(WindowEvent e) {
			if(e.getWindow() != current)
				throw new RuntimeException("Close window was not current!");
			prevWindow();
		}
		@Override
		public void windowClosing(WindowEvent e) {}
	};
	
	private Window parent;
	
	public Window getParent() {
		return parent;
	}

	public void setParent(Window parent) {
		this.parent = parent;
	}

	/**
	 * The previous window is hidden and pushed before the new one is shown. Only new windows are
	 * placed relative to the parent; restored ones keep their position.
	 */
	public void nextWindow(Window frame) {
		if(current != null) {
			current.removeWindowListener(closeListener);
			current.setVisible(false);
			if(frames.contains(current))
				throw new RuntimeException("Window already stacked !?");
			frames.push(current);
		}
		current = frame;
		current.addWindowListener(closeListener);
		current.setLocationRelativeTo(parent);
		current.setVisible(true);
	}
	
	public void prevWindow() {
		if(current != null) {
			current.removeWindowListener(closeListener);
			if(current.isVisible()) {
				current.setVisible(false);
			}
			current = null;
		}
		if(!frames.isEmpty()) {
			current = frames.pop();
			current.addWindowListener(closeListener);
			current.setVisible(true);
		}
		
		// With nothing left to restore, the queued check decides whether the application is out of
		// windows.
		if(current == null)
			dispatchCheckWinClose();
	}
	
	private boolean checkWinCloseDispatched = false;
	private void dispatchCheckWinClose() {
		if(!checkWinCloseDispatched) {
			checkWinCloseDispatched = true;
			SwingUtilities.invokeLater(this::checkWinCloseFunc);
		}
	}
	
	private boolean cancelWinCloseCheck = false;
	private void checkWinCloseFunc() {
		if(cancelWinCloseCheck) {
			cancelWinCloseCheck = false;
			checkWinCloseDispatched = false;
			return;
		}
		checkWinCloseDispatched = false;
		if(current == null) {
			// No windows open - but are there any events pending?
			if(Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null) {
				System.out.println("All windows closed!");
				onAllWindowsClosed();
			} else {
				// Visibility events are not always immediate, so check again once the pending events are processed.
				System.out.println("Not closed all windows - events still running!");
				System.out.println("Active event: " + Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent());
				// Queued again behind the pending events; for example, a hide event still in the
				// queue makes the check run once more after it.
				dispatchCheckWinClose();
			}
		}
	}
	
	public void onAllWindowsClosed() {}
	
	/**
	 * Makes the next run of the queued check return without calling the hook.
	 */
	public void releaseCleanupWatchdog() {
		cancelWinCloseCheck = true;
	}

	/**
	 * The close itself goes through invokeLater, so this returns before the window has closed.
	 */
	public void closeWindowAndCallBack(CCBaseFrame window, Runnable callback) {
		if(window != current)
			throw new IllegalArgumentException("Window is not current!");
		window.removeWindowListener(closeListener);		
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				/* This listener is registered before closeListener, so the callback
				   is scheduled on the EDT before prevWindow() runs.
				*/
				SwingUtilities.invokeLater(callback);
			}
		});
		window.addWindowListener(closeListener);
		SwingUtilities.invokeLater(() -> window.close());
	}
}
