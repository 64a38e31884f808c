package com.ibm.repository.integration.internal.core.ui;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.ui.IDomainAdapterUIHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This factory handles the instance creation of
 * <code>IAssetDomainAdapter</code> instances. It inspects the <code>
 * com.ibm.repository.integration.core.ui.AssetDomainUIContributor</code> extension point
 * for registered instances. A particular instance can be returned given its
 * unique ID.
 */
public class DomainAdapterUIManager {

	public final static String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Values start as the contributing IConfigurationElement and are replaced by the created
	 * IAssetDomainAdapter on first request.
	 */
	private HashMap<String, Object> domainAdapters;
	private Map<String, IDomainAdapterUIHelper> uiHelpers;

	private static DomainAdapterUIManager instance;

	/**
	 * Private, do not allow instances to be created
	 */
	private DomainAdapterUIManager() {
		readContributions();
	}
	
	public static DomainAdapterUIManager getInstance() {
		// The extension registry is read only once, when the first instance is built, so later
		// contributions are not picked up.
		if (instance == null)
			instance = new DomainAdapterUIManager();
		return instance;
	}
	
	/**
	 * Reads the extension points, registering each domain adapter contribution
	 */
	private void readContributions() {
		this.domainAdapters = new HashMap<String, Object>();
		this.uiHelpers = new HashMap<String, IDomainAdapterUIHelper>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.ibm.repository.integration.core.ui.AssetDomainUIContributor"); //$NON-NLS-1$
		
		IConfigurationElement[] points = extensionPoint
				.getConfigurationElements();
		
		/*
		 * Partial domain support is marked by the partialSupport attribute.
		 * To avoid overwriting legacy domains with the same id, partial domains are added after the others.
		 */
		Collection<IConfigurationElement> partialDomains = new ArrayList<IConfigurationElement>();
		
		for (int i = 0; i < points.length; i++) {
			// A missing attribute counts as full support, and the value "true" is matched
			// regardless of case.
			String partialSupport = points[i].getAttribute("partialSupport"); //$NON-NLS-1$
			boolean isPartialSupport = 
				partialSupport == null ? false : partialSupport.equalsIgnoreCase("true"); //$NON-NLS-1$
			// The first registration of an id wins, so deferring partial domains lets a full
			// contribution keep an id both declare.
			if(!isPartialSupport){ // add non-partial domains first
				if ("domainAdapter".equals(points[i].getName())) { //$NON-NLS-1$
					addDomainAdapter(points[i]);
				}
			}else{
				partialDomains.add(points[i]);
			}
		}
		for(IConfigurationElement partial : partialDomains)
			addDomainAdapter(partial);
	}

	/**
	 * Registers the domain adapter from the <code>configurationElement</code>
	 * under its domain adapter ID. Note that the actual instance creation
	 * is delayed until an instance of the domain adapter is requested.
	 * 
	 * @param configurationElement
	 */
	private void addDomainAdapter(IConfigurationElement configurationElement) {
		String idAttr = configurationElement.getAttribute("id"); //$NON-NLS-1$
		
		/**
		 * Installing a new domain adapter should *not* overwrite an existing one - domain adapter can be installed by 
		 * different owners!
		 * TODO We must notify the user of failed domain install - how?
		 */
		if(!this.domainAdapters.containsKey(idAttr)) {
			// The helper is registered only alongside a newly accepted adapter, so both maps
			// follow the same first-wins rule.
			domainAdapters.put(idAttr, configurationElement);
			addUIHelper(idAttr, configurationElement);
		}
	}
	
	private void addUIHelper(String domainAdapterId, IConfigurationElement configurationElement) {
		try {
			// Unlike the adapter, the UI helper is created eagerly at registration. If creation
			// fails, the adapter stays registered and getUIHelper returns null for it.
			Object uiHelperObj = configurationElement.createExecutableExtension("uiHelper"); //$NON-NLS-1$
			/**
			 * Installing a new domain adapter should *not* overwrite an existing one - domain adapter can be installed by 
			 * different owners!
			 * TODO We must notify the user of failed domain install - how?
			 */
			if(!this.uiHelpers.containsKey(domainAdapterId)) {
				uiHelpers.put(domainAdapterId, (IDomainAdapterUIHelper)uiHelperObj);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	public IAssetDomainAdapter getDomainAdapter(String domainAdapterId) {
		Object assetDomainAdapter = this.domainAdapters.get(domainAdapterId);
		
		/*
		 * Instance creation is delayed until it is requested. Cache the instance
		 */
		if (assetDomainAdapter != null) {
			// The first call creates the adapter and caches it in place of the element. If
			// creation fails, null is returned and the element stays in the map, so a later call
			// tries again.
			if (!(assetDomainAdapter instanceof IAssetDomainAdapter)) {
				try {
					assetDomainAdapter = (IAssetDomainAdapter) ((IConfigurationElement)assetDomainAdapter).createExecutableExtension("class"); //$NON-NLS-1$
					((IAssetDomainAdapter) assetDomainAdapter).setDomainAdapterIdentifier(domainAdapterId);
					domainAdapters.put(domainAdapterId, assetDomainAdapter);
				} catch (CoreException e) {
					e.printStackTrace();
					assetDomainAdapter = null;
				}
			}
		}
		
		return (IAssetDomainAdapter)assetDomainAdapter;
	}
	
	public String[] getDomainAdapterIds() {
		Collection<String> adapters = domainAdapters.keySet();
		// Includes ids whose adapters have not been created yet, and the order is not defined.
		return adapters.toArray(new String[adapters.size()]);
	}
	
	public IDomainAdapterUIHelper getUIHelper(String domainAdapterId) {
		return uiHelpers.get(domainAdapterId);
	}
}
