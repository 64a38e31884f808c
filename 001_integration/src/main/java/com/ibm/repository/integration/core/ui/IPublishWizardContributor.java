package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.core.ui.wizard.AssetPublishWizard;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for implementors of additional pages that are domain specific and
 * are to be added to the asset publish wizard bye the hosting repository UI.
 */
public interface IPublishWizardContributor {

	/**
	 * getPagesCount must equal the number of pages addPages later adds, because the count is
	 * needed before addPages is called.
	 */
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Perform finish of the wizard.
	 * 
	 * @param monitor
	 */
	public abstract boolean performFinish(IProgressMonitor monitor);

	/**
	 * Since the correct number of pages for the contributor is required prior
	 * to calling addPages, this method reports it in advance.
	 * 
	 * @return number of pages added by this contributor
	 */

	public abstract int getPagesCount();

	/**
	 * Add pages to given wizard
	 * 
	 * @param wizard
	 */
	public abstract void addPages(AssetPublishWizard wizard);

}
