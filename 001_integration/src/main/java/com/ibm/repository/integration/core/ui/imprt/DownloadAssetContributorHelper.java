/*
 * Builds the pages of an asset-download wizard and then imports the chosen assets. Callers must
 * pass the base assets to setSelectedAssets before getWizardPages, which builds its pages once and
 * caches them. The pages share one dataObject map: the dependency page stores the dependencies the
 * user picks, and the summary page reads the asset list from it. A page-change listener refreshes
 * the project page's nature filters and the summary's asset list each time one of them is shown.
 * importAssets then hands the base assets plus the chosen dependencies, and the chosen project, to
 * ImportHelper.
 */
package com.ibm.repository.integration.core.ui.imprt;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.ui.Activator;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetDependenciesPage;
import com.ibm.repository.integration.core.ui.wizard.pages.ProjectSelectionPage;
import com.ibm.repository.integration.core.ui.wizard.pages.SummaryPage;
import com.ibm.repository.integration.core.utils.Util;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;

public class DownloadAssetContributorHelper {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	
	private AssetDependenciesPage assetDependenciesPage;
	private ProjectSelectionPage projectSelectionPage;
	private HashMap<String,Object> dataObject = new HashMap<String,Object>();
	private IAssetInformation [] assets;
	private SummaryPage summaryPage;
	private List<IWizardPage> pages;

	

	/**
	 * Returns a new array of one's elements followed by two's. For example, lengths 2 and 3 give
	 * length 5, with two's elements at indexes 2 to 4. Neither argument may be null.
	 */
	protected IAssetInformation [] joinAssetsArrays (IAssetInformation [] one, IAssetInformation [] two){
		IAssetInformation [] join = new IAssetInformation[one.length + two.length];
		System.arraycopy(one, 0, join, 0, one.length);
		System.arraycopy(two, 0, join, one.length, two.length);
		return join;		
	}
	
	/**
	 * Always returns a new empty array; importAssets gets its list from getSelectedAssets, not
	 * from here.
	 */
	public IAssetInformation[] getAssetsToImport() {
		return new IAssetInformation[0];
	}	

	
	/**
	 * Adds a dependency page only if some base asset has dependencies. Adds a project page unless
	 * every base asset and every dependency is a project asset type. The summary page is always
	 * added and is last.
	 */
	public IWizardPage[] getWizardPages() {
		if(pages == null){
			pages = new ArrayList<IWizardPage>();
		
			DomainAdapterManager dam = DomainAdapterManager.getInstance();
			boolean hasDependencies = false;
			boolean hasOnlyProjects = true;
	  		// Throws if setSelectedAssets has not been called, because assets is still null.
	  		for (IAssetInformation asset : assets) {
				IAssetInformation[] dependencies = Util.getDependencyAssets(asset);
				if(!hasDependencies)
					hasDependencies = dependencies.length != 0;
				// Dependencies count too: they are imported into the chosen project as well.
				for (IAssetInformation candidate : joinAssetsArrays(new IAssetInformation[] { asset }, dependencies)) {
					hasOnlyProjects = hasOnlyProjects && dam.isProjectAssetType(candidate.getType());
				}
	  			// Neither flag can change back once set this way, so scanning more assets cannot
	  			// change which pages are added.
	  			if(hasDependencies && !hasOnlyProjects){
	  				break;
	  			}	  						
			}
			// add dependency page
			if(hasDependencies){
				assetDependenciesPage = new AssetDependenciesPage(Messages.DownloadAssetContributorHelper_DependenciesPageTitle);
				assetDependenciesPage.setDataObject(dataObject);
				assetDependenciesPage.setBaseAssets(assets);
				pages.add(assetDependenciesPage);
			}
			else {
				// With no dependency page, the summary's asset list is just the base assets.
				dataObject.put(SummaryPage.ASSETS_KEY, assets);
			}

			// add the project selection page
			if(!hasOnlyProjects){
				projectSelectionPage = new ProjectSelectionPage(Messages.DownloadAssetContributorHelper_ProjectPageTitle);
				projectSelectionPage.setDataObject(dataObject);
				pages.add(projectSelectionPage);
			}		
						
			summaryPage = new SummaryPage(Messages.DownloadAssetContributorHelper_SummaryPageTitle);
			summaryPage.setDataObject(dataObject);
			summaryPage.setImageDescriptor(Activator.getImageDescriptor("images/import.gif")); //$NON-NLS-1$
			summaryPage.setTitle(Messages.SummaryPage_Title);
			summaryPage.setDescription(Messages.SummaryPage_Description);
			summaryPage.setHelp("com.ibm.repository.integration.core.cshelp.import_asset_summary_helpid"); //$NON-NLS-1$

			pages.add(summaryPage);
			
			IPageChangedListener pageChangeListener = new IPageChangedListener() {
				
				public void pageChanged(PageChangedEvent event) {
					if(event.getSelectedPage() == projectSelectionPage){
	                    // The current project is put back after the nature lists are replaced.
	                    IProject currentProject = projectSelectionPage.getProject(); // backup whatever the current project is
	                    					
	                    DomainAdapterManager dam = DomainAdapterManager.getInstance();
	                    IAssetInformation[] assetInformation = joinAssetsArrays(assets, assetDependenciesPage == null ? assets : joinAssetsArrays(assets, assetDependenciesPage.getSelectedAssets()));
						// if the user has made a new selection make sure we get the new list as well
						List<String> showNatures = new ArrayList<String>(); // nature types to include in the project choice box
						List<String> hideNatures = new ArrayList<String>(); // nature types to deselect in the project choice box
						for (IAssetInformation assetInfo : assetInformation) {
							showNatures.addAll(Arrays.asList(dam.getProjectNaturesByAssetType(assetInfo.getType(), false)));  // a list of project types 
							// We need to find all project natures for the selected data to disable
							// these project types in the combo box (i.e. gray-out).
							hideNatures.addAll(Arrays.asList(dam.getProjectNaturesByAssetType(assetInfo.getType(), true)));
						}

						projectSelectionPage.setValidProjectNatures(showNatures);
						projectSelectionPage.setInvalidProjectNatures(hideNatures);
						projectSelectionPage.setProject(currentProject);
					}
					else if(event.getSelectedPage() == summaryPage){
						// The summary's asset list is rebuilt on every visit, because the
						// dependency choices may have changed since the last one.
						dataObject.put(SummaryPage.ASSETS_KEY,getSelectedAssets());
						summaryPage.updatePage();
					}
				}
			};
			
			// The listener is attached to the summary page because that page exists in every case.
			summaryPage.setWizardPageChangeListener(pageChangeListener);
		}
		return pages.toArray(new IWizardPage[pages.size()]);
	}
	
	@Deprecated
	public IStatus[] importAssets(IProgressMonitor monitor) {
		return importAssets(monitor, null);
	}
	
	public IStatus[] importAssets(IProgressMonitor monitor, String domainAdapterId) {
		IAssetInformation[] selectedAssets = getSelectedAssets();
		// The project is null when no project page was added, which happens when every asset is a
		// project type.
		IProject project = projectSelectionPage == null ? null : projectSelectionPage.getProject();
		IStatus status = ImportHelper.importAssets(selectedAssets, project, domainAdapterId, monitor);
		return new IStatus[] { status };		
	}

	/**
	 * Once a dependency page exists, this relies on dataObject holding an array under
	 * SELECTED_ASSETS_KEY; a missing entry makes the join throw.
	 */
	private IAssetInformation [] getSelectedAssets() {
		if(assetDependenciesPage == null)
			return assets;
		else
			return joinAssetsArrays(assets, (IAssetInformation [])dataObject.get(AssetDependenciesPage.SELECTED_ASSETS_KEY));
	}

	public void setSelectedAssets(IAssetInformation[] assets) {
		this.assets = assets;
	}
}
