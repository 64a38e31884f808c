/*
 * Backs a single JFace tree viewer with content from every registered domain adapter. With a
 * repository session as input, the content provider merges the top-level elements of each
 * adapter's UI helper. For any other element, it routes to the UI helper that first produced it.
 * Those routings live in the shared objectToContentProviderMap, which both providers read. The
 * label provider therefore only labels elements the content provider has already returned. The
 * required call order is initialize, setRepositorySession, then requesting the providers and
 * handing them to a viewer.
 */
package com.ibm.repository.integration.core.ui.views;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.ui.IDomainAdapterUIHelper;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.integration.internal.core.ui.DomainAdapterUIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * Common domain-specific helper for different UI composites (in views, wizard pages, etc.)
 * It provides ITreeContentProvider implementation, which aggregates all domain elements from all domains,
 * and ILabelProvider, which mediates operations on UI elements for domain-specific code.
 * This class concentrates common domain-specific use of IDomainAdapterUIHelper 
 *
 */
public class DomainViewHelper {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * It provides delegation of operations from ITreeContentProvider to
	 * IDomainAdapterUIHelper.
	 */
	private ITreeContentProvider contentProvider;

	/**
	 * It provides delegation of operations from ILabelProvider to
	 * IDomainAdapterUIHelper.
	 */
	private ILabelProvider labelProvider;

	/**
	 * Read on every provider call, not captured when the providers are built. Setting a new
	 * session later changes the content of subsequent calls.
	 */
	private IRepositorySession repositorySession;

	/**
	 * Maps each element to the UI helper of the domain adapter that supplied it.
	 */
	public Map<Object, IDomainAdapterUIHelper> objectToContentProviderMap;

	/**
	 * Created lazily once and then reused, so repeated calls return the same instance.
	 */
	public ITreeContentProvider getContentProvider() {
		if (contentProvider == null)
			contentProvider = new ITreeContentProvider() {

				// Works in two modes. A session input lists the root elements. Any other input is
				// treated as a parent whose children come from the helper recorded for it.
				public Object[] getElements(Object inputElement) {
					if (inputElement instanceof IRepositorySession) {
						String[] domainAdapterIDs = DomainAdapterManager.getInstance().getDomainAdapterIds();
						Collection<Object> children = new ArrayList<Object>();

						for (int i = 0; i < domainAdapterIDs.length; i++)
						{
							String domainAdapterID = domainAdapterIDs[i];
							IAssetDomainAdapter domainAdapter = DomainAdapterManager.getInstance().getDomainAdapter(domainAdapterID);
							// Adapters that declare no asset types are skipped entirely and
							// contribute no root elements.
							if (domainAdapter.getTypes().length == 0)
								continue;
							
							// The UI helper may be null for some domain adapters
							IDomainAdapterUIHelper domainAdapterUIHelper = DomainAdapterUIManager.getInstance().getUIHelper(domainAdapterID);
							if (domainAdapterUIHelper != null)
							{
								// The adapter's provider is built from this helper's stored
								// session, not from inputElement. The input only selects root mode
								// and is then passed on to that provider's getElements.
								IStructuredContentProvider domainContentProvider = domainAdapterUIHelper
								.getLogicalContentProvider(getRepositorySession());
								if (domainContentProvider != null)
								{
									Collection<Object> elements = Arrays.asList(domainContentProvider.getElements(inputElement));
									children.addAll(elements);
									// Records each root element against its helper, so later
									// getChildren, getParent and label calls can be routed to it.
									cacheChildren(elements.toArray(), domainAdapterUIHelper);
								}
							}
						}
						
						return children.toArray();
					}

					// Depends on initialize having created the map. Elements never returned before
					// have no entry and get an empty array.
					IDomainAdapterUIHelper domainAdapterUIHelper = objectToContentProviderMap
							.get(inputElement);
					if (domainAdapterUIHelper != null)
					{
						Object[] children = domainAdapterUIHelper
								.getLogicalContentProvider(getRepositorySession()).getElements(
										inputElement);
						cacheChildren(children, domainAdapterUIHelper);
						return children;
					}

					return new Object[0];
				}
				
				public void dispose() {
					// do nothing
				}

				public void inputChanged(Viewer viewer, Object oldInput,
						Object newInput) {
					// do nothing
				}

				// A plain HashMap put, keyed by equals and hashCode. If two adapters return equal
				// objects, the helper recorded last wins for both.
				private void cacheChildren(Object[] children,
						IDomainAdapterUIHelper domainAdapterUIHelper) {
					for (int i = 0; i < children.length; i++) {
						objectToContentProviderMap.put(children[i],
								domainAdapterUIHelper);
					}
				}

				// Children and elements share one path. Every child returned here is cached, which
				// is what lets its own children be resolved on expansion.
				public Object[] getChildren(Object parentElement) {
					return getElements(parentElement);
				}

				// The helper found in the map is dereferenced directly. The element must therefore
				// have come from an earlier getElements or getChildren call on this helper.
				public Object getParent(Object element) {
					IDomainAdapterUIHelper domainAdapterUIHelper = objectToContentProviderMap
							.get(element);
					return domainAdapterUIHelper.getLogicalContentProvider(
							getRepositorySession()).getParent(element);
				}

				// Has the same precondition as getParent: the element must already be in the map.
				public boolean hasChildren(Object element) {
					IDomainAdapterUIHelper domainAdapterUIHelper = objectToContentProviderMap
							.get(element);
					return domainAdapterUIHelper.getLogicalContentProvider(
							getRepositorySession()).hasChildren(element);
				}

			};
		return contentProvider;
	}

	/**
	 * Lazily created, like the content provider. Every method looks up the element's helper in the
	 * same map.
	 */
	public ILabelProvider getLabelProvider() {
		if (labelProvider == null)
			labelProvider = new ILabelProvider() {

				public Image getImage(Object element) {
					IDomainAdapterUIHelper domainAdapterUIHelper = objectToContentProviderMap
							.get(element);
					if (domainAdapterUIHelper != null)
						return domainAdapterUIHelper.getLabelProvider()
								.getImage(element);

					return null;
				}

				public String getText(Object element) {
					IDomainAdapterUIHelper domainAdapterUIHelper = objectToContentProviderMap
							.get(element);
					if (domainAdapterUIHelper != null)
						return domainAdapterUIHelper.getLabelProvider()
								.getText(element);

					// Used for elements with no recorded helper. The text is the message followed
					// by the class's toString, for example the message followed by "class
					// java.lang.String".
					return Messages.DomainViewHelper_UnknownAdapter
							+ element.getClass().toString();
				}

				public void addListener(ILabelProviderListener listener) {
					// do nothing
				}

				public void dispose() {
					// do nothing
				}

				// Returning false means a property change never makes the viewer relabel an
				// element.
				public boolean isLabelProperty(Object element, String property) {
					return false;
				}

				public void removeListener(ILabelProviderListener listener) {
					// do nothing
				}

			};
		return labelProvider;
	}

	/**
	 * This method should be called explicitly before {@link #getContentProvider()}
	 * or {@link #getLabelProvider()}in order to correctly initialize
	 * content/label provider state.
	 */
	public void initialize() {
		// Replaces the whole map. Calling it again discards every cached element-to-helper
		// routing, so elements already shown cannot be resolved until they are fetched again.
		objectToContentProviderMap = new HashMap<Object, IDomainAdapterUIHelper>();
	}

	public void setRepositorySession(IRepositorySession repositorySession) {
		this.repositorySession = repositorySession;
	}

	public IRepositorySession getRepositorySession() {
		return repositorySession;
	}
	
}
