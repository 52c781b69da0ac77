/*
 * Reports mouse travel to the application's watchdog. While the pointer is inside an attached
 * component, each move or drag sends the screen distance from the previous point. Movement outside
 * attached components is not counted.
 */
package cz.elmeren.cc.framework;

import cz.elmeren.cc.sdk.CCApplication;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MouseMotionTracker extends MouseAdapter implements MouseMotionListener {
	private final CCApplication app;
	private Point lastPoint = null;
	
	public MouseMotionTracker(CCApplication app) {
		this.app = app;		
	}

	public void attach(Component c) {
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		lastPoint = e.getLocationOnScreen();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		lastPoint = null;
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if(lastPoint != null) {
			Point p2 = e.getLocationOnScreen();
			// Truncated to whole pixels: (0,0) to (3,4) sends 5, and a one-pixel diagonal step
			// sends 1.
			long dist = (long)Math.hypot(p2.x - lastPoint.x, p2.y - lastPoint.y);
			app.sendWatchdogEvent(CCAppWatchdog.EventType.MOUSE_MOVED, dist);
			lastPoint = p2;
		}
	}
}
