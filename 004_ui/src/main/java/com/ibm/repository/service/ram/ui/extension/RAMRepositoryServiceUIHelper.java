/*
 * Supplies the RAM repository's UI pieces to the integration layer: an asset viewer, a publish
 * wizard contributor, a new-connection wizard and a label provider. Each viewer, contributor and
 * wizard is built fresh on every call. Only the label provider is cached and shared. The
 * label-listener methods are empty, so registering listeners has no effect.
 */
package com.ibm.repository.service.ram.ui.extension;

import com.ibm.ram.internal.rich.ui.RAMLabelProvider;
import com.ibm.repository.integration.core.ui.AssetViewer;
import com.ibm.repository.integration.core.ui.INewRepositoryWizard;
import com.ibm.repository.integration.core.ui.IPublishWizardContributor;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper;
import com.ibm.repository.service.ram.ui.widgets.RAMAssetViewer;
import com.ibm.repository.service.ram.ui.wizard.RAMRepositoryWizardAdapter;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.widgets.Composite;

public class RAMRepositoryServiceUIHelper implements IRepositoryServiceUIHelper {

	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
 
	/**
	 * Built on the first getLabelProvider call, then returned to every later caller.
	 */
	private RAMLabelProvider labelProvider;

	public AssetViewer getAssetViewer(Composite section, int style) {
		return new RAMAssetViewer(section, style);
	}

	/**
	 * A new contributor per call keeps each wizard's category page separate from every other
	 * wizard's.
	 */
	public IPublishWizardContributor getWizardContributor() {
		return new RAMPublishWizardContributor();
	}

	public INewRepositoryWizard getNewConnectionWizard() {
		return new RAMRepositoryWizardAdapter();
	}

	/**
	 * Listeners are neither stored nor notified.
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	/**
	 * No property change ever requires a label to be refreshed.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/*
	 * @see com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper#getLabelProvider()
	 */
	public ILabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new RAMLabelProvider();
		}
		return labelProvider;
	}
}
