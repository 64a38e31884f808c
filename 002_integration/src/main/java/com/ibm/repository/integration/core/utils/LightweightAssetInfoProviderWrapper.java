package com.ibm.repository.integration.core.utils;

import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IRelationshipProxy;
import com.ibm.repository.integration.core.Relationship;

import java.net.URI;
import java.util.Map;

/**
 * Wrapper class for limiting the data of an IAssetInfoProvider to just the URI.
 */
public class LightweightAssetInfoProviderWrapper implements IAssetInfoProvider {

	/**
	 * Only the URI is captured. The wrapped provider is not kept, so later changes to it are not
	 * seen here.
	 */
	private final URI uri;

	/**
	 * Constructor
	 * 
	 * @param assetInfoProvider the asset information provider to wrap
	 */
	public LightweightAssetInfoProviderWrapper(IAssetInfoProvider assetInfoProvider) {
		// The provider must be non-null. Its URI is read once, at construction.
		this.uri = assetInfoProvider.getURI();
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public String getName() {
		// Every accessor except getURI throws. Pass this wrapper only where the URI alone is
		// consumed.
		throw new UnsupportedOperationException();
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public String getID() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public String getType() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public String getShortDescription() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public String getDescription() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Map<Object, Relationship> getDependencies() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unsupported
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public URI[] getContent() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the URI taken from the wrapped asset information provider.
	 */
	@Override
	public URI getURI() {
		return this.uri;
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public String getSourceDescriptor() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unsupported
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public String getDomainAdapterIdentifier() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Like the accessors above, these three always throw UnsupportedOperationException.
	 */
	@Override
	public boolean isExternal() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String[] getTags() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addRelationshipProxies(IRelationshipProxy[] proxies) {
		throw new UnsupportedOperationException();
	}

}
