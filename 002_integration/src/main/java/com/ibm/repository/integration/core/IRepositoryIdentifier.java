package com.ibm.repository.integration.core;

import java.util.Map;

/**
 * Used to uniquely identify a repository instance of a particular
 * IRepositoryService
 */
public interface IRepositoryIdentifier {

    /**
     * getRepositoryIdentifierProperties uses the same String-to-String map shape that
     * IAssetRepositoryService.createRepositoryIdentifier accepts.
     */
    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * @return The identifier of the service that serves this repository
     */
    public String getServiceIdentifier();

    /**
     * @return Return the URL that points to the repository that this object
     *         represents
     */
    public String getURL();

    /**
     * this method return a dictionary of additional properties that are shown
     * in the tree
     * 
     * @return NLS properties
     */
    public Map<String, String> getRepositoryIdentifierProperties();
}
