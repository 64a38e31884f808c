/*
 * Wizard page that lets the user pick a repository connection, then browse a checkbox tree of
 * workspace elements, mark which ones to publish, and view or edit the asset built for the
 * selected element. Choosing a connection stores the wizard's repository and a connection status.
 * Once that status is OK, isPageComplete fills the tree, reattaches every listener and sets a flag
 * so that the next user event registers the top-level elements with the publish manager. Check
 * clicks, select/deselect all and tree expansion keep the publish manager's accessed state in step
 * with the checkboxes. getNextPage then adds the repository's pages and locks the selector, and
 * isReadyToPublish finishes any pending registration before preparing the publish.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.exception.IncompatibleRepositoryException;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.ui.AssetViewer;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.integration.core.ui.hover.HoverInformationControlManager;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.utils.NodeStateKeeper;
import com.ibm.repository.integration.core.ui.wizard.AssetPublishWizard;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.integration.internal.core.ui.RepositoryServiceUIManager;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Page allowing a user to select assets to publish to a Rational Asset Manager repository
 * 
 */
public class AssetSelectionPage extends WizardPage {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; 
	
	/**
	 * The logger is keyed by the class name, and entry and exit are traced only when FINE is
	 * loggable.
	 */
	private static String className = AssetSelectionPage.class.getName();
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Key string used for storing assets bound to tree elements.
	 */
	public static final String ASSET_KEY = "ASSET";

	private Tree assetTree;
	private CheckboxTreeViewer assetTreeViewer;
	/**
	 * Used as a set, with each item mapped to itself. It holds every item whose direct children
	 * have been initialized, plus every item walked by setAllChecked. refreshSubTree skips
	 * non-root items that are not in it.
	 */
	private HashMap<TreeItem, TreeItem> expandedItems;
	private Button selectAll;
	private Button deselectAll;

	private AssetViewer assetView;

	private SelectionListener selectAllListener;
	private SelectionListener deselectAllListener;

	private HoverInformationControlManager hoverManager;

	/**
	 * The listener fields below keep the instances that addListeners installs, so that
	 * removeListeners can detach exactly those before a re-initialization.
	 */
	private NodeStateKeeper nodeStateKeeper;
	private SelectionListener treeSelectionListener;
	private TreeListener treeTreeListener;
	private MouseTrackListener treeMouseListener;
	private ICheckStateListener assetTreeViewerListener;
	private Listener assetViewListener;

	/**
	 * Indicates if connection to RepositoryConfiguration is established.
	 */
	private boolean isInitialized = false;

	/**
	 * Status of the RepositoryConfiguration connection.
	 */
	private IStatus connectionStatus = null;
	
	/**
	 * When true, the next call to registerProjects registers the top-level elements with the
	 * publish manager and then clears this flag. isPageComplete sets it after initializing.
	 */
	boolean registerProjects;

	public AssetSelectionPage(String pageName) {
		super(pageName);
		registerProjects = false;
	}

	public AssetSelectionPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}
	
	/**
	 * Builds the connection selector above a group that holds the checkbox tree and the asset
	 * viewer. The viewer sits in a StackLayout with itself as top control, and it starts empty and
	 * read-only until a tree item is selected.
	 */
	public void createControl(Composite parent) {
		if (logger.isLoggable(Level.FINE)) logger.entering(className, "createControl");

		Composite outsideBorder = getWidgetToolkit().createClippedComposite(parent);
		outsideBorder.setLayout(new GridLayout());

		Composite mainComposite = getWidgetToolkit().createClippedComposite(outsideBorder);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(outsideBorder, "com.ibm.repository.integration.core.cshelp.add_asset_confirm_helpid");
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout mainGridLayout= new GridLayout();
		mainGridLayout.numColumns= 1;
		mainGridLayout.marginHeight= 0;
		mainGridLayout.marginWidth= 0;
		mainComposite.setLayout(mainGridLayout);

		createRAMConnectionArea(mainComposite);

		Composite assetComposite = getWidgetToolkit().createGroup(mainComposite, Messages.ImportAssetSelectionPage_Title);
		assetComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout assetGridLayout= new GridLayout();
		assetGridLayout.numColumns= 2;
		assetGridLayout.marginHeight= 0;
		assetGridLayout.marginWidth= 0;
		assetComposite.setLayout(assetGridLayout);

		createAssetList(assetComposite);
		
		Composite viewer = getWidgetToolkit().createComposite(assetComposite, SWT.NONE);
		assetViewerLayout = new StackLayout();
		viewer.setLayout(assetViewerLayout);
		assetView = createAssetViewer(viewer);
		assetView.clear();
		assetView.setEditable(false);
		assetViewerLayout.topControl = assetView;
		
		setControl(outsideBorder);
		if (logger.isLoggable(Level.FINE)) logger.exiting(className, "createControl");
	}

	private void createAssetList(Composite parent) {
		Composite assetViewer = getWidgetToolkit().createComposite(parent, SWT.NONE);
		GridLayout assetGridLayout = new GridLayout();
		assetGridLayout.numColumns = 2;
		assetViewer.setLayout(assetGridLayout);
		GridData assetListGD = new GridData(GridData.FILL_BOTH);
		assetViewer.setLayoutData(assetListGD);

		// SWT.CHECK gives every tree item a checkbox, which the viewer wraps as a
		// CheckboxTreeViewer; MULTI allows several items to be selected.
		int style = SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
		assetTree = getWidgetToolkit().createTree(assetViewer, style);

		assetTreeViewer = new CheckboxTreeViewer(assetTree);
		// This page needs an AssetPublishWizard as its wizard, because labels, content, input and
		// the publish manager all come from it.
		assetTreeViewer.setLabelProvider(((AssetPublishWizard) getWizard()).getArtifactLabelProvider());
		assetTreeViewer.setContentProvider(((AssetPublishWizard) getWizard()).getArtifactContentProvider());
		expandedItems = new HashMap<TreeItem, TreeItem>();

		GridData assetTreeGD = new GridData(GridData.FILL_BOTH);
		assetTreeGD.horizontalSpan = 2;
		assetTreeGD.grabExcessVerticalSpace = true;
		// A fixed 300-pixel height hint and minimum keep the tree usable even when the wizard
		// dialog is small.
		assetTreeGD.heightHint = 300;
		assetTreeGD.minimumHeight = 300;
		assetTreeGD.widthHint = 200;
		assetTree.setLayoutData(assetTreeGD);

		selectAll = 
				getWidgetToolkit().createButton(assetViewer, Messages.AssetSelectionPage_SelectAllButton, SWT.NONE);

		deselectAll = 
				getWidgetToolkit().createButton(assetViewer, Messages.AssetSelectionPage_DeselectAllButton, SWT.NONE);

		// Both buttons stay disabled until initialize has put the wizard input into the tree.
		selectAll.setEnabled(false);
		deselectAll.setEnabled(false);
	}

	/**
	 * Gets the repository's UI helper for the wizard's service ID and asks it for an asset viewer,
	 * which is handed the page's toolkit and then built. On a CoreException it shows an error
	 * dialog, logs the message at SEVERE and returns null.
	 */
	private AssetViewer createAssetViewer(Composite parent) {
		AssetViewer assetViewer = null;
		try {
			IRepositoryServiceUIHelper helper =
				RepositoryServiceUIManager.instanceOf().getRepositoryUIHelper(getRepositoryServiceId());
			assetViewer = helper.getAssetViewer(parent, SWT.NONE);
			assetViewer.setWidgetToolkit(getWidgetToolkit());
			assetViewer.createControl();
		} 
		catch(CoreException exc) {
			String msg = NLS.bind(Messages.AssetSelectionPage_RenderError, exc.getMessage());
			ErrorDialog.openError(getShell(), Messages.AssetSelectionPage_Error, 
				Messages.AssetSelectionPage_RenderError,
					new Status(IStatus.ERROR, "com.ibm.repository.integration.core.ui", 0, msg, exc));  //$NON-NLS-1$
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, msg);
			}
		} 
		
		return assetViewer;
	}	
	
	private StackLayout assetViewerLayout;
	
	private RepositorySelector repositorySelector;
	private Listener connectionSelectorListener;
	private String defaultConnectionName;
	
	private void createRAMConnectionArea(Composite mainComposite) {
		// Changing the selection fires SWT.Modify, which the listener below turns into a
		// repository identifier for the wizard.
		repositorySelector = new RepositorySelector(mainComposite, SWT.FLAT);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		repositorySelector.setLayoutData(data);
		repositorySelector.setForeground(getWidgetToolkit().getForegroundColor());
		repositorySelector.setFont(getWidgetToolkit().getFont());
		
		connectionSelectorListener = new Listener() {
			public void handleEvent(Event event) {
				// Any event first runs the pending registration pass, if one is due, before the
				// connection is handled.
				registerProjects();
				if (event.type == SWT.Modify) {
					// A null display makes BusyIndicator use the current thread's display, so the
					// busy cursor shows while the identifier is resolved.
					BusyIndicator.showWhile(null, new Runnable() {
						public void run() {
							try {
								IRepositoryIdentifier repositoryId = repositorySelector.getRepositoryIdentifier();
								((AssetPublishWizard) getWizard()).setRepositoryIdentifier(repositoryId);
								connectionStatus = Status.OK_STATUS;
							} catch (IncompatibleRepositoryException ire) {
								connectionStatus = ire.getStatus();
								// The return still runs the finally block, so validatePage sees
								// the error status in the same way that it sees OK_STATUS on
								// success.
								return;
							} finally {
								// validate to enable next button
								validatePage();
							}
						}
					});
				}
			}			
		};
		repositorySelector.addListener(SWT.Modify, connectionSelectorListener);
	}
	
	/**
	 * Besides answering the question, this method falls back to the default connection when
	 * nothing is chosen yet. It also performs one-time setup once the connection is OK, but only
	 * while this is the current page.
	 */
	public boolean isPageComplete() {
		// select the default connection if no repository is chosen yet
		if (isCurrentPage()) {
			if (repositorySelector.getRepositoryIdentifier() == null) {
				repositorySelector.selectConnection(defaultConnectionName);
			}
			
			if (connectionStatus != null && connectionStatus.isOK()  && !isInitialized) {
				// Listeners are removed before initialize and added after it, so a second
				// initialization after reset does not leave duplicate handlers or fire them while
				// the tree input is replaced.
				removeListeners();
				initialize();
				addListeners();
				isInitialized = true;
				registerProjects = true;
			}
		}
		
		// Completion needs both the flag set by validatePage and a finished initialization. For
		// example, an OK connection with an invalid asset still returns false.
		if (super.isPageComplete() && isInitialized)
			return true;
		
		return false;
	}

	public IWizardPage getNextPage() {
		// After this point the repository pages exist, and setEnableAsset keeps the selector
		// disabled because the page count is no longer 1.
		if (isPageComplete()) {
			// if repository has been chosen, but not used yet...
			((AssetPublishWizard) getWizard()).addRepositoryPages(getRepositoryServiceId());
			// now the user can not change the repository
			repositorySelector.setEnabled(false);
		}
		// Ensures the top-level elements are registered before the wizard moves on, even if the
		// user never touched the tree.
		registerProjects();
		return super.getNextPage();
	}

	public boolean canFlipToNextPage() {
		// override flipping to the next page and make the next page visible by
		// default we can flip to the next page if the current page is
		// complete and if there is a next page to flip to - there must also be a
		// connection
		boolean repositoryExists = repositorySelector.getRepositoryIdentifier() != null;
		boolean extraPages = ((AssetPublishWizard) getWizard()).hasExtraPages();
		
		// This uses the superclass isPageComplete, so asking whether Next is possible never
		// triggers the selection or initialization side effects of the override.
		if (super.isPageComplete() && repositoryExists && extraPages)
			return true;

		return false;
	}

	/**
	 * Clears the viewer and tree and hands the viewer the current publisher. Resetting
	 * isInitialized makes the next isPageComplete call on this page repeat the setup once the
	 * connection is OK.
	 */
	public void reset() {
		assetView.clear();
		assetView.setEditable(false);
		assetView.setPublisher(getPublisherManager().getPublisher());
		selectAll.setEnabled(false);
		deselectAll.setEnabled(false);
		assetTreeViewer.getTree().clearAll(true);
		isInitialized = false;
	}

	private void validatePage() {
		// The message is cleared first, so a stale error disappears when both the connection and
		// the asset are valid.
		setErrorMessage(null);

		// connectionStatus is never null here: the connection listener assigns it before calling,
		// and the asset view listener is attached only after isPageComplete has seen an OK status.
		if (connectionStatus.matches(IStatus.ERROR)) {
			setErrorMessage(connectionStatus.getMessage());

			// A connection error forces a button refresh so that Next is disabled immediately. An
			// asset error instead disables the tree, the buttons and the selector.
			setPageComplete(false);
			getWizard().getContainer().updateButtons();
			return;
		}

		IStatus assetStatus = assetView.getStatus();
		if (assetStatus.matches(IStatus.ERROR)) {
			setErrorMessage(assetStatus.getMessage());
			setPageComplete(false);
			setEnableAsset(false);
			return;
		}

		setEnableAsset(true);
		setPageComplete(true);
	}

	private void setEnableAsset(boolean enabled) {
		// The selector stays locked once Next has added the repository's pages.
		repositorySelector.setEnabled(enabled && getWizard().getPageCount() == 1);
		selectAll.setEnabled(enabled);
		deselectAll.setEnabled(enabled);
		assetTree.setEnabled(enabled);
	}	
	
	/**
	 * Loads the wizard input into the tree and enables the bulk buttons. Only top-level items
	 * exist at this point; deeper items are set up lazily as they are expanded.
	 */
	private void initialize() {
		AssetTreeRootData root = ((AssetPublishWizard) getWizard()).getInput();
		assetTreeViewer.setInput(root);
		selectAll.setEnabled(true);
		deselectAll.setEnabled(true);

		// check top level items and add listeners that register projects lazily
		TreeItem[] items = assetTreeViewer.getTree().getItems();
		for (int i=0; i< items.length;i++) {
			// Only the widget is checked here and the publish manager is not called. The
			// registration pass that isPageComplete arms does the matching access for these
			// elements.
			items[i].setChecked(true);
			items[i].addListener(SWT.MouseHover, getTreeItemListener());
		}
	}
	
	private void registerProjects() {
		registerProjects(false);
	}

	/**
	 * Does nothing unless the registration flag is set. With fork it takes the elements from the
	 * content provider for the wizard input, without touching tree widgets. Otherwise it reads the
	 * data of the top-level tree items under a busy cursor on the page's display.
	 */
	public void registerProjects(boolean fork) {
		if (registerProjects) {
			if (fork) {
				registerProjects_(((AssetPublishWizard) getWizard()).getArtifactContentProvider().getElements(((AssetPublishWizard) getWizard()).getInput()));
			} else {
				BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
					public void run() {
						TreeItem[] items = assetTreeViewer.getTree().getItems();
						Object[] objects = new Object[items.length];
						for (int i=0; i<items.length; i++) {
							objects[i] = items[i].getData();
						}
						registerProjects_(objects);
					}
				});
			}
		}
	}
	
	/**
	 * Registers each element and accesses it for publish, with shallow set to false, unless it is
	 * already accessed. It then clears the flag, so the pass runs once per initialization.
	 */
	private void registerProjects_(Object[] items) {
		for(int i=0; i<items.length; i++){
			Object data = items[i];
			getPublisherManager().register(data);
			if (!getPublisherManager().isAccessedForPublish(data))
				getPublisherManager().accessForPublish(data, false);
		}
		registerProjects = false;		
	}
	
	
	private Listener treeItemListener;
	/**
	 * Created lazily and cached, so every tree item gets the same listener instance.
	 */
	private Listener getTreeItemListener() {
		if (treeItemListener == null) {
			treeItemListener = new Listener() {
				public void handleEvent(Event event) {
					registerProjects();
					if (event.type == SWT.MouseHover) {
						if (event.widget instanceof TreeItem) {
							TreeItem item = (TreeItem) event.widget;
							// Makes the publish manager follow the item's checkbox: checked items
							// are accessed shallowly, and unchecked ones are released.
							if (item.getChecked())
								getPublisherManager().accessForPublish(item.getData(), true);
							else 
								getPublisherManager().releaseFromPublish(item.getData());							
						}
					}
				}				
			};
		}
		return treeItemListener;
	}
	
	/**
	 * Always returns true. Any failure must surface from register or prepareToPublish themselves,
	 * and the monitor is passed to the latter only.
	 */
	public boolean isReadyToPublish(IProgressMonitor monitor) {
		registerProjects(true);
		getPublisherManager().prepareToPublish(monitor);
		return true;
	}

	/**
	 * Registers a newly revealed child and checks it only if its parent is checked, or it has no
	 * parent, and the publish manager already has it accessed. For example, a child of an
	 * unchecked parent is left unchecked even if it is accessed.
	 */
	private void initializeItem(TreeItem treeItem) {
		Object o = treeItem.getData();
		getPublisherManager().register(o);

		boolean parentChecked = treeItem.getParentItem()==null || treeItem.getParentItem().getChecked();
		setChecked(treeItem,  parentChecked && getPublisherManager().isAccessedForPublish(o));
		treeItem.addListener(SWT.MouseHover, getTreeItemListener());
	}

	/**
	 * Every field is checked for null, so this can run on the first initialization, before
	 * addListeners has created anything.
	 */
	private void removeListeners() {
		if (treeSelectionListener != null)
			assetTree.removeSelectionListener(treeSelectionListener);
		if (treeTreeListener != null)
			assetTree.removeTreeListener(treeTreeListener);
		if (hoverManager != null)
			hoverManager.dispose();
		if (treeMouseListener != null)
			assetTree.removeMouseTrackListener(treeMouseListener);
		if (assetTreeViewerListener != null)
			assetTreeViewer.removeCheckStateListener(assetTreeViewerListener);
		if (assetViewListener != null)
			assetView.removeListener(SWT.Modify, assetViewListener);
		if (selectAllListener != null)
			selectAll.removeSelectionListener(selectAllListener);
		if (deselectAllListener != null)
			deselectAll.removeSelectionListener(deselectAllListener);
		if (nodeStateKeeper != null)
			nodeStateKeeper.dispose();
	}

	// sets the node checked and also calls publish manager if needed
	// however, this does not propagate changes down the tree
	private void setChecked(TreeItem node, boolean checked) {
		setChecked(node, checked, false);
	}

	// sets the node checked and also calls publish manager if needed,
	// passing 'shallow' on when the node gets accessed for publish
	private void setChecked(TreeItem node, boolean checked, boolean shallow) {
		// The publish manager is called only when the checkbox really changes, the node has data,
		// and the manager's accessed state differs from the new state. Setting a node to the state
		// it already has costs nothing.
		boolean oldCheckState = node.getChecked();
		node.setChecked(checked);
		if (oldCheckState != checked && node.getData() != null) {
			if (getPublisherManager().isAccessedForPublish(node.getData()) != checked) {
				if (checked) getPublisherManager().accessForPublish(node.getData(), shallow); 
												else getPublisherManager().releaseFromPublish(node.getData());
			}
		}
	}		

	/**
	 * The NodeStateKeeper is attached to the tree and given the publish manager and the wizard
	 * container, so that it can refresh the wizard buttons by itself.
	 */
	private void addListeners() {
		nodeStateKeeper = new NodeStateKeeper();
		nodeStateKeeper.updateButtonsAutomatically(getContainer());
		nodeStateKeeper.attach(assetTree);
		nodeStateKeeper.setPublishManager(getPublisherManager());

		treeSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				registerProjects();
				TreeItem[] selection = ((Tree) e.getSource()).getSelection();
				// Only elements that provide asset info have an asset to show. Any other
				// selection, or an empty selection, clears the viewer and makes it read-only.
				if (selection.length > 0 
						&& selection[0].getData() instanceof IAssetInfoProvider) {
					try {
						assetView.clear();
						// fluffAsset runs first so that the asset is cached under ASSET_KEY before
						// render reads it.
						fluffAsset(selection[0]);
						// Unchecked elements are shown read-only, because they will not be
						// published.
						assetView.setEditable(selection[0].getChecked());
						
						// version control actions are allowed only for synchronized
						// assets that are not projects
						IAssetInfoProvider assetInfo = 
							(IAssetInfoProvider) selection[0].getData();

						// Version control is offered only when the element is not a project asset
						// type and the workspace reports it as synchronized.
						if (! DomainAdapterManager.getInstance().isProjectAssetType(assetInfo.getType())
								&& AssetWorkspaceManager.getInstance().isSynchronized(assetInfo)) {
							assetView.setAllowVersionControl(true);
						} else {
							assetView.setAllowVersionControl(false);
						}
						assetView.render((IAssetIdentifier) selection[0].getData(ASSET_KEY));						
					} 
					catch(Exception exc) {
						String msg = NLS.bind(Messages.AssetSelectionPage_RenderError, exc.getMessage());
						ErrorDialog.openError(getShell(), Messages.AssetSelectionPage_Error, 
							Messages.AssetSelectionPage_Error_Text,
								new Status(IStatus.ERROR, "com.ibm.repository.integration.core.ui", 0, msg, exc));  //$NON-NLS-1$
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, msg);
						}
					} 
				} else {
					assetView.clear();
					assetView.setEditable(false);
				}
			}
		};
		assetTree.addSelectionListener(treeSelectionListener);

		treeTreeListener = new TreeListener() {
			public void treeCollapsed(TreeEvent event) {
			}
			public void treeExpanded(TreeEvent event) {
				registerProjects();
				TreeItem item = (TreeItem) event.item;

				// initialize the direct children when an item is first expanded
				if (expandedItems.get(item) == null) {	
					expandedItems.put(item, item);

					TreeItem[] children = item.getItems();
					for (int i = 0; i < children.length; i++)
						initializeItem(children[i]);
				}
			}			
		};
		assetTree.addTreeListener(treeTreeListener);
	
		treeMouseListener = new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {
			}

			public void mouseExit(MouseEvent e) {
			}

			public void mouseHover(MouseEvent e) {
				registerProjects();
				if (e.getSource() instanceof Tree) {
					Tree tree = (Tree) e.getSource();
					// The item under the pointer has its asset fetched and cached on hover, so a
					// later selection renders without fetching it.
					TreeItem ti = tree.getItem(new Point(e.x, e.y));

					if (ti != null && ti.getData() instanceof IAssetInfoProvider)
						fluffAsset(ti);
				}
			}
		};
		assetTree.addMouseTrackListener(treeMouseListener);
		
		// The hover manager needs the publisher's repository session, so it is created here, after
		// the connection is established, rather than in createControl.
		hoverManager = new HoverInformationControlManager();
		hoverManager.setRepositorySession(((AssetPublishWizard) getWizard()).getPublisher().getRepositorySession());
		hoverManager.install(assetTreeViewer.getTree());

		assetTreeViewerListener = new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				registerProjects();
				Object o = event.getElement();
				boolean checked = event.getChecked();

				if (checked) {
					// Checking an element that other elements depend on needs confirmation. On
					// yes, it is accessed and the whole tree is refreshed from the publish state.
					// On no, the viewer has already ticked the box, so setChecked unticks it.
					if (getPublisherManager().isPublishDependency(o)) {
						boolean confirmed = MessageDialog.openQuestion(
							getShell(), 
							Messages.AssetSelectionPage_ConfirmAssetDependencyTitle, 
							Messages.AssetSelectionPage_ConfirmAssetDependents);
						if (confirmed) {
							getPublisherManager().accessForPublish(o, false);
							refreshTree(checked);
						} else {
							TreeItem item = (TreeItem) assetTreeViewer .testFindItem(o);
							setChecked(item, false);
						}
					} else {
						getPublisherManager().accessForPublish(o, false);
					}
				} else {
					// Unchecking an element that depends on others needs confirmation too. A
					// refusal re-ticks the box, and setChecked calls the publish manager only if
					// its state disagrees.
					if (getPublisherManager().isPublishDependent(o)) {
						boolean confirmed = MessageDialog.openQuestion(
							getShell(),
							Messages.AssetSelectionPage_ConfirmAssetDependencyTitle,
							Messages.AssetSelectionPage_ConfirmAssetDependency);
						if (confirmed) {
							getPublisherManager().releaseFromPublish(o);
							refreshTree(checked);
						} else {
							TreeItem item = (TreeItem) assetTreeViewer.testFindItem(o);
							setChecked(item, true);
						}
					} else {
						getPublisherManager().releaseFromPublish(o);
					}
				}
			}

			/*
			 * Sets top level nodes checked/unchecked from their publish state
			 * and calls refreshSubTree() for each of them.
			 * @param defaultCheck
			 */
			private void refreshTree(boolean defaultCheck) {
				// The defaultCheck parameter is replaced by the publish state of each top-level
				// item that has data, and items without data keep the previous value.
				TreeItem[] elements = assetTreeViewer.getTree().getItems();
				for (int i = 0; i < elements.length; i++) {
					Object data = elements[i].getData();
					if (data != null) {
						defaultCheck = 
							getPublisherManager().isAccessedForPublish(data);
						elements[i].setChecked(defaultCheck);
					}
					refreshSubTree(elements[i], defaultCheck);
				}
			}

			/*
			 * Sets all subnodes to checked/unchecked/grayed state, according to
			 * the publish status of children.
			 * An item is grayed if it has both checked and unchecked children.
			 *
			 * Method affects only visited nodes (expanded ones)
			 * 
			 * If we are visiting top level node, we do not change state of the checkbox.
			 * 
			 */
			private void refreshSubTree(TreeItem parent, boolean defaultCheck) {
				// Top-level items are always visited. A deeper item that was never expanded has
				// uninitialized children, so it is skipped.
				boolean isRootNode = parent.getParentItem() == null;

				if (!isRootNode && expandedItems.get(parent) == null) {
					return;
				}

				TreeItem[] elements = parent.getItems();
				if (elements.length > 0) {	// do we need to go deeper?

					boolean checkedChild = false;
					boolean uncheckedChild = false;

					for (int i = 0; i < elements.length; i++) {
						Object data = elements[i].getData();
						if (data != null) {
							elements[i].setChecked(
								getPublisherManager().isAccessedForPublish(data));
						}
						refreshSubTree(elements[i], defaultCheck);

						checkedChild |= elements[i].getChecked();
						uncheckedChild |= !elements[i].getChecked();
					}
					if (!isRootNode) {						
						// The parent's state is derived from its children bottom-up. With children
						// [checked, unchecked], both flags are true, so the parent is checked and
						// grayed. With all children unchecked, it is unchecked and not grayed.
						// Shallow access avoids re-accessing the children.
						setChecked(parent, checkedChild, true);
					}

					parent.setGrayed(checkedChild && uncheckedChild);
				}
			}
		};
		assetTreeViewer.addCheckStateListener(assetTreeViewerListener);		
		
		assetViewListener = new Listener() {
			public void handleEvent(Event event) {
				registerProjects();
				if (event.type == SWT.Modify) {
					TreeItem[] items = assetTree.getSelection();
					if (items.length > 0) {
						// The first selected item is assumed to hold an asset-info element, which
						// is true whenever the viewer is editable.
						IAssetInfoProvider data = (IAssetInfoProvider) items[0].getData();
						Object newAsset = assetView.getAsset();
						// The edited asset is pushed to the publish manager and cached on the
						// item, so that fluffAsset and render use the edited version rather than
						// fetching again.
						getPublisherManager().updateAsset(data, newAsset);
						items[0].setData(ASSET_KEY, newAsset);
					}
					validatePage();
				}
			}
		};
		assetView.addListener(SWT.Modify, assetViewListener);
		
		selectAllListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				registerProjects();
				// expandAll makes the viewer create every TreeItem first, so that the recursive
				// walk reaches the whole tree rather than only the visible part.
				assetTreeViewer.expandAll();
				TreeItem[] items = assetTreeViewer.getTree().getItems();
				for (int i = 0; i < items.length; i++) {
					setAllChecked(items[i], true);
				}
			}
		};
		selectAll.addSelectionListener(selectAllListener);

		deselectAllListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				registerProjects();
				assetTreeViewer.expandAll();
				// deselect all items and release them from publishing
				TreeItem[] items = assetTreeViewer.getTree().getItems();
				for (int i = 0; i < items.length; i++) {
					setAllChecked(items[i], false);
				}
			}
		};
		deselectAll.addSelectionListener(deselectAllListener);
	}
	

	/**
	 * Works children first, then the item itself. Marking each item as expanded lets
	 * refreshSubTree visit it later. Items that are not yet registered are registered and given
	 * the hover listener. Access is shallow because each descendant is handled by its own call.
	 */
	private void setAllChecked(TreeItem item, boolean checked) {
		expandedItems.put(item, item);
		item.setChecked(checked);
		TreeItem[] items = item.getItems();
		for (int i = 0; i < items.length; i++)
			setAllChecked(items[i], checked);

		Object o = item.getData();
		if (! getPublisherManager().isRegistered(o)) {
			getPublisherManager().register(o);
			item.addListener(SWT.MouseHover, getTreeItemListener());
		}
		if (checked)
			getPublisherManager().accessForPublish(o, true);
		else
			getPublisherManager().releaseFromPublish(o);
	}

	/**
	 * The asset is fetched once and cached under ASSET_KEY. If the item is checked at that time,
	 * the element is also accessed for publish with shallow set to false.
	 */
	private void fluffAsset(TreeItem item) {
		if (!(item.getData() instanceof IAssetInfoProvider))
			return;

		IAssetInfoProvider data = (IAssetInfoProvider) item.getData();
		Object asset = item.getData(ASSET_KEY);
		if (asset == null) {
			asset = getPublisherManager().getAsset(data);
			item.setData(ASSET_KEY, asset);
			if (item.getChecked()) {
				getPublisherManager().accessForPublish(data, false);
			}
		}		
	}

	private IWidgetToolkit getWidgetToolkit() {
		// Like the other accessors below, this reads from the AssetPublishWizard on every call
		// instead of caching, so it always follows the wizard's current state.
		return ((AssetPublishWizard) getWizard()).getWidgetToolkit();
	}	

	public void setDefaultConnection(String defaultConnectionName) {
		this.defaultConnectionName = defaultConnectionName;
	}
	
	private String getRepositoryServiceId() {
		return ((AssetPublishWizard) getWizard()).getRepositoryServiceId();
	}
	
	private PublishManager getPublisherManager() {
		return ((AssetPublishWizard) getWizard()).getPublisherManager();
	}
	
	public void dispose() {
		super.dispose();
		// The asset viewer is disposed explicitly after the page's own disposal.
		assetView.dispose();
	}
}
