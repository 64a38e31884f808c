/*
 * Imports repository assets into a workspace project through three pages: asset selection,
 * dependency selection and target project. A page-change listener keeps the dependency page's base
 * assets in step with the selection, and on reaching the project page it filters projects by the
 * natures mapped to the combined assets' types. getNextPage skips the project page when every
 * combined asset is a project type, and canFinish then allows finishing from the dependency page.
 * Finishing passes the combined selected and dependency assets, with the chosen project, to
 * ImportHelper inside the wizard container and reports the result in a dialog.
 */
package com.ibm.repository.integration.core.ui.wizard;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.ui.imprt.ImportHelper;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetDependenciesPage;
import com.ibm.repository.integration.core.ui.wizard.pages.ImportAssetSelectionPage;
import com.ibm.repository.integration.core.ui.wizard.pages.ProjectSelectionPage;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that imports the selected assets and their dependencies into a project.
 */
@SuppressWarnings("restriction")
public class ImportAssetWizard extends Wizard implements IImportWizard {

	/** The copyright statement */
	public static final String COPYRIGHT =
		"(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	
	private ImportAssetSelectionPage assetSelectionPage;
	private AssetDependenciesPage assetDependenciesPage;
	private ProjectSelectionPage projectSelectionPage;
	
	/**
	 * Constructor.
	 */
	public ImportAssetWizard() {
		// Needed so that the container can run the import runnable in performFinish with a
		// progress monitor.
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	@Override
	public boolean performFinish() {
		// Resolve all currently known required imports.
		try {
			// Not forked and cancelable; because it runs on the UI thread, Display.getCurrent
			// returns the display and the result dialogs can open directly.
			getContainer().run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					IProject project = projectSelectionPage.getProject();
					IAssetInformation[] selectedAssets = getSelectedAssets();
					IStatus status = ImportHelper.importAssets(selectedAssets, project, null, monitor);
					final Shell shell = Display.getCurrent().getActiveShell();
					if(status.isOK()) {
						MessageDialog.openInformation(shell, Messages.ImportAssetWizard_ImportComplete_Title,
							Messages.ImportAssetWizard_ImportComplete_SuccessMessage);
					} else {
						ErrorDialog.openError(shell, Messages.ImportAssetWizard_ImportComplete_Title,
							Messages.ImportAssetWizard_ImportComplete_FailMessage,
							status);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Either failure is printed and then shown to the user with the generic failure
			// message.
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages.ImportAssetWizard_ImportComplete_Title,
				Messages.ImportAssetWizard_ImportComplete_FailMessage);
		} catch (InterruptedException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages.ImportAssetWizard_ImportComplete_Title,
				Messages.ImportAssetWizard_ImportComplete_FailMessage);
		}
		// Always true, so the wizard closes even when the import failed, after saying so.
		return true;
	}
	
	protected IAssetInformation[] getSelectedAssets() {
		// Combines the two pages' selections: for example, 2 chosen assets and 3 chosen
		// dependencies give an array of 5, with the dependencies at indices 2 to 4.
		IAssetInformation[] selectedAssets = assetSelectionPage.getSelectedAssets();
		
		// If needed reset the dependency page base asset list.
		Object baseAssets = assetDependenciesPage.getBaseAssets();
		// The dependency page is rebased only when its base is an asset array that differs from
		// the current selection, so its dependency choices survive when nothing changed.
		if (baseAssets instanceof IAssetInformation[] && !Arrays.equals(selectedAssets, (IAssetInformation[])baseAssets)) {
			assetDependenciesPage.setBaseAssets(selectedAssets);
		}
		IAssetInformation[] dependencyAssets = assetDependenciesPage.getSelectedAssets();
		
		IAssetInformation[] assetInformation = new IAssetInformation[selectedAssets.length + dependencyAssets.length];
		System.arraycopy(selectedAssets, 0, assetInformation, 0, selectedAssets.length);
		System.arraycopy(dependencyAssets, 0, assetInformation, selectedAssets.length, dependencyAssets.length);
		
		return assetInformation;
	}

	@Override
	public void addPages() {
		super.addPages();
		
		assetSelectionPage = new ImportAssetSelectionPage(Messages.ImportAssetWizard_SelectionPageTitle);
		addPage(assetSelectionPage);
		
		assetDependenciesPage = new AssetDependenciesPage(Messages.ImportAssetWizard_DependencyPageTitle);
		addPage(assetDependenciesPage);
		
		projectSelectionPage = new ProjectSelectionPage(Messages.ImportAssetWizard_TargetProjectTitle);
		addPage(projectSelectionPage);
		
		// The container must already be set when addPages runs and must implement
		// IPageChangeProvider, or this cast fails.
		final IWizardContainer container = getContainer();
		((IPageChangeProvider)container).addPageChangedListener(new IPageChangedListener() {
			public void pageChanged(PageChangedEvent event) {
				if(event.getSelectedPage() == assetDependenciesPage) {
					// Entering the dependency page always rebases it on the latest selection.
					assetDependenciesPage.setBaseAssets(assetSelectionPage.getSelectedAssets());
				}
				else if(event.getSelectedPage() == projectSelectionPage) {
					DomainAdapterManager dam = DomainAdapterManager.getInstance();
					IAssetInformation[] assetInformation = getSelectedAssets();
					List<String> showNatures = new ArrayList<String>();
					List<String> hideNatures = new ArrayList<String>();
					// For each asset type, natures to show (false) and natures to hide (true) are
					// gathered into the two lists passed to the project page.
					for(IAssetInformation assetInfo : assetInformation) {
						showNatures.addAll(Arrays.asList(dam.getProjectNaturesByAssetType(assetInfo.getType(), false)));
						hideNatures.addAll(Arrays.asList(dam.getProjectNaturesByAssetType(assetInfo.getType(), true)));
					}
					projectSelectionPage.setValidProjectNatures(showNatures);
					projectSelectionPage.setInvalidProjectNatures(hideNatures);
				}
			}
		});
	}
	
	/**
	 * With only project-type assets the project page is skipped, so it need not be complete.
	 */
	@Override
	public boolean canFinish() {
		// super.canFinish needs every page complete; the second case allows finishing from the
		// dependency page when getNextPage reports no following page.
		return super.canFinish() || (getContainer().getCurrentPage() == assetDependenciesPage
				&& getNextPage(assetDependenciesPage) == null);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		DomainAdapterManager dam = DomainAdapterManager.getInstance();
		if(page == assetDependenciesPage) {
			// The first asset that is not a project type sends the user to the project page; if
			// all assets are project types, or none are selected, there is no next page.
			IAssetInformation[] assetInformation = getSelectedAssets();
			for(IAssetInformation assetInfo : assetInformation) {
				boolean isProject = dam.isProjectAssetType(assetInfo.getType());
				if(!isProject)
					return projectSelectionPage;
			}
			return null;
		}
		return super.getNextPage(page);
	}
}
