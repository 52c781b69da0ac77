/*
 * Base for applications that keeps the product id, the window set by subclasses and the bound
 * watchdog, leaving run and save to subclasses. Events sent before bindWatchdog is called are
 * silently skipped.
 */
package cz.elmeren.cc.sdk;

import cz.elmeren.cc.framework.CCAppWatchdog;

import java.awt.Window;

public abstract class CCApplicationBase implements CCApplication
{
	private final String productId;
	protected Window appWindow;
	private CCAppWatchdog watchdog;
	
	protected CCApplicationBase(String productId)
	{
		this.productId = productId;
	}
	
	@Override
	public String getProductId()
	{
		return productId;
	}
	
	protected void setAppWindow(Window appWindow)
	{
		this.appWindow = appWindow;
	}
	
	@Override
	public Window getAppWindow()
	{
		return appWindow;
	}
	
	@Override
	public void bindWatchdog(CCAppWatchdog watchdog)
	{
		this.watchdog = watchdog;
	}
	
	@Override
	public void sendWatchdogEvent(CCAppWatchdog.EventType eventType, Object... params)
	{
		if (watchdog != null) {
			watchdog.handleEvent(eventType, params);
		}
	}
}
