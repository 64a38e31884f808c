/*
 * Content provider for a repository browsing tree: a repository identifier, type nodes for every
 * asset type registered with the domain adapter manager, and assets fetched by type through a
 * repository session. inputChanged opens the session that getChildren uses, so a type node's
 * children can only be fetched after a repository input has been set. Fetched arrays are cached
 * per type until the next repository input, and dispose closes the last session.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IAssetRepositoryService;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.ui.wizard.AssetTypeNode;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.integration.internal.core.RepositoryServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ImportAssetContentProvider implements ITreeContentProvider {

	private IRepositorySession 							session;
	private AssetTypeNode[]								assetTypes;
	private IRepositoryIdentifier						repositoryId;
	/**
	 * Fetched assets per type node, emptied on each new repository input.
	 */
	private Map<AssetTypeNode,IAssetInformation[]>		cache = new HashMap<AssetTypeNode,IAssetInformation[]>();

	public ImportAssetContentProvider() {
		DomainAdapterManager dam = DomainAdapterManager.getInstance();
		String[] assetTypeIds = dam.getAssetTypesIds();
		// The type list is fixed when the provider is built; types registered later do not appear.
		assetTypes = new AssetTypeNode[assetTypeIds.length];
		for (int i = 0; i < assetTypeIds.length; i++) {
			assetTypes[i] = new AssetTypeNode(assetTypeIds[i]);
		}
	}

	public Object[] getChildren(Object parentElement) {
		Object[] result = null;
		if (parentElement instanceof IRepositoryIdentifier) {
			// A repository node gets the same shared array of type nodes that getElements returns.
			result = assetTypes;
		} else if (parentElement instanceof AssetTypeNode) {
			// Each type node is fetched once per repository input. Later calls reuse the cached
			// array, and lookups rely on AssetTypeNode equality.
			result = cache.get(parentElement);
			if (result == null) {
				result = session.fetchAssetsBy(IRepositorySession.QueryType.Type, ((AssetTypeNode)parentElement).getId());
				// A null fetch result is stored too, but get then returns null again, so that type
				// is fetched anew on its next expansion.
				cache.put((AssetTypeNode)parentElement, (IAssetInformation []) result);
			}
		}
		// Elements that are neither repositories nor type nodes, and missing results, yield an
		// empty array.
		return result == null ? new Object[0] : result;
	}

	public Object getParent(Object element) {
		Object result = null;
		if (element instanceof IRepositoryIdentifier) {
			result = null;
		} else if (element instanceof AssetTypeNode) {
			result = repositoryId;
		} else if (element instanceof IAssetInformation) {
			// A new node built from the asset's type matches the shown parent only through
			// AssetTypeNode equality.
			result = new AssetTypeNode(((IAssetInformation) element).getType());
		}
		return result;
	}

	public boolean hasChildren(Object element) {
		// Defaults to true, so any element that is not an asset is treated as expandable.
		boolean result = true;
		if (element instanceof IRepositoryIdentifier) {
			result = true;
		} else if (element instanceof AssetTypeNode) {
			result = true;
		} else if (element instanceof IAssetInformation) {
			result = false;
		}
		return result;
	}

	public Object[] getElements(Object inputElement) {
		// The input is ignored; the roots are the type nodes, not the repository itself.
		return assetTypes;
	}

	/**
	 * Closes the session opened by the last inputChanged, if a repository was ever chosen.
	 */
	public void dispose() {
		if (session != null)
			session.close();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A repository input clears checks, grays and the fetched assets, then closes the previous
		// session and opens one for that repository. Any other input changes nothing.
		if (newInput instanceof IRepositoryIdentifier) {
			if (viewer instanceof CheckboxTreeViewer) {
				((CheckboxTreeViewer) viewer).setCheckedElements(new Object[0]);
				((CheckboxTreeViewer) viewer).setGrayedElements(new Object[0]);
			}
			cache.clear();
			if (session != null)
				session.close();
			repositoryId = (IRepositoryIdentifier) newInput;
			// The service is looked up by the repository's service identifier, and the new session
			// is bound to this repository.
			IAssetRepositoryService repositoryService = RepositoryServiceManager
					.getInstance().getRepositoryService(
							repositoryId.getServiceIdentifier());
			session = repositoryService.createRepositorySession(repositoryId);
		}
	}
	
}
