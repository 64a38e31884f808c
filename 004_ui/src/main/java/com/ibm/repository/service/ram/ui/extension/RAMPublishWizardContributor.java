/*
 * Adds a single category-selection page to the asset publish wizard, and on finish tags every
 * asset being published with the categories picked on that page. addPages must run before
 * performFinish: it creates the page that finish reads, and it gives the page the wizard's widget
 * toolkit and repository session. Finish gets the assets from the publisher that owns the page's
 * wizard, and it reports progress on the caller's monitor as it goes.
 */
package com.ibm.repository.service.ram.ui.extension;

import com.ibm.ram.client.RAMAsset;
import com.ibm.ram.common.data.SubCategory;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.ui.IPublishWizardContributor;
import com.ibm.repository.integration.core.ui.wizard.AssetPublishWizard;
import com.ibm.repository.service.ram.RAMAssetInformation;
import com.ibm.repository.service.ram.ui.utils.Messages;
import com.ibm.repository.service.ram.ui.wizard.pages.CategoriesPage;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class RAMPublishWizardContributor implements IPublishWizardContributor {

	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$

	/**
	 * Created by addPages and read by performFinish; it stays null if addPages was never called.
	 */
	private CategoriesPage page;

	/*
	 * @see com.ibm.repository.integration.core.ui.IPublishWizardContributor#addPages(com.ibm.repository.integration.core.ui.wizard.AssetPublishWizard)
	 */
	public void addPages(AssetPublishWizard wizard) {
		page = new CategoriesPage(Messages.CategoryPage_Title);
		page.setWidgetToolkit(wizard.getWidgetToolkit());
		page.setSession(wizard.getPublisher().getRepositorySession());
		wizard.addPage(page);		
	}

	/*
	 * @see com.ibm.repository.integration.core.ui.IPublishWizardContributor#getPagesCount()
	 */
	public int getPagesCount() {
		// Must match the number of pages that addPages adds to the wizard.
		return 1;
	}

	/*
	 * @see com.ibm.repository.integration.core.ui.IPublishWizardContributor#performFinish(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean performFinish(IProgressMonitor monitor) {
		// Without a page there is nothing to apply, so finish succeeds at once and reports no
		// progress.
		if (page == null)
			return true;
		
		// This list must not be null, because isEmpty is called on it below.
		ArrayList<SubCategory> assetCategories = page.getSelectedAssetCategories();

		
		// Progress is reported as 10 units here, 10 after loading the assets, and 80 for tagging
		// them, or 90 at once when there are no categories: always 100 in all.
		monitor.worked(10);
		if (!assetCategories.isEmpty()) {

			//get the assets to publish and set categories to them.
			IAssetInformation[] assets = ((AssetPublishWizard) page.getWizard()).getPublisher().getAssetsToPublish(new NullProgressMonitor());
			
			monitor.worked(10);

			// Counts the progress units already given for assets, capped at 80.
			int index = 0;
			for (int i = 0; i < assets.length; ++i) {

				// Each asset from the publisher must be a RAMAssetInformation, or this cast
				// throws.
				RAMAsset ramAsset = ((RAMAssetInformation) assets[i]).getRAMAsset();
				
				//add the selected categories to the asset.
				for (Iterator<SubCategory> catIter = assetCategories.iterator(); catIter.hasNext();) {
					ramAsset.categorize(catIter.next());
				}
				// Only the first 80 assets each add one unit; with 120 assets, the last 40 add
				// none.
				if (index < 80) {
					monitor.worked(1);
					index++;
				}
				
			}
			// With 3 assets, 3 units were given in the loop, so the remaining 77 are added here.
			if (index < 80) {
				monitor.worked(80 - index);
			}
		}
		else {
			monitor.worked(90);
		}
		return true;
	}
}
