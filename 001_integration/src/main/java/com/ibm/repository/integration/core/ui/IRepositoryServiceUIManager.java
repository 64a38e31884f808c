package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.core.IRepositoryIdentifier;

/**
 * manages the display name of registed repository services.
 */
public interface IRepositoryServiceUIManager {
	/**
	 * getRepositoryName falls back to the identifier when the extension has no name property, so
	 * callers get a value either way.
	 */
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Returns the repository name based on the identifier.
	 * 
	 * @param identifier
	 * @return the named identified by the name property in the extension, or
	 *         the repository identifier if no name property is present.
	 */
	public abstract String getRepositoryName(IRepositoryIdentifier identifier);
}
