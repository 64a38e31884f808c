package com.ibm.repository.service.ram.ui.widgets;

import com.ibm.ram.client.RAMAsset;
import com.ibm.ram.client.RAMAssetTag;
import com.ibm.ram.client.RAMCommunity;
import com.ibm.ram.common.data.AssetTag;
import com.ibm.ram.common.data.CommunityInformation;
import com.ibm.ram.internal.rich.ui.editor.HTMLEditor;
import com.ibm.ram.internal.rich.ui.editor.RAMRichTextToolBar;
import com.ibm.ram.internal.rich.ui.util.ColorUtil;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.ui.AssetViewer;
import com.ibm.repository.integration.core.ui.wizard.AssetLabelProvider;
import com.ibm.repository.service.ram.RAMAssetInformation;
import com.ibm.repository.service.ram.RAMRepositorySession;
import com.ibm.repository.service.ram.ui.utils.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.epf.common.utils.StrUtil;
import org.eclipse.epf.richtext.IRichTextToolBar;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class is responsible for the display and editing for RAM assets.
 * <p>This is one of the more complex GUI classes in this implementation. The following
 * description is to assist in understanding its functioning.
 * <p>The RAMAssetViewer has a reference to a RAMAsset based on what was passed to it
 * via the render method. This RAMAsset provides the values to be displayed on the various
 * components of the viewer.
 * <p>As the user changes values the RAMAsset is updated to store the modified values.
 *
 */
public class RAMAssetViewer extends AssetViewer {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2009.";
	private static String className = RAMAssetViewer.class.getName();
	private static final Logger logger = Logger.getLogger(className);
    
	// Main Panel Elements
	private Text assetNameText;
	private Combo communityCombo;
	private Text shortDescText;
	private WBMHTMLEditor richDescText;
	private Text tagsText;
	private Combo versionCombo;
	private Tree relatedAssetsTree;
	
	// state info
	private RAMAsset currentAsset;
	private IAssetIdentifier currentAssetId;
	
	private CTabFolder folder;
	
	/**
	 * Keyed by community name, this is created on the first non-empty addCommunities call and is
	 * null before that.
	 */
	private HashMap <String, RAMCommunity> communitiesCache;
	
	// Listeners
	private ModifyListener assetNameModifyListener;
	private ModifyListener versionModifyListener;
	private ModifyListener communityModifyListener;
	private ModifyListener shortDescriptionListener;
	private ModifyListener richDescriptionListener;
	private ModifyListener tagsModifyListener;
	private FocusListener tagsFocusListener;
	private TraverseListener richDescriptionTraverseListener;
	
	// Label providers for the assets
	private ILabelProvider assetLabelProvider;
	
	/**
	 * This subclass exists to expose the editor's toolBar so createRichTextArea can expand it.
	 */
	private class WBMHTMLEditor extends HTMLEditor{

		public WBMHTMLEditor(Composite parent, int style, String basePath) {
			super(parent, style, basePath);
			
		}
		
		IRichTextToolBar getToolBar() { return this.toolBar;}
	}
	
	/**
	 * Default Constructor
	 * @param parent
	 * @param style
	 */
	public RAMAssetViewer(Composite parent, int style) {
       super(parent, style);
       assetLabelProvider = AssetLabelProvider.getInstance();
    }

	
	/**
	 * Create the controls we need
	 */
	public void createControl() {
		// Every widget is built through the toolkit, so it must be set before createControl.
		Assert.isNotNull(widgetToolkit);
		
		Composite parent = getParent();
		int style = getStyle();

		setBackground(parent.getBackground());
		setForeground(parent.getForeground());
		setFont(parent.getFont());
		
		GridLayout gridlayout = new GridLayout();
		gridlayout.marginWidth = 0;
		gridlayout.marginHeight = 0;
		gridlayout.numColumns = 3;
		// This goes through super because this class's own setLayout discards every layout.
		super.setLayout(gridlayout);

		createWidgets(this);

		// Create all of the CTabFolder's Tabs
		folder = getWidgetToolkit().createCTabFolder(this, SWT.BORDER);
		folder.setBackground(getBackground());
		GridData folderData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// The span covers all three columns of the viewer's grid.
		folderData.horizontalSpan = 3;
		folderData.heightHint = 170;
		folder.setLayoutData(folderData);
		folder.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// Rich Description Area
		Composite richText = createRichTextArea(folder);
		CTabItem richTextItem = getWidgetToolkit().createCTabItem(folder, style);
		richTextItem.setToolTipText(Messages.Asset_DescriptionTooltip);
		richTextItem.setText(Messages.Asset_RichDescriptionLabel);
		richTextItem.setControl(richText);
		
		// Related Assets Area
		Composite relatedAssets = createTagsRelatedAssetsArea(folder);
		CTabItem relatedAssetsItem = getWidgetToolkit().createCTabItem(folder, style);
		relatedAssetsItem.setToolTipText(Messages.Asset_RelatedAssetsTooltip);
		relatedAssetsItem.setText(Messages.Asset_RelatedAssetsLabel);
		relatedAssetsItem.setControl(relatedAssets);
		
		// Tags Area
		Control tags = createTagsArea(folder);
		tags.setToolTipText(Messages.Asset_TagsToolTip);
		CTabItem tagsItem = getWidgetToolkit().createCTabItem(folder, style);
		tagsItem.setToolTipText(Messages.Asset_TagsToolTip);
		tagsItem.setText(Messages.Asset_TagsLabel);
		tagsItem.setControl(tags);
		
		// Index 0 is the rich description tab, the first one created.
		folder.setSelection(0);
		folder.showSelection();
		// All widgets, including the ones inside the tabs, must exist before the listeners are
		// attached.
		addListeners();
		
		assetNameText.setFocus();
	}
	
	/**
	 * Every layout passed to this viewer is ignored, so the three-column grid set in createControl
	 * cannot be replaced from outside or from inside the class.
	 */
	@Override
	public final void setLayout(Layout layout) {
	}
	
	public void setEditable(boolean bEditable) {
		assetNameText.setEnabled(bEditable);
		relatedAssetsTree.setEnabled(bEditable);
		versionCombo.setEnabled(bEditable);
		communityCombo.setEnabled(bEditable);
		richDescText.setEditable(bEditable);
		shortDescText.setEnabled(bEditable);
		tagsText.setEnabled(bEditable);
	}
	/**
	 * Render the asset data.
	 */
	public void render(IAssetIdentifier asset) {
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, "render");
		}
		
		// render fetches the asset through the publisher's repository session.
		Assert.isNotNull(getPublisher());
		
		if ( asset != null ) {
			// Remove all listeners. This prevents callbacks when the widgets are being filled.
			removeAllListeners();
			
			// get the RAM asset.
			RAMAssetInformation info = ((RAMRepositorySession) getPublisher().getRepositorySession()).fetchAsset(asset);
			// The RAMAsset is the object the listeners edit, and currentAssetId is what getAsset
			// returns.
			currentAsset = info.getRAMAsset();
			currentAssetId = asset;
			
			// Restore Versions
			resetVersions();

			// Restore Asset Name
			String value = currentAsset.getName();
			if ( value != null )
				assetNameText.setText(value);
			
			// Restore Asset Version
			versionCombo.setText(currentAsset.getIdentification().getVersion());
			
			// Restore Community
			CommunityInformation community = currentAsset.getCommunity();
			// A missing community, or a name not in the combo (indexOf gives -1), falls back to
			// the first, alphabetically lowest, item.
			int index = (community == null) ? 0 : communityCombo.indexOf(community.getName());
			communityCombo.select( index > -1 ? index : 0);
			
			// Restore Asset Short Description
			value = currentAsset.getShortDescription();
			if ( value != null )
				shortDescText.setText(value);
			
			// Restore Asset Rich Description
			value = currentAsset.getDescription();
			if ( value != null ) {
				// Replace newlines with html breaks for display in the text area.
				richDescText.getRichTextControl().setText(StrUtil.convertNewlinesToHTML(value));
			}
			
			// Restore Tags
			AssetTag[] tags = currentAsset.getTags();
			if ( tags.length > 0 ) {
				StringBuffer sb = new StringBuffer();
				for ( int ii = 0; ii < tags.length; ii++ ) {
					if ( ii > 0 ) sb.append(", "); 
					sb.append(tags[ii].getTag());
				}
				tagsText.setText(sb.toString());
				// The normal foreground tells focusGained that this is real tag text and must not
				// be wiped. Example: tags "a" and "b" show as "a, b".
				tagsText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			} else {
				// No tags: the gray placeholder replaces the previous asset's tags.
				tagsText.setText(Messages.Asset_TagsDefaultText);
				tagsText.setForeground(ColorUtil.LIGHT_GRAY);
			}
			
			// clear the table 
			relatedAssetsTree.removeAll();
			// Add the projected local relationships.
			Collection<RAMAssetInformation.RelatedAssetProxy> bindings = info.getLocalRelatedAssets();
			Iterator<RAMAssetInformation.RelatedAssetProxy> iterRelationships = bindings.iterator();
			while ( iterRelationships.hasNext() ) {
				RAMAssetInformation.RelatedAssetProxy assetBinding = iterRelationships.next();
				Object relatedAsset = assetBinding.getSource();
				Relationship relationship = assetBinding.getRelationship();
				
				// Dependent and derivative relationships are not shown.
				if (relationship == Relationship.DEPENDENT || relationship == Relationship.DERIVATIVE) continue;
				TreeItem relationItem = new TreeItem(relatedAssetsTree,relatedAssetsTree.getStyle());
				// The related source object is kept on the item so the label provider can choose
				// its image.
				relationItem.setData(relatedAsset);
				String relationDisplayName = NLS.bind( Messages.Asset_RelatedAssetLabel, new Object[] {relationship.getText(), assetBinding.getName()});
				relationItem.setText(relationDisplayName);
				relationItem.setImage(assetLabelProvider.getImage(relatedAsset));
			}
			// Re-add all listeners
			addListeners();
		  if (logger.isLoggable(Level.FINE)) {
		    logger.exiting(className, "render");
		  }
		} else {
			// A null asset resets every field to its default text and hides the viewer.
			clear();
			setVisible(false);
		}
	}
	
	/**
	 * Clear the asset data.
	 */
	public void clear() {
		
		// Remove all listeners. This prevents callbacks when the widgets are being reset.
		removeAllListeners();
		
		assetNameText.setText(Messages.Asset_NameDefaultText);
		versionCombo.removeAll();
		versionCombo.setText(Messages.Asset_VersionDefaultValue);
		shortDescText.setText(Messages.Asset_ShortDescriptionDefaultText);
		tagsText.setText(Messages.Asset_TagsDefaultText);  
		// Gray marks the placeholder, so focusGained will clear it.
		tagsText.setForeground(ColorUtil.LIGHT_GRAY);
		richDescText.getRichTextControl().setText(Messages.Asset_DescriptionDefaultText);
		// clear the table 
		relatedAssetsTree.removeAll();
		
		// The fields are reset before this, while currentAsset still refers to the previous asset
		// and the listeners are detached.
		currentAsset = null;
		
		addListeners();
	}	
	
	
	/**
	 * Add all the listeners. Call the modify listener after the value has been
	 * changed by the user.
	 */
	private void addListeners() {

		// ---------------------------------------- 
		assetNameModifyListener= new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Get the asset name & save it to the RAMAsset
				currentAsset.setName( assetNameText.getText());
				notifyAssetChanged();
			}
		};
		assetNameText.addModifyListener(assetNameModifyListener);
		
		// ---------------------------------------- 
		versionModifyListener= new ModifyListener() {
			// Any text change, including one made by the user, compares against the loaded
			// version. If it differs, the identifier with the same GUID and that version replaces
			// currentAssetId, and its RAMAsset replaces currentAsset.
			public void modifyText(ModifyEvent event) {
				// Get the version
				String newVersion = versionCombo.getText();
				String oldVersion = currentAsset.getIdentification().getVersion();
				if ( !newVersion.equals(oldVersion) ) {
					// We have changed the version and we want to update the current asset.
					IAssetIdentifier[] ids = getPublisher().getAssets(currentAsset.getIdentification().getGUID());
					IAssetIdentifier newVersionId = null;
					for ( int ii = 0; ii < ids.length; ii++ ) {
						if ( ids[ii].getVersion().equals(newVersion)) {
							newVersionId = ids[ii];
							break;
						}
					}
					// Fetch the asset of the selected version.
					currentAssetId = newVersionId;
					RAMAssetInformation info = 
							((RAMRepositorySession) getPublisher().getRepositorySession()).fetchAsset(newVersionId);
					currentAsset = info.getRAMAsset();
				}
				notifyAssetChanged();
			}
		};
		versionCombo.addModifyListener(versionModifyListener);
		
		// ---------------------------------------- 
		communityModifyListener= new ModifyListener() {
			// Combo items and cache keys are the same names, both filled in addCommunities. This
			// listener does not call notifyAssetChanged.
			public void modifyText(ModifyEvent event) {
				// Get the community that we selected 
				String selectedCommunity = communityCombo.getText();
				if ( selectedCommunity.length() > 0 )
					currentAsset.setCommunity(communitiesCache.get(selectedCommunity));
			}
		};
		communityCombo.addModifyListener(communityModifyListener);
		
		// ---------------------------------------- 
		shortDescriptionListener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				currentAsset.setShortDescription(shortDescText.getText());
				notifyAssetChanged();
			}
		};
		shortDescText.addModifyListener(shortDescriptionListener);
		
		// ---------------------------------------- 
		richDescriptionListener = new ModifyListener() {
			// Like the community listener, this does not notify the viewer's listeners.
			public void modifyText(ModifyEvent event) {
				currentAsset.setDescription(richDescText.getText());
			}
		};
		richDescText.addModifyListener(richDescriptionListener);
		richDescriptionTraverseListener = new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
				// Return inside the editor would otherwise traverse to the dialog's default button
				// instead of staying in the text.
				if(e.detail == SWT.TRAVERSE_ESCAPE
						|| e.detail == SWT.TRAVERSE_RETURN) {
					// Block escape and return traversals out of the rich text area.
					e.doit = false;
				}
			}
		};
		richDescText.getControl().addTraverseListener(richDescriptionTraverseListener);
		
		
		// ---------------------------------------- 
		tagsModifyListener= new ModifyListener() {
			// Only RAMAssetTag entries are removed; tags of any other AssetTag type stay on the
			// asset. The text is then added back in full, so each keystroke rebuilds the tag set.
			public void modifyText(ModifyEvent event) {
				// Replace all RAM tags of the asset with the tags
				// in the tags text field.
				
				AssetTag[] tags = currentAsset.getTags();
				for ( int ii = 0; ii < tags.length; ii++ ) {
					if ( tags[ii] instanceof RAMAssetTag )
						currentAsset.removeTag((RAMAssetTag) tags[ii]);
				}
				// now add whatever exists in the tags text field.
				currentAsset.addTags(tagsText.getText());
			}
		};
		tagsText.addModifyListener(tagsModifyListener);
		
		// ---------------------------------------- 
		tagsFocusListener = new FocusListener() {
			
			public void focusLost(FocusEvent focusevent) {
				// An empty field gets the placeholder back. The modify listener is detached so the
				// placeholder text is never stored as tags.
				if ( tagsText.getText().length() < 1 ) {
					tagsText.setForeground(ColorUtil.LIGHT_GRAY);
					tagsText.removeModifyListener(tagsModifyListener);
					tagsText.setText(Messages.Asset_TagsDefaultText);  
					tagsText.addModifyListener(tagsModifyListener);
				}
			}
			
			public void focusGained(FocusEvent focusevent) {
				// A light gray foreground is the marker for placeholder text. Only then is the
				// field emptied, with the modify listener detached so the asset's tags are not
				// cleared.
				if ( tagsText.getForeground().equals(ColorUtil.LIGHT_GRAY) ) {
					tagsText.removeModifyListener(tagsModifyListener);
					tagsText.setText("");
					tagsText.addModifyListener(tagsModifyListener);
					tagsText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				}
			}
		};
		tagsText.addFocusListener(tagsFocusListener);
		
		// ---------------------------------------- 
	}
	
	/**
	 * Notify all the listeners that the asset has changed.
	 * 
	 */
	private void notifyAssetChanged() {
        // This fires SWT.Modify from the viewer itself, so the viewer's listeners see one event
        // per user edit.
        Event aEvent = new Event();
        aEvent.widget = this;
        notifyListeners(SWT.Modify, aEvent);
    }
	
	/**
	 * Remove all the listeners.
	 *
	 */
	private void removeAllListeners() {
		// addListeners replaces these fields with new listener objects. It must always follow a
		// call to this method, or the earlier listeners stay attached with nothing left to
		// remove them by.
		assetNameText.removeModifyListener(assetNameModifyListener);
		versionCombo.removeModifyListener(versionModifyListener);
		communityCombo.removeModifyListener(communityModifyListener);
		shortDescText.removeModifyListener(shortDescriptionListener);
		richDescText.removeModifyListener(richDescriptionListener);
		tagsText.removeModifyListener(tagsModifyListener);
		tagsText.removeFocusListener(tagsFocusListener);
		richDescText.getControl().removeTraverseListener(richDescriptionTraverseListener);
	}
	

	/**
	 * Create the top portion of the display.
	 *
	 */
	private void createWidgets(Composite parent) {
		
		// Row 1 - 3 Columns - Asset Name label & text field

		getWidgetToolkit().createLabel(parent, Messages.Asset_NameTextLabel, SWT.CENTER);
		assetNameText = getWidgetToolkit().createText(parent, Messages.Asset_NameDefaultText, SWT.BORDER | SWT.SINGLE);	
		assetNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// An empty label fills the third grid column so the next row starts at column one.
		new Label(parent, SWT.NONE);

		// Row 2 - 3 Columns - Version label, combo
		
		getWidgetToolkit().createLabel(parent, Messages.Asset_VersionLabel, SWT.NONE);
		versionCombo = getWidgetToolkit().createCombo(parent, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		versionCombo.setText(Messages.Asset_VersionDefaultValue);
		versionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(parent, SWT.NONE);
		// Row 3 - 3 Columns - Community label, combo
		
		Label communityLabel = getWidgetToolkit().createLabel(parent, Messages.Asset_CommunityLabel, SWT.NONE);
		communityLabel.setToolTipText(Messages.Asset_CommunityTooltip);
		communityCombo= getWidgetToolkit().createCombo(parent, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		communityCombo.setText(Messages.Asset_CommunityDefaultText);
		communityCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		communityCombo.setToolTipText(Messages.Asset_CommunityTooltip);
		new Label(parent, SWT.NONE);
		
		// Row 4 - 3 Columns - Short Description label; text field
		
		getWidgetToolkit().createLabel(parent, Messages.Asset_ShortDescriptionLabel, SWT.CENTER);
		shortDescText = getWidgetToolkit().createText(parent, Messages.Asset_ShortDescriptionDefaultText, SWT.BORDER | SWT.SINGLE);
		shortDescText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(parent, SWT.NONE);
		
	}

	/**
	 * Creates the area to display and edit the tags for the asset
	 * 
	 * @param parent
	 *          The tab folder parent
	 * 
	 * @return The composite containing the tags area
	 */
	private Control createTagsArea(Composite parent) {

		Composite composite = getWidgetToolkit().createComposite(parent, 4);
		composite.setLayout(new GridLayout());
		
		tagsText = getWidgetToolkit().createText(composite, Messages.Asset_TagsDefaultText, SWT.BORDER | SWT.SINGLE);
		tagsText.setBackground(ColorUtil.WHITE);
		tagsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tagsText.setForeground(ColorUtil.LIGHT_GRAY);
		tagsText.setToolTipText(Messages.Asset_TagsToolTip);

		return composite;
	}
	
	/**
	 * Creates the area holding the related assets tree.
	 */
	private Composite createTagsRelatedAssetsArea(Composite parent) {
			
		Composite composite = getWidgetToolkit().createComposite(parent, 4);
		composite.setLayout(new GridLayout());

	    relatedAssetsTree = createRelatedAssetsTree(composite);
	    GridData assetTreeGD = new GridData(GridData.FILL, GridData.FILL, true, true);
	    assetTreeGD.grabExcessHorizontalSpace = true;
	    relatedAssetsTree.setLayoutData(assetTreeGD);
		
		return composite; 
	}
	
	/**
	 * Create the tree for the relationships.
	 * @param parent
	 * @return the related assets tree
	 */
	private Tree createRelatedAssetsTree(Composite parent){
		 Tree tree = new Tree(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		    tree.setToolTipText(Messages.Asset_RelatedAssetsTooltip);
		    tree.setHeaderVisible(false);
		    tree.setLinesVisible(false);
		    tree.setEnabled(true);
	 
		    setLayout(new TableLayout());
		    
		    return tree;
	 
	}
	
	private Composite createRichTextArea(Composite parent) {
		
		// We need our own grid data
		Composite composite = getWidgetToolkit().createComposite(parent, 4);
		composite.setLayout(new GridLayout());
	
		int flags = SWT.MULTI | SWT.H_SCROLL;
		flags |= SWT.V_SCROLL;
		richDescText = new WBMHTMLEditor(composite, flags, "");
        richDescText.getRichTextControl().setText(Messages.Asset_DescriptionDefaultText);
		GridData htmlEditorGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		htmlEditorGridData.heightHint = 100;
		htmlEditorGridData.minimumHeight = 100;
		htmlEditorGridData.widthHint = 400;
        richDescText.setLayoutData(htmlEditorGridData);
        
        //expand tool bar
        ((RAMRichTextToolBar)richDescText.getToolBar()).setCollapsed(false);
        
        return composite;
	}
	
	private HashMap<String, String[]> publishedVersions = new HashMap<String, String[]>();
	
	
	/**
	 * Reset the combo box with the versions of the guid or one version (the current).
	 */
	private void resetVersions() {
		
		// The versions is all the versions of the asset
		versionCombo.removeAll();
		if ( isAllowVersionControl() ) {
			// Get the versions for the GUID from the cache or the publisher.
			String[] vers = publishedVersions.get(currentAsset.getIdentification().getGUID());
			// The cache is keyed by GUID. On a miss, versions come from the publisher in the order
			// it returns them.
			if ( vers == null ) {
				IAssetIdentifier[] ids = getPublisher().getAssets(currentAsset.getIdentification().getGUID());
				vers = new String[ids.length];
				for ( int ii = 0; ii < ids.length; ii++ ) {
					vers[ii] = ids[ii].getVersion();
				}
				
			}
			for ( int ii = 0; ii < vers.length; ii++ )
				versionCombo.add(vers[ii]);
		} else {
			// The only version is the version of the current asset
			versionCombo.add(currentAsset.getIdentification().getVersion());
		}
	}
	
	protected void setPublisher_() {
		RAMCommunity[] communities = ((RAMRepositorySession)getPublisher().getRepositorySession()).fetchCommunities();

		ArrayList<RAMCommunity> communitiesFiltered = new ArrayList<RAMCommunity>();
		// Every fetched community is passed on, in the order fetched.
		for ( int ii = 0; ii < communities.length; ii++ )
			communitiesFiltered.add(communities[ii]);

		// Save in the cache
		addCommunities(communitiesFiltered.toArray(new RAMCommunity[communitiesFiltered.size()]));
	}
	
	private void addCommunities(RAMCommunity[] communities) {
		
		// An empty array leaves the combo and the cache exactly as they were.
		if (communities.length < 1)
			return;
		
		if (communitiesCache == null)
			communitiesCache = new HashMap<String, RAMCommunity>();
		
		// Listeners are removed so that clearing and refilling the combo does not write
		// communities into the current asset.
		removeAllListeners();
		
		//Clear all existing cache
		communityCombo.removeAll();
		communitiesCache.clear();
		
		//Add the first community to the component by default.
		communityCombo.add(communities[0].getName());
		communitiesCache.put(communities[0].getName(), communities[0]);
				
		//Add the rest of the communities in sorted order in the combo
		for (int i=1; i<communities.length;i++) {
			RAMCommunity community = communities[i];
			int comboCount = communityCombo.getItemCount();
			boolean addValue = true;
			for (int j=0; j<comboCount; j++) {
				String stringOnItem = communityCombo.getItem(j);
				int compareResult = stringOnItem.compareTo(community.getName());
				//Insert before the first item that does not sort before the community.
				if (compareResult >= 0) {
					communityCombo.add(community.getName(), j);
					communitiesCache.put(community.getName(), community);
					addValue = false;
					break;
				}
			}
			
			//If the community sorts after all existing communities within the combo box it is
			//added at the end.
			if (addValue) {
				communityCombo.add(community.getName());
				communitiesCache.put(community.getName(), community);
			}
		}
		
		addListeners();
	}

	/**
	 * This returns the identifier, not the RAMAsset. It follows any version switch made in the
	 * combo.
	 */
	public Object getAsset() {
		return currentAssetId;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The editor is disposed explicitly after the composite's own disposal.
		richDescText.dispose();
	}
	
	/*
	 * Error status returned when the asset has no name.
	 */
	private IStatus NoNameStatus = 
		new Status(IStatus.ERROR, 
			     	"com.ibm.repository.service.ram.ui",  
			     	IStatus.ERROR,
			     	Messages.Asset_NameError,
			     	null);

	/*
	 * Error status returned when the asset has no short description.
	 */
	private IStatus NoShortDescriptionStatus = 
		new Status(IStatus.ERROR, 
			     	"com.ibm.repository.service.ram.ui",  
			     	IStatus.ERROR,
			     	Messages.Asset_ShortDescriptionError,
			     	null);
	
	public IStatus getStatus() {
		
		// A disabled viewer is read-only and never blocks.
		if (!assetNameText.getEnabled()) {
			return Status.OK_STATUS;
		}
		
		// The name is checked before the short description, so only the name error is reported
		// when both are missing. Placeholder text counts as empty.
		if ( assetNameText.getText().length() >= 1
				&& !assetNameText.getText().equals(Messages.Asset_NameDefaultText)
				) {
			if ( shortDescText.getText().length() >= 1
					&& !shortDescText.getText().equals(Messages.Asset_ShortDescriptionDefaultText) ) {
				return Status.OK_STATUS;
			} else {
				return NoShortDescriptionStatus;
			}
		} else {
			return NoNameStatus;
		}
	}
   
}
