/*
 * Builds the tree shown in a wizard: each object in an AssetTreeRootData input is adapted into
 * asset info providers, their dependencies are followed recursively, and every asset found is
 * grouped into one category per asset type. inputChanged does all the gathering into two shared
 * maps, so getChildren and hasChildren only reflect data after an input has been set. Top-level
 * nodes are the categories in ascending order of type string, and each category's children are the
 * elements it holds. Assets are keyed by URI string, so an asset reached several times appears
 * once.
 */
package com.ibm.repository.integration.core.ui.wizard;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetTreeCategoryData;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetTreeRootData;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ArtifactContentProvider implements ITreeContentProvider {

	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010.";

	/**
	 * Asset type string to its category node; filled only by categorize and read by getChildren
	 * for the root level.
	 */
	private HashMap<String, AssetTreeCategoryData> rootCategories;
	/**
	 * URI string to provider; the key is what stops duplicates and ends the recursion in
	 * populateDependencies.
	 */
	private HashMap<String, IAssetInfoProvider> assets;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		Object[] result = null;
		// The root's own contents are not listed here; the categories come from rootCategories as
		// built by the last inputChanged call.
		if (parentElement instanceof AssetTreeRootData) {
			ArrayList<String> orderedList = new ArrayList<String>();
			Iterator<String> iter = rootCategories.keySet().iterator();
			while (iter.hasNext()) {
				String category = iter.next();
				insertAlphabetical(category, orderedList);
			}
			result = new Object[orderedList.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = rootCategories.get(orderedList.get(i));
			}
		} else if (parentElement instanceof AssetTreeCategoryData) {
			result = ((AssetTreeCategoryData) parentElement).toArray();
		}
		// An unknown element, or a category whose toArray returns null, yields an empty array
		// rather than null.
		return (result == null) ? new Object[0] : result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Returns null for every element, so the viewer cannot find an element's parent through
		// this provider.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof AssetTreeRootData || element instanceof AssetTreeCategoryData) {
			return (((Collection<?>) element).isEmpty()) ? false : true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Maps are created on the first input, so getChildren on the root before any input would
		// find rootCategories null.
		if (rootCategories == null) {
			rootCategories = new HashMap<String, AssetTreeCategoryData>();
		}
		if (assets == null) {
			assets = new HashMap<String, IAssetInfoProvider>();
		}

		// Categories and assets are rebuilt on every input change, so nothing gathered for an
		// earlier input is shown again.
		rootCategories.clear();
		assets.clear();
		if (newInput instanceof AssetTreeRootData) {
			AssetTreeRootData input = (AssetTreeRootData) newInput;

			// An empty root leaves both maps empty, so the tree shows no categories.
			if (input.isEmpty()) {
				return;
			}

			Iterator<Object> objectIter = input.iterator();
			while (objectIter.hasNext()) {
				Object object = objectIter.next();
				IAssetDomainAdapter domainAdapter = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(object);
				// Objects that no domain adapter claims are skipped and contribute no assets.
				if (domainAdapter == null) {
					continue;
				}
				IAssetInfoProvider[] aips = domainAdapter.adapt(object);
				for (int i = 0; i < aips.length; i++) {
					// Top-level providers overwrite any earlier entry with the same URI, while
					// dependencies are only added when absent.
					assets.put(aips[i].getURI().toString(), aips[i]);
					populateDependencies(aips[i]);
				}

			}

			// Categorizing waits until all dependencies are gathered, so each asset lands in
			// exactly one category.
			Iterator<IAssetInfoProvider> iter = assets.values().iterator();
			while (iter.hasNext()) {
				categorize(iter.next());
			}
		}
	}

	/**
	 * Insertion sort by String.compareTo, which is case-sensitive: inserting "b" into ["a","c"]
	 * stops at "c" and gives ["a","b","c"], and "Z" sorts before "a".
	 */
	private void insertAlphabetical(String string, ArrayList<String> list) {
		int index = 0;
		Iterator<String> listedIter = list.iterator();
		while (listedIter.hasNext()) {
			String listed = listedIter.next();
			if (string.compareTo(listed) < 0) {
				break;
			}
			index++;
		}

		list.add(index, string);

	}

	/**
	 * Dependency keys that are already providers are used as they are; other keys are adapted
	 * through their domain adapter, and keys no adapter claims are dropped.
	 */
	private void populateDependencies(IAssetInfoProvider assetInfoProvider) {
		Iterator<Object> depIter = assetInfoProvider.getDependencies().keySet().iterator();
		while (depIter.hasNext()) {
			Object obj = depIter.next();
			IAssetInfoProvider[] depProviders = null;
			if (obj instanceof IAssetInfoProvider) {
				depProviders = new IAssetInfoProvider[] { (IAssetInfoProvider) obj };
			} else {
				IAssetDomainAdapter daForDependency = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(obj);
				if (daForDependency != null) {
					depProviders = daForDependency.adapt(obj);
				} else {
					depProviders = new IAssetInfoProvider[0];
				}
			}

			for (int depIndex = 0; depIndex < depProviders.length; depIndex++) {
				// Recursing only into URIs not yet recorded keeps cyclic dependencies (A needs B,
				// B needs A) from looping forever.
				if (assets.get(depProviders[depIndex].getURI().toString()) == null) {
					assets.put(depProviders[depIndex].getURI().toString(), depProviders[depIndex]);

					populateDependencies(depProviders[depIndex]);
				}
			}
		}
	}

	private void categorize(IAssetInfoProvider aip) {
		String type = aip.getType();
		AssetTreeCategoryData category = rootCategories.get(type);
		if (category == null) {
			category = new AssetTreeCategoryData(type);
			rootCategories.put(type, category);
		}
		category.add(aip);
	}
}
