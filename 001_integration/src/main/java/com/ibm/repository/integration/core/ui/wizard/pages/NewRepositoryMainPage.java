package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.ui.INewRepositoryWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * The main wizard page used when creating a new repository connection.
 * An instance of this page will generally be used to enable the 
 * selection of a type of repository (from a list) and subsequently
 * to configure the sequence of pages for the underlying wizard.
 */
public class NewRepositoryMainPage extends WizardPage {
	
	/** Copyright statement */
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Constructor for NewRepositoryMainPage.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 * @param wizards
	 */
	public NewRepositoryMainPage(String pageName, String title,
			ImageDescriptor titleImage, INewRepositoryWizard[] wizards) {
		// Only the name, title and image reach the page. The wizards array is not stored.
		super(pageName, title, titleImage);
	}

	/**
	 * Returns the wizard selected in the wizard's page or null if no wizard
	 * is selected.
	 * 
	 * @return the selected wizard
	 */
	public IWizard getSelectedWizard() {
		// Callers must handle null, since this method never reports a selected wizard.
		return null;
	}

	public void createControl(Composite parent) {

	}

}
