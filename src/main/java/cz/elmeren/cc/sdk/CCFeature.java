package cz.elmeren.cc.sdk;

/**
 * An app feature, identified by an optionally namespaced id and a display name.
 */
public class CCFeature
{
	public final String id;
	public final String name;
	
	public CCFeature(String namespace, String id, String name)
	{
		this.id = namespace == null ? id : namespace + ':' + id;
		this.name = name;
	}
}
