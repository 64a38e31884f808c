package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.core.AssetQueryBuilder;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Generic content provider for the standardized domain.
 * 
 * This content provider contains static logic for modeling relationships
 * between standardized asset model types. The model is:
 * 
 * repository session -> solutions folder
 * 
 * solutions folder -> solutions
 * 
 * solutions -> aggregated assets
 * 
 * It manages a map of parent-child relationships that is used to support
 * IContentProvider.getParent.
 */
public class StandardizedDomainContentProvider implements
		ITreeContentProvider {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/*
	 * For use with getParent support
	 */
	private Map<Object, Object> parentChildMap = new WeakHashMap<Object, Object>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Stays null for unhandled element types and for non-Solution assets, which then yield an
		// empty array.
		Object[] children = null;

		if (parentElement instanceof IRepositorySession) {
			// A new SolutionsFolder is made on every call, so re-fetching a session's children
			// produces a different folder object and map key.
			SolutionsFolder solutionFolder = new SolutionsFolder();
			solutionFolder.setRepositorySession((IRepositorySession) parentElement);
			children = new Object[] { solutionFolder };

		} else if (parentElement instanceof SolutionsFolder) {
			SolutionsFolder solutionsFolder = (SolutionsFolder) parentElement;
			Collection<Object> childrenList = new ArrayList<Object>();
			// The "Solution" type literal here must match the one tested in the IAssetInformation
			// branch below.
			IAssetInformation[] solutionAssets = solutionsFolder.getRepositorySession().fetchAssetsBy(IRepositorySession.QueryType.Type, "Solution");  //$NON-NLS-1$
			for(int i=0 ; i<solutionAssets.length; i++){
				childrenList.add(solutionAssets[i]);
			}
			children = childrenList.toArray();
			
		} else if (parentElement instanceof IAssetInformation) {
			IAssetInformation assetInformation = (IAssetInformation) parentElement;
			// Only Solution assets have children, namely their AGGREGATION-related assets.
			// getType() is assumed non-null.
			if (assetInformation.getType().equals("Solution")) { //$NON-NLS-1$
				AssetQueryBuilder qb = new AssetQueryBuilder();
				qb.addSearchFilter(Relationship.AGGREGATION);
				Collection<IAssetInformation> aggregatedAssets = assetInformation
						.getRelatedAssets(qb);
				children = aggregatedAssets.toArray();
			}
		}

		if (null != children) {
			for (int i = 0; i < children.length; i++) {
				// Records each child's parent for getParent. The keys are weak, so entries go once
				// nothing else holds the child. A child found under two parents keeps the last
				// one.
				parentChildMap.put(children[i], parentElement);
			}
		}

		return children == null ? new Object[] {} : children;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Returns null for root elements and for any element not produced by getChildren or
		// already dropped from the weak map.
		return parentChildMap.get(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// Computes the full child list just to test for emptiness, so each call repeats the
		// repository query and rewrites the parent map.
		if (getChildren(element).length > 0)
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Top-level elements follow the child rules, so a session input yields a single solutions
		// folder.
		return getChildren(inputElement);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
