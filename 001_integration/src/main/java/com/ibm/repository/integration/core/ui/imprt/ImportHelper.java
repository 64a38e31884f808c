/*
 * Imports assets by grouping them by domain adapter and letting each adapter import its group
 * under one progress dialog. The import runs on the UI thread, directly or through syncExec when
 * called from another thread. All adapters share one ImportData. Afterwards, every imported asset
 * it lists is recorded in the AssetWorkspaceManager, against both the asset and its ancestors.
 * Adapter results and import failures are collected into the returned MultiStatus.
 */
package com.ibm.repository.integration.core.ui.imprt;

import com.ibm.repository.integration.core.AssetQueryBuilder;
import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.wizard.ImportData;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class ImportHelper {
	
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	@Deprecated
	public static IStatus importAssets(IAssetInformation [] assetInformation, IProject project, IProgressMonitor monitor) {
		return importAssets(assetInformation, project, null, monitor);
	}
	
	public static IStatus importAssets(IAssetInformation [] assetInformation, IProject project, String preferredDomainAdapterId, IProgressMonitor monitor) {
		return importAssets(assetInformation, project, preferredDomainAdapterId, monitor, null);
	}
	
	public static IStatus importAssets(final IAssetInformation [] assetInformation, final IProject project, String preferredDomainAdapterId, IProgressMonitor monitor, final ImportData importOptions) {
		final MultiStatus multiStatus = new MultiStatus("com.ibm.repository.integration.core.ui",IStatus.OK, Messages.ImportHelper_ImportStatusMessage, null); //$NON-NLS-1$
		// Adapters are ordered and matched by their identifier string, so two adapters with equal
		// identifiers share one group.
		final Map<IAssetDomainAdapter, Collection<IAssetInformation>> prep = new TreeMap<IAssetDomainAdapter, Collection<IAssetInformation>>(new Comparator<IAssetDomainAdapter>(){
			public int compare(IAssetDomainAdapter first, IAssetDomainAdapter second) {
				return first.getDomainAdapterIdentifier().compareTo(second.getDomainAdapterIdentifier());
			}
		});
		
		// The same ImportData is passed to every adapter and read after the import, so its
		// imported-asset map drives the recording step below.
		final ImportData importData = importOptions == null ? new ImportData() : importOptions;

		for(IAssetInformation assetInfo : assetInformation){
			IAssetDomainAdapter ada = DomainAdapterManager.getInstance().getDomainAdapterByAssetType(assetInfo.getType(),preferredDomainAdapterId);
			Collection<IAssetInformation> list = prep.get(ada);
			if(list == null){
				list = new ArrayList<IAssetInformation>();
				prep.put(ada,list);
			}
			list.add(assetInfo);
		}
		
		final IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// Each group gets 1000 ticks per asset, so the group shares add up to the total.
				// For example, 3 assets, two for adapter A and one for B, give a total of 3000,
				// split 2000 for A and 1000 for B.
				monitor.beginTask(Messages.ImportHelper_ImportingTask, 1000 * assetInformation.length);
		    	for(Map.Entry<IAssetDomainAdapter, Collection<IAssetInformation>> entry: prep.entrySet()){
		    		multiStatus.addAll(entry.getKey().importAssetContent(entry.getValue().toArray(new IAssetInformation[entry.getValue().size()]), project,new SubProgressMonitor(monitor, entry.getValue().size() * 1000),importData));
	        		// The cancel check runs only after a whole group has been imported, so a group
	        		// already started always runs to its end.
	        		if (monitor.isCanceled())
	        			break;
		    	}
		    	monitor.done();

			}
		};
		
		// Display.getCurrent() is null off the UI thread, so the dialog is then created through
		// syncExec on the default display.
		Display display = Display.getCurrent();
			
			if (display == null) {
			    Display.getDefault().syncExec(new Runnable(){

					public void run() {
						ProgressMonitorDialog pmd = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
				    	try {
							// With fork true, the operation runs outside the UI thread while the
							// dialog stays responsive; cancelable false gives the dialog no cancel
							// button.
							pmd.run(true, false, operation);
						} catch (InvocationTargetException e) {
							e.printStackTrace();
							// A failure inside the operation becomes one ERROR child carrying the
							// cause, and InterruptedException is only printed.
							multiStatus.add(new Status(IStatus.ERROR, "com.ibm.repository.integration.core.ui", Messages.ImportAssetWizard_ImportComplete_FailMessage, e.getTargetException())); //$NON-NLS-1$
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			    });			
			} else {
		    	ProgressMonitorDialog pmd = new ProgressMonitorDialog(display.getActiveShell());
		    	try {
					pmd.run(true, false, operation);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					multiStatus.add(new Status(IStatus.ERROR, "com.ibm.repository.integration.core.ui", Messages.ImportAssetWizard_ImportComplete_FailMessage, e.getTargetException())); //$NON-NLS-1$
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
		
		AssetWorkspaceManager awm = AssetWorkspaceManager.getInstance();
		AssetQueryBuilder qb = new AssetQueryBuilder();
		
		// The query finds only ancestor relationships, so each imported asset's ancestors are also
		// recorded against its provider's location.
		qb.addSearchFilter(Relationship.ANCESTOR);
		
		Map<IAssetInformation, Collection<IAssetInfoProvider>> importedAssets = importData.getImportedAssets();
		for (Map.Entry<IAssetInformation, Collection<IAssetInfoProvider>> imported : importedAssets.entrySet()){
			for (IAssetInfoProvider provider : imported.getValue()){
				IAssetInformation assetInfo = imported.getKey();
				Collection<IAssetInformation> ancestors = assetInfo.getRelatedAssets(qb);
				URI uri = provider.getURI();
				for (IAssetInformation ancestor : ancestors){
					try {
						// The new URI keeps the provider URI's scheme-specific part and fragment
						// under the "dax" scheme. For example, file:/a/b#x becomes dax:/a/b#x.
						awm.record(new URI("dax", uri.getSchemeSpecificPart(), uri.getFragment()),ancestor.getAdapter(IAssetIdentifier.class),Collections.emptyMap()); //$NON-NLS-1$
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}				
				// The provider itself is recorded against the imported asset's identifier.
				awm.record(provider, imported.getKey().getAdapter(IAssetIdentifier.class),Collections.emptyMap());
			}
		}
		//Report any exceptions that occurred.
		for(IStatus status : multiStatus.getChildren()){
			// Printing each child's exception leaves the returned status unchanged.
			Throwable e = status.getException();
			if(e != null)
				e.printStackTrace();
		}
		
		return multiStatus;
	}
}
