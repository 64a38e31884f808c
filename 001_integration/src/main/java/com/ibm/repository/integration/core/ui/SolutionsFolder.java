/*
 * Tree node for the single "Solutions" folder shown under a repository session. It carries the
 * session so that the content provider can fetch the Solution assets for it. It shows a localized
 * name and the workbench's shared folder icon.
 */
package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.ui.utils.Messages;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;

class SolutionsFolder {
	/**
	 * Stays null until setRepositorySession is called, which the content provider does right after
	 * creating the folder.
	 */
	private IRepositorySession repositorySession;

	String getName() {
		return Messages.StandardizedDomainContentProvider_Solutions;
	}
	
	Image getIcon() {
		// The workbench's shared image, which the workbench owns and disposes.
		return Activator.getDefault().getWorkbench().getSharedImages().
				getImage(ISharedImages.IMG_OBJ_FOLDER);
	}

	@Override
	public String toString() {
		return getName();
	}

	public void setRepositorySession(IRepositorySession repositorySession) {
		this.repositorySession = repositorySession;
	}

	public IRepositorySession getRepositorySession() {
		return repositorySession;
	}
	
}
