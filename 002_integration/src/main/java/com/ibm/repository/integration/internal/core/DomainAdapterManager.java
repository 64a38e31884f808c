/*
 * Keeps one shared index of domain adapters contributed through the Eclipse extension registry. It
 * answers which adapter handles a given asset type, source object or set of project natures. On
 * the first getInstance call the constructor reads the contributions once, filling a map from
 * adapter id to configuration element and a map from asset type id to adapter id. getDomainAdapter
 * turns an element into an adapter instance on first request and caches it in the same map. The
 * lookups by source object, nature, type name, icon and preferred adapter read the registry afresh
 * on each call, so they see registry order rather than the full-then-partial order the maps are
 * built in.
 */
package com.ibm.repository.integration.internal.core;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.utils.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DomainAdapterManager {
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Each value starts as the configuration element and is replaced by the created adapter on its
	 * first getDomainAdapter call, so readers must check which type they got.
	 */
	private HashMap<String, Object> domainAdapters; // Maps id to
													// IAssetDomainAdapter or
													// IConfigurationElement
	private Map<String, String> assetTypes; // Maps id to domain adapter id
	/**
	 * Filled by addSourceType and keyed by the class attribute; a later declaration of the same
	 * class replaces an earlier one, unlike asset types.
	 */
	private Map<String, SourceType> sourceTypes; // Maps class to SourceType

	private static DomainAdapterManager instance;
	private DomainAdapterManager() {
		readContributions();
	}

	/**
	 * Creates the manager on the first call and keeps it for the life of the class, so the
	 * map-based lookups never see registry changes made afterwards.
	 */
	public static DomainAdapterManager getInstance() {
		if (instance == null) {
			instance = new DomainAdapterManager();
		}
		return instance;
	}

	private void readContributions() {
		domainAdapters = new HashMap<String, Object>();
		assetTypes = new HashMap<String, String>();
		sourceTypes = new HashMap<String, SourceType>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.AssetDomainAdapter"); //$NON-NLS-1$
		IConfigurationElement[] points = extensionPoint.getConfigurationElements();

		Collection<IConfigurationElement> partialDomains = new ArrayList<IConfigurationElement>();
		// In this first pass a full-support element is registered only when it is named
		// domainAdapter; partial ones are set aside without that name check.
		for (int i = 0; i < points.length; i++) {
			String partialSupport = points[i].getAttribute("partialSupport"); //$NON-NLS-1$
			// A missing attribute counts as full support, and any casing of true marks the element
			// as partial.
			boolean isPartialSupport = (partialSupport == null)?false:partialSupport.equalsIgnoreCase("true"); //$NON-NLS-1$
			if (!isPartialSupport) {
				if ("domainAdapter".equals(points[i].getName())) { //$NON-NLS-1$
					addDomainAdapter(points[i]);
				}
			} else {
				partialDomains.add(points[i]);
			}
		}
		
		// Add some partial support domains last (their asset types only as last resort)
		for (IConfigurationElement partial : partialDomains) {
			// Because addAssetType keeps the first mapping, if full adapter A and partial adapter
			// P both declare asset type x, then x stays mapped to A.
			addDomainAdapter(partial);
		}
	}

	/**
	 * Holds one sourceObject declaration: the class it applies to, an optional wildcard name
	 * filter, the owning adapter id, a display name and an icon.
	 */
	private class SourceType {
		private String clazz;
		private String nameFilter;
		private String domainAdapterId;
		private String name;
		private URI iconURI;

		private SourceType(String clazz, String nameFilter, String domainAdapterId, String name, URI iconURI) {
			this.clazz = clazz;
			this.nameFilter = nameFilter;
			this.domainAdapterId = domainAdapterId;
			this.name = name;
			this.iconURI = iconURI;
		}

		public String getClazz() {
			return clazz;
		}

		public String getNameFilter() {
			return nameFilter;
		}

		@SuppressWarnings("unused")
		public String getDomainAdapterId() {
			return domainAdapterId;
		}

		/**
		 * Without a filter any object passes; with a filter only an IResource can pass, by a
		 * wildcard test on its name.
		 */
		public boolean isNameValid(Object obj) {
			if (nameFilter == null)
				return true;

			if (obj instanceof IResource) {
				return Util.testWildcard(nameFilter, ((IResource) obj).getName());
			} else {
				return false;
			}
		}

		public String getName() {
			return name;
		}

		public URI getIconResource() {
			return iconURI;
		}
	}

	/**
	 * The first element seen for an id wins; a later element with the same id is ignored entirely,
	 * including its asset types and source types.
	 */
	private void addDomainAdapter(IConfigurationElement configurationElement) {
		String idAttr = configurationElement.getAttribute("id"); //$NON-NLS-1$

		if (!domainAdapters.containsKey(idAttr)) {
			domainAdapters.put(idAttr, configurationElement);

			// Collect asset types
			IConfigurationElement[] assetTypes = configurationElement
					.getChildren("assetType"); //$NON-NLS-1$
			for (int i = 0; i < assetTypes.length; i++) {
				addAssetType(idAttr, assetTypes[i]);
			}

			// Collect source types
			IConfigurationElement[] sourceTypes = configurationElement
					.getChildren("sourceObject"); //$NON-NLS-1$
			for (int i = 0; i < sourceTypes.length; i++) {
				addSourceType(idAttr, sourceTypes[i]);
			}
		}
	}

	/**
	 * Keeps the first adapter that declared an asset type id and ignores later ones.
	 */
	private void addAssetType(String domainAdapterId, IConfigurationElement configurationElement) {
		String idAttr = configurationElement.getAttribute("id"); //$NON-NLS-1$

		if (!assetTypes.containsKey(idAttr)) {
			assetTypes.put(idAttr, domainAdapterId);
		}
	}

	private void addSourceType(String domainAdapterId, IConfigurationElement configurationElement) {
		String clazzAttr = configurationElement.getAttribute("class"); //$NON-NLS-1$
		String nameFilterAttr = configurationElement.getAttribute("nameFilter"); //$NON-NLS-1$
		String name = configurationElement.getAttribute("name"); //$NON-NLS-1$

		sourceTypes.put(clazzAttr, new SourceType(clazzAttr, nameFilterAttr, domainAdapterId, name, Util
				.getResourceURI(configurationElement, "icon"))); //$NON-NLS-1$
	}

	/**
	 * Returns null for an unknown id or an adapter that cannot be created. Otherwise it creates the
	 * adapter once, gives it its id and caches it in place of the configuration element.
	 */
	public IAssetDomainAdapter getDomainAdapter(String domainAdapterId) {
		Object assetDomainAdapter = domainAdapters.get(domainAdapterId);
		if ((assetDomainAdapter != null) && !(assetDomainAdapter instanceof IAssetDomainAdapter)) {
			try {
				assetDomainAdapter = (IAssetDomainAdapter) ((IConfigurationElement) assetDomainAdapter)
						.createExecutableExtension("class"); //$NON-NLS-1$
				((IAssetDomainAdapter) assetDomainAdapter).setDomainAdapterIdentifier(domainAdapterId);
				domainAdapters.put(domainAdapterId, assetDomainAdapter);
			} catch (CoreException e) {
				e.printStackTrace();
				// The configuration element stays in the map after a failure, so the next call
				// tries to create the adapter again.
				assetDomainAdapter = null;
			}
		}

		return (IAssetDomainAdapter) assetDomainAdapter;
	}

	/**
	 * Returns the Domain Adapter that supports the specified asset type.
	 * 
	 * @param assetTypeId
	 *            the identifier of the asset type
	 * @return the Domain Adapter that supports the specified asset type.
	 *         <code>null</code> if no domain adapter supporting this asset type
	 *         could be found.
	 */
	public IAssetDomainAdapter getDomainAdapterByAssetType(String assetTypeId) {
		// Uses the map built at startup, so a full-support adapter takes precedence over a partial
		// one that declares the same type.
		String domainAdapterId = assetTypes.get(assetTypeId);
		if (domainAdapterId != null) {
			return getDomainAdapter(domainAdapterId);
		}

		return null;
	}

	/**
	 * Returns the Domain Adapters that support the specified asset type.
	 * 
	 * @param assetTypeId
	 *            the identifier of the asset type
	 * @return the Domain Adapters that support the specified asset type. An
	 *         empty array if no domain adapter supporting this asset type
	 *         could be found.
	 */
	public IAssetDomainAdapter[] getDomainAdaptersByAssetType(String assetTypeId) {
		// Asks each full-support adapter for its supported types instead of reading assetType
		// declarations, and creates a fresh instance of every such adapter on each call rather
		// than using the cache.
		Collection<IAssetDomainAdapter> result = new ArrayList<IAssetDomainAdapter>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.AssetDomainAdapter"); //$NON-NLS-1$
		IConfigurationElement[] ceDomainAdapters = extensionPoint.getConfigurationElements();
		for (IConfigurationElement ceDomainAdapter : ceDomainAdapters) {
			try {
				// parseBoolean treats null as false and ignores case, so only partialSupport set
				// to true skips an adapter.
				if (!Boolean.parseBoolean(ceDomainAdapter.getAttribute("partialSupport"))) { //$NON-NLS-1$
					IAssetDomainAdapter da = (IAssetDomainAdapter) ceDomainAdapter
							.createExecutableExtension("class"); //$NON-NLS-1$

					String[] types = da.getSupportedTypes();
					for (String type : types) {
						if (assetTypeId.equals(type)) {
							da.setDomainAdapterIdentifier(ceDomainAdapter
									.getAttribute("id")); //$NON-NLS-1$
							result.add(da);
							// Stops after the first match, so an adapter that lists the type twice
							// is added once.
							break;
						}
					}
				}
			} catch (CoreException e) {
				// An adapter that cannot be created is skipped and the remaining ones are still
				// tried.
				e.printStackTrace();
			}
		}

		return result.toArray(new IAssetDomainAdapter[result.size()]);
	}

	/**
	 * Returns the Domain Adapter that supports the specified source object.
	 * 
	 * @param sourceObject
	 *            the source object
	 * @return the Domain Adapter that supports the specified source object.
	 *         <code>null</code> if no domain adapter supporting this source
	 *         object could be found.
	 */
	public IAssetDomainAdapter getDomainAdapterBySourceObject(Object sourceObject) {
		// Scans in registry order and returns the first adapter whose sourceObject entry matches
		// on class, name filter and, for projects, natures; later matches are never considered.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.AssetDomainAdapter"); //$NON-NLS-1$
		IConfigurationElement[] ceDomainAdapters = extensionPoint.getConfigurationElements();
		for (IConfigurationElement ceDomainAdapter : ceDomainAdapters) {
			IConfigurationElement[] ceSourceObjects = ceDomainAdapter
					.getChildren("sourceObject"); //$NON-NLS-1$
			for (IConfigurationElement ceSourceObject : ceSourceObjects) {
				String clazzName = ceSourceObject.getAttribute("class"); //$NON-NLS-1$
				if (Util.isInstanceOf(sourceObject, clazzName)) {
					String nameFilter = ceSourceObject.getAttribute("nameFilter"); //$NON-NLS-1$
					// Objects that are not projects skip the nature check.
					if (isNameValid(sourceObject, nameFilter)
							&& (!(sourceObject instanceof IProject) || isProjectValid((IProject) sourceObject,
									ceDomainAdapter))) {
						// The parent of the sourceObject element is the adapter element, so its id
						// goes through getDomainAdapter and the cached instance comes back.
						return getDomainAdapter(((IConfigurationElement) ceSourceObject.getParent()).getAttribute("id")); //$NON-NLS-1$
					}
				}
			}
		}

		return null;
	}

	/**
	 * A closed project, or one whose description cannot be read, is rejected. An adapter with no
	 * projectNature entries accepts any open project; otherwise some listed included nature must
	 * be present and no listed excluded nature. Example: the project has natures a and b, and the
	 * adapter lists a as included and b as excluded; a sets valid, then b returns false.
	 */
	private boolean isProjectValid(IProject project, IConfigurationElement ceDomainAdapter) {
		if (project.isOpen()) {
			try {
				String[] projectNatures = project.getDescription().getNatureIds();
				// binarySearch below only works on a sorted array.
				Arrays.sort(projectNatures);
				IConfigurationElement[] ceProjectNatures = ceDomainAdapter
						.getChildren("projectNature"); //$NON-NLS-1$
				boolean valid = (ceProjectNatures.length == 0);
				for (IConfigurationElement ceProjectNature : ceProjectNatures) {
					String nature = ceProjectNature.getAttribute("natureId"); //$NON-NLS-1$
					if (Arrays.binarySearch(projectNatures, nature) >= 0) {
						boolean isExcluded = Boolean.parseBoolean(ceProjectNature
								.getAttribute("excludeNature")); //$NON-NLS-1$
						if (isExcluded) {
							return false;
						} else {
							valid = true;
						}
					}
				}

				return valid;
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	private boolean isNameValid(Object sourceObject, String nameFilter) {
		if (nameFilter == null)
			return true;

		if (sourceObject instanceof IResource) {
			return Util.testWildcard(nameFilter, ((IResource) sourceObject).getName());
		} else {
			return false;
		}
	}

	/**
	 * Includes types declared by both full and partial adapters, in hash-map order.
	 */
	public String[] getAssetTypesIds() {
		Set<String> idsSet = assetTypes.keySet();
		return idsSet.toArray(new String[idsSet.size()]);
	}

	/**
	 * With excludedOnes true this returns the excluded nature ids, otherwise the included ones.
	 * The asset type is looked up in registry order, not in the full-before-partial order used for
	 * the assetTypes map. An asset type that no contribution declares has no natures.
	 */
	public String[] getProjectNaturesByAssetType(String assetTypeId, boolean excludedOnes) {
		List<String> result = new ArrayList<String>();

		IConfigurationElement ceAssetType = getAssetTypeCE(assetTypeId);
		if (ceAssetType == null)
			return new String[0];
		IConfigurationElement ceDomainAdapter = (IConfigurationElement) ceAssetType.getParent();
		IConfigurationElement[] ceProjectNatures = ceDomainAdapter
				.getChildren("projectNature"); //$NON-NLS-1$
		for (IConfigurationElement ceProjectNature : ceProjectNatures) {
			// A missing excludeNature attribute parses as false, so that nature counts as
			// included.
			boolean exclude = Boolean.parseBoolean(ceProjectNature.getAttribute("excludeNature")); //$NON-NLS-1$
			if (exclude == excludedOnes) {
				result.add(ceProjectNature.getAttribute("natureId")); //$NON-NLS-1$
			}
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Sorts the caller's array in place for the binary searches below, so the argument comes back
	 * reordered.
	 */
	public String[] getAssetTypesByProjectNature(String[] natures) {
		Arrays.sort(natures);
		// The TreeSet drops ids declared by several adapters and returns the result sorted.
		Set<String> result = new TreeSet<String>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.AssetDomainAdapter"); //$NON-NLS-1$
		IConfigurationElement[] ceDomainAdapters = extensionPoint.getConfigurationElements();
		for (IConfigurationElement ceDomainAdapter : ceDomainAdapters) {
			IConfigurationElement[] ceProjectNatures = ceDomainAdapter
					.getChildren("projectNature"); //$NON-NLS-1$
			// DomainAdapters with no projectNature extensions should work for all project types 
			boolean isValid = (ceProjectNatures.length == 0);
			// Example with natures {a}: an adapter listing only b as included stays invalid, one
			// listing a as included becomes valid, and one listing a as excluded is invalid even
			// if another listed nature matched earlier.
			for (IConfigurationElement ceProjectNature : ceProjectNatures) {
				if (Arrays.binarySearch(natures,
						ceProjectNature.getAttribute("natureId")) >= 0) { //$NON-NLS-1$
					if (Boolean.parseBoolean(ceProjectNature
							.getAttribute("excludeNature"))) { //$NON-NLS-1$
						isValid = false;
						break;
					} else {
						isValid = true;
					}
				}
			}

			if (isValid) {
				IConfigurationElement[] ceAssetTypes = ceDomainAdapter
						.getChildren("assetType"); //$NON-NLS-1$
				for (IConfigurationElement ceAssetType : ceAssetTypes) {
					result.add(ceAssetType.getAttribute("id")); //$NON-NLS-1$
				}
			}
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Returns the first assetType element with this id in registry order, whatever the adapter's
	 * partial support; a null id gives null.
	 */
	private IConfigurationElement getAssetTypeCE(String id) {
		if (id != null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.AssetDomainAdapter"); //$NON-NLS-1$
			IConfigurationElement[] ceDomainAdapters = extensionPoint.getConfigurationElements();
			for (IConfigurationElement ceDomainAdapter : ceDomainAdapters) {
				IConfigurationElement[] ceAssetTypes = ceDomainAdapter
						.getChildren("assetType"); //$NON-NLS-1$
				for (IConfigurationElement ceAssetType : ceAssetTypes) {
					if (id.equals(ceAssetType.getAttribute("id"))) { //$NON-NLS-1$
						return ceAssetType;
					}
				}
			}
		}

		return null;
	}

	public String getAssetTypeName(String id) {
		String result = null;

		IConfigurationElement configurationElement = getAssetTypeCE(id);
		if (configurationElement != null) {
			result = configurationElement.getAttribute("name"); //$NON-NLS-1$
		}

		return result;
	}

	public URI getAssetTypeIcon(String id) {
		URI result = null;

		IConfigurationElement configurationElement = getAssetTypeCE(id);
		if (configurationElement != null) {
			result = Util.getResourceURI(configurationElement, "icon"); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Returns the first adapter element with this id in registry order, or null for a null or
	 * unknown id.
	 */
	private IConfigurationElement getDomainAdapterCE(String id) {
		if (id != null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.AssetDomainAdapter"); //$NON-NLS-1$
			IConfigurationElement[] ceDomainAdapters = extensionPoint.getConfigurationElements();
			for (IConfigurationElement ceDomainAdapter : ceDomainAdapters) {
				if (id.equals(ceDomainAdapter.getAttribute("id"))) { //$NON-NLS-1$
					return ceDomainAdapter;
				}
			}
		}

		return null;
	}

	public String getDomainAdapterName(String id) {
		String result = null;

		IConfigurationElement configurationElement = getDomainAdapterCE(id);
		if (configurationElement != null) {
			result = configurationElement.getAttribute("name"); //$NON-NLS-1$
		}

		return result;
	}

	public URI getDomainAdapterIcon(String id) {
		URI result = null;

		IConfigurationElement configurationElement = getDomainAdapterCE(id);
		if (configurationElement != null) {
			result = Util.getResourceURI(configurationElement, "icon"); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Lists every id kept at startup, partial adapters included, whether or not the adapter can be
	 * created.
	 */
	public String[] getDomainAdapterIds() {
		Collection<String> adapters = domainAdapters.keySet();
		return adapters.toArray(new String[adapters.size()]);
	}

	public boolean isProjectAssetType(String assetType) {
		IConfigurationElement ce = getAssetTypeCE(assetType);
		// A missing isProject attribute or an unknown type gives false.
		return (ce == null) ? false : Boolean.parseBoolean(ce
				.getAttribute("isProject")); //$NON-NLS-1$
	}

	public boolean hasPartialSupport(String id) {
		boolean result = false;

		IConfigurationElement configurationElement = getDomainAdapterCE(id);
		if (configurationElement != null) {
			// Any casing of true counts.
			result = "true".equalsIgnoreCase(configurationElement.getAttribute("partialSupport")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return result;
	}

	public String getVersion(String domainId) {
		String result = null;

		IConfigurationElement configurationElement = getDomainAdapterCE(domainId);
		if (configurationElement != null) {
			result = configurationElement.getAttribute("version"); //$NON-NLS-1$
		}

		// Gives an empty string rather than null when the adapter is unknown or declares no
		// version.
		return (result == null) ? "" : result; //$NON-NLS-1$
	}
	
	public String getName(String domainId) {
		String result = null;

		IConfigurationElement configurationElement = getDomainAdapterCE(domainId);
		if (configurationElement != null) {
			result = configurationElement.getAttribute("name"); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Among the full-support adapters for the type, picks the one whose id equals the preferred
	 * id, otherwise the first in registry order. Example: A and B both support x; preferring B
	 * gives B, and preferring C gives A. No match gives null.
	 */
	public IAssetDomainAdapter getDomainAdapterByAssetType(String type, String preferredDomainAdapterId) {
		IAssetDomainAdapter da;
		
		IAssetDomainAdapter[] das = getDomainAdaptersByAssetType(type);
		switch (das.length) {
		case 0:
			da = null;
			break;
		case 1:
			da = das[0];
			break;
		default:
			da = das[0];
			for (IAssetDomainAdapter candidate : das) {
				if (candidate.getDomainAdapterIdentifier().equals(preferredDomainAdapterId)) {
					da = candidate;
					break;
				}
			}
			break;
		}

		return da;
	}

}
