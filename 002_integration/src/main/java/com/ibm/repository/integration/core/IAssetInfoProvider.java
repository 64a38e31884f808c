package com.ibm.repository.integration.core;

import java.net.URI;
import java.util.Map;

/**
 * Information about RSA assets. Used by <code>RSATransformationSource</code> &
 * <code>IAssetDomainAdapter</code> interfaces
 * 
 */
public interface IAssetInfoProvider {

    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * Get the domain adapter identifier
     * 
     * @return the identifier of the domain adapter for this information
     */
    String getDomainAdapterIdentifier();

    /**
     * @return The name of the asset
     */
    String getName();

    /**
     * @return The unique ID of the asset
     */
    String getID();

    /**
     * @return The asset type
     */
    String getType();

    /**
     * @return Short description of the asset
     */
    String getShortDescription();

    /**
     * @return Description of the asset
     */
    String getDescription();

    /**
     * Get the dependencies
     * 
     * @return The dependencies
     */
    Map<Object, Relationship> getDependencies();

    /**
     * @return The content
     */
    URI[] getContent();

    /**
     * @return The URI to the asset
     */
    URI getURI();

    /**
     * @return A string that uniquely identifies which domain the asset is from.
     */
    String getSourceDescriptor();

    /**
     * Set proxies to the relationship targets.
     * 
     * @param proxies
     *            The proxies
     */
    void addRelationshipProxies(IRelationshipProxy[] proxies);

    /**
     * Assets point to content that are either managed inside the workspace or
     * external to the Workspace. If the value is external there is no concept
     * of a time stamp and assets are always replaced.
     * 
     * @return Indicates if the content of the asset is managed externally.
     */
    boolean isExternal();
    
    /**
     * Tags for the asset. No rule here fixes whether an asset with no tags yields null or an empty
     * array, so callers should handle both.
     */
    public String[] getTags();
}
