/*
 * Hosts the new-connection wizards that the repository services contribute, behind one chooser
 * page. addPages gathers them, getNextPage starts the chosen one on demand by adding its pages and
 * giving it this dialog as container, and canFinish, performFinish and performCancel then defer to
 * it. A wizard started once stays in startedWizards, so its pages are built only once and it is
 * disposed with this wizard.
 */
package com.ibm.repository.integration.core.ui.wizard;

import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.ui.INewRepositoryWizard;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.wizard.pages.NewRepositoryMainPage;
import com.ibm.repository.integration.internal.core.RepositoryServiceManager;
import com.ibm.repository.integration.internal.core.ui.RepositoryServiceUIManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Creates a new repository connection: the first page lists the new-connection wizards that the
 * repository services contribute, and the chosen one's pages follow.
 */
public class NewRepositoryWizard extends Wizard {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private NewRepositoryMainPage mainPage;

	/**
	 * Wizards whose pages have been added; a set, so going back and choosing the same wizard again
	 * does not add its pages twice.
	 */
	private final Set<IWizard> startedWizards = new HashSet<IWizard>();

	private IRepositoryIdentifier newRepository;

	public NewRepositoryWizard() {
		setWindowTitle(Messages.NEWREPOSITORY_DIALOG_TITLE);
		// Only the main page belongs to this wizard, so without this the dialog would show no Next
		// button to reach the chosen wizard's pages.
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public void addPages() {
		ArrayList<INewRepositoryWizard> wizards = new ArrayList<INewRepositoryWizard>();
		// A service with no UI helper or no new-connection wizard adds no choice; one whose helper
		// lookup throws CoreException is skipped after its stack trace is printed.
		for (String serviceId : RepositoryServiceManager.getInstance().getRepositoryServicesIds()) {
			try {
				IRepositoryServiceUIHelper helper = RepositoryServiceUIManager.instanceOf().getRepositoryUIHelper(serviceId);
				INewRepositoryWizard wizard = helper == null ? null : helper.getNewConnectionWizard();
				if (wizard != null) {
					wizards.add(wizard);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		mainPage = new NewRepositoryMainPage("newRepositoryMain", Messages.NEWREPOSITORY_MAIN_PAGE_TITLE, null, //$NON-NLS-1$
				wizards.toArray(new INewRepositoryWizard[wizards.size()]));
		addPage(mainPage);
	}

	/**
	 * After the main page come the pages of the wizard chosen there.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == mainPage) {
			IWizard selected = mainPage.getSelectedWizard();
			if (selected == null) {
				return null;
			}
			if (startedWizards.add(selected)) {
				selected.addPages();
			}
			// Set on every visit so that the chosen wizard's pages are shown in this dialog.
			selected.setContainer(getContainer());
			return selected.getStartingPage();
		}
		return super.getNextPage(page);
	}

	@Override
	public boolean canFinish() {
		// Finish stays disabled on the main page and until the chosen wizard has been started,
		// even if that wizard could finish.
		IWizard selected = mainPage.getSelectedWizard();
		return selected != null && startedWizards.contains(selected)
				&& getContainer().getCurrentPage() != mainPage && selected.canFinish();
	}

	@Override
	public boolean performFinish() {
		INewRepositoryWizard selected = (INewRepositoryWizard) mainPage.getSelectedWizard();
		if (!selected.performFinish()) {
			return false;
		}
		newRepository = selected.getRepositoryIdentifier();
		// A finish that reports success but gives no repository identifier still keeps the dialog
		// open.
		return newRepository != null;
	}

	@Override
	public boolean performCancel() {
		IWizard selected = mainPage.getSelectedWizard();
		return selected == null || !startedWizards.contains(selected) || selected.performCancel();
	}

	@Override
	public void dispose() {
		super.dispose();
		for (IWizard wizard : startedWizards) {
			wizard.dispose();
		}
	}

	/**
	 * @return the repository the chosen wizard connected to, once the dialog closed with OK
	 */
	public IRepositoryIdentifier getNewRepository() {
		return newRepository;
	}
}
