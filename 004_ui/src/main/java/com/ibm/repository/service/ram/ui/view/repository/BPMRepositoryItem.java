/*
 * A repository tree item that gets all of its content and labels from a DomainViewHelper.
 * initialize creates a client session for the given repository, wraps it as a
 * RAMRepositorySession, and gives it to the helper. The content and label providers are created
 * lazily, once each, and only forward calls to the helper's own providers. Because those calls
 * read repositoryHelper at call time, initialize must run before any provider method is used, or
 * they fail on a null helper.
 */
package com.ibm.repository.service.ram.ui.view.repository;

import com.ibm.ram.client.RAMSession;
import com.ibm.ram.rich.core.IRepositoryIdentifier;
import com.ibm.ram.rich.core.RichClientCorePlugin;
import com.ibm.ram.rich.ui.myrepositories.AbstractRepositoryItem;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.ui.views.DomainViewHelper;
import com.ibm.repository.service.ram.RAMRepositorySession;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class BPMRepositoryItem extends AbstractRepositoryItem {
	
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
	
	/**
	 * Created once, wraps the helper, and is returned on every call.
	 */
	private ITreeContentProvider  passThruContentProvider;
	private ILabelProvider passThruLabelProvider;
	
	/**
	 * Set by initialize; every provider method below depends on it.
	 */
	private DomainViewHelper  repositoryHelper;
	
	@Override
	public ITreeContentProvider  getContentProvider() {
		if (passThruContentProvider == null) {
			passThruContentProvider = new ITreeContentProvider () {

				public Object[] getChildren(Object parentElement) {
					// The tree passes this item as its own root, while the helper's provider works
					// on the session, so the item is swapped for the session before the lookup.
					if (parentElement instanceof BPMRepositoryItem )
						parentElement = repositoryHelper.getRepositorySession();
					return repositoryHelper.getContentProvider().getElements(parentElement);
				}

				// Top-level elements are looked up the same way as children, so the root item
				// again maps to the session's elements.
				public Object[] getElements(Object inputElement) {
					return getChildren(inputElement);
				}

				public void dispose() {
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}

				// Not swapped like getChildren, so the helper decides the parent of every element,
				// top-level ones included.
				public Object getParent(Object element) {
					return repositoryHelper.getContentProvider().getParent(element);
				}

				public boolean hasChildren(Object element) {
					return repositoryHelper.getContentProvider().hasChildren(element);
				}

			};
		}
		return passThruContentProvider;
	}

	public ILabelProvider getLabelProvider() {
		if (passThruLabelProvider == null) {
			passThruLabelProvider = new ILabelProvider() {

				// Listeners are ignored; labels come from the helper's provider and are never
				// refreshed by this wrapper.
				public void addListener(ILabelProviderListener listener) {
				}

				public void dispose() {
				}
				public boolean isLabelProperty(Object element, String property) {
					return false;
				}

				public void removeListener(ILabelProviderListener listener) {
				}

				public Image getImage(Object element) {
					return repositoryHelper.getLabelProvider().getImage(element);
				}

				public String getText(Object element) {
					return repositoryHelper.getLabelProvider().getText(element);
				}
				
			};
		}
		return passThruLabelProvider;
	}

	public void initialize(IRepositoryIdentifier repositoryItem) {
		// A new client session is created on every call, so calling initialize again replaces the
		// helper and its session.
		final RAMSession ramSession = RichClientCorePlugin.getDefault().createClientSession(repositoryItem);
		final IRepositorySession repository = new RAMRepositorySession(ramSession);

		repositoryHelper = new DomainViewHelper();
		repositoryHelper.setRepositorySession(repository);
		// The session must be set before initialize, which runs against it.
		repositoryHelper.initialize();
	}
}
