/*
 * Drives a multi-page publish flow that starts with only the asset selection page. When a finish
 * is attempted, pages from the repository service's contributor, a solution page, the domain
 * adapter's contributor and a summary page are appended, and this happens once. The first selected
 * input object decides the domain adapter, which supplies the UI helper and tree content provider;
 * these derived objects are cached and cleared again by setInput. A lazily created publisher and
 * publish manager carry the repository session, and setRepositoryIdentifier validates the domain
 * taxonomy against the repository before switching. Finishing checks every page, runs the
 * contributors' finish steps and the publish under a progress dialog, reports the aggregated
 * publish log, and closes the session in a background job.
 */
package com.ibm.repository.integration.core.ui.wizard;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IAssetRepositoryService;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.exception.IncompatibleRepositoryException;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.integration.core.publish.PublishLog;
import com.ibm.repository.integration.core.ui.Activator;
import com.ibm.repository.integration.core.ui.IDomainAdapterUIHelper;
import com.ibm.repository.integration.core.ui.IPublishWizardContributor;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.integration.core.ui.RIWidgetToolkit;
import com.ibm.repository.integration.core.ui.dialogs.AvoidableMessageDialog;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetSelectionPage;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetSolutionPage;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetTreeRootData;
import com.ibm.repository.integration.core.ui.wizard.pages.PublishManager;
import com.ibm.repository.integration.core.ui.wizard.pages.SummaryPage;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.integration.internal.core.RepositoryServiceManager;
import com.ibm.repository.integration.internal.core.ui.DomainAdapterUIManager;
import com.ibm.repository.integration.internal.core.ui.RepositoryServiceUIManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A reusable wizard to publish assets to Repository services.
 * <p>
 * Repository services and domain adapters may contribute their own pages
 * to this wizard, based on the domain of the source artifacts.
 */
@SuppressWarnings("restriction")
public class AssetPublishWizard extends Wizard {

	/** The copyright. */
	public static final String COPYRIGHT =
		"(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
    
    /**
     * Preference key: performFinish stores the label of the repository it published to, and
     * addPages reads it back as the selection page's default connection.
     */
    private final static String CONNECTION_NAME = "CONNECTION_NAME";
    
	/**
	 * Created on first use by getInput; setInput clears and refills it, and its first element
	 * decides the domain adapter.
	 */
	private AssetTreeRootData input;
	private IDomainAdapterUIHelper domainHelper;
	private IAssetDomainAdapter domainAdapter;
	private IRepositoryServiceUIHelper repoHelper;
	private IProject targetProject;
	private AssetSelectionPage assetPage;
	private AssetSolutionPage solutionPage;
	private SummaryPage summaryPage;
	/**
	 * Created by addSummaryPage and handed to the summary page as its data object; the page-change
	 * listener stores the assets to publish in it under SummaryPage.ASSETS_KEY.
	 */
	private HashMap<String, Object> assetsToPublish;
 
	private IPublishWizardContributor repositoryContributor;
	private IPublishWizardContributor domainContributor;
	private IWidgetToolkit widgetToolkit;
	
	/**
	 * Stays null until setRepositoryIdentifier accepts a repository, and getRepositoryServiceId
	 * falls back to a fixed service id while it is null; performFinish reads its service
	 * identifier without a null check, so a repository must be set before finishing.
	 */
	private IRepositoryIdentifier currentRepository;
	
	private IAssetPublisher publisher;

	/**
	 * One-shot guard for addRepositoryPages, so the contributed pages are appended only on the
	 * first call.
	 */
	private boolean addPages;
	ILabelProvider labelProvider;
	ITreeContentProvider contentProvider;
	
	private PublishManager publishMgr;
	
	/**
	 * Instantiates a new asset publish wizard.
	 */
	public AssetPublishWizard() {
		setWindowTitle(Messages.PublishWizard_3);
		// Keeps Next and Back visible even while only the selection page exists, because more
		// pages are appended later.
		setForcePreviousAndNextButtons(true);
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("icons/wizban/publish_assets_wiz.gif")); //$NON-NLS-1$
		addPages = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		
		// Remembers the chosen repository's display label so that the next wizard opens with it as
		// the default connection.
		try {
            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
            IRepositoryServiceUIHelper hlpr = RepositoryServiceUIManager.instanceOf().getRepositoryUIHelper(currentRepository.getServiceIdentifier());
            store.setValue(CONNECTION_NAME, hlpr.getLabelProvider().getText(currentRepository));
        } catch (CoreException e1) {

        }
		
		try {
			// This appends the remaining pages if they were not yet added and does nothing
			// otherwise, so the completeness check below covers all of them.
			addRepositoryPages(getRepositoryServiceId());
			assetPage.registerProjects(false);

			// The first incomplete page stops the finish, and its title goes into the error;
			// returning false keeps the wizard open.
			for (IWizardPage p : getPages()) {
				if (!p.isPageComplete()) {
					MessageDialog.openError(getShell(),
							Messages.AssetPublishWizard_Canceled_Title, NLS.bind(
									Messages.AssetPublishWizard_CannotFinishError,
									new String[] { p.getTitle() }));
					return false;
				}
			}

			// Cleared first so that the severity read back below reflects only this publish run.
			PublishLog.getInstance().clear();

			RunnableWithStatus op = new RunnableWithStatus();
			IWorkbenchWindow win = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			Shell shell = null;
			if (win != null)
				shell = win.getShell();
			// Forked and not cancelable; the dialog's parent is the active workbench window's
			// shell, or null when no window is active.
			new ProgressMonitorDialog(shell).run(true, false, op);
			PublishLog.getInstance().addStatus(op.getStatus());
			// The combined log status, not just the runnable's own status, chooses which dialog is
			// shown below.
			IStatus status = PublishLog.getInstance().getStatus();

			switch (status.getSeverity()) {
			case IStatus.OK:
			{
	            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	            if (store.getBoolean("pref_prompt_on_success_publish")) { //$NON-NLS-1$
	                // A one-element array lets the anonymous runnable pass the dialog result back
	                // out.
	                final boolean[] result = new boolean[] { true };
	                getShell().getDisplay().syncExec(new Runnable() {
	                    public void run() {
	                        AvoidableMessageDialog dialog = new AvoidableMessageDialog(getShell(),
	                                Messages.RAMPublishWizard_PublishDialogTitle, null,
	                                Messages.RAMPublishWizard_PublishSuccess, MessageDialog.QUESTION,
	                                new String[] { IDialogConstants.OK_LABEL }, 0);
	                        result[0] = dialog.open() == IDialogConstants.OK_ID;
	                        if (result[0] && dialog.isDontShowAgain())
	                            store.setValue("pref_prompt_on_success_publish", false); //$NON-NLS-1$
	                    }
	                });
	                
	            }
				// Refreshed only after a fully OK publish.
				RepositoryServiceManager.getInstance().getRepositoryService(currentRepository.getServiceIdentifier()).refreshConnection(currentRepository);
				break;
			}

			case IStatus.ERROR:
				ErrorDialog.openError(getShell(),
						Messages.RAMPublishWizard_PublishDialogTitle,
						Messages.RAMPublishWizard_PublishError, status,
						IStatus.ERROR);
				break;

			case IStatus.CANCEL:
				MessageDialog.openError(getShell(),
						Messages.AssetPublishWizard_Canceled_Title,
						status.getMessage());
				break;

			case IStatus.INFO:
				ErrorDialog.openError(getShell(),
						Messages.RAMPublishWizard_PublishDialogTitle,
						Messages.RAMPublishWizard_PublishInfo, status,
						IStatus.INFO);
				break;

			case IStatus.WARNING:
				ErrorDialog.openError(getShell(),
						Messages.RAMPublishWizard_PublishDialogTitle,
						Messages.RAMPublishWizard_PublishWarning, status,
						IStatus.WARNING);
				break;
			}
		} catch (Exception e) {
		    // An exception thrown inside the runnable arrives wrapped in
		    // InvocationTargetException, so its cause supplies the message and becomes the status
		    // exception.
		    Throwable cause = null;
			if (e instanceof InvocationTargetException) {
		        cause = e.getCause();
		    }
		    String message = cause == null ? e.getLocalizedMessage() : cause.getLocalizedMessage();
			Status status = new Status(IStatus.ERROR, "com.ibm.repository.integration.core.ui", 0, message, cause == null ? e : cause); //$NON-NLS-1$
			ErrorDialog
					.openError(
							getShell(),
							Messages.RAMPublishWizard_PublishDialogTitle,
							Messages.RAMPublishWizard_PublishError2, status);
		}

		// Scheduled on every path past this point, so the repository session is closed whatever
		// the outcome; returning true then closes the wizard even after an error dialog.
		Job job = new Job(Messages.RAMPublishWizard_0) {
			protected IStatus run(IProgressMonitor monitor) {
				getPublisher().getRepositorySession().close();
				return Status.OK_STATUS;
			}
		};
		job.schedule();

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
	    IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	    String defaultConnectionName = store.getString(CONNECTION_NAME);
	    
		// Only the selection page is added here; the rest come from addRepositoryPages.
		assetPage = new AssetSelectionPage(Messages.PublishWizard_1, Messages.PublishWizard_1, Activator.getImageDescriptor("icons/new_asset.gif")); //$NON-NLS-1$
		assetPage.setDescription(Messages.PublishWizard_2);
		assetPage.setDefaultConnection(defaultConnectionName);
		addPage(assetPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#needsProgressMonitor()
	 */
	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	/**
	 * reset all pages
	 */
	public void resetPages() {
		assetPage.reset();
	}

	/**
	 * Sets the input for the asset publish wizard.
	 * @param selection	An array of objects that this wizard can accept
	 * 					to publish.
	 */
	public void setInput(Object[] selection) {
		// The cached content provider, adapter and helpers are derived from the input, so they are
		// dropped here and rebuilt lazily from the new first element.
		AssetTreeRootData rootData = getInput();
		rootData.clear();
		contentProvider = null;
		domainAdapter = null;
		domainHelper = null;
		repoHelper = null;
		for (int i = 0; i < selection.length; i++)
			rootData.add(selection[i]);
	}

	/**
	 * Gets the root object of the tree to display
	 * 
	 * 
	 * @return the input root object
	 */
	public AssetTreeRootData getInput() {
		if (input == null)
			input = new AssetTreeRootData();
		return input;
	}

	/**
	 * Gets the target project for the domain pages of this wizard to reference
	 * 
	 * @return The target project.
	 * @deprecated Use the getInput() data instead.
	 */
	@Deprecated
	public IProject getTargetProject() {
		return targetProject;
	}

	/**
	 * Sets the target project for the domain pages of this wizard to reference
	 * 
	 * @deprecated	The input object should be used to pass data in and out of the
	 * wizard pages.
	 */
	@Deprecated
	public void setTargetProject(IProject targetProject) {
		this.targetProject = targetProject;
	}

	/**
	 * 
	 * @return Returns the toolkit suitable to the wizard context
	 */
	public IWidgetToolkit getWidgetToolkit() {
		if (widgetToolkit == null) {
			widgetToolkit = new RIWidgetToolkit();
		}
		return widgetToolkit;
	}

	/**
	 * Sets the repository identifier
	 * 
	 * @throws IncompatibleRepositoryException
	 *             The repository could not be used with this asset taxonomy
	 */
	public void setRepositoryIdentifier(IRepositoryIdentifier repositoryId)
			throws IncompatibleRepositoryException {
	 
		// Passing the repository that is already current does nothing, so the pages are not reset.
		if ((currentRepository == null) || (!currentRepository.equals(repositoryId))) {
			if (getPublisher() == null) return;
			getPublisher().setRepository(repositoryId);
			getPublisherManager().setPublisher(getPublisher());
			// The publisher already points at the new repository, but currentRepository is updated
			// only after validation passes; on an ERROR status the exception leaves the previous
			// value in place.
			IStatus status = getPublisher().getRepositorySession().validateTaxonomy(getDomainAdapter());
			if (status.matches(IStatus.ERROR)) {
				throw new IncompatibleRepositoryException(status);
			}
			currentRepository = repositoryId;
			resetPages();
		}
	}

	/**
	 * 
	 * @return the unique identifier for a repository service
	 */
	public String getRepositoryServiceId() {
		// Service id used while no repository has been chosen; it also decides which service
		// creates the publisher if getPublisher runs first.
		if (currentRepository == null)
			return "com.ibm.repository.service.ram"; //$NON-NLS-1$
		return currentRepository.getServiceIdentifier();
	}

	/**
	 * Gets a label provider to use for all objects contained in the input
	 * 
	 * @return A suitable label provider.
	 */
	public ILabelProvider getArtifactLabelProvider() {
		if (labelProvider == null) {
			labelProvider = AssetLabelProvider.getInstance();
		}
		return labelProvider;
	}

	/**
	 * Gets a content provider to navigate the nodes contained in the input
	 * object. If one is not defined it will generate a simple content provider.
	 * 
	 * @return The ITreeContentProvider for the input object
	 */
	public ITreeContentProvider getArtifactContentProvider() {
		// The domain helper's logical provider is preferred, and the generic
		// ArtifactContentProvider is used only when there is no helper or it returns null.
		if (contentProvider == null) {
			IDomainAdapterUIHelper hlpr = getDomainUIHelper();
			if (hlpr != null) {
				contentProvider = hlpr.getLogicalContentProvider(input);
			}
			if (contentProvider == null) {
				contentProvider = new ArtifactContentProvider();
			}
		}
		return contentProvider;
	}

	/**
	 * @return Returns the asset publisher service based on the current repository.
	 */
	public IAssetPublisher getPublisher() {
		// Created once from the service id current at the first call, then reused; later
		// repository changes go through setRepository on this same instance.
		if (publisher == null) {
			IAssetRepositoryService ars = RepositoryServiceManager.getInstance().getRepositoryService(getRepositoryServiceId());
			publisher = ars.createAssetPublisher();
		}

		return publisher;
	}
	
	/**
	 * @return Returns the manager class used to track the user interaction of selecting the artifacts.
	 */
	public PublishManager getPublisherManager() {
	    if (publishMgr == null) {
	        // Built once from the publisher, content provider and input current at that moment;
	        // setRepositoryIdentifier hands it the publisher again on each change.
	        publishMgr = new PublishManager(getPublisher(), getArtifactContentProvider(), getInput());
	    }
	    
	    return publishMgr;
	}
	   
	/**
	 * Allow contributions of new pages from repositories and domains.
	 */
	public void addRepositoryPages(String identifier) {

		// Pages are appended in this order: repository contributor, solution, domain contributor,
		// summary; the summary must come last to show the final selection.
		if (addPages) {
			addPages = false;

			// construct the service pages based on the UI definition
			IRepositoryServiceUIHelper hlpr = getRepoUIHelper();
			if (hlpr == null) {
				repositoryContributor = null;
			} else {
				repositoryContributor = hlpr.getWizardContributor();
				if (repositoryContributor != null)
					repositoryContributor.addPages(this);
			}

			// add a screen to select a 'solution' template
			addSolutionPage();
			
			// Allows a domain service to define a custom page
			addDomainPages();

			// Provide a summary before proceeding with the action.
			addSummaryPage();
		}
	}

	private void addSolutionPage() {
		solutionPage = new AssetSolutionPage(
				Messages.AssetSolutionPage_title);
		solutionPage
				.setDescription(Messages.AssetSolutionPage_description);
		solutionPage.setWidgetToolkit(getWidgetToolkit());
		addPage(solutionPage);
	}

	@SuppressWarnings("unchecked")
	private void addSummaryPage() {
		summaryPage = new SummaryPage(
				Messages.DownloadAssetContributorHelper_SummaryPageTitle);
		// This map is replaced on each call, but the guard in addRepositoryPages means a single
		// call.
		assetsToPublish = new HashMap<String, Object>();
		summaryPage.setDataObject(assetsToPublish);
		summaryPage.setImageDescriptor(Activator.getImageDescriptor("icons/new_asset.gif")); //$NON-NLS-1$
		summaryPage.setTitle(Messages.SummaryPage_Title);
		summaryPage.setDescription(Messages.SummaryPage_Description_Publish);
		summaryPage
				.setHelp("com.ibm.repository.integration.core.cshelp.add_asset_summary_helpid"); //$NON-NLS-1$

		IPageChangedListener pageChangeListener = new IPageChangedListener() {
			public void pageChanged(PageChangedEvent event) {
				// This runs each time the summary page is shown, so the asset list is rebuilt from
				// the current selection every visit.
				if (event.getSelectedPage() == summaryPage) {
					try {
						IRunnableWithProgress task = new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								// 600 ticks split evenly: 300 for the readiness check and 300 for
								// collecting the assets to publish.
								monitor.beginTask(Messages.RAMPublishWizard_0,
										600);
								if (assetPage.isReadyToPublish(new SubProgressMonitor(monitor, 300))) {
								    IAssetInformation[]  assets = getPublisher().getAssetsToPublish(new SubProgressMonitor(monitor, 300));
                                    assetsToPublish.put(SummaryPage.ASSETS_KEY, assets);
                                    summaryPage.updatePage();
								}
								monitor.done();
							}
						};
						// needsProgressMonitor returns true, so the task runs in the wizard's own
						// container, not forked and not cancelable.
						if (needsProgressMonitor()) {
							getContainer().run(false, false, task);
						} else {
							ProgressMonitorDialog pmd = new ProgressMonitorDialog(
									getContainer().getShell());
							pmd.run(true, false, task);
						}
					} catch (InvocationTargetException e) {
						// A failure gathering assets leaves the summary page showing an error
						// instead of a stale list.
						summaryPage.setErrorMessage(Messages.AssetSelectionPage_PublishError);
					} catch (InterruptedException e) {
						// ignored
					}

				}
			}
		};
		summaryPage.setWizardPageChangeListener(pageChangeListener);
		addPage(summaryPage);
	}
	
	private void addDomainPages() {
		// Allows a domain service to define a custom page if it wishes.
		IDomainAdapterUIHelper hlpr = getDomainUIHelper();
		if (hlpr == null) {
			domainContributor = null;
		} else {
			domainContributor = hlpr.getWizardContributor();
			if (domainContributor != null)
				domainContributor.addPages(this);
		}
	}

	/**
	 * Returns null when the input is empty, because then there is no domain adapter to look up a
	 * helper for.
	 */
	private IDomainAdapterUIHelper getDomainUIHelper() {
		if (domainHelper == null) {
			IAssetDomainAdapter da = getDomainAdapter();
			if (da != null) {
			    domainHelper = DomainAdapterUIManager.getInstance().getUIHelper(da.getDomainAdapterIdentifier());
			}
		}
		return domainHelper;
	}

	/**
	 * Gets the domain adapter associated with this published item.
	 * @return Returns the domain adapater of the selected items to publish.
	 */
	public IAssetDomainAdapter getDomainAdapter() {
		if (domainAdapter == null) {
			AssetTreeRootData input = getInput();
			if (!input.isEmpty()) {
			    // Only the first selected object decides the adapter for the whole selection.
			    domainAdapter = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(input.get(0));
			}
		}
		return domainAdapter;
	}
	
	private IRepositoryServiceUIHelper getRepoUIHelper() {
		if (repoHelper == null) {
			try {
				repoHelper = RepositoryServiceUIManager.instanceOf()
						.getRepositoryUIHelper(getRepositoryServiceId());
			} catch (CoreException e) {

			}
		}
		return repoHelper;
	}

	public boolean hasExtraPages() {
		return true;
	}
    

    /**
     * Runs the finish steps in order: readiness check, solution page, repository contributor,
     * domain contributor, then the publish itself, keeping the publish status for performFinish.
     */
    private class RunnableWithStatus implements IRunnableWithProgress {

		private IStatus status = Status.OK_STATUS;

		public void run(IProgressMonitor monitor) {

			// 1500 ticks total: 300 for the readiness check, 100 for each contributor and 1000 for
			// the publish; a missing contributor leaves its 100 unworked.
			monitor.beginTask(Messages.RAMPublishWizard_0, 1500);
			
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 300);
			subMonitor.beginTask(Messages.RAMPublishWizard_0, 300);
			
			// When the assets are not ready, nothing is finished or published and status remains
			// OK_STATUS.
			if (assetPage.isReadyToPublish(subMonitor)) {
				if (solutionPage != null) {
					solutionPage.performFinish();
				}
				
				if (repositoryContributor != null) {
					repositoryContributor.performFinish(new SubProgressMonitor(
							monitor, 100));
				}
	
				if (domainContributor != null) {
					domainContributor.performFinish(new SubProgressMonitor(
							monitor, 100));
				}
					
				status = getPublisher().publish(new SubProgressMonitor(monitor, 1000));
				monitor.done();
			}
		}

		public IStatus getStatus() {
			return status;
		}
	}
    
    /**
     * Delegates to the publish manager, creating it and the publisher on first use.
     */
    public IAssetInfoProvider[] getSelectedAssets() {
        return getPublisherManager().getSelectedAssets();
    }
}
