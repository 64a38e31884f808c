package com.ibm.repository.integration.core;

import com.ibm.repository.integration.core.publish.IAssetIdentifier;

import java.net.URI;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A session to communicate with a particular repository instance. The session
 * is used to get content and any associated information for the specified
 * assets.
 * <p>
 * Methods are provided to get assets from the repository according to specific
 * queries. These queries take the form of some criteria that should be used to
 * filter assets. The assets that are returned should then be processed to
 * uniquely identify the desired assets. For example the getAssetByName query
 * would typically return more than one asset and a followup query can be used
 * to identify the desired asset.
 * </p>
 */
public interface IRepositorySession extends IAdaptable {

    /**
     * clear only drops cached data, while close disconnects from the repository. The deprecated
     * fetchAssetsByAssetType returns identifiers rather than asset information, so each result
     * needs a fetchAsset call.
     */
    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * Keys for fetchAssetsBy. In the map form each QueryType can appear only once, so two criteria
     * of the same type cannot be combined in one call.
     */
    public enum QueryType {
        Name, ID, Type, AttributeName, AttributeValue
    }

    /**
     * Get the {@link IAssetIdentifier} objects for the assets that have the
     * specified asset type. The actual search used to retrieve the assets is
     * specified by the repository.
     * 
     * @param assetType
     *            The type of asset that the returned assets should have
     * @return The {@link IAssetIdentifier} values that meet the specified
     *         filter criteria
     * @deprecated New development should use {@link #fetchAssetsBy(Map)}
     */
    @Deprecated
    IAssetIdentifier[] fetchAssetsByAssetType(String assetType);

    /**
     * Get the {@link IAssetInformation} objects for the assets that have the
     * {@link QueryType} and query string specified. The actual search used to
     * retrieve the assets is specified by the repository.
     * 
     * @param queryType
     *            The kind of query
     * @param query
     *            The query string
     * @return The {@link IAssetInformation} values that meet the specified
     *         filter criteria
     */
    IAssetInformation[] fetchAssetsBy(QueryType queryType, String query);

    /**
     * Get the {@link IAssetInformation} objects for the assets that have the
     * specified query elements. The actual search used to retrieve the assets
     * is specified by the repository.
     * 
     * @param queries
     *            Assets that have property indicated by the key that contains
     *            the value provided
     * @return The {@link IAssetInformation} values that meet the specified
     *         filter criteria
     */
    IAssetInformation[] fetchAssetsBy(Map<QueryType, String> queries);

    /**
     * Fetches the identified asset from the repository.
     * 
     * @param assetIdentifier
     *            Identifier uniquely identifying the asset
     * @return The asset information associated with the specified
     *         AssetIdentifier
     */
    IAssetInformation fetchAsset(IAssetIdentifier assetIdentifier);

    /**
     * Fetches the identified asset from the repository.
     * 
     * @param assetPath
     *            Path uniquely identifying the asset
     * @return The asset information associated with the specified
     *         AssetIdentifier
     */
    IAssetInformation fetchAsset(String assetPath);

    /**
     * Adds an artifact or multiple artifacts to the asset
     * 
     * @param assetIdentifier
     *            Identifies the asset to which to add the artifacts
     * @param artifacts
     *            An array of URIs identifying the artifacts to be added
     * @param monitor
     *            The progress monitor
     * @return The status of the session after the request to add submitted has
     *         completed
     */
    IStatus addArtifacts(IAssetIdentifier assetIdentifier, URI[] artifacts,
            IProgressMonitor monitor);

    /**
     * Pairs each artifact URI with a string. Because the URI is the map key, each artifact can
     * appear at most once per call.
     */
    IStatus addArtifacts(IAssetIdentifier assetIdentifier,
            Map<URI, String> artifacts, IProgressMonitor monitor);

    /**
     * Close the session. This will disconnect this session from the repository
     */
    void close();

    /**
     * Clear repository cache
     */
    void clear();
    
    /**
     * The result of validating against the adapter is reported through the returned IStatus, not
     * through a declared exception.
     */
    IStatus validateTaxonomy(IAssetDomainAdapter domainadapter);
}
