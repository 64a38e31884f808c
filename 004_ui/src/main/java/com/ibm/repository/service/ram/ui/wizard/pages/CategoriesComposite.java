/*
 * Lays out two side-by-side trees for picking category values. The left tree lists the schemas,
 * categories and subcategories that pass its filter and paints a state image beside each
 * subcategory. The right tree shows only nodes that are selected, or that have a selected item
 * beneath them in the left tree. Clicks and Space in the left tree toggle a node, clear competing
 * radio choices and record every touched node with its new state in changeItems.
 * getSelectedAssetCategories reads that map, so only nodes changed since the last setInput are
 * reported; the right tree's filter looks nodes up in the left tree, so the two share selection
 * state.
 */
package com.ibm.repository.service.ram.ui.wizard.pages;

import com.ibm.ram.common.data.Category;
import com.ibm.ram.common.data.CategorySchema;
import com.ibm.ram.common.data.SubCategory;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.service.ram.ui.utils.ImageUtil;
import com.ibm.repository.service.ram.ui.utils.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CategoriesComposite extends Composite implements Listener {
    
    public static final String COPYRIGHT = "(c) Copyright Acme Software 2008, 2009."; //$NON-NLS-1$

    private IWidgetToolkit widgetToolkit;

    /** variable for the class name */
    private static String className = CategoriesComposite.class.getName();

    /** variable for the logger */
    private static Logger logger = Logger.getLogger(className);

    private static final String SELECTED_CATEGORIES = Messages.CategoriesComposite_SelectedCategoriesLabel;

    private static final String AVAILABLE_CATEGORIES = Messages.CategoriesComposite_AvailableCategoriesLabel;

    private TreeViewer availableTree;

    /**
     * Pixel gap between the state image and the item text, used both when measuring an item and
     * when painting a subcategory.
     */
    private int IMAGE_MARGIN = 5;

    private TreeViewer selectedTree;

    /**
     * Maps each node changed through doItemChange to the state it had at that moment. setInput
     * clears it, so it holds only changes made since the last input.
     */
    private HashMap<CategoryNode, Boolean> changeItems = new HashMap<CategoryNode, Boolean>();

    /**
     * The grid has two equal-width columns and fills row by row, so createLabels must run before
     * the trees for each label to sit above its tree in the same column.
     */
    public CategoriesComposite(Composite parent, int style, IWidgetToolkit widgetToolkit) {
        super(parent, style);

        this.widgetToolkit = widgetToolkit;
        setBackground(parent.getBackground());
        setForeground(parent.getForeground());
        setFont(parent.getFont());
        GridLayout gridLayout = new GridLayout(2, true);
        setLayout(gridLayout);
        createLabels();
        createAvailableTree();
        createSelectedNodesTree();
    }

    /**
     * Returns whether the left tree will show anything: true as soon as one top-level element
     * passes any filter of that tree. For example, input holding only the schema whose URI ends
     * with assetTypesSchema.xmi#/ yields false.
     */
    public boolean setInput(ArrayList<CategorySchema> allCategories, ArrayList<CategorySchema> selectedCategories) {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(className, "setInput(List,List)"); //$NON-NLS-1$
        }

        // Cleared before the new input so that choices made against an earlier input are not
        // reported.
        changeItems.clear();
        availableTree.setInput(allCategories);
        selectedTree.setInput(selectedCategories);
        boolean categoriesToShow = false;

        // Only top-level elements are checked, and each filter gets a null parent element, which
        // the left tree's filter does not use.
        Object[] objects = ((ITreeContentProvider) availableTree.getContentProvider()).getElements(allCategories);
        for (Object object : objects) {
            ViewerFilter[] filters = availableTree.getFilters();
            for (ViewerFilter filter : filters) {
                if (filter.select(availableTree, null, object)) {
                    categoriesToShow = true;
                    break;
                }
            }
            if (categoriesToShow) {
                break;
            }
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(className, "setInput(List,List)"); //$NON-NLS-1$
        }
        return categoriesToShow;
    }

    private void createLabels() {
        getWidgetToolkit().createLabel(this, AVAILABLE_CATEGORIES, SWT.NONE);
        getWidgetToolkit().createLabel(this, SELECTED_CATEGORIES, SWT.NONE);
    }

    private void createAvailableTree() {
        int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
        availableTree = new TreeViewer(this, style);
        // Measure, erase and paint listeners give this tree its owner-drawn items, while the
        // selected tree has none and draws natively. The mouse and key listeners make this the
        // only tree where choices can be toggled.
        availableTree.getTree().addListener(SWT.MeasureItem, this);
        availableTree.getTree().addListener(SWT.EraseItem, this);
        availableTree.getTree().addListener(SWT.PaintItem, this);
        availableTree.getTree().addListener(SWT.MouseDown, this);
        availableTree.getTree().addListener(SWT.KeyDown, this);
        availableTree.setContentProvider(new CategoriesTreeViewContentProvider());
        availableTree.setLabelProvider(new CategoriesTreeViewLabelProvider());
        // Hides any element that is not a CategoryNode, the schema whose URI ends with
        // assetTypesSchema.xmi#/, a schema none of whose categories has subcategories, and a
        // category without subcategories. All other nodes, such as subcategories, are shown.
        availableTree.addFilter(new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement, Object node) {
                if (node instanceof CategoryNode) {
                    CategoryNode cNode = (CategoryNode) node;
                    if (cNode.isCategorySchema()) {
                        CategorySchema sch = cNode.getCategorySchema();
                        if (sch.getURI().endsWith("assetTypesSchema.xmi#/")) { //$NON-NLS-1$
                            return false;
                        }
                        Category[] cats = sch.getCategories();
                        for (int schIndex = 0; schIndex < cats.length; schIndex++) {
                            if (cats[schIndex].getSubCategories().length > 0) {
                                return true;
                            }
                        }
                        return false;
                    } else {
                        if (cNode.isCategory()) {
                            if (cNode.getCategory().getSubCategories().length > 0) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
        availableTree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    private void createSelectedNodesTree() {
        int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
        selectedTree = new TreeViewer(this, style);
        selectedTree.setContentProvider(new CategoriesTreeViewContentProvider());
        selectedTree.setLabelProvider(new CategoriesTreeViewLabelProvider());
        selectedTree.addFilter(new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement, Object node) {
                if (node instanceof CategoryNode) {
                    // A node is shown only if it has an item in the left tree and that item or one
                    // of its existing child items is selected. The ancestors of a selected
                    // subcategory therefore stay visible as the path to it.
                    TreeItem treeItem = (TreeItem) availableTree.testFindItem(node);
                    if (treeItem == null) {
                        return false;
                    } else {
                        return shouldBeShown(treeItem);
                    }
                } else {
                    return false;
                }
            }
        });
        selectedTree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    /**
     * Depth-first check over the item and its created child items; an item without data counts
     * only through its children.
     */
    private boolean shouldBeShown(TreeItem treeItem) {
        CategoryNode node = (CategoryNode) treeItem.getData();
        if (node != null) {
            if (node.isSelected()) {
                return true;
            }
        }

        TreeItem[] items = treeItem.getItems();
        for (int i = 0; i < items.length; i++) {
            if (shouldBeShown(items[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serves the left tree: owner-draw events render the custom items, and mouse and key events
     * toggle or expand choices.
     */
    public void handleEvent(Event event) {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(className, "handleEvent(Event)"); //$NON-NLS-1$
        }

        // Clearing SELECTED on every event keeps the native selection highlight from being drawn
        // over the owner-drawn items.
        event.detail &= ~SWT.SELECTED;
        TreeItem item = (TreeItem) event.item;
        switch (event.type) {
            case SWT.MeasureItem: {
                Object data = item.getData();
                if (data instanceof CategoryNode) {
                    Rectangle imageRect = getItemImage(item).getBounds();
                    Point size = event.gc.textExtent(item.getText());
                    // Example: text measuring 60x15 beside a 16x16 image with a margin of 5 gives
                    // a width of 81 and a height of at least 16.
                    event.height = Math.max(size.y, Math.max(event.height, imageRect.height));
                    event.width = size.x + imageRect.width + IMAGE_MARGIN;
                }
                break;
            }

            case SWT.EraseItem: {
                // Clearing FOREGROUND leaves the text and image to the PaintItem branch, while the
                // background is still drawn natively.
                event.detail &= ~SWT.FOREGROUND;
                break;
            }

            case SWT.PaintItem: {
                rePaintItem(event, item);
                break;
            }

            case SWT.MouseDown: {
                Tree tree = (Tree) event.widget;
                // Ignores clicks coming from any tree other than the available one.
                if (tree != availableTree.getTree()) {
                    return;
                }
                // A click on empty space yields a null item, which selectItem ignores.
                TreeItem itemClicked = tree.getItem(new Point(event.x, event.y));
                selectItem(event, itemClicked);
                break;
            }
            case SWT.KeyDown:
                Tree tree = (Tree) event.widget;

                if (tree != availableTree.getTree()) {
                    return;
                }
                TreeItem[] items = tree.getSelection();
                // With nothing selected there is nothing to toggle or expand.
                if (items == null || items.length == 0) {
                    return;
                }
                TreeItem itemClicked = items[0];

                // Space toggles the first selected item like a click. Return expands it two levels
                // instead.
                if (event.keyCode == SWT.SPACE) {
                    selectItem(event, itemClicked);

                } else if (event.keyCode == SWT.CR) {
                    // Expands the item and the level below it; setExpanded then sets the expanded
                    // state on the clicked widget item itself.
                    availableTree.expandToLevel(itemClicked.getData(), 2);
                    itemClicked.setExpanded(true);
                }
                break;
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(className, "handleEvent(Event)"); //$NON-NLS-1$
        }
    }

    /**
     * Toggles the node behind itemClicked, then repaints, refilters and expands the selected tree,
     * and puts focus and selection back on the clicked item. A top-level item is never toggled,
     * and a null item does nothing.
     */
    private void selectItem(Event event, TreeItem itemClicked) {

        if (isTopLevelItem(itemClicked)) {
            return;
        }
        if (itemClicked != null) {
            // Ancestors are handled first, so any radio-style ancestor loses its selected siblings
            // before the clicked node changes.
            makeRadioToFalse(itemClicked);

            CategoryNode clickedNode = (CategoryNode) itemClicked.getData();
            // Radio: the clicked node flips and every other selected sibling is cleared, so at
            // most one sibling stays selected, and clicking a selected radio clears it. Every
            // sibling is recorded in changeItems, including unchanged ones.
            if (clickedNode.isRadiobox()) {
                TreeItem[] children = itemClicked.getParentItem().getItems();

                for (int i = 0; i < children.length; i++) {
                    CategoryNode eachItem = (CategoryNode) children[i].getData();
                    if (eachItem == clickedNode) {
                        clickedNode.setSelected(!clickedNode.isSelected());
                    } else {
                        if (eachItem.isSelected()) {
                            eachItem.setSelected(false);
                        }
                    }
                    doItemChange(children[i]);
                }
            } else if (clickedNode.isCheckbox()) {
                clickedNode.setSelected(!clickedNode.isSelected());
                doItemChange(itemClicked);
            }

            if (itemClicked != null && !itemClicked.isDisposed()) {
                if (itemClicked.getParent() != null && !itemClicked.getParent().isDisposed()) {
                    // Disables the tree for a 1 ms sleep on the UI thread; an interrupt is only
                    // logged, and the tree is still re-enabled.
                    itemClicked.getParent().setEnabled(false);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        logger.log(Level.SEVERE, e.getLocalizedMessage());
                    }
                    itemClicked.getParent().setEnabled(true);
                }
            }
            rePaintItem(event, itemClicked);
            // Refilters the selected tree from the new flags and expands it fully, so every
            // selected path shows.
            selectedTree.refresh();
            selectedTree.expandAll();

            // Focus and selection return to the clicked item in the left tree, so a following
            // Space acts on the same item.
            availableTree.getTree().setFocus();
            availableTree.getTree().setSelection(itemClicked);
        }
    }

    /**
     * An item with no parent item sits at the root of its tree. Null counts as not top-level, so
     * selectItem can reject it with its own null check.
     */
    private boolean isTopLevelItem(TreeItem itemClicked) {
        if (itemClicked != null) {
            if (itemClicked.getParentItem() == null) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Walks from the item's parent up to the root. At each radio-style ancestor, every other
     * selected sibling of that ancestor is cleared together with its existing descendants, and
     * treeItem's path is propagated upward. Example: ticking a child of radio B while its sibling
     * A is selected clears A and A's subtree.
     */
    private void makeRadioToFalse(TreeItem treeItem) {

        TreeItem parentItem = treeItem.getParentItem();
        while (parentItem != null) {
            Object itemObj = parentItem.getData();
            if (itemObj instanceof CategoryNode) {
                CategoryNode parentCategory = (CategoryNode) itemObj;

                if (parentCategory.isRadiobox()) {
                    TreeItem grandParentItem = parentItem.getParentItem();
                    if (grandParentItem != null) {

                        TreeItem[] children = grandParentItem.getItems();
                        for (int i = 0; i < children.length; i++) {
                            CategoryNode eachItem = (CategoryNode) children[i].getData();
                            if (eachItem.isSelected()) {
                                if (eachItem != parentCategory) {
                                    eachItem.setSelected(false);
                                    doItemChange(children[i]);

                                    // Runs with treeItem still in its pre-toggle state, so the
                                    // upward walk follows that state.
                                    doAncestorChange(treeItem);
                                    doPosterityChange(children[i]);

                                }
                            }
                        }
                    }
                }

            }
            parentItem = parentItem.getParentItem();
        }

    }

    /**
     * For a selected item, marks unselected ancestors as selected up to the first ancestor already
     * selected. For an unselected item, clears each ancestor none of whose existing children is
     * selected, stopping at the first one that still has a selected child. Each ancestor changed
     * is recorded.
     */
    private void doAncestorChange(TreeItem item) {
        Object data = item.getData();
        if (data != null) {
            if (data instanceof CategoryNode) {

                CategoryNode category = (CategoryNode) data;
                TreeItem parentItem = item.getParentItem();

                boolean propagate = true;
                boolean selected = category.isSelected();
                if (selected) {
                    while (parentItem != null && propagate) {
                        CategoryNode parentCategory = (CategoryNode) parentItem.getData();
                        if (parentCategory.isSelected()) {
                            propagate = false;
                        } else {
                            parentCategory.setSelected(selected);

                        }
                        if (propagate) {
                            doItemChange(parentItem);
                            parentItem = parentItem.getParentItem();

                        }
                    }

                } else {

                    while (parentItem != null && propagate) {
                        CategoryNode parentCategory = (CategoryNode) parentItem.getData();
                        TreeItem[] list = parentItem.getItems();

                        for (int i = 0; i < list.length; i++) {
                            CategoryNode childCategory = (CategoryNode) list[i].getData();
                            if (childCategory.isSelected()) {
                                propagate = false;
                                break;
                            }
                        }
                        if (propagate) {
                            parentCategory.setSelected(selected);
                            doItemChange(parentItem);
                            parentItem = parentItem.getParentItem();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only clearing cascades: an unselected item clears and records every existing descendant
     * recursively, while a selected item leaves its children untouched.
     */
    private void doPosterityChange(TreeItem item) {
        CategoryNode category = (CategoryNode) item.getData();
        boolean selected = category.isSelected();

        if (!selected) {
            for (int i = 0; i < item.getItemCount(); i++) {
                TreeItem son = item.getItem(i);
                CategoryNode childCategory = (CategoryNode) son.getData();
                childCategory.setSelected(selected);
                doItemChange(son);
                doPosterityChange(son);
            }

        } else {
            return;
        }
    }

    /**
     * Subcategory items draw their state image at the left edge and the text after it plus
     * IMAGE_MARGIN, both centred vertically; for example, a height of 20 and a 16 px image give an
     * image offset of 2. Other items draw only their text, right-aligned by shifting it
     * event.width minus the text width. Nothing is drawn for a null or disposed item or an event
     * without a graphics context.
     */
    private void rePaintItem(Event event, TreeItem item) {
        if (item == null || item.isDisposed() || event.gc == null) {
            return;

        }
        if (((CategoryNode) item.getData()).isSubCategory()) {
            Rectangle imageRect = getItemImage(item).getBounds();
            int verticalImageOffset = Math.max(0, (event.height - imageRect.height) / 2);
            Point size = event.gc.textExtent(item.getText());
            int verticalTextOffset = Math.max(0, (event.height - size.y) / 2);

            event.gc.drawText(item.getText(), event.x + imageRect.width + IMAGE_MARGIN, event.y + verticalTextOffset);
            event.gc.drawImage(getItemImage(item), event.x, event.y + verticalImageOffset);

        } else {
            Point size = event.gc.textExtent(item.getText());
            int verticalTextOffset = Math.max(0, (event.height - size.y) / 2);
            int horizontalTextOffset = Math.max(0, event.width - size.x);
            event.gc.drawText(item.getText(), event.x + horizontalTextOffset, event.y + verticalTextOffset);
        }
    }

    /**
     * Picks the image from the node kind and its selected flag. Nodes that are neither checkbox
     * nor radio get the TYPENONE image, which measuring uses too.
     */
    private Image getItemImage(TreeItem item) {

        CategoryNode node = (CategoryNode) item.getData();
        if (node.isCheckbox()) {
            if (node.isSelected()) {
                return ImageUtil.getImage(ImageUtil.CHECKED_CHECKBOX_IMAGE);
            }
            return ImageUtil.getImage(ImageUtil.UNCHECKED_CHECKBOX_IMAGE);

        } else if (node.isRadiobox()) {
            if (node.isSelected()) {
                return ImageUtil.getImage(ImageUtil.CHECKED_RADIO_IMAGE);
            } else {
                return ImageUtil.getImage(ImageUtil.UNCHECKED_RADIO_IMAGE);
            }
        } else {
            return ImageUtil.getImage(ImageUtil.TYPENONE_IMAGE);
        }
    }

    private void doItemChange(TreeItem item) {
        CategoryNode category = (CategoryNode) item.getData();
        // A later call for the same node overwrites its entry, so the map holds the latest
        // recorded state.
        changeItems.put(category, category.isSelected());

    }

    /**
     * Reports only nodes recorded since setInput and reads their current flag rather than the
     * stored value. A subcategory that was already selected when the input was set and never
     * touched is not included, and the order follows the HashMap.
     */
    public ArrayList<SubCategory> getSelectedAssetCategories() {
        ArrayList<SubCategory> result = new ArrayList<SubCategory>();
        Iterator<CategoryNode> i = changeItems.keySet().iterator();
        while (i.hasNext()) {
            CategoryNode node = i.next();

            if (node.isSubCategory()) {
                if (node.isSelected()) {
                    result.add(node.getSubCategory());
                }
            }
        }

        return result;
    }
    
    private IWidgetToolkit getWidgetToolkit() {
        return widgetToolkit;
    }
    
}
