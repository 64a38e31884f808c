package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

/**
 * AssetWorkspaceManagerListener implements a resource change listener for the
 * asset resource manager. The listener is registered statically and atakes care
 * of the following activities.
 * <ul>
 * <li>Remove source object from asset resource manager.
 * <li>Update the source object to asset resource mapping on move of source
 * object.
 * </ul>
 */
public class AssetWorkspaceManagerListener implements IResourceChangeListener, IStartup {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	/**
	 * Returning true from visit keeps the walk going into child deltas, so files in nested folders
	 * are reached too.
	 */
	private IResourceDeltaVisitor deltaVisitor = new IResourceDeltaVisitor() {
		/**
		 * Listens for delete/move operation on source objects.
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource resource = delta.getResource();
			// A move arrives as REMOVED on the old path with the MOVED_TO flag set, so this one
			// branch handles both deletes and moves.
			if (resource instanceof IFile
					&& (delta.getKind() == IResourceDelta.REMOVED)) {
				String extension = resource.getFileExtension();
				// Only xsd, wsdl and cbe files are handled, matched case-insensitively. A file
				// with no extension matches none of them.
				if ("xsd".equalsIgnoreCase(extension) || //$NON-NLS-1$
						"wsdl".equalsIgnoreCase(extension) ||  //$NON-NLS-1$
						"cbe".equalsIgnoreCase(extension)) {  //$NON-NLS-1$
					URI from = getURI(resource.getFullPath().toString());
					if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
						URI to = getURI(delta.getMovedToPath().toString());
						AssetWorkspaceManager.getInstance().updateSourceObjectURI(from, to);
					} else {
						AssetWorkspaceManager.getInstance().deleteSourceObject(from);
					}
				} 
			} 
			return true;
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// A CoreException from the visitor is only printed and does not propagate out of the
			// listener.
			event.getDelta().accept(deltaVisitor);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds scheme "da" plus the class name as the scheme-specific part, with the path as
	 * fragment. For example, "/p/a.xsd" gives "da:<class name>#/p/a.xsd". Returns null if
	 * construction fails.
	 */
	protected URI getURI(String fragment) {
		URI uri = null;
		try {
			uri = new URI("da", "com.ibm.repository.integration.core.domain.StandardizedAssetDomainAdapter", //$NON-NLS-1$ //$NON-NLS-2$
					fragment);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uri;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		// Registered once at early startup, for POST_CHANGE only, so the visitor sees the
		// completed delta.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

}
