/*
 * A repository view contributor that adds no behavior to the inherited
 * AbstractRepositoryViewContributor.
 */
package com.ibm.repository.service.ram.ui.view.repository;

import com.ibm.ram.rich.ui.myrepositories.AbstractRepositoryViewContributor;

public class BPMRepositoryViewContributor extends AbstractRepositoryViewContributor {
	
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
}
