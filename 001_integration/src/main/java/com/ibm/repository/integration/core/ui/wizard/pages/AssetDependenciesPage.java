/*
 * Wizard page that shows the dependencies of a set of base assets in a checkbox tree and lets the
 * user choose which of them to import. Base assets given before the control exists are stored and
 * replayed by createControl; afterwards, each new input rebuilds the tree and pre-checks assets
 * that the workspace manager reports as changed or not recorded. The selection is read from tree
 * item states, or, before the tree exists, defaults to every dependency. It is copied into a
 * shared data map under SELECTED_ASSETS_KEY whenever base assets are set, the tree is selected,
 * the page is hidden or the page is disposed.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.ui.Activator;
import com.ibm.repository.integration.core.ui.RIWidgetToolkit;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.utils.NodeStateKeeper;
import com.ibm.repository.integration.core.ui.wizard.AssetLabelProvider;
import com.ibm.repository.integration.core.ui.wizard.AssetTypeNode;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class AssetDependenciesPage extends WizardPage {
	/**
	 * Key under which the checked dependencies are stored in the shared data map.
	 */
	public static final String SELECTED_ASSETS_KEY = "SELECTED_ASSETS_KEY"; //$NON-NLS-1$
	
	private RIWidgetToolkit toolkit;
	private CheckboxTreeViewer assetTreeViewer;
	private NodeStateKeeper nodeStateKeeper;
	/**
	 * Holds assets set before the viewer exists; createControl passes them back through
	 * setBaseAssets.
	 */
	private IAssetInformation []baseAssets;
	
	/**
	 * Shared map that receives the selection; while it is null, updates are skipped.
	 */
	private Map<String,Object> dataObject;
	/**
	 * Assets checked by default for the current input, rebuilt on each new input.
	 */
	private List<IAssetInformation> preSelection;

	public AssetDependenciesPage(String pageName) {
		super(pageName);

		init();
	}

	private void init() {
		toolkit = new RIWidgetToolkit();
		this.setImageDescriptor(Activator.getImageDescriptor("images/import.gif")); //$NON-NLS-1$
		this.setTitle(Messages.AssetDependenciesPage_2);
		this.setDescription(Messages.AssetDependenciesPage_3);
		preSelection = new ArrayList<IAssetInformation>();
	}
	
	
	public void setBaseAssets( IAssetInformation []assets ){
		// Before createControl, or with a null array, the assets are only stored; the viewer and
		// the data map are left unchanged.
		if( assetTreeViewer == null || assets == null ){
			baseAssets = assets;
		} else {
			Object currentBase = assetTreeViewer.getInput(); 
			// Arrays.equals compares element by element, so the same assets in the same order skip
			// the rebuild and keep the user's checks, while a reordered array rebuilds.
			if( currentBase == null || !Arrays.equals(assets,(IAssetInformation [])currentBase) ){
				// setInput makes the content provider compute the dependencies, so the loops below
				// read the new groups.
				assetTreeViewer.setInput(assets);
				preSelection.clear();
				ITreeContentProvider cp = ((ITreeContentProvider)assetTreeViewer.getContentProvider());
				AssetWorkspaceManager awm = AssetWorkspaceManager.getInstance();
				for( Object assetType : cp.getElements( assets ) ){
					for( Object assetInfo : cp.getChildren(assetType) ){
						IAssetIdentifier assetIdentifier = ((IAssetInformation)assetInfo).getAdapter(IAssetIdentifier.class);
						// Pre-checks an asset when it changed since it was recorded or was never
						// recorded at all.
						if( awm.hasChanged(assetIdentifier) || !awm.isRecorded(assetIdentifier) ){
							preSelection.add((IAssetInformation) assetInfo);
						}
					}
				}
				assetTreeViewer.setCheckedElements(preSelection.toArray());
				nodeStateKeeper.refresh();
			}
			// Runs even when the input is unchanged, so the data map always mirrors the current
			// checks.
			updateDataObject();
		}
	}

	private void updateDataObject(){
		if( dataObject != null ){
			// false means that without a tree nothing is written, rather than writing the
			// all-dependencies default.
			IAssetInformation []selectedAssets = getSelectedAssets(false);
			if( selectedAssets != null ){
				dataObject.put(SELECTED_ASSETS_KEY,selectedAssets);
			}
		}
	}
	
	public IAssetInformation[] getSelectedAssets(){
		return getSelectedAssets(true);
	}
	
	/**
	 * Without a viewer and with forceDefaults, every computed dependency counts as selected. With
	 * a viewer, only children of checked type nodes are collected, so a checked child under an
	 * unchecked type is never returned.
	 */
	private IAssetInformation[] getSelectedAssets(boolean forceDefaults) {
		List<IAssetInformation> result = new ArrayList<IAssetInformation>();
		if( assetTreeViewer == null ){
			if( !forceDefaults ){
				return null;
			}
			Map<AssetTypeNode, List<IAssetInformation>> dependencies = AssetDependenciesContentProvider.getDependencies(baseAssets);
			for( List<IAssetInformation> list : dependencies.values() ){
				result.addAll(list);
			}
		} else {
			TreeItem items[] = assetTreeViewer.getTree().getItems();
			for (TreeItem treeItem : items) {
				if( treeItem.getChecked() ){
					TreeItem []children = treeItem.getItems();
					// A type node never expanded holds only a placeholder item without asset data,
					// so its children come from the content provider and all count as selected.
					if( children.length > 0 ){
						if( children[0].getData() instanceof IAssetInformation ){
							for( TreeItem child : children ){
								if( child.getChecked() ){
									result.add((IAssetInformation) child.getData());
								}
							}
						} else {
							ITreeContentProvider cp = ((ITreeContentProvider)assetTreeViewer.getContentProvider());
							for( Object asset : cp.getChildren(treeItem.getData()) ){
								result.add((IAssetInformation) asset);
							}
						}
					}
				}
			}

		}
		return result.toArray(new IAssetInformation[result.size()]);
	}

	/**
	 * The content provider gets the wizard so the dependency computation can report progress in
	 * the wizard container.
	 */
	public void createControl(Composite parent) {
		Composite composite = toolkit.createComposite(parent);
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(composite,
						"com.ibm.repository.integration.core.cshelp.import_asset_depend_helpid"); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		AssetDependenciesContentProvider assetDependenciesContentProvider = new AssetDependenciesContentProvider();
		assetDependenciesContentProvider.setWizard(getWizard());
		
		// The viewer must exist before setBaseAssets, which reads it and the node state keeper
		// created inside createAssetTree.
		assetTreeViewer = createAssetTree(composite,assetDependenciesContentProvider);
		// A plain ViewerSorter orders type nodes and assets by their labels.
		assetTreeViewer.setSorter(new ViewerSorter());
		setBaseAssets(baseAssets);

		addListeners();

		setControl(composite);

	}

	private void addListeners() {
		assetTreeViewer.getTree().addMouseTrackListener( new MouseTrackListener() {

			public void mouseEnter(MouseEvent e) {
			}

			public void mouseExit(MouseEvent e) {
			}

			// On hover, the asset under the pointer is copied onto its tree item under the "ASSET"
			// data key.
			public void mouseHover(MouseEvent e) {
				if( e.getSource() instanceof Tree ){
					Tree tree = (Tree)e.getSource();
					TreeItem ti = tree.getItem( new Point( e.x, e.y ));
					if( ti != null ){
						if( ti.getData() instanceof IAssetInformation ){
							ti.setData("ASSET", ti.getData()); //$NON-NLS-1$
						}
					}
				}
			}

		});
		
		// SWT also sends selection events when a check box is toggled, so every check change
		// republishes the selection.
		assetTreeViewer.getTree().addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateDataObject();
			};

			public void widgetDefaultSelected(SelectionEvent e) {
			};
		});

	}

	private CheckboxTreeViewer createAssetTree(Composite parent, ITreeContentProvider contentProvider) {
		Composite composite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Tree assetTree = toolkit.createTree(composite, SWT.MULTI | SWT.CHECK
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		assetTree.setLayoutData(gridData);

		Button selectAll = toolkit.createButton(composite, SWT.PUSH);
		selectAll.setText(Messages.AssetDependenciesPage_4);
		selectAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Grays are cleared first so every item shows fully checked rather than partly
				// checked.
				assetTreeViewer.setGrayedElements(new Object[0]);
				assetTreeViewer.setAllChecked(true);
			
				getContainer().updateButtons();

				
			}

		});

		Button deselectAll = toolkit.createButton(composite, SWT.PUSH);
		deselectAll.setText(Messages.AssetDependenciesPage_5);
		deselectAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				assetTreeViewer.setGrayedElements(new Object[0]);
				assetTreeViewer.setAllChecked(false);
				getSelectedAssets();
				getContainer().updateButtons();
			}

		});

		CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(assetTree);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(AssetLabelProvider.getInstance());

		nodeStateKeeper = new NodeStateKeeper();
		nodeStateKeeper.updateButtonsAutomatically(getContainer());
		nodeStateKeeper.attach(assetTree);

		return treeViewer;
	}
	
	public Object getBaseAssets() {
		// Reads the viewer input, so it can only be called after createControl.
		return assetTreeViewer.getInput();
	}

	public void setDataObject(Map<String, Object> dataObject) {
		this.dataObject = dataObject;
	}

	@Override
	public void dispose() {
		// The selection is stored before super.dispose because it reads tree items that disposal
		// destroys.
		this.updateDataObject();
		super.dispose();
	}

	
	@Override
	public void setVisible(boolean visible) {
		// Hiding the page, as when moving to another page, stores the selection so later pages see
		// it.
		if( !visible ){
			updateDataObject();
		}
		super.setVisible(visible);
	}
	
	
}
