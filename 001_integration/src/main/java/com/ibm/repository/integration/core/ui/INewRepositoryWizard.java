package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.core.IRepositoryIdentifier;

import org.eclipse.jface.wizard.IWizard;

/**
 * Wizard interface to be implemented by all implmentors of a "New Repository
 * Wizard", which allow a user to create a new connnection on a repository
 * within this type.
 */
public interface INewRepositoryWizard extends IWizard {

	/**
	 * Callers must test getRepositoryIdentifier for null. A wizard that did not connect returns
	 * null rather than throwing.
	 */
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Get an IRepositoryIdentifier representing the new repository this wizard
	 * has created a connection to.
	 * 
	 * Implmentors should return null if the connection was not successful.
	 * 
	 * 
	 * @return instance of IRepositoryIdentifier, null if the connection was not
	 *         successful.
	 */
	public abstract IRepositoryIdentifier getRepositoryIdentifier();

}
