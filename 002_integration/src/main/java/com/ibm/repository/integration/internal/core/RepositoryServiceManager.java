/*
 * Keeps one shared index of repository services contributed through the extension registry, keyed
 * by service id, and creates each service on first request. The contributions are read once, when
 * getInstance first runs. getRepositorySession resolves a repository's service through that index
 * and asks the service to open a session.
 */
package com.ibm.repository.integration.internal.core;

import com.ibm.repository.integration.core.IAssetRepositoryService;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.IRepositorySession;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class RepositoryServiceManager {
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private static RepositoryServiceManager instance;

	private Map<String, Object> repositoryServices; // Maps id to
													// IAssetRepositoryService
													// or
													// IConfigurationElement

	private RepositoryServiceManager() {
		readContributions();
	}

	/**
	 * Created on the first call and then reused, so contributions added later are not seen.
	 */
	public static RepositoryServiceManager getInstance() {
		if (instance == null) {
			instance = new RepositoryServiceManager();
		}
		return instance;
	}

	private void readContributions() {
		repositoryServices = new HashMap<String, Object>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.RepositoryService"); //$NON-NLS-1$
		IConfigurationElement[] points = extensionPoint.getConfigurationElements();
		for (int i = 0; i < points.length; i++) {
			// Only elements named repositoryService are registered; other elements under the
			// extension point are ignored.
			if ("repositoryService".equals(points[i].getName())) { //$NON-NLS-1$
				addAssetRepositoryService(points[i]);
			}
		}
	}

	private void addAssetRepositoryService(IConfigurationElement configurationElement) {
		String idAttr = configurationElement.getAttribute("id"); //$NON-NLS-1$

		// The first element with a given id wins and later duplicates are dropped.
		if (!repositoryServices.containsKey(idAttr)) {
			repositoryServices.put(idAttr, configurationElement);
		}
	}

	public String[] getRepositoryServicesIds() {
		Set<String> arsSet = repositoryServices.keySet();
		return arsSet.toArray(new String[arsSet.size()]);
	}

	/**
	 * Returns null for an unknown id or a service that cannot be created. Otherwise the service is
	 * created once and cached in place of the configuration element.
	 */
	public IAssetRepositoryService getRepositoryService(String assetRepositoryId) {
		Object ars = repositoryServices.get(assetRepositoryId);
		if ((ars != null) && !(ars instanceof IAssetRepositoryService)) {
			try {
				ars = ((IConfigurationElement) ars).createExecutableExtension("class"); //$NON-NLS-1$
				repositoryServices.put(assetRepositoryId, ars);
			} catch (CoreException e) {
				e.printStackTrace();
				// The configuration element stays in the map, so a later call retries the
				// creation.
				ars = null;
			}
		}

		return (IAssetRepositoryService) ars;
	}

	/**
	 * Returns null when the repository's service id is unknown or its service cannot be created;
	 * otherwise it returns whatever the service's createRepositorySession returns.
	 */
	public IRepositorySession getRepositorySession(IRepositoryIdentifier repository) {
		IRepositorySession result = null;

		IAssetRepositoryService service = getRepositoryService(repository.getServiceIdentifier());
		if (service != null) {
			result = service.createRepositorySession(repository);
		}

		return result;
	}
}
