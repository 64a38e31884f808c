/*
 * Lets the user pick a repository and check the assets to import from a checkbox tree.
 * createControl puts a repository selector above the tree. Choosing a repository makes its
 * identifier the tree viewer's input and, if a hover manager is present, gives that manager a new
 * repository session. By default a LatestAssetTreeFilter shows only the newest version of each
 * asset, and a toggle button removes or restores it. getSelectedAssets walks the checked top-level
 * items to collect assets. isPageComplete needs a built control, a chosen repository and at least
 * one checked element, so listeners call updateButtons after each change.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IAssetRepositoryService;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.ui.Activator;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.integration.core.ui.RIWidgetToolkit;
import com.ibm.repository.integration.core.ui.hover.HoverInformationControlManager;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.utils.NodeStateKeeper;
import com.ibm.repository.integration.core.ui.wizard.AssetLabelProvider;
import com.ibm.repository.integration.internal.core.RepositoryServiceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Wizard Page that allows the user to select assets for import.
 */
public class ImportAssetSelectionPage extends WizardPage {
	/** Copyright statement */
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	/**
	 * Widget factory made in init; the page's composites, tree and buttons are created through it.
	 */
	private IWidgetToolkit toolkit;
	/**
	 * Null until createControl runs, which is why setSelectedRepositoryConnection checks it before
	 * setting the input.
	 */
	private CheckboxTreeViewer assetTreeViewer;
	/**
	 * Last repository chosen; it is also the tree's input and one of the conditions in
	 * isPageComplete.
	 */
	private IRepositoryIdentifier repositoryId;
	private RepositorySelector repositorySelector;
	/**
	 * Used only when non-null; each repository change gives it a fresh session.
	 */
	private HoverInformationControlManager hoverManager;
	/**
	 * Kept as a field so the all-versions toggle can remove and re-add this same instance.
	 */
	private LatestAssetTreeFilter latestAssetTreeFilter;

	/**
	 * The constructor
	 * @param pageName the page name.
	 * @param title the page title.
	 * @param titleImage the image to use.
	 */
	public ImportAssetSelectionPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		// init runs after the superclass constructor, so its image, title and description replace
		// the ones passed in here.
		init();
	}

	/**
	 * The constructor
	 * @param pageName the page name.
	 */
	public ImportAssetSelectionPage(String pageName) {
		super(pageName);
		init();
	}

	private void init() {
		toolkit = new RIWidgetToolkit();
		// getEntry resolves the image path inside the activator's bundle.
		URL url = Activator.getDefault().getBundle().getEntry("images/import.gif"); //$NON-NLS-1$		
		setImageDescriptor(ImageDescriptor.createFromURL(url));
		setTitle(Messages.ImportAssetSelectionPage_Title);
		setDescription(Messages.ImportAssetSelectionPage_Description);
	}

	/**
	 * Set the repository connection
	 * @param repositoryId a repository identifier
	 */
	public void setSelectedRepositoryConnection(IRepositoryIdentifier repositoryId) {
		// The identifier is stored first so getSelectedRepository and isPageComplete see it even
		// before the tree exists; setting the input makes the viewer reload its content through
		// the content provider.
		this.repositoryId = repositoryId;
		if(assetTreeViewer != null){
			assetTreeViewer.setInput(repositoryId);
		}
	}
	/**
	 * Set initial assets to be selected
	 * @param preselectedAssets an IAssetInformation set whose values will be selected
	 */
	@SuppressWarnings("unused")
	public void setSelectedAssets(IAssetInformation preselectedAssets) {
		
	}

	/**
	 * @return the set of assets that have been selected by the user so far.
	 */
	public IAssetInformation[] getSelectedAssets() {
		// Only top-level items are visited, and unchecked ones or ones without items are skipped.
		// If a checked item's first child holds an IAssetInformation, only its checked children
		// are added. Otherwise every child the content provider returns for the item's element is
		// cast and added, without the viewer's filter. Example: a checked root with asset children
		// A (checked) and B (unchecked) yields just A.
		List<IAssetInformation> result = new ArrayList<IAssetInformation>();
		for(TreeItem treeItem : assetTreeViewer.getTree().getItems()){
			if(treeItem.getChecked()){
				TreeItem[] children = treeItem.getItems();
				if(children.length > 0){
					if(children[0].getData() instanceof IAssetInformation){
						for(TreeItem child : children){
							if(child.getChecked()){
								result.add((IAssetInformation)child.getData());
							}
						}
					}else{
						Object [] assets = ((ITreeContentProvider)assetTreeViewer.getContentProvider()).getChildren(treeItem.getData());
						for(Object asset : assets){
							result.add((IAssetInformation)asset);
						}
					}
				}
			}
		}
		// The array is sized to the list, so with nothing checked the result is a zero-length
		// array.
		return result.toArray(new IAssetInformation[result.size()]);
	}
	
	public IRepositoryIdentifier getSelectedRepository(){
		return repositoryId;
	}

	@Override
	public void createControl(Composite parent) {
		// Single-column grid with the selector on top and the tree composite below, filling the
		// rest. Listeners are added only after both widgets exist, because addListeners uses both.
		Composite composite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		repositorySelector = new RepositorySelector(composite, SWT.NONE);
		assetTreeViewer = createAssetTree(composite, new ImportAssetContentProvider());
		// A plain ViewerSorter orders sibling elements by their label text.
		assetTreeViewer.setSorter(new ViewerSorter());
		addListeners();		
		setControl(composite);
	}

	private void addListeners() {
		repositorySelector.addListener(SWT.Modify, new Listener(){

			@Override
			public void handleEvent(Event event) {
				// Only events raised by a RepositorySelector are handled. The service is looked up
				// by the chosen identifier's service identifier, and a session for that repository
				// goes to the hover manager.
				if(event.widget instanceof RepositorySelector){
					RepositorySelector selector = (RepositorySelector)event.widget;
					IRepositoryIdentifier selectedRepository = selector.getRepositoryIdentifier();
					setSelectedRepositoryConnection(selectedRepository);
					IAssetRepositoryService repositoryService = RepositoryServiceManager.getInstance().getRepositoryService(selectedRepository.getServiceIdentifier());					
					if(hoverManager != null){
						hoverManager.setRepositorySession(repositoryService.createRepositorySession(selectedRepository));
					}
					// Re-evaluates isPageComplete now that the repository has changed.
					getContainer().updateButtons();
				}
			}});
		// Refreshes the wizard buttons whenever the tree selection changes.
		assetTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				getContainer().updateButtons();
			}
		});
	}

	/**
	 * Three-column grid: the tree spans all three columns, and Select All, Deselect All and the
	 * all-versions toggle sit on one row below it.
	 */
	private CheckboxTreeViewer createAssetTree(Composite parent, ITreeContentProvider contentProvider) {
		Composite composite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Tree assetTree = toolkit.createTree(composite, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.CHECK);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		assetTree.setLayoutData(gridData);
		Button selectAll = toolkit.createButton(composite, SWT.PUSH);
		selectAll.setText(Messages.ImportAssetSelectionPage_SelectAllButton);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Gray marks are cleared first because setAllChecked changes only the checked
				// state and would leave partly-checked parents gray.
				assetTreeViewer.setGrayedElements(new Object[0]);
				assetTreeViewer.setAllChecked(true);
				getContainer().updateButtons();
			}
		});
		Button deselectAll = toolkit.createButton(composite, SWT.PUSH);
		deselectAll
				.setText(Messages.ImportAssetSelectionPage_DeselectAllButton);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				assetTreeViewer.setGrayedElements(new Object[0]);
				assetTreeViewer.setAllChecked(false);
				getContainer().updateButtons();
			}
		});
		// Local and final so the toggle listener can use it; the assetTreeViewer field is assigned
		// only after this method returns.
		final CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(assetTree);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(AssetLabelProvider.getInstance());
		latestAssetTreeFilter = new LatestAssetTreeFilter();
		// The filter is on by default, so only the newest version of each asset shows until the
		// toggle is pressed.
		treeViewer.addFilter(latestAssetTreeFilter);
		// Bound to the wizard container and the raw tree; the toggle listener below calls its
		// refresh after each filter change.
		final NodeStateKeeper nodeStateKeeper = new NodeStateKeeper();
		nodeStateKeeper.updateButtonsAutomatically(getContainer());
		nodeStateKeeper.attach(assetTree);

		Button allVersions = toolkit.createButton(composite, SWT.TOGGLE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		allVersions.setLayoutData(gridData);
		allVersions
				.setImage(Activator.getImageDescriptor("icons/allVersions.gif").createImage(true)); //$NON-NLS-1$
		// createImage allocates an image that the button does not dispose, so it is disposed
		// together with the button.
		allVersions.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				((Button) e.widget).getImage().dispose();
			}
		});
		allVersions
				.setToolTipText(Messages.ImportAssetSelectionPage_ShowAllTooltip);
		allVersions.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				// Pressed means all versions: removing the filter reveals older versions, and
				// releasing the toggle re-adds it.
				if (button.getSelection()) {
					treeViewer.removeFilter(latestAssetTreeFilter);
					nodeStateKeeper.refresh();
				} else {
					treeViewer.addFilter(latestAssetTreeFilter);
					nodeStateKeeper.refresh();
				}
			}
		});

		return treeViewer;
	}
	
	/**
	 * Needs createControl to have run, a chosen repository and at least one checked element; any
	 * checked element counts, parent or leaf.
	 */
	public boolean isPageComplete(){
		if(getControl() != null && repositoryId != null && assetTreeViewer.getCheckedElements().length>0){
			return true;
		}
		return false;
	}
}
