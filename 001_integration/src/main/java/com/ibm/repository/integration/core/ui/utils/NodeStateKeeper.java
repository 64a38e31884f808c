package com.ibm.repository.integration.core.ui.utils;

import com.ibm.repository.integration.core.ui.wizard.pages.PublishManager;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Listener handling tree node check state.
 * It forces a parent node to update its state (checked/unchecked/mixed) after the state of a child changes.
 */
public class NodeStateKeeper implements Listener {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private IWizardContainer wizardContainer;

	private Tree tree;

	private PublishManager publishManager;

	/**
	 * Keeps the tree's check states consistent after a checkbox click or a node expansion, then
	 * refreshes the wizard buttons.
	 */
	public void handleEvent(Event e) {

		// Events fired by setChecked carry no item, so they stop here and cannot recurse.
		if (!(e.item instanceof TreeItem)) {
			return;
		}
		
		//If the user selects an item, make sure all the children have the same checked value...
		if(e.type == SWT.Selection && e.detail == SWT.CHECK ){
			TreeItem item = (TreeItem) e.item;
			boolean checked = item.getChecked();
			checkChildren(item, checked);
			// Children are updated first so the parent tally sees their new states.
			refreshParents(item);

		}else if(e.type == SWT.Expand){ //On expand, pass the parent's check state down to the children
			TreeItem item = (TreeItem) e.item;
			// A grayed (mixed) parent leaves its children as they are, so their individual states
			// survive expansion.
			if(!item.getGrayed()){
				TreeItem[] items = item.getItems();
				for (TreeItem treeItem : items) {
					// A child is checked only if the parent is checked and the publish manager
					// accepts it.
					setChecked(treeItem, item.getChecked() && shouldBeChecked(treeItem));
				}		
				// Children the publish manager rejects leave the parent mixed.
				refreshParents(item);
			}
		}
		
		if (wizardContainer != null) {
			wizardContainer.updateButtons();
		}
	}

	public void setPublishManager(PublishManager publishManager) {
		this.publishManager = publishManager;
	}
	
	/**
	 * Registered data follows its publish access state, and other data follows its suggestion.
	 * With no manager, everything may be checked.
	 */
	private boolean shouldBeChecked(TreeItem item){
		if(publishManager == null){
			return true;
		}
		
		boolean shouldBeChecked = false;
		
		if(publishManager.isRegistered(item.getData())){
			shouldBeChecked = publishManager.isAccessedForPublish(item.getData());
		}else{
			shouldBeChecked = publishManager.isSuggestedForPublish(item.getData());
		}
		
		return shouldBeChecked; 
	}
	
	private void checkChildren(TreeItem item, boolean checked){
		if (item != null) {
			TreeItem[] items = item.getItems();
			for (TreeItem treeItem : items) {
				setChecked(treeItem, checked);
				checkChildren(treeItem, checked);
			}
		}
	}
	
	/**
	 * Update parent node state after update by hand.
	 * @param item
	 */
	public static void refreshParents(TreeItem item) {
		// Recomputes this item from its own children, then walks up to the root. A leaf is left
		// unchanged and only its ancestors are updated.
		boolean allChecked = true;
		boolean noneChecked = true;

		if (item != null) {
			TreeItem[] children = getChildren(item);

			if (children.length > 0) {
				for (TreeItem child : children) {
					allChecked &= child.getChecked();
					noneChecked &= !child.getChecked();
				}
				if (allChecked) {
					setChecked(item, true);
					item.setGrayed(false);
				} else if (noneChecked) {
					setChecked(item, false);
					item.setGrayed(false);
				} else {
					// Mixed state is shown as checked plus grayed. For example, 2 of 3 children
					// checked gives a checked, grayed parent.
					setChecked(item, true);
					item.setGrayed(true);
				}
			}

			refreshParents(item.getParentItem());
		}
	}

	/**
	 * Start handling the tree state
	 * @param tree
	 */
	public void attach(Tree tree) {
		this.tree = tree;
		tree.addListener(SWT.Selection, this);
		tree.addListener(SWT.Expand, this);
	}

	/**
	 * attach must have been called first, since tree is only set there.
	 */
	public void dispose() {
		tree.removeListener(SWT.Selection, this);
		tree.removeListener(SWT.Expand, this);
	}

	/**
	 * Enable automatic update of wizard's button callbacks.
	 * @param wizardContainer
	 */
	public void updateButtonsAutomatically(IWizardContainer wizardContainer) {
		this.wizardContainer = wizardContainer;
	}

	/**
	 * Update state of all nodes in the tree.
	 */
	public void refresh() {
		TreeItem[] items = tree.getItems();
		for (TreeItem item : items) {
			internalRefresh(item);
		}
	}

	/**
	 * Recomputes bottom-up: children are refreshed before the parent counts them. A leaf keeps its
	 * check state but loses any gray.
	 */
	private void internalRefresh(TreeItem item) {

		TreeItem[] children = getChildren(item);

		if (children.length > 0) {
			boolean allChecked = true;
			boolean noneChecked = true;
			for (TreeItem child : children) {
				internalRefresh(child);
				allChecked &= child.getChecked();
				noneChecked &= !child.getChecked();
			}
			if (allChecked) {
				setChecked(item, true);
				item.setGrayed(false);
			} else if (noneChecked) {
				setChecked(item, false);
				item.setGrayed(false);
			} else {
				setChecked(item, true);
				item.setGrayed(true);
			}
		} else
			item.setGrayed(false);
	}

	protected static TreeItem[] getChildren(TreeItem item) {

		TreeItem[] children = item.getItems();

		// A single item without text, image or data is a placeholder, not a real child
		if (children.length == 1 && children[0].getText().length() == 0
				&& children[0].getImage() == null && children[0].getData() == null) {
			children = new TreeItem[] {};
		}

		return children;
	}

	// Sets the check state and notifies selection listeners when it changes
	private static void setChecked(TreeItem item, boolean checked) {
		boolean oldCheckState = item.getChecked();
		item.setChecked(checked);

		if (oldCheckState != checked) {
			Event aEvent = new Event();
			aEvent.widget = item;
			aEvent.data = item.getData();
			item.notifyListeners(SWT.Selection, aEvent);
		}
	}
}
