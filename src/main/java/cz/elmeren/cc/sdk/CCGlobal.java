/*
 * Persists the login key in the UserData preferences node: init restores a saved key as the API
 * auth token, and clearLoginKey removes both. saveLoginKey only stores it.
 */
package cz.elmeren.cc.sdk;

import cz.elmeren.cc.sdk.api.CCBaseAPIClient;

import java.util.prefs.Preferences;

@SuppressWarnings("unused")
public class CCGlobal
{
	private static final Preferences USER_DATA_NODE = CCPrefs.node("UserData");
	
	public static void init()
	{
		String loginKey = USER_DATA_NODE.get("LoginKey", null);
		if (loginKey != null) {
			CCBaseAPIClient.setAuthToken(loginKey);
		}
	}
	
	public static void saveLoginKey(String loginKey)
	{
		USER_DATA_NODE.put("LoginKey", loginKey);
	}
	
	public static void clearLoginKey()
	{
		USER_DATA_NODE.remove("LoginKey");
		CCBaseAPIClient.setAuthToken(null);
	}
}
