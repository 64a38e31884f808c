/*
 * Exposes a RAMRepositoryWizard through the INewRepositoryWizard interface. Each wizard lifecycle
 * and page call is forwarded to one wrapped instance. getRepositoryIdentifier turns the connection
 * that instance reports as newly made into a repository identifier. The container drives the
 * wrapped wizard through the forwarding methods, and callers read the identifier from the same
 * instance afterwards.
 */
package com.ibm.repository.service.ram.ui.wizard;

import com.ibm.ram.internal.rich.core.wsmodel.RepositoryConnection;
import com.ibm.ram.internal.rich.ui.repository.RAMRepositoryWizard;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.ui.INewRepositoryWizard;
import com.ibm.repository.service.ram.RAMRepositoryIdentifier;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public class RAMRepositoryWizardAdapter implements INewRepositoryWizard {

   public static final String COPYRIGHT = "(c) Copyright Acme Software 2008, 2009."; //$NON-NLS-1$
	/**
	 * One wizard per adapter, created with it. Page state, the container and the finish result all
	 * live in this instance, so the identifier reflects what this same instance last connected.
	 */
	RAMRepositoryWizard wizard = new RAMRepositoryWizard();

	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.ui.INewRepositoryWizard#getRepositoryIdentifier()
	 */
	public IRepositoryIdentifier getRepositoryIdentifier() {
		// Stays null, and is returned as null, when the wrapped wizard has no newly connected
		// connection to report, so callers must handle a null identifier.
		RAMRepositoryIdentifier identifier = null;
		RepositoryConnection connection = wizard
		.getNewlyConnectedRepositoryConnection();
		
		if (connection != null) {
			// Built from the connection's URL together with the login ID of that connection's
			// user.
			identifier = new RAMRepositoryIdentifier(connection.getUrl(),
					connection.getUser().getLoginID());
		}
		
		return identifier;		
		
	}

	public void addPages() {
		wizard.addPages();
	}

	public boolean canFinish() {
		return wizard.canFinish();
	}

	public void createPageControls(Composite pageContainer) {
		wizard.createPageControls(pageContainer);		
	}

	public void dispose() {
		wizard.dispose();		
	}

	public IWizardContainer getContainer() {
		return wizard.getContainer();
	}

	public Image getDefaultPageImage() {
		return wizard.getDefaultPageImage();
	}

	public IDialogSettings getDialogSettings() {
		return wizard.getDialogSettings();
	}

	public IWizardPage getNextPage(IWizardPage page) {
		return wizard.getNextPage(page);
	}

	public IWizardPage getPage(String pageName) {
		return wizard.getPage(pageName);
	}

	public int getPageCount() {
		return wizard.getPageCount();
	}

	public IWizardPage[] getPages() {
		return wizard.getPages();
	}

	public IWizardPage getPreviousPage(IWizardPage page) {
		return wizard.getPreviousPage(page);
	}

	public IWizardPage getStartingPage() {
		return wizard.getStartingPage();
	}

	public RGB getTitleBarColor() {
		return wizard.getTitleBarColor();
	}

	public String getWindowTitle() {
		return wizard.getWindowTitle();
	}

	public boolean isHelpAvailable() {
		return wizard.isHelpAvailable();
	}

	public boolean needsPreviousAndNextButtons() {
		return wizard.needsPreviousAndNextButtons();
	}

	public boolean needsProgressMonitor() {
		return wizard.needsProgressMonitor();
	}

	public boolean performCancel() {
		return wizard.performCancel();
	}

	/**
	 * Whether finishing succeeds is decided wholly by the wrapped wizard; the connection it
	 * reports afterwards is what getRepositoryIdentifier reads.
	 */
	public boolean performFinish() {
		return wizard.performFinish();
	}

	/**
	 * The container is handed to the wrapped wizard, so getContainer returns whatever that wizard
	 * holds rather than a value kept here.
	 */
	public void setContainer(IWizardContainer wizardContainer) {
		wizard.setContainer(wizardContainer);		
	}
}
