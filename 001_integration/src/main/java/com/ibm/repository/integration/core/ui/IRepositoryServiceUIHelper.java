package com.ibm.repository.integration.core.ui;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides access to UI functionality associated with the asset repository
 * service this UI Helper corresponds to.
 */
public interface IRepositoryServiceUIHelper {
	/**
	 * getAssetViewer, getWizardContributor and getNewConnectionWizard may each return null, so
	 * callers must check them. getLabelProvider is declared never null.
	 */
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Returns an instance of AssetViewer for this repository service.
	 * 
	 * @param composite containing composite
	 * @param style style to create with
	 * @return an instance of AssetViewer that was created with this repository's
	 * service, or null if this implementation does not provide one.
	 */
	public abstract AssetViewer getAssetViewer(Composite composite, int style);

	/**
	 * Return a publish wizard contributor for this repository type, null if no
	 * contributor is provided.
	 * 
	 * @return wizard contributor or null
	 */
	public abstract IPublishWizardContributor getWizardContributor();

	/**
	 * Return a new repository wizard instance that can be used to create new
	 * asset repositories of a provider's type.
	 * 
	 * @return instance of INewRepositoryWizard or null if this implementation
	 *         does not provide one.
	 */
	public abstract INewRepositoryWizard getNewConnectionWizard();

	/**
	 * Return an ILabelProvider for this UIHelper.
	 * 
	 * @return label provider, never null.
	 */
	public abstract ILabelProvider getLabelProvider();
}
