package com.ibm.repository.integration.core.ui.views;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

/**
 * This class wraps a domain adapter looked up by its id.
 *
 */
public class DomainAdapterNode {

	private IAssetDomainAdapter domainAdapter;

	public DomainAdapterNode (String id)
	{
		// The adapter is resolved once, at construction. Later changes in the manager are not seen
		// by this node.
		domainAdapter = DomainAdapterManager.getInstance().getDomainAdapter(id);
	}
	
	public IAssetDomainAdapter getDomainAdapter() {
		return this.domainAdapter;
	}


}
