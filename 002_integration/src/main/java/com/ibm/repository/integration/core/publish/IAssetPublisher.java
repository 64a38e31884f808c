package com.ibm.repository.integration.core.publish;

import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.exception.IncompatibleRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The Asset publisher is responsible for publishing assets to repository
 * As a part of the publishing process, the asset publisher is expected to extract
 * the asset from a local store and publish it to the target repository.
 * 
 * This provides a method to obtain the assets which needs to be published.
 * 
 * It also provides access control, querying, creation APIs to enable asset publication.
 */
public interface IAssetPublisher {
	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	/**
	 * It is up to the implementer to determine a way to correlate source as a unique
	 * repository object.
	 * 
	 * This is used by the domain provider to return handles to the actual information
	 * asset to be published.
	 * 
	 *  @param monitor to enable cancel.
	 *  
	 *  @return Collection - a set of unique IAssetInformations to be published. 
	 *  Empty collection if there are no assets to be published..
	 */
	public IAssetInformation[] getAssetsToPublish(IProgressMonitor monitor);


	/**
	 * Performs publish using the URIs. The flow is expected to be as follows:
	 * 1) Download assets locally.
	 * 2) Create assets in the destination repository and track dependencies.
	 * 3) Tag assets for resync.
	 * 4) Perform all incremental updates to the assets and synchronize the dependencies.
	 * 
	 * @param monitor the progress monitor to be used to report progress
	 * @return Status status value indicating OK or CANCELLED
	 */
	public IStatus publish(IProgressMonitor monitor);

	/**
	 * Creates an asset
	 * @param assetInfo asset to be created on the server
	 * @param parentURI URI of the parent's asset info provider, whose community a new asset takes; may be null
	 *  
	 * @return IAssetIdentifier corresponding to the asset that was created. <b><code>null</code></b> is never returned.
	 * Exception is thrown in cases where there is a problem in creating the asset.
	 */
	public IAssetIdentifier createAsset(IAssetInfoProvider assetInfo, String parentURI);

	/**
	 * Get assets matching the source descriptor from a repository.
	 * @param sourceDescriptor the source descriptor identifying the local source asset to look for
	 * @return an array of asset identifiers for the matching assets, can be an empty array, will not be <b><code>null</code></b>
	 */
	public IAssetIdentifier[] getAssets(String sourceDescriptor);
	
	/**
	 * Get asset associated with published asset ID. 
	 * @param assetID - asset ID to be found.
	 * @return asset - Repository asset identifier. In case cannot find an asset provide provide null.
	 */
	public IAssetIdentifier getAsset(String assetID);

	/**
	 * Adds the dependency relationship between source and target at a repository level, to be published.
	 * In this case, the source is a repository identifier, and target can be a local asset info provider or
	 * a published repository asset.
	 * @param source IAssetIdentifier representing a repository object which is the source asset. If there are source objects that are local 
	 * elements, the caller can use asset identifier returned by the create asset API to represent the asset 
	 * @param target asset information provider that references to the dependent assets. This has to be in terms of the source objects.
	 * @param relationship indicator of the relationship type
	 */ 
	public void addRelationship(IAssetIdentifier source, IAssetInfoProvider target, Relationship relationship);

	/**
	 * Adds the relationship between source and target assets. This represents the relationship of the 
	 * source and target asset. The caller should ensure that both objects are either source assets 
	 * or objects provided by the createAsset API. 
	 * @param source the compute context
	 * @param target the asset information instance that identifies the dependent asset
	 * @param relationship relationship enum identifying to indicate the kind of relationship
	 */
	public void addRelationship(IAssetInformation source, IAssetInformation target, Relationship relationship);

	/**
	 * Removes the relationship if it exists between source and target.
	 * @param source - source of the relationship
	 * @param target - target of the relationship
	 */
	public void removeRelationship(IAssetInformation source, IAssetInformation target);
	
	/**
	 * Get all published assets with the given asset type matching by name.
	 * This method is used to retrieve assets that have been published. In this case, the repository avoids a
	 * round trip to the local asset as it will not need to be published.
	 * 
	 * Use this API only if the behavior as specified is what is required. The caller MUST be aware of the semantics
	 * of this method, which is meant to provide an efficient way to retrieve asset identifiers matching the 
	 * asset name in a given asset type
	 * 
	 * @param assetType the repository 
	 * @return An array of {@link IAssetIdentifier}. Will not return <b><code>null</code></b>
	 */
	public IAssetIdentifier[] getPublishedAssets(String assetType);

	/**
	 * Check whether the given repository object is  published or not.
	 * 
	 * Use this API only if the behavior as specified is what is required. The caller MUST be aware of the semantics
	 * of this method, which is meant to provide an efficient way to verify whether the source object was published or not
	 * 
	 * @param assetID - asset ID corresponding to a asset element in the local drive.
	 * @return true - if the asset exists in the repository false - if it is not published or trust not known and cannot be determined.
	 */
	public boolean isPublishedAsset(String assetID);

	/**
	 * Get the asset identifier corresponding to an asset that was published. Guaranteed to return the element that was
	 * published by the specified asset identifier provided by the caller.
	 * 
	 * @param localAsset - asset for which published identifiers information need to be found
	 * @return Asset published asset identifier. Usually the same object that was created by the earlier call to createAsset  
	 * API by the publisher. In case cannot find a matching asset return null
	 * 
	 * @deprecated
	 */
	@Deprecated
	public IAssetIdentifier getPublishedAsset(IAssetIdentifier localAsset);

	/**
	 * Obtain the repository session that can be used for making repository interactions. The
	 * session is set by the caller or a call to login() API by the 3rd party clients.
	 * 
	 * @return IRepositorySession interface to interact with the repository
	 */
	public IRepositorySession getRepositorySession();

	/**
	 * Obtain exclusive write access. Write access need to be obtained for the asset before being committed. It is
	 * most preferred that the caller create new assets. The flow should ensure that the caller obtains IAssetIdentifier
	 * for the assets being published, and the caller does the following for each asset:
	 * <p>accessForWrite(assetIdentifier);(Default is exclusive access) <br>
	 * <br>
	 * publish(); <br>
	 * <br>
	 * releaseFromWrite(assetIdentifier);
	 * <p>
	 * Publishers usually have their own session and do not have external session and the publish this sequence of calls would
	 * be handled via a single access control for write session.
	 * @param asset IAssetIdentifier that needs to have write access
	 */
	public void accessForWrite(IAssetIdentifier asset);

	/**
	 * @param asset IAssetIdentifier that needs to release from write access
	 * Release from write access. Guaranteed to be called irrespective of the result of the publish operation.
	 */
	public void releaseFromWrite(IAssetIdentifier asset);
	
	/**
	 * Method to provide the repository server to which the publisher should publish
	 * the assets. Server may contain repository credentials necessary to authenticate
	 * against the server and obtain a connection. It is upto the publisher to cache
	 * any repository related information. It might be possible that the same DA instance 
	 * maybe reused for multiple publish operations with different repository identifiers.
	 * In such cases, it is the responsibility of the publisher to clean up any existing
	 * data specific to the repository and re-login into the repository.
	 * 
	 * This call can be used to signal an authentication exception. In this case, 
	 * the caller/auth provider able to authenticate against the repository by using 
	 * the repository URI with the specified credentials available in the
	 * repository object.
	 * 
	 * @param repository - IRepositoryIdentifier instance to be published.
	 * @throws IncompatibleRepositoryException - If publisher is not able to login or compatible to at least the URI specified.
	 */
	public void setRepository(IRepositoryIdentifier repository) throws IncompatibleRepositoryException;

	/**
	 * Method for using GetRepository from the publisher
	 * @return - Repository identifier instance to be published.
	 */
	public IRepositoryIdentifier getRepository();
	 

}
