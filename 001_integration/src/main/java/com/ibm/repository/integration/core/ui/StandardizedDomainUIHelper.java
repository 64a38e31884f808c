/*
 * Supplies the standardized domain's UI pieces. The label provider and the tree content provider
 * are each created on first request and then reused, while the widget toolkit and the wizard
 * contributor are null. Asset tree root input is handed to the UI helper of the domain adapter
 * that owns the first entry's project.
 */
package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetTreeRootData;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.integration.internal.core.ui.DomainAdapterUIManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class StandardizedDomainUIHelper implements IDomainAdapterUIHelper {
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	
	ILabelProvider labelProvider;
	
	ITreeContentProvider contentProvider;
		
	/**
	 * Returns null, so callers must fall back to a toolkit of their own.
	 */
	public IWidgetToolkit getWidgetToolkit() {
		return null;
	}

	public ILabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new StandardizedDomainLabelProvider();
		}
		return labelProvider;
	}

	public IPublishWizardContributor getWizardContributor() {
		return null;
	}

	public ITreeContentProvider getLogicalContentProvider(Object input) {
		// The first entry must be an IFile, or the cast throws ClassCastException. The lookups
		// expect a domain adapter and a UI helper to be registered for that file's project.
		if (input instanceof AssetTreeRootData) {
			// delegate to the UI helper of the domain adapter owning the input's project
			Object inputObject = ((AssetTreeRootData) input).get(0); 
			IProject project = ((IFile) inputObject)
					.getProject();
			IAssetDomainAdapter da = DomainAdapterManager
					.getInstance().getDomainAdapterBySourceObject(project);
			IDomainAdapterUIHelper uiHelper = DomainAdapterUIManager.getInstance().getUIHelper(da.getDomainAdapterIdentifier());
			return uiHelper.getLogicalContentProvider(input);
		}
		// This one instance is shared by every other kind of input, and the input argument is not
		// used on this path.
		if (contentProvider == null) {
			contentProvider = new StandardizedDomainContentProvider();
		}
		return contentProvider;
	}

}
