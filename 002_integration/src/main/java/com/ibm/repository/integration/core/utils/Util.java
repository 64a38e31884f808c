package com.ibm.repository.integration.core.utils;

import com.ibm.repository.integration.core.AssetQueryBuilder;
import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Generic utility class
 */
public class Util {

	/** Copyright statement string */
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	/**
	 * Returns true if the given object is an instance of the 
	 * given class/interface name.
	 * 
	 * @param obj object to test
	 * @param clazzName class to test
	 * @return true if the given object is an instance of the 
	 * given class/interface name 
	 */
	public static boolean isInstanceOf(Object obj, String clazzName) {
		if (clazzName == null || obj == null) {
			return false;
		}

		// getInterfaces lists only interfaces declared directly by obj's class. An interface
		// reached only through a superclass or a superinterface does not match here.
		Class<?>[] interfaces = obj.getClass().getInterfaces(); // Array of interfaces implemented by obj
		for (int i = 0; i < interfaces.length; i++) {
			if (clazzName.equals(interfaces[i].getName())) {
				return true;
			}
		}
		// The walk ends at java.lang.Object, so that name matches any non-null obj.
		Class<?> clazz = obj.getClass();
		while (clazz != null) {
			if (clazzName.equals(clazz.getName())) {
				return true;
			}
			clazz = clazz.getSuperclass();
		}
		return false;
	}

	/**
	 * Returns an array of valid types for the given object.  This
	 * includes all the super/interfaces of the given object.
	 * 
	 * @param obj object
	 * @return array of valid types
	 */
	public static String[] getValidTypes(Object obj) {
		List<String> result = new ArrayList<String>();
		// obj must be non-null. The direct interfaces come first, then the class and each
		// superclass up to java.lang.Object; inherited interfaces are not listed.
		for (Class<?> clazz : obj.getClass().getInterfaces()) {
			result.add(clazz.getName());
		}
		Class<?> clazz = obj.getClass();
		while (clazz != null) {
			result.add(clazz.getName());
			clazz = clazz.getSuperclass();
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Return true if the given string (str) matches the pattern given in the second string.
	 * The pattern may contain '*' characters to indicate wildcards.  Pattern must 
	 * match the entire string or it is not considered a match.  Note that if 
	 * '*' is specified, everything matches.  Wildcard characters '?' are not
	 * supported, only '*'.
	 * 
	 * @param pattern pattern string with one or more '*' characters
	 * @param str string to test
	 * @return true if a match is found
	 */
	public static boolean testWildcard(String pattern, String str) {
		// pattern and str must be non-null. Only a leading or trailing '*' acts as a wildcard; a
		// '*' in the middle is matched literally, so "a*b" matches only "a*b".
		if (pattern.equals("*")) { //$NON-NLS-1$
			return true;
		} else if (pattern.startsWith("*")) { //$NON-NLS-1$
			if (pattern.endsWith("*")) { //$NON-NLS-1$
				// "**" matches everything. A longer "*x*" is a substring test: "*ab*" matches
				// "xaby".
				if (pattern.length() == 2) {
					// Pattern is just "**"
					return true;
				} else if (str.indexOf(pattern.substring(1, pattern.length() - 1)) >= 0) {
					// Pattern is "*pattern*"
					return true;
				}
				return false;
			}
			// Pattern is "*pattern".  Strip off first '*'.
			return str.endsWith(pattern.substring(1));
		} else if (pattern.endsWith("*")) { //$NON-NLS-1$
			// Pattern is "pattern*".  Strip off last '*'.
			return str.startsWith(pattern.substring(0, pattern.length() - 1));
		} else {
			// With no '*' at either end, the match is exact and case-sensitive.
			return str.equals(pattern);
		}
	}

	/**
	 * Return whether this object can be manually published
	 * @param sourceObject The object that is going to be checked if it can be published
	 * @return
	 * 		<code>true</code> if this object is publishable
	 * 		<code>false</code> false if this object is not publishable
	 */
	public static boolean isPublishable(Object sourceObject) {
		// An object is publishable exactly when some domain adapter claims it as a source object.
		IAssetDomainAdapter da = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(sourceObject);

		if (da != null) {
			return true;
		}

		return false;
	}
	
	/**
	 * Gets the URI for a particular attribute.
	 * If the URI is relative, then it will be resolved against the owner
	 * plugin.
	 * 
	 * @param configurationElement the element with the attribute
	 * @param attribute the name of the attribute holding the URI
	 * @return the absolute URI, or <code>null</code> if not found
	 */
	public static URI getResourceURI(IConfigurationElement configurationElement, String attribute) {
		URI uri = null;
		String value = configurationElement.getAttribute(attribute);
		if (value != null) {
			// URI.create throws IllegalArgumentException for a malformed attribute value.
			uri = URI.create(value);
			if (!uri.isAbsolute()) {
				// The trailing '/' makes resolve append the relative path instead of replacing the
				// bundle name. For example, "icons/a.gif" from bundle "x.y" becomes
				// "platform:/plugin/x.y/icons/a.gif".
				StringBuilder newURI = new StringBuilder("platform:/plugin/").append(configurationElement.getContributor().getName()).append("/"); //$NON-NLS-1$ $NON-NLS-2$
				uri = URI.create(newURI.toString()).resolve(uri);
			}
		}
		return uri;
	}
	
	/**
	 * Return all aggregated assets for an asset whose asset type matches the given type.
	 * 
	 * @param asset - asset to be searched for aggregated assets
	 * @param assetTypeFilter - asset type to filter on
	 * 
	 * @return An array of asset information.
	 */
	public static IAssetInformation[] getAggregateAssetsByType(IAssetInformation asset, String assetTypeFilter) {
		// Wraps the single type, so both overloads share one query path.
		return getAggregateAssetsByType(asset, new String[]{assetTypeFilter});
	}
	
	/**
	 * Return all aggregated assets for an asset whose asset type is part of the types filter.
	 * 
	 * @param asset - asset to be searched for aggregated assets
	 * @param assetTypeFilters - asset types to filter on
	 * 
	 * @return An array of asset information.
	 */
	public static IAssetInformation[] getAggregateAssetsByType(IAssetInformation asset, String[] assetTypeFilters) {
		AssetQueryBuilder assetQueryBuilder = new AssetQueryBuilder();
		assetQueryBuilder.addSearchFilter(Relationship.AGGREGATION);
		
		// Each type adds one assetType filter after the aggregation filter.
		for (int i=0; i<assetTypeFilters.length; i++) {
			assetQueryBuilder.addSearchFilter(AssetQueryBuilder.ASSETTYPE, assetTypeFilters[i]);
		}

		Collection<IAssetInformation> childAssets = asset.getRelatedAssets(assetQueryBuilder);
		return childAssets.toArray(new IAssetInformation[childAssets.size()]);
	}
	
	/**
	 * Get all of the dependency assets of the specified asset.
	 * @param asset - asset to be searched for dependency assets
	 * 
	 * @return An array of asset information.
	 */
	public static IAssetInformation[] getDependencyAssets(IAssetInformation asset) {
		AssetQueryBuilder aqb = new AssetQueryBuilder();
		aqb.addSearchFilter(Relationship.DEPENDENCY);
		Collection<IAssetInformation> dependencyAssets = asset.getRelatedAssets(aqb);
		return dependencyAssets.toArray(new IAssetInformation[dependencyAssets.size()]);
	}

	/**
	 * Get all of the composition assets of the specified asset.
	 * @param asset - asset to be searched for composition assets
	 * 
	 * @return An array of asset information.
	 */
	public static IAssetInformation[] getCompositionAssets(IAssetInformation asset) {
		AssetQueryBuilder aqb = new AssetQueryBuilder();
		aqb.addSearchFilter(Relationship.COMPOSITION);
		Collection<IAssetInformation> compositionAssets = asset.getRelatedAssets(aqb);
		return compositionAssets.toArray(new IAssetInformation[compositionAssets.size()]);
	}
	
}
