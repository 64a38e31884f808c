package com.ibm.repository.integration.internal.core.ui;

import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIManager;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Manages <code>IRepositoryServiceUIHelper</code> instances created from extensions to the
 * <em>com.ibm.repository.integration.core.ui.RepositoryUIContributor</em> extension point.
 */
public class RepositoryServiceUIManager implements IRepositoryServiceUIManager {
	public final static String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	
	private static RepositoryServiceUIManager uiManager;

	/**
	 * Only helpers that were found are cached. Each miss scans the registry again on the next
	 * call.
	 */
	private HashMap<String, IRepositoryServiceUIHelper> helpers = 
		new HashMap<String, IRepositoryServiceUIHelper>();

	RepositoryServiceUIManager() {
		super();
	}

	/**
	 * Returns the single <code>RepositoryServiceUIManager</code> instance.
	 * 
	 * @return the single instance
	 */
	public static RepositoryServiceUIManager instanceOf() {
		
		// Created lazily on first use and then shared by all callers.
		if (uiManager == null)
			uiManager = new RepositoryServiceUIManager();

		return uiManager;
	}

	/**
	 * Get the display name for some <code>IRepositoryIdentifier </code>.
	 * 
	 * @param id
	 * 		the <code>IRepositoryIdentifier </code>
	 * @return the display name or "" if no name is available
	 */
	@Override
	public String getRepositoryName(IRepositoryIdentifier id) {
		// This value is returned when no helper is registered for the service or when helper
		// creation fails.
		String name = ""; //$NON-NLS-1$
		
		try {
			// Helpers are keyed by the repository's service identifier, not by the repository
			// identifier itself.
			IRepositoryServiceUIHelper hlpr = getRepositoryUIHelper(id.getServiceIdentifier());
			if (hlpr != null) {
				name = hlpr.getLabelProvider().getText(id);
			}
		} catch (CoreException e) {
			// fall through
		}
		
		return name;
	}

	/**
	 * Get an <code>IRepositoryServiceUIHelper</code> for some 
	 * <code>IRepositoryIdentifier </code> or <code>IRepositoryService</code> identifier.
	 * 
	 * @param identifier
	 * 		an <code>IRepositoryIdentifier</code> or <code>IRepositoryService</code> identifier
	 * @return the UI helper or <b>null</b> if not found
	 */
	public IRepositoryServiceUIHelper getRepositoryUIHelper (String identifier) throws CoreException {
		
		IRepositoryServiceUIHelper result = helpers.get (identifier);
	    
		if (result == null) {
		    
			IExtensionRegistry reg = Platform.getExtensionRegistry();
		    IConfigurationElement[] extensions = reg.getConfigurationElementsFor
			("com.ibm.repository.integration.core.ui.RepositoryUIContributor"); //$NON-NLS-1$
		    
		    for (int extIndex = 0; extIndex < extensions.length; extIndex++) {
		    	
		      IConfigurationElement element = extensions[extIndex];
		      
		      if (element.getName().equals("repositoryService")) //$NON-NLS-1$
		      {
		    	  String elementId = element.getAttribute("id"); //$NON-NLS-1$
		    	  
		    	  // The first matching element wins, and later contributions with the same id are
		    	  // ignored.
		    	  if (elementId != null && identifier.equals(elementId)) {
		    		  result = (IRepositoryServiceUIHelper) element.createExecutableExtension ("uiHelper"); //$NON-NLS-1$
		    		  
		    		  // The helper is cached under the requested identifier, so later calls skip
		    		  // the registry scan.
		    		  helpers.put (identifier, result);
		    
		    		  break;
		          }
		      }
		    }
		}

		return result;
	}
}
