package com.ibm.repository.integration.core.ui;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The domain specific SPI implementation class for all the UI related methods
 * for each domain plug-in.
 */
public interface IDomainAdapterUIHelper {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * return a instance of widget toolkit for this UI helper
	 * 
	 * @return widgetToolkit
	 */
	public abstract IWidgetToolkit getWidgetToolkit();

	/**
	 * return a instance of label provider for this UI helper
	 * 
	 * @return labelProvider
	 */
	public abstract ILabelProvider getLabelProvider();
	
	/**
	 * The result may depend on the input. StandardizedDomainUIHelper hands tree-root inputs to
	 * another domain's helper.
	 */
	public abstract ITreeContentProvider getLogicalContentProvider(Object input);

	/**
	 * return a instance of publish wizard contributor for this UI helper
	 * 
	 * @return wizardContributor
	 */
	public abstract IPublishWizardContributor getWizardContributor();
}
