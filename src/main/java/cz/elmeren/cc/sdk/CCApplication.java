/*
 * Contract an application implements: product id, running a session, asynchronous save, its
 * window, and watchdog binding and events.
 */
package cz.elmeren.cc.sdk;

import cz.elmeren.cc.framework.CCAppWatchdog;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;

public interface CCApplication
{
	String getProductId();
	void run(CCSession session);
	CompletableFuture<Boolean> save();
	Window getAppWindow();
	
	void bindWatchdog(CCAppWatchdog watchdog);
	void sendWatchdogEvent(CCAppWatchdog.EventType eventType, Object... params);
}
