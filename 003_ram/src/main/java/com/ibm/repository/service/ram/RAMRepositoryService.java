/*
 * Bridges the integration layer to the rich client's repository connections. Repository and asset
 * identifiers are built from connections or from property maps, and createRepositorySession wraps
 * a client session for one identifier. The property readers pair with the identifiers' own
 * property writers, so an identifier can be stored as plain strings and rebuilt later.
 */
package com.ibm.repository.service.ram;

import com.ibm.ram.internal.rich.core.wsmodel.RepositoryConnection;
import com.ibm.ram.rich.core.RichClientCorePlugin;
import com.ibm.repository.integration.core.IAssetRepositoryService;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.service.ram.publish.RAMAssetPublisher;

import java.util.Map;

/**
 * The repository service for RAM: the repositories are the rich client's connections.
 */
public class RAMRepositoryService implements IAssetRepositoryService {

    public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

    public IRepositoryIdentifier[] getRepositories() {
        RepositoryConnection[] connections = RichClientCorePlugin.getDefault().getRepositoryConnections();
        IRepositoryIdentifier[] result = new IRepositoryIdentifier[connections.length];
        for (int i = 0; i < connections.length; i++) {
            // One identifier per connection, from its URL and its user's login id, in the same
            // order as the connections.
            result[i] = new RAMRepositoryIdentifier(connections[i].getUrl(), connections[i].getUser().getLoginID());
        }
        return result;
    }

    public IRepositorySession createRepositorySession(IRepositoryIdentifier repository) {
        // The identifier must also implement the rich client's identifier interface, as
        // RAMRepositoryIdentifier does, or the cast fails.
        return new RAMRepositorySession(RichClientCorePlugin.getDefault().createClientSession(
            (com.ibm.ram.rich.core.IRepositoryIdentifier) repository));
    }

    public IAssetPublisher createAssetPublisher() {
        return new RAMAssetPublisher();
    }

    /**
     * Reads the properties that RAMAssetIdentifier.getProperties writes.
     */
    public IAssetIdentifier createAssetIdentifier(Map<String, String> properties, IRepositoryIdentifier repository) {
        // A key missing from the map leaves that field null; the repository must be a
        // RAMRepositoryIdentifier.
        return new RAMAssetIdentifier(properties.get(IAssetIdentifier.ID_PROPERTY_NAME),
            properties.get(RAMAssetIdentifier.NAME_PROPERTY_NAME), properties.get(IAssetIdentifier.VERSION_PROPERTY_NAME),
            properties.get(RAMAssetIdentifier.STATENAME_PROPERTY_NAME), (RAMRepositoryIdentifier) repository);
    }

    public IRepositoryIdentifier createRepositoryIdentifier(Map<String, String> properties) {
        // Reads the URL and LOGIN_ID keys that getRepositoryIdentifierProperties writes, so a
        // stored identifier comes back equal to the one saved.
        return new RAMRepositoryIdentifier(properties.get(RAMRepositoryIdentifier.URL_PROPERTY_NAME),
            properties.get(RAMRepositoryIdentifier.LOGIN_PROPERTY_NAME));
    }

    /**
     * Sessions read the repository afresh, so a connection keeps nothing to refresh.
     */
    public void refreshConnection(IRepositoryIdentifier repository) {
    }
}
