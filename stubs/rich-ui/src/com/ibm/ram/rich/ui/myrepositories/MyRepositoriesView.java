/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.rich.ui.myrepositories;

import com.ibm.ram.internal.rich.core.wsmodel.RepositoryConnection;
import com.ibm.ram.internal.rich.ui.RAMLabelProvider;
import com.ibm.ram.rich.core.RichClientCorePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import com.ibm.repository.integration.core.IAssetInformation;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * "My Repositories": the saved repository connections and, under each, an item of every
 * registered contribution with the tree that the item provides. Assets in the trees offer the
 * rich client's download (DownloadWizard) in their context menu.
 */
public class MyRepositoriesView extends ViewPart {
    public static final String ID = "com.ibm.ram.rich.ui.myRepositories"; //$NON-NLS-1$

    private static final String EXTENSION_POINT = "com.ibm.ram.rich.ui.standin.repositoryViewContributors"; //$NON-NLS-1$

    private TreeViewer viewer;

    /** connection label -> items under it */
    private final Map<String, List<AbstractRepositoryItem>> items = new HashMap<String, List<AbstractRepositoryItem>>();

    /** item -> its name; tree element -> the item whose tree holds it */
    private final Map<Object, String> itemNames = new IdentityHashMap<Object, String>();
    private final Map<Object, AbstractRepositoryItem> owners = new HashMap<Object, AbstractRepositoryItem>();

    private final RAMLabelProvider connectionLabels = new RAMLabelProvider();

    @Override
    public void createPartControl(Composite parent) {
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ContentProvider());
        viewer.setLabelProvider(new Labels());
        viewer.setInput(RichClientCorePlugin.getDefault());
        getViewSite().setSelectionProvider(viewer);
        final Action download = new Action("Download...") { //$NON-NLS-1$
            @Override
            public void run() {
                List<IAssetInformation> assets = new ArrayList<IAssetInformation>();
                for (Object selected : viewer.getStructuredSelection().toList()) {
                    assets.add((IAssetInformation) selected);
                }
                new WizardDialog(getSite().getShell(), new DownloadWizard(assets.toArray(new IAssetInformation[assets.size()]))).open();
            }
        };
        MenuManager menu = new MenuManager();
        menu.setRemoveAllWhenShown(true);
        menu.addMenuListener(manager -> {
            download.setEnabled(!viewer.getStructuredSelection().isEmpty()
                && viewer.getStructuredSelection().getFirstElement() instanceof IAssetInformation);
            manager.add(download);
        });
        viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
        getViewSite().getActionBars().getToolBarManager().add(new Action("Refresh") { //$NON-NLS-1$
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /** Reads the connections again and rebuilds every item. */
    public void refresh() {
        items.clear();
        itemNames.clear();
        owners.clear();
        viewer.refresh();
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    private List<AbstractRepositoryItem> getItems(RepositoryConnection connection) {
        String key = connectionLabels.getText(connection);
        List<AbstractRepositoryItem> result = items.get(key);
        if (result == null) {
            result = new ArrayList<AbstractRepositoryItem>();
            for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
                try {
                    element.createExecutableExtension("class"); //$NON-NLS-1$
                    AbstractRepositoryItem item = (AbstractRepositoryItem) element.createExecutableExtension("item"); //$NON-NLS-1$
                    item.initialize(connection);
                    itemNames.put(item, element.getAttribute("name")); //$NON-NLS-1$
                    result.add(item);
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
            items.put(key, result);
        }
        return result;
    }

    private class ContentProvider implements ITreeContentProvider {
        public Object[] getElements(Object input) {
            return RichClientCorePlugin.getDefault().getRepositoryConnections();
        }

        public Object[] getChildren(Object parent) {
            if (parent instanceof RepositoryConnection) {
                return getItems((RepositoryConnection) parent).toArray();
            }
            AbstractRepositoryItem item = parent instanceof AbstractRepositoryItem ? (AbstractRepositoryItem) parent
                : owners.get(parent);
            if (item == null) {
                return new Object[0];
            }
            Object[] children = item == parent ? item.getContentProvider().getElements(item)
                : item.getContentProvider().getChildren(parent);
            for (Object child : children) {
                owners.put(child, item);
            }
            return children;
        }

        public Object getParent(Object element) {
            return null;
        }

        public boolean hasChildren(Object element) {
            AbstractRepositoryItem owner = owners.get(element);
            return owner == null || owner.getContentProvider().hasChildren(element);
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    private class Labels extends LabelProvider {
        @Override
        public String getText(Object element) {
            if (element instanceof RepositoryConnection) {
                return connectionLabels.getText(element);
            }
            if (itemNames.containsKey(element)) {
                return itemNames.get(element);
            }
            AbstractRepositoryItem owner = owners.get(element);
            return owner == null ? String.valueOf(element) : owner.getLabelProvider().getText(element);
        }

        @Override
        public Image getImage(Object element) {
            AbstractRepositoryItem owner = owners.get(element);
            return owner == null ? null : owner.getLabelProvider().getImage(element);
        }
    }
}
