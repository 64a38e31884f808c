/*
 * Supplies a two-level checkbox tree: asset type nodes at the top and, under each, the assets
 * reachable through dependencies from the input assets, with the inputs themselves left out.
 * inputChanged computes the dependencies map inside a progress-reporting runnable, and
 * getChildren, getParent, hasChildren and getElements only read that map. The static
 * getDependencies also serves callers that have no viewer, so the same grouping can be computed
 * without a tree.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.ui.wizard.AssetTypeNode;
import com.ibm.repository.integration.core.utils.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Display;

public class AssetDependenciesContentProvider implements ITreeContentProvider {
	/**
	 * Assigned only when inputChanged receives an asset array; every read method depends on it.
	 */
	Map<AssetTypeNode,List<IAssetInformation>> dependencies;

	private IWizard wizard;
	
	public Object[] getChildren(Object parentElement) {
		List<IAssetInformation> result = dependencies.get(parentElement);
		if (result == null) {
			return new Object[0];
		}
		return result.toArray(new Object[result.size()]);
	}

	public Object getParent(Object element) {
		// Linear scan over every type group; returns the first group holding the element, or null
		// when none does.
		for (AssetTypeNode assetTypeNode : dependencies.keySet()) {
			if (dependencies.get(assetTypeNode).contains(element)) {
				return assetTypeNode;
			}
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// Only type nodes are keys, so asset leaves always report no children.
		return dependencies.containsKey(element);
	}

	public Object[] getElements(Object inputElement) {
		Set<AssetTypeNode> assetTypes = dependencies.keySet();
		if (assetTypes == null) {
			return new Object[0];
		}
		return assetTypes.toArray(new AssetTypeNode[assetTypes.size()]);
	}

	public void dispose() {

	}

	public void inputChanged(Viewer viewer, Object oldInput, final Object newInput) {
		// Any input other than an asset array leaves the current map and check state untouched.
		if (newInput instanceof IAssetInformation[]) {
			if (viewer instanceof CheckboxTreeViewer) {
				((CheckboxTreeViewer) viewer).setCheckedElements(new Object[0]);
				((CheckboxTreeViewer) viewer).setGrayedElements(new Object[0]);
			}
			IRunnableWithProgress task = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					dependencies = getDependencies((IAssetInformation[]) newInput);
				}
			};
			try {
				if( wizard != null && wizard.needsProgressMonitor() ){
					// fork is true and cancelable is false, so the task runs off the UI thread and
					// cannot be cancelled; the call returns after the task completes, and only
					// then is the new map read by the viewer.
					wizard.getContainer().run(true, false, task);
				} else {
					// Used when there is no wizard or the wizard wants no progress monitor; it
					// needs the current display, so this path must run on the UI thread.
					ProgressMonitorDialog pmd = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
					pmd.run(true, false, task);
				}
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Depth-first closure: add returns false for an asset already present, which stops recursion
	 * on cycles and shared dependencies. Example: A depends on B and B on A gives add A, add B,
	 * then add A fails and recursion ends.
	 */
	protected static void addDependencies(Set<IAssetInformation> base, IAssetInformation baseAsset ){
	    if( base.add(baseAsset) ){
			IAssetInformation []assetDependencies = Util.getDependencyAssets(baseAsset);
			for (IAssetInformation dependency : assetDependencies) {
				addDependencies(base, dependency);
			}
		}
	}
	
	public void setWizard(IWizard wizard) {
		this.wizard = wizard;
	}
	
	static Map<AssetTypeNode,List<IAssetInformation>> getDependencies(IAssetInformation []input){
		Map<AssetTypeNode,List<IAssetInformation>> result = new HashMap<AssetTypeNode,List<IAssetInformation>>();
		// The comparator decides equality, so two objects with the same id and version count as
		// one asset, and iteration follows the id#version order.
		Set<IAssetInformation> base = new TreeSet<IAssetInformation>(new AssetInformationComparator());
		for (IAssetInformation assetInfo : input) {
			addDependencies(base,assetInfo);
		}
		// Inputs are removed only after the whole closure is built, so an input that another input
		// depends on is also excluded. Example: inputs A and B, with A depending on B and C, gives
		// {A, B, C} and then {C}.
		for (IAssetInformation inputAsset : input) {
			base.remove(inputAsset);
		}
		for (IAssetInformation dependency : base) {
			// A new node per dependency groups correctly only because equal AssetTypeNode
			// instances match as HashMap keys.
			AssetTypeNode typeNode = new AssetTypeNode(dependency.getType());
			List<IAssetInformation> list = result.get(typeNode);
			if( list == null ){
				list = new ArrayList<IAssetInformation>();
				result.put(typeNode, list);
			}
			list.add(dependency);
		}
		
		return result;
	}
}
