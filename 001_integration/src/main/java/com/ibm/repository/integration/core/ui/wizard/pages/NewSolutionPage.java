/*
 * Builds a new solution asset in an AssetViewer obtained from the UI helper of the publisher's
 * repository service. It starts from a blank asset that the publisher creates from a generated
 * info provider. When solution ids are given, a check box and a read-only combo let the user start
 * instead from the newest version of an existing solution; the combo is filled the first time the
 * box is checked. solutionAsset follows what the viewer renders and is what getSolutionAsset
 * returns. Each viewer change or solution switch re-runs validatePage, which copies the viewer's
 * status into the error message and page completion.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.DomainSourceDescriptor;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRelationshipProxy;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.integration.core.ui.AssetViewer;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.internal.core.ui.RepositoryServiceUIManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.osgi.framework.Version;

/** 
 * Wizard page to create a 'new solution'. This page consists mainly of an asset viewer.
 */
public class NewSolutionPage extends WizardPage {
	static final String COPYRIGHT = "(C) Copyright IBM Corporation 2008, 2010.";
	/**
	 * Created in createControl and disposed together with the page.
	 */
	private AssetViewer assetView;
	/**
	 * Supplies the blank solution, the versions of each existing id, the session used for
	 * fetching, and the repository whose service chooses the viewer.
	 */
	private IAssetPublisher publisher;
	/**
	 * Asset currently rendered; it switches between newSolutionAsset and an entry of
	 * solutionAssets.
	 */
	private IAssetInformation solutionAsset;
	/**
	 * Blank asset from initialize, kept so that unchecking the box can return to it.
	 */
	private IAssetInformation newSolutionAsset;
	/**
	 * This button and the combo exist only when solutions is non-empty, and each use sits behind
	 * the same length check.
	 */
	private Button newFromExisting;
	private CCombo solutionCombo;
	/**
	 * Ids of existing solutions; an empty array leaves out the whole existing-solution area.
	 */
	private String[] solutions;
	/**
	 * Filled on the first check of the box with one entry per id that has any version, in the same
	 * order as the combo items, so a combo index is also an index here.
	 */
	private ArrayList<IAssetInformation> solutionAssets;
	/**
	 * Only stores the arguments; the widgets come later in createControl.
	 */
	protected NewSolutionPage(IAssetPublisher publisher, String [] solutions) {
		super("newSolutionPage1"); //$NON-NLS-1$
		setTitle(Messages.NewSolution_Main_Page_Title);
		setDescription(Messages.NewSolution_Main_Page_Description);
		this.publisher = publisher;
		this.solutions = solutions;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	public void dispose() {
		super.dispose();
		assetView.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// outsideBorder becomes the page control. Inside it, a two-column grid holds the optional
		// check-box row and the label/combo row, then a group spanning both columns for the
		// viewer.
		Composite outsideBorder = getWidgetToolkit().createClippedComposite(parent);
		GridLayout topGridLayout = new GridLayout();
		topGridLayout.marginHeight = 0;
		topGridLayout.marginWidth = 0;
		outsideBorder.setLayout(topGridLayout);
		Composite mainComposite = getWidgetToolkit().createClippedComposite(outsideBorder);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout mainGridLayout = new GridLayout();
		mainGridLayout.numColumns = 2;
		mainGridLayout.marginHeight = 0;
		mainGridLayout.marginWidth = 0;
		mainComposite.setLayout(mainGridLayout);
		
		createSolutionArea(mainComposite);
		Composite container = getWidgetToolkit().createGroup(
				mainComposite,
				Messages.AssetSolutionPage_solution,
				SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		container.setLayout(layout);
		GridData groupData = new GridData(GridData.FILL_BOTH);
		groupData.horizontalSpan = 2;
		container.setLayoutData(groupData);
		
		assetView = createAssetViewer(container);
		GridData viewData = new GridData(GridData.FILL_BOTH);
		assetView.setLayoutData(viewData);	
		// The viewer is cleared, made editable with version control off, and given the toolkit and
		// publisher before initialize renders the blank asset into it.
		assetView.clear();
		assetView.setEditable(true);
		assetView.setAllowVersionControl(false);
		assetView.setWidgetToolkit(getWidgetToolkit());
		assetView.setPublisher(publisher);
		
		initialize();
		addListeners();
		
		setControl(outsideBorder);
		// The page starts incomplete; only a Modify event from the viewer or a solution switch
		// runs validatePage and can complete it.
		setPageComplete(false);
	}

	private void createSolutionArea(Composite parent) {
		// With no existing solutions nothing is created here, so the viewer group is the only
		// content.
		if (solutions.length > 0) {
			newFromExisting = getWidgetToolkit().createButton(
					parent,
					Messages.NewSolutionPage_new_from_existing,
					SWT.CHECK);
			GridData buttonData = new GridData();
			buttonData.horizontalSpan = 2;
			newFromExisting.setLayoutData(buttonData);
		
			Label label = getWidgetToolkit().createLabel(
					parent,
					Messages.NewSolutionPage_solution_name);
			GridData data = new GridData();
			label.setLayoutData(data);
			solutionCombo = getWidgetToolkit().createCCombo(
					parent,
					SWT.BORDER);
			// Not editable, so the user can only pick one of the fetched solutions.
			solutionCombo.setEditable(false);
			solutionCombo.setForeground(Display.getCurrent().getSystemColor(
					SWT.COLOR_WIDGET_FOREGROUND));
			GridData soldata = new GridData(
					GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			solutionCombo.setLayoutData(soldata);
		}
	}
	
	private void addListeners() {
		assetView.addListener(SWT.Modify, new Listener(){
			@Override
			public void handleEvent(Event event) {
				// Only Modify events, the type this listener is registered for, trigger
				// validation.
				if(event.type == SWT.Modify){ 
					validatePage();
				}				
			}});
		addExistingSolutionListeners();
		
	}
	
	private void addExistingSolutionListeners() {
		if (solutions.length > 0) {
			newFromExisting.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// Checking the box fills the combo on first use, enables it and shows its
					// first entry. Unchecking disables it and goes back to the blank asset. Either
					// way the chosen asset is rendered and the page re-validated.
					if (newFromExisting.getSelection()) {
						populateSolutionCombo();
						solutionCombo.setEnabled(true);
						solutionCombo.select(0);
						// With no existing solution found, the blank solution stays.
						solutionAsset = solutionAssets.isEmpty() ? newSolutionAsset : getSolution(0);
					} else {
						solutionCombo.setEnabled(false);
						solutionCombo.clearSelection();
						solutionAsset = newSolutionAsset; 
					}
					// Renders through the asset's IAssetIdentifier adapter, the same kind of
					// identifier that initialize renders.
					assetView.render(solutionAsset.getAdapter(IAssetIdentifier.class));
					
					validatePage();
				}
				// Per-listener flag, so the publisher and session are queried only on the first
				// check; later checks reuse solutionAssets and the existing combo items.
				private boolean doAdd = true;
				// Fills the combo once with the latest version of each existing solution
				private void populateSolutionCombo() {
					if (doAdd) {
						solutionAssets = new ArrayList<IAssetInformation>();
						for (String id : solutions) {
							IAssetIdentifier asset = null;
							// Keeps the highest version per id, compared numerically. For versions
							// 1.9, 1.10 and 1.5, the one at 1.10 is fetched. Ids with no assets are
							// skipped.
							for (IAssetIdentifier assetId : publisher.getAssets(id))  {
								if (asset == null) asset = assetId;
								else {
									if (Version.parseVersion(assetId.getVersion()).compareTo(Version.parseVersion(asset.getVersion())) > 0) {
										asset = assetId;
									}
								}
							}
							if (asset != null) {
								// Only the winning version is fetched, at most one fetch per id.
								IAssetInformation assetInfo = publisher.getRepositorySession().fetchAsset(asset);
								solutionAssets.add(assetInfo);
								solutionCombo.add(assetInfo.getName());
							}
						}
						doAdd = false;
					}
				}
			});
			solutionCombo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// The combo index maps straight into solutionAssets because both are filled in
					// the same loop.
					solutionAsset = getSolution(solutionCombo.getSelectionIndex());
					assetView.render(solutionAsset.getAdapter(IAssetIdentifier.class));
					validatePage();
				}
			});
		}
	}

	private void validatePage() {
		// A status of ERROR severity shows its message and blocks completion; any other severity,
		// warnings included, clears the message and completes the page.
		if(assetView.getStatus().getSeverity() == IStatus.ERROR){
			setErrorMessage(assetView.getStatus().getMessage());
			setPageComplete(false);
		}else{
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	
	private IAssetInformation getSolution(int index) {
		return solutionAssets.get(index);
	}
	 
	private void initialize() {
		// The publisher creates an asset from the generated info provider, passing null as the
		// second argument. The session then fetches its information, which becomes both the
		// current asset and the blank fallback.
		IAssetIdentifier asset = publisher.createAsset(generateDefaultAIP(), null);
		solutionAsset = publisher.getRepositorySession().fetchAsset(asset);
		newSolutionAsset = solutionAsset;
		assetView.render(asset);
		if (solutions.length > 0) {
			newFromExisting.setSelection(false);
			solutionCombo.setEnabled(false);
		}
	}
	private AssetViewer createAssetViewer(Composite parent){
		AssetViewer av = null;
		try{
			// The viewer comes from the UI helper registered for the publisher's repository
			// service; a CoreException is shown in an error dialog, and av is returned as it
			// stands at that point.
			IRepositoryServiceUIHelper hlpr = RepositoryServiceUIManager.instanceOf().getRepositoryUIHelper(publisher.getRepository().getServiceIdentifier());
			av = hlpr.getAssetViewer(parent, SWT.NONE);
			av.setWidgetToolkit(getWidgetToolkit());
			av.createControl();
		}catch(CoreException exc){
			String msg = NLS.bind(Messages.AssetSelectionPage_RenderError, exc.getMessage());
			ErrorDialog.openError(getShell(), Messages.NewSolutionPage_Error, Messages.AssetSelectionPage_RenderError, new Status(IStatus.ERROR, "com.ibm.repository.integration.core.ui", 0, msg, exc)); //$NON-NLS-1$
		}
		return av;
	}
	private IWidgetToolkit getWidgetToolkit(){
		// The cast requires the page to belong to a NewSolutionWizard before createControl or any
		// toolkit use.
		return ((NewSolutionWizard)getWizard()).getWidgetToolkit();
	}
	
	public IAssetInformation getSolutionAsset() {
		return solutionAsset;
	}
	
	/**
	 * Describes a blank solution: type Solution, the standardized domain adapter, no content, tags
	 * or dependencies, and null name, id and descriptions.
	 */
	private IAssetInfoProvider generateDefaultAIP() {
		return new IAssetInfoProvider() {
			
			private URI uri;

			@Override
			public String getDomainAdapterIdentifier() {
				return "com.ibm.repository.integration.core.domain.StandardizedAssetDomainAdapter"; //$NON-NLS-1$
			}

			@Override
			public String getType() {
				return "Solution"; //$NON-NLS-1$
			}

			@Override
			public URI getURI() {
				try {
					// Built once as "solution:" followed by the current time in milliseconds, then
					// reused, so every call returns the same URI.
					if (uri == null) uri = new URI("solution:" +System.currentTimeMillis()); //$NON-NLS-1$
				} catch (URISyntaxException e) {}
				return uri;
			}

			public void addRelationshipProxies(IRelationshipProxy[] proxies) {}

			public URI[] getContent() {
				return new URI[0];
			}

			// getDependencies returns this same map; addRelationshipProxies ignores its input, so
			// nothing here adds entries.
			Map<Object, Relationship> rels = new HashMap<Object, Relationship>();
			private DomainSourceDescriptor descriptor;
			
			@Override
			public Map<Object, Relationship> getDependencies() {
				return rels;
			}

			public String getID() {
				return null;
			}

			public String getSourceDescriptor() {
				// Built lazily with a single URI entry taken from getURI, so the descriptor and
				// getURI agree.
				if (descriptor == null){
					descriptor = new DomainSourceDescriptor();
					descriptor.add("URI", getURI().toString());
				}
				return descriptor.toString();
			}

			public String[] getTags() {
				return new String[0];
			}

			public boolean isExternal() {
				return false;
			}

			public String getShortDescription() {
				return null;
			}

			public String getDescription() {
				return null;
			}

			@Override
			public String getName() {
				return null;
			}
	
		};
	}
}
