package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInformation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.osgi.framework.Version;

/**
 * Filters out asset versions that are older than the latest known version
 * of the same asset.
 */
public class LatestAssetTreeFilter extends ViewerFilter {
	/** Copyright statement */
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	/**
	 * Maps an asset id to the highest version seen for it. It is filled once per id and cleared
	 * whenever the viewer filters a new set of children, so it holds only the current tree's data.
	 */
	private Map<String, Version> cache = new HashMap<String, Version>();

	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		cache.clear();
		return super.filter(viewer, parent, elements);
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {		
		if (element instanceof IAssetInformation) {
			IAssetInformation assetInformation = (IAssetInformation) element;
			// Unlike parseVersion below, the constructor throws IllegalArgumentException for a
			// malformed version string.
			Version version = new Version(assetInformation.getVersion());
			Version latestVersion = cache.get(assetInformation.getId());
			if(latestVersion == null){
				ITreeContentProvider cp = (ITreeContentProvider)((ContentViewer)viewer).getContentProvider();
				// On a cache miss, all siblings under the same parent are loaded at once, so each
				// group is scanned only once. The provider must return an IAssetInformation array,
				// or the cast fails.
				load((IAssetInformation[])cp.getChildren(parentElement));
				latestVersion = cache.get(assetInformation.getId());
			}
			// Versions compare numerically, not as text. Given 1.2.0 and 1.10.0, only 1.10.0
			// passes. Equal versions all pass.
			if(version.compareTo(latestVersion)>= 0)
				return true;
			return false;
		}
		// Elements that are not assets, such as group nodes, are never filtered.
		return true;
	}
	
	private void load(IAssetInformation [] assetInfos){
		for(IAssetInformation assetInfo : assetInfos){
			Version version = Version.parseVersion(assetInfo.getVersion());
			Version latestVersion = cache.get(assetInfo.getId());
			if(latestVersion == null){
				cache.put(assetInfo.getId(), version);
			}else{
				if(latestVersion.compareTo(version) < 0){
					cache.put(assetInfo.getId(), version);
				}
			}
		}
	}

}
