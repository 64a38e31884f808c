/*
 * Wizard page that lets the user pick a solution and choose which of the wizard's project assets
 * it should aggregate, then records those links when the wizard finishes. A combo lists repository
 * solutions, fetched once when the combo first gains focus or the New button is pressed, plus any
 * created through a nested wizard; choosing one sets currentSolution and makes it the input of the
 * solution tree. The add and remove handlers move assets between the available table and a
 * per-solution pending list keyed by id plus version, and both viewers' filters read those lists
 * to hide what has already moved. performFinish turns every pending list into PARENT relationships
 * on the publisher, first removing a matching existing aggregation on repository solutions. The
 * wizard and widget toolkit must both be set before createControl runs, because building the
 * controls uses them.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.AssetQueryBuilder;
import com.ibm.repository.integration.core.DomainSourceDescriptor;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRelationshipProxy;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.integration.core.ui.Activator;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.wizard.AssetLabelProvider;
import com.ibm.repository.integration.core.ui.wizard.AssetPublishWizard;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class AssetSolutionPage extends WizardPage {

	static final String COPYRIGHT = "(C) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	
	/**
	 * Kept in the same order as the combo's items, so a combo selection index is also an index
	 * into this list; addSolution inserts into both at the same position.
	 */
	private ArrayList<AssetWrapper> solutions;
	/**
	 * Filled by addSolution with the ids of solutions read from the repository (isNew false) and
	 * handed to NewSolutionWizard when the New button is pressed.
	 */
	private ArrayList<String> newSolutionIds;
	/**
	 * Null until the user chooses a combo entry, so every code path that reads its asset runs only
	 * after a solution is selected.
	 */
	private AssetWrapper currentSolution;
	/**
	 * Assets the user has added in this session, per solution, keyed by id concatenated with
	 * version; for id "A1" and version "2" the key is "A12".
	 */
	private HashMap<String, Collection<IAssetInformation>> solutionLists;
	/**
	 * Aggregated assets already related to each solution in the repository, cached under the same
	 * id-plus-version key so the query runs once per solution.
	 */
	private HashMap<String, Collection<IAssetInformation>> existingSolutionLists;
	/**
	 * Maps each object shown in the available table to the provider it came from, so both filters
	 * can ask the publish manager whether that provider is selected for publishing.
	 */
	private HashMap<Object, IAssetInfoProvider> assetInfoProviders;
	private IWidgetToolkit toolkit;
	
	private TableViewer fAvailableListViewer;
	private TreeViewer fSolutionListViewer;
	
	private Button addButton;
	private Button addAllButton;
	private Button removeButton;
	private Button removeAllButton;
	
	private CCombo solutionCombo;
	private Button solutionButton;
	private Text solutionText;
	
	private AssetPublishWizard pubWizard;
	
	/**
	 * True until populateSolutionCache has run once, so the repository query for solutions happens
	 * at most once per page.
	 */
	private boolean doQuery = true;
		
	/**
	 * Sets the title and description from the message bundle; both constructors call initialize so
	 * the maps and lists exist before any control is built.
	 */
	public AssetSolutionPage(String pageName) {
		super(pageName);
		setTitle(Messages.AssetSolutionPage_title);
		setDescription(Messages.AssetSolutionPage_description);
		initialize();
	}
	
	public AssetSolutionPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(Messages.AssetSolutionPage_description);
		initialize();
	}
	
	/**
	 * Lays out a three-column grid: the solution group spans all three columns, then the available
	 * table, the button column and the solution tree sit side by side. addListeners must run after
	 * all three areas exist because it attaches to their widgets.
	 */
	public void createControl(Composite parent) {
		Composite outsideBorder = getWidgetToolkit().createClippedComposite(parent);
		outsideBorder.setLayout(new GridLayout());
		Composite mainComposite = getWidgetToolkit().createClippedComposite(outsideBorder);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));		   
		PlatformUI.getWorkbench().getHelpSystem().setHelp(outsideBorder, "com.ibm.repository.integration.core.cshelp.add_asset_solution_helpid");	 //$NON-NLS-1$	
		GridLayout layout = new GridLayout();  
	    layout.numColumns = 3;
	    layout.makeColumnsEqualWidth = false;
	    layout.horizontalSpacing = 5;
	    layout.verticalSpacing = 10;
	    mainComposite.setLayout(layout);
		
	    createSolutionArea(mainComposite);
	    // createAvailableList resolves the wizard through getPublishWizard, which also sets the
	    // pubWizard field that populateSolutionCache later reads directly.
	    createAvailableList(mainComposite).setLayoutData(new GridData(GridData.FILL_BOTH));
	    createButtonArea(mainComposite).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));		
	    createSolutionList(mainComposite).setLayoutData(new GridData(GridData.FILL_BOTH));
	    
		// add listeners
		addListeners();
		
		setControl(outsideBorder);
		Dialog.applyDialogFont(mainComposite);
		
	}

	/**
	 * Builds the vertical column of Add, Add All, Remove and Remove All buttons between the two
	 * lists; the nested container with a 15-pixel indent pushes the buttons down below the list
	 * labels.
	 */
	private Control createButtonArea(Composite parent) {
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		
		GridData spacer = new GridData(GridData.FILL_VERTICAL);
		comp.setLayoutData(spacer);
		
		Composite container = new Composite(comp, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 0;
		container.setLayout(layout);
		spacer = new GridData(GridData.FILL_VERTICAL);
		spacer.verticalIndent = 15;
		container.setLayoutData(spacer);		
				
		addButton = new Button(container, SWT.PUSH);
		addButton.setText(Messages.AssetSolutionPage_add); 
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAdd();	
			}
		});
		
		addAllButton = new Button(container, SWT.PUSH);
		addAllButton.setText(Messages.AssetSolutionPage_addAll);
		addAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAddAll();	
			}
		});
		
		removeButton = new Button(container, SWT.PUSH);
		removeButton.setText(Messages.AssetSolutionPage_remove);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemove();	
			}
		});
		
		removeAllButton = new Button(container, SWT.PUSH);
		removeAllButton.setText(Messages.AssetSolutionPage_removeAll);
		removeAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemoveAll();	
			}
		});
		
		return comp;
	}

	/**
	 * Refreshes both viewers whenever the wizard asks for completion while this page is showing,
	 * so their filters re-run against the current pending lists before the inherited result is
	 * returned.
	 */
	public boolean isPageComplete() {
		
		if( isCurrentPage() ){
			fAvailableListViewer.refresh();
			fSolutionListViewer.refresh();
		}
		
		return super.isPageComplete();
	}
	
	protected void handleRemoveAll() {
		
		handleRemoveAll( true );
	}
	
	/**
	 * Collects only top-level tree items, which are the pending assets plus the
	 * existing-aggregates folder; removeFromSolution ignores the folder, so existing aggregates
	 * are never removed here.
	 */
	private void handleRemoveAll(boolean refresh) {
		TreeItem[] items = fSolutionListViewer.getTree().getItems();
		ArrayList<Object> data = new ArrayList<Object>();
		for(int i = 0; i < items.length; i++){
			data.add(items[i].getData());
		}
		if( data.size() > 0 ){
			removeFromSolution( data.toArray() );
			fSolutionListViewer.refresh();
			fAvailableListViewer.refresh();
		}
	}

	/**
	 * Removes the selected pending assets and refreshes both viewers so removed assets reappear in
	 * the available table through its filter.
	 */
	protected void handleRemove() {
		IStructuredSelection ssel = (IStructuredSelection)fSolutionListViewer.getSelection();
		if( ssel.size() > 0 ){
			removeFromSolution( ssel.toArray() ); 
			fSolutionListViewer.refresh();
			fAvailableListViewer.refresh();
		}
	}

	/**
	 * Only items that passed the available filter are in the table, so Add All adds just what the
	 * user can see.
	 */
	protected void handleAddAll() {
		TableItem[] items = fAvailableListViewer.getTable().getItems();
		ArrayList<Object> data = new ArrayList<Object>();
		for(int i = 0; i < items.length; i++){
			data.add(items[i].getData());
		}
		if( data.size() > 0 ){
			doAdd(data.toArray());
		}
	}

	protected void handleAdd() {
		IStructuredSelection ssel = (IStructuredSelection)fAvailableListViewer.getSelection();
		if( ssel.size() > 0 ){
			doAdd(ssel.toArray());
		}
	}
	
	/**
	 * Adds each given asset to the current solution's pending list, asking before replacing an
	 * asset whose id already appears among the solution's existing aggregates.
	 */
	private void doAdd(Object[] array) {
		
		// Nothing can be added before a solution is chosen.
		if (currentSolution == null)
			return;
		
		boolean yesToAll = false;
		boolean noToAll = false;
		
		for (Object object : array) {
			
			// okToAdd is false only for an asset whose id matches an existing aggregate, which is
			// the case that needs a replace prompt.
			boolean doAdd = okToAdd( object );
			
			// Once Yes to All or No to All has been chosen, no further prompts are shown in this
			// call: after Yes to All every asset is added.
			if( !yesToAll && !noToAll ){
				
				if( !doAdd ){
					
					MessageDialog dialog = new MessageDialog(getShell(), Messages.AssetSolutionPage_replace_title, 
							null,
							NLS.bind(Messages.AssetSolutionPage_replace, ((IAssetInformation)object).getName()),
							MessageDialog.QUESTION, 
							new String [] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, 
						IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL }, 0);
					int result = dialog.open();
					
					// Buttons are indexed in order Yes, Yes to All, No, No to All, so results 0
					// and 1 accept this asset. After No to All, later assets that do not clash
					// still get added, because doAdd keeps okToAdd's true value for them.
					doAdd = result < 2;
					yesToAll = result == 1;
					noToAll = result == 3;
				}

			}
			
			if( doAdd || yesToAll ){
				addToSolution( object );
			}
		}
		
		fAvailableListViewer.refresh();
		fSolutionListViewer.refresh();
	}
	
	/**
	 * Returns true for non-asset objects and for assets whose id is not among the current
	 * solution's existing aggregates, whose list is fetched and cached on first use.
	 */
	private boolean okToAdd(Object object) {
		
		boolean result = true;
		
		if( object instanceof IAssetInformation ){
			
			Collection<IAssetInformation> assets = getExistingSolutionLists(currentSolution.asset);
			
			Iterator<IAssetInformation> iter = assets.iterator();
			while(iter.hasNext()){
				if(((IAssetInformation)object).getId().equals(iter.next().getId())){
					result = false;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Non-asset objects such as category folders are ignored. Each added asset asks the publisher
	 * for write access to the solution; repeated requests for the same solution are left to the
	 * publisher.
	 */
	private void addToSolution(Object object) {
		if( object instanceof IAssetInformation ){
			getSolutionLists(currentSolution.asset).add((IAssetInformation)object);
			getPublishWizard().getPublisher().accessForWrite(
					currentSolution.asset.getAdapter(IAssetIdentifier.class));
		}
	}
	
	/**
	 * Takes each asset out of the current solution's pending list and releases write access on the
	 * solution once that list becomes empty, matching the access taken in addToSolution.
	 */
	private void removeFromSolution( Object[] array) {
		
		for (Object object : array) {
			
			if( object instanceof IAssetInformation ){
				
				IAssetInformation solutionAsset = (IAssetInformation)object;
				
				Collection<IAssetInformation> solutionAssets = 
					getSolutionLists(currentSolution.asset);
						
				if( solutionAssets != null &&
						solutionAssets.contains( solutionAsset ) ){

					solutionAssets.remove( solutionAsset );
					
					if( solutionAssets.isEmpty() ){
					    // nothing left to add, release write access
                        getPublishWizard().getPublisher().releaseFromWrite( 
	                    		currentSolution.asset.getAdapter(IAssetIdentifier.class));	
					}
				}
			}
		}
		
	}

	/**
	 * Builds the right-hand tree whose input is set to the chosen AssetWrapper by the combo
	 * listener; ContentProvider then shows pending assets and a folder of existing aggregates.
	 */
	private Control createSolutionList(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(tableData);
		
		final Label label = new Label(container, SWT.NONE);
		label.setText(Messages.AssetSolutionPage_solutionList);
		
		Tree table = new Tree(container, SWT.MULTI |
				 				 	  SWT.BORDER |
				 				 	  SWT.V_SCROLL);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 120;
		table.setLayoutData(gd);
			
		fSolutionListViewer = new TreeViewer(table);
		fSolutionListViewer.setLabelProvider(new SolutionLabelProvider());
		fSolutionListViewer.setContentProvider(new ContentProvider());
		// Inside the existing-aggregates folder, hides any asset whose id matches a pending asset,
		// so a replaced aggregate appears only once, as the pending entry. Every element also has
		// to pass the same publish-manager check the available table uses.
		fSolutionListViewer.addFilter(new ViewerFilter(){

			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				
				if( parentElement instanceof AssetTreeCategoryData &&
						element instanceof IAssetInformation ){
					
					IAssetInformation asset = (IAssetInformation)element;
					Collection<IAssetInformation> newAssets = getSolutionLists(
							currentSolution.asset);
					Iterator<IAssetInformation> iter = newAssets.iterator();
					while(iter.hasNext()){
						if(iter.next().getId().equals(asset.getId())){
							return false;
						}
					}	
				}
				
				PublishManager mgr = ((AssetPublishWizard)getWizard()).getPublisherManager();
				IAssetInfoProvider aip = assetInfoProviders.get(element);
				
				// Elements without a provider are always shown; otherwise a registered provider
				// must be accessed for publish and an unregistered one must be suggested for
				// publish.
				return aip == null ? true : 
					mgr.isRegistered(aip)  ? mgr.isAccessedForPublish(aip) : mgr.isSuggestedForPublish(aip);
			}

		});
		
		return container;
	}

	/**
	 * Builds the left-hand table from the publish manager's project assets and records each
	 * asset's provider for the filters. Its layout data is replaced by createControl with
	 * FILL_BOTH.
	 */
	private Control createAvailableList(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		GridData tableData = new GridData();
		container.setLayoutData(tableData);
				
		final Label label = new Label(container, SWT.NONE);
		label.setText(Messages.AssetSolutionPage_availableList);
		
		Table table = new Table(container, SWT.MULTI |
								   SWT.BORDER |
								   SWT.V_SCROLL);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 120;
		table.setLayoutData(gd);
			
		fAvailableListViewer = new TableViewer(table);
		fAvailableListViewer.setLabelProvider(new SolutionLabelProvider());
		fAvailableListViewer.setContentProvider(new ContentProvider());

		AssetTreeRootData rootInput = new AssetTreeRootData();
		PublishManager publishManager = getPublishWizard().getPublisherManager();
		
		for (IAssetInfoProvider aip : publishManager.getProjectAssets()) {
			Object asset = publishManager.getAsset(aip);
			// Entries given as identifiers are fetched from the repository session so the table
			// holds asset information objects that the filters and label provider can use.
			if(asset instanceof IAssetIdentifier){
				asset = publishManager.getPublisher().getRepositorySession().fetchAsset((IAssetIdentifier)asset);
			}
			rootInput.add(asset);
			assetInfoProviders.put(asset, aip);
		}
		
		fAvailableListViewer.setInput(rootInput);
		fAvailableListViewer.addFilter(new ViewerFilter(){
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				
				// Anything already pending for the current solution is hidden here, which is how
				// adding moves an asset from this table to the tree.
				if( currentSolution != null && getSolutionLists(currentSolution.asset).contains(element)){
					return false;
				}
				
				boolean doShow = false;	
				
				if( element instanceof IAssetInformation ){
					
					PublishManager mgr = ((AssetPublishWizard)getWizard()).getPublisherManager();
					IAssetInfoProvider aip = assetInfoProviders.get(element);
					
					boolean selected = aip == null ? true : 
						mgr.isRegistered(aip) ? 
								mgr.isAccessedForPublish(aip) : mgr.isSuggestedForPublish(aip);
					
					doShow = selected && 
							DomainAdapterManager.getInstance().
							isProjectAssetType(((IAssetInformation)element).getType());
									
				} else if( element instanceof AssetTreeCategoryData ){
					
					boolean somethingToShow = false;
					Iterator<Object> iter = ((AssetTreeCategoryData)element).iterator();
					while(iter.hasNext()){
						// A category is shown when at least one of its children passes this same
						// filter and its type is a project asset type.
						if(select(viewer, parentElement, iter.next())){
							somethingToShow = true;
						}
					}
					
					doShow = somethingToShow && 
							DomainAdapterManager.getInstance().
							isProjectAssetType(((AssetTreeCategoryData)element).getType());

				}
				
				return doShow;
			}
		});

		return container;
	}

	/**
	 * Builds the solution group: a read-only combo with a New button beside it, and a disabled,
	 * read-only text field that the combo listener fills with the chosen solution's description.
	 */
	private void createSolutionArea(Composite parent) {
		
		Composite container = getWidgetToolkit().createGroup(parent, Messages.AssetSolutionPage_solution, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		container.setLayout(layout);
		GridData containerData = new GridData(GridData.FILL_HORIZONTAL);
		containerData.horizontalSpan = 3;
		container.setLayoutData(containerData);
		
		Label label = getWidgetToolkit().createLabel(container, Messages.AssetSolutionPage_solution_name);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
						
		solutionCombo = getWidgetToolkit().createCCombo(container, SWT.BORDER);
		solutionCombo.setEditable(false);
		solutionCombo.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		solutionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
						
		solutionButton = getWidgetToolkit().createButton(container, SWT.PUSH);
		solutionButton.setText(Messages.Connection_NewButton);
		
		Label descLabel = getWidgetToolkit().createLabel(container, Messages.AssetSolutionPage_solution_description);
		GridData descData = new GridData(GridData.FILL_HORIZONTAL);
		descData.horizontalSpan = 2;
		descLabel.setLayoutData(descData);
		
		solutionText = getWidgetToolkit().createText(container, "", SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		solutionText.setEnabled(false);
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		textData.horizontalSpan = 2;
		solutionText.setLayoutData(textData);
		
	}
	
	/**
	 * Creates the page's collections; called from both constructors before any other method can
	 * use them.
	 */
	private void initialize() {
		existingSolutionLists = new HashMap<String, Collection<IAssetInformation>>();
		solutionLists = new HashMap<String, Collection<IAssetInformation>>();
		assetInfoProviders = new HashMap<Object, IAssetInfoProvider>();
		solutions = new ArrayList<AssetWrapper>();
		newSolutionIds = new ArrayList<String>(); 
	}

	/**
	 * Caches the wizard cast to AssetPublishWizard; populateSolutionCache reads the cached field
	 * directly, so this must have been called first, as createAvailableList does during
	 * createControl.
	 */
	private AssetPublishWizard getPublishWizard() {
		if(pubWizard == null){
			pubWizard = (AssetPublishWizard)getWizard();
		}
		return pubWizard;
	}

	/**
	 * A negative index appends; otherwise the label "name[version]" and the wrapper are inserted
	 * at the same position, keeping the combo and solutions in step. Repository solutions add
	 * their id to newSolutionIds, while a newly created one removes its id from that list.
	 */
	private void addSolution(AssetWrapper solution, int index){
		
		String text = solution.asset.getName() + "[" + solution.asset.getVersion() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		if( index < 0 ){
			solutionCombo.add(text);
			solutions.add(solution);
		} else {
			solutionCombo.add(text, index );	
			solutions.add(index, solution);
		}
		
		if( !solution.isNew ){
			newSolutionIds.add(solution.asset.getId());
		} else {
			newSolutionIds.remove(solution.asset.getId());
		}
	}
	
	private AssetWrapper getSolution(int index){
		return solutions.get(index);
	}
	
	private void addListeners(){
		
		fSolutionListViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			// Leaves the buttons enabled for an empty selection or a pending asset, and disables
			// all four for the folder or for an existing aggregate, which cannot be removed from
			// this page.
			public void selectionChanged(SelectionChangedEvent event) {
			
				boolean enable = true;
				
				Object selection = ((StructuredSelection)event.getSelection()).getFirstElement();	
				
				if( selection != null ){
					if( selection instanceof IAssetInformation){
						Collection<IAssetInformation> existing = 
							getExistingSolutionLists(currentSolution.asset);
						
						if( existing.contains( selection ) ){
							enable = false;	
						}
					} else {
						enable = false;
					}
				}
				
				
				addButton.setEnabled(enable);
				addAllButton.setEnabled(enable);
				removeButton.setEnabled(enable);
				removeAllButton.setEnabled(enable);
			}
			
		});
		
		fAvailableListViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				
				addButton.setEnabled(true);
				addAllButton.setEnabled(true);
				removeButton.setEnabled(true);	
				removeAllButton.setEnabled(true);
			}
			
		});
		
		// Double-clicking a pending asset removes it; existing aggregates and the folder are
		// ignored.
		fSolutionListViewer.addDoubleClickListener(new IDoubleClickListener(){

			public void doubleClick(DoubleClickEvent event) {
			
				Object selection = ((StructuredSelection)event.getSelection()).getFirstElement();	
				
				if( selection != null ){
					if( selection instanceof IAssetInformation){
						Collection<IAssetInformation> existing = 
							getExistingSolutionLists(currentSolution.asset);
						
						if( !existing.contains( selection ) ){
							handleRemove();
						}
					} 
				}
			}
		
		});
		
		fAvailableListViewer.addDoubleClickListener(new IDoubleClickListener(){

			public void doubleClick(DoubleClickEvent event) {
			
				Object selection = ((StructuredSelection)event.getSelection()).getFirstElement();	
				
				if( selection != null ){
					if( selection instanceof IAssetInformation){
						handleAdd();
					} 
				} 
			}
		
		});
		
		// Loads the repository solutions first, so the nested wizard receives the full id list. On
		// OK the new solution is inserted at index 0 and selected, and the selection event is sent
		// by hand because a programmatic select does not fire one; that event runs the combo
		// listener that sets currentSolution.
		solutionButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				
				// make sure cache is populated
				populateSolutionCache();
				
				NewSolutionWizard wizard = 
					new NewSolutionWizard(getPublishWizard().getPublisher(), newSolutionIds.toArray(new String[newSolutionIds.size()]));
			
				int status = runNewWizard(Display.getCurrent().getActiveShell(), wizard);
				
				if( status == WizardDialog.OK){					
					AssetWrapper wrapper = new AssetWrapper(wizard.getSolution(), true);
					addSolution(wrapper, 0);
					solutionCombo.select(0);
					solutionCombo.notifyListeners(SWT.Selection, null);
				}
			}
			
			// The dialog is created inside the busy indicator and passed out through a one-element
			// array, since the Runnable can only write to a captured final reference. Returning
			// the shell's own bounds from getConstrainedShellBounds keeps the 600 by 500 size from
			// being adjusted when the dialog opens.
			private int runNewWizard(final Shell activeShell, final NewSolutionWizard wizard){
				
				final WizardDialog[] dialogHolder = new WizardDialog[1];
				
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable(){

					@Override
					public void run() {
						dialogHolder[0] = new WizardDialog(activeShell, wizard){
							@Override
							protected Rectangle getConstrainedShellBounds(
									Rectangle preferredSize) {
								
								return getShell().getBounds();
							}
						};
						dialogHolder[0].create();
						dialogHolder[0].getShell().setSize(600, 500);	
					}
				
				});
				return dialogHolder[0].open();
			}
		});

		solutionCombo.addSelectionListener(new SelectionListener(){
			
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			// Reads the chosen wrapper by combo index, shows its description, makes it the tree's
			// input and refreshes both lists so their filters follow the new solution's pending
			// list.
			public void widgetSelected(SelectionEvent e) {
				currentSolution = getSolution(solutionCombo.getSelectionIndex());
				solutionText.setText(currentSolution.asset.getDescription());
				fSolutionListViewer.setInput(currentSolution);
				fAvailableListViewer.refresh();
				fSolutionListViewer.refresh();		
			}
		});
		
		solutionCombo.addFocusListener(new FocusListener(){

			// Defers the repository query for solutions until the user first focuses the combo.
			public void focusGained(FocusEvent e) {
				populateSolutionCache();
			}

			public void focusLost(FocusEvent e) {

			}
		});
		
	}
	
	/**
	 * Fetches all assets of type "Solution" once, sorts them in a TreeMap keyed by name plus id
	 * plus version, so the combo lists them by name, and appends each to the combo. Entries with
	 * an identical key collapse into one. createAsset is called only once per solution id, even
	 * when several versions share that id.
	 */
	private void populateSolutionCache(){
		
		if(doQuery){
		
			BusyIndicator.showWhile(pubWizard.getShell().getDisplay(), new Runnable(){
			
				@Override
				public void run() {
					TreeMap<String, AssetWrapper> assets = new TreeMap<String, AssetWrapper>();
					ArrayList<String> processed = new ArrayList<String>();
					
					for( IAssetInformation sol : 
						pubWizard.getPublisher().getRepositorySession().fetchAssetsBy( IRepositorySession.QueryType.Type, "Solution") ){ //$NON-NLS-1$
										
						assets.put(sol.getName() + sol.getId() + sol.getVersion(), 
								new AssetWrapper(sol, false));
					
						if( !processed.contains(sol.getId()) ){
							pubWizard.getPublisher().createAsset(new AIPAdapter(sol), null);
							processed.add(sol.getId());
						}	
					}
					
					Iterator<AssetWrapper> iter = assets.values().iterator();
					while(iter.hasNext()){
						addSolution(iter.next(), -1);
					}
				}
			});
			
			doQuery = false;
		}
	}
	
	/**
	 * Queries the solution's related assets with an AGGREGATION filter only on the first request
	 * for a given id and version; later calls return the cached collection, so repository changes
	 * made while the page is open are not seen.
	 */
	private Collection<IAssetInformation> getExistingSolutionLists(
			IAssetInformation solution) {
				
		Collection<IAssetInformation> assets = 		
				existingSolutionLists.get(solution.getId() + solution.getVersion()	);
		
		if( assets == null){
			AssetQueryBuilder query = new AssetQueryBuilder(); 
			query.addSearchFilter(Relationship.AGGREGATION);
			assets = solution.getRelatedAssets(query);
			existingSolutionLists.put(solution.getId() + solution.getVersion(), assets);
		}
		
		return assets;
	}
	
	/**
	 * Creates and stores an empty pending list on first request, so callers always get a non-null
	 * collection they can add to.
	 */
	private Collection<IAssetInformation> getSolutionLists(
			IAssetInformation solution) {
				
		Collection<IAssetInformation> result = 
				solutionLists.get(solution.getId() + solution.getVersion());
		
		if( result == null){
			result = new ArrayList<IAssetInformation>();
			solutionLists.put(solution.getId() + solution.getVersion(), result);
		}
		
		return result;
	}
	
	public void setWidgetToolkit(IWidgetToolkit toolkit) {
		this.toolkit = toolkit;
	}
	
	public IWidgetToolkit getWidgetToolkit(){
		return toolkit;
	}
	
	/**
	 * For every solution with pending assets, adds a PARENT relationship with the asset first and
	 * the solution second. For a repository solution, an existing aggregate with the same id is
	 * first unlinked, so a replaced asset is related once; new solutions have no existing
	 * aggregates to check.
	 */
	public void performFinish() {

		IAssetPublisher publisher = getPublishWizard().getPublisher();	
		
		Iterator<AssetWrapper> solIter = solutions.iterator();
		while(solIter.hasNext()){
			
			AssetWrapper solution = solIter.next();
			Collection<IAssetInformation> assets = getSolutionLists(solution.asset);
			
			if( assets != null && !assets.isEmpty() ){
				
				Iterator<IAssetInformation> assetIter = assets.iterator();
				while(assetIter.hasNext()){
					
					IAssetInformation solAggregate = assetIter.next();
					if( !solution.isNew ){
						
						Collection<IAssetInformation> existing = getExistingSolutionLists(solution.asset);
						Iterator<IAssetInformation> aggIter = existing.iterator();
						
						while(aggIter.hasNext()){
							IAssetInformation eAggregate = aggIter.next();
							if(eAggregate.getId().equals(solAggregate.getId())){
								// delete the relation
								publisher.removeRelationship(solution.asset, eAggregate);
								break;
							}
						}
						
						// add the agg to the solution
						publisher.addRelationship(solAggregate, solution.asset, Relationship.PARENT);
						
					} else {
						// add the agg to the solution
						publisher.addRelationship(solAggregate, solution.asset, Relationship.PARENT);
					}
				} 
			}
		}		
	}
	
	/**
	 * Presents a repository solution as an asset info provider so populateSolutionCache can
	 * register it with the publisher; it always reports the "Solution" type, no content and no
	 * tags.
	 */
	private class AIPAdapter implements IAssetInfoProvider {

		private IAssetInformation asset;
		private URI uri;
		
		AIPAdapter(IAssetInformation asset){
			this.asset = asset;
		}
		
		@Override
		public String getDomainAdapterIdentifier() {
			return "com.ibm.repository.integration.core.domain.StandardizedAssetDomainAdapter"; //$NON-NLS-1$
		}

		@Override
		public String getType() {
			return "Solution"; //$NON-NLS-1$
		}

		/**
		 * With an asset, the URI is read from the "URI" value of its content descriptor on each
		 * call; without one, a "solution:" URI built from the current time is created once and
		 * kept. A malformed URI is caught and the previously stored value, possibly null, is
		 * returned.
		 */
		@Override
		public URI getURI() {
			
			try {
			   if(asset == null){
				   if(uri == null){
					   uri = new URI("solution:" + System.currentTimeMillis()); //$NON-NLS-1$
				   }
				} else {
				   uri = new URI(new DomainSourceDescriptor(asset.getContentDescriptor()).getValue("URI")); //$NON-NLS-1$
				}
			} catch (URISyntaxException e) {
			}
			return uri;
		}

		public void addRelationshipProxies(IRelationshipProxy[] proxies) {
	
		}

		public URI[] getContent() {
			return new URI[0];
		}

		/**
		 * Starts empty and nothing on this class adds to it, so the provider reports no
		 * dependencies.
		 */
		Map<Object, Relationship> rels = new HashMap<Object, Relationship>();
				
		@Override
		public Map<Object, Relationship> getDependencies() {
			return rels;
		}

		public String getID() {
			return asset == null ? null : asset.getId();
		}
		
		private DomainSourceDescriptor descriptor;
		
		/**
		 * Builds the descriptor from getURI on first call and reuses it afterwards, so a later
		 * change in the asset's URI is not reflected.
		 */
		public String getSourceDescriptor() {
			if(descriptor == null){
				descriptor = new DomainSourceDescriptor();
				descriptor.add("URI", getURI().toString()); //$NON-NLS-1$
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
			return asset == null ? null : asset.getDescription();
		}

		public String getDescription() {
			
			return null;
		}

		@Override
		public String getName() {
			return asset == null ? null : asset.getName();
		}
		
	}
	
	/**
	 * Pairs a solution asset with isNew, which is true for solutions made through the New button
	 * and false for those read from the repository; performFinish and addSolution branch on it.
	 */
	private class AssetWrapper {

		IAssetInformation asset;
		public boolean isNew;
		
		AssetWrapper(IAssetInformation asset, boolean isNew ){
			this.isNew = isNew;
			this.asset = asset;
		}
	}
	
	private class ContentProvider implements ITreeContentProvider{

		/**
		 * A Collection input yields its elements and an AssetWrapper yields its pending assets
		 * followed by one "Solution" folder of existing aggregates, added only when there are any.
		 * Any other input yields an empty array rather than null.
		 */
		public Object[] getElements(Object inputElement) {
			
			Object[] result = null;
			
			if( inputElement instanceof Collection ){
				result = ((Collection)inputElement).toArray();
			} else if( inputElement instanceof AssetWrapper){
				ArrayList<Object> list = new ArrayList<Object>();
				IAssetInformation solution = ((AssetWrapper)inputElement).asset;
				list.addAll(getSolutionLists(solution));
				Collection<IAssetInformation> existingAssets = 
					getExistingSolutionLists(solution);
				if( !existingAssets.isEmpty() ){
					AssetTreeCategoryData folder = new AssetTreeCategoryData("Solution"); //$NON-NLS-1$
					folder.setLabel(Messages.AssetSolutionPage_solution_folder_label);
					folder.addAll(existingAssets);
					list.add(folder);
				}
				result = list.toArray(new Object[list.size()]);
			}
			
			return result == null ? new Object[0] : result;
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}

		/**
		 * Delegates to getElements, so a folder expands to its members whenever it is a
		 * Collection, and an asset has no children.
		 */
		public Object[] getChildren(Object parentElement) {
			return getElements(parentElement);
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Computes the full child array just to test whether it is non-empty.
		 */
		public boolean hasChildren(Object element) {
			if(getChildren(element).length > 0){
				return true;
			}
			return false;
		}

	}

	private class SolutionLabelProvider implements ILabelProvider{

		/**
		 * Category folders get the workbench's shared folder image; every other element uses the
		 * shared asset label provider's image.
		 */
		public Image getImage(Object element) {
			
			if(element instanceof AssetTreeCategoryData){
				return Activator.
				   getDefault().getWorkbench().
				   getSharedImages().getImage(
						   ISharedImages.IMG_OBJ_FOLDER);
			}
			return AssetLabelProvider.getInstance().getImage(element);
		}

		public String getText(Object element) {
		
			// Asset labels get the version appended, so an asset labelled "Alpha" at version "1.0"
			// is shown as "Alpha [1.0]" in both lists.
			String text = AssetLabelProvider.getInstance().getText(element);
			
			if( element instanceof IAssetInformation){
				text += " [" + ((IAssetInformation)element).getVersion() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			return text;
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {
		
		}

		public boolean isLabelProperty(Object element, String property) {
			return AssetLabelProvider.getInstance().isLabelProperty(element, property);
		}

		public void removeListener(ILabelProviderListener listener) {
		
		}
		
	}
}
