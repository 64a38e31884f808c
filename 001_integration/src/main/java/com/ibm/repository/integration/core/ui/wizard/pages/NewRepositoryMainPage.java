package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.ui.INewRepositoryWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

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
		super(pageName, title, titleImage);
		this.wizards = wizards;
		setPageComplete(false);
	}

	private INewRepositoryWizard[] wizards;

	private INewRepositoryWizard selectedWizard;

	/**
	 * Returns the wizard selected in the wizard's page or null if no wizard
	 * is selected.
	 * 
	 * @return the selected wizard
	 */
	public IWizard getSelectedWizard() {
		return selectedWizard;
	}

	public void createControl(Composite parent) {
		final List list = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		for (INewRepositoryWizard wizard : wizards) {
			list.add(String.valueOf(wizard.getWindowTitle()));
		}
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = list.getSelectionIndex();
				selectedWizard = index < 0 ? null : wizards[index];
				setPageComplete(selectedWizard != null);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
				if (canFlipToNextPage()) {
					getContainer().showPage(getNextPage());
				}
			}
		});
		if (wizards.length == 1) {
			list.select(0);
			selectedWizard = wizards[0];
			setPageComplete(true);
		}
		setControl(list);
	}

}
