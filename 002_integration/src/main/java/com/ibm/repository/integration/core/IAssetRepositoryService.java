package com.ibm.repository.integration.core;

import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;

import java.util.Map;

/**
 * The service of working with different repositories. It's used to access
 * different repositories like ClearQuest, Jazz. <p> <code>IAssetRepositoryService</code> provides the following functionality:
 * <tt>Repository identifying</tt> - An {@link IRepositoryIdentifier} is used to uniquely identify a specific instance
 * of a repository which can be served by <code>IAssetRepositoryService</code>. <p> <tt>Repository querying</tt> - 
 * provides methods to discover the set of available repository servers which can be serviced
 * by <code>IAssetRepositoryService</code>. For each available repository instance, an
 *{@link IRepositoryIdentifier} is returned which can be used to identify the server to this service
 * when clients make requests. <p> If a user wants to browse the repository and retrieve assets,
 * an {@link IRepositorySession} must be created. This is used to logon to the server. <p>
 * If the content is published to the repository, an {@link IAssetPublisher} must be created. This
 * implements operation for creating and updating assets in the repository. For both cases it is necessary
 * to specify the repository instance on which to work. To discover the available instances of the 
 * repository on which the <code>IAssetRepositoryService</code> can operate,
 * {@link #getRepositories()} should be called.
 */
public interface IAssetRepositoryService {

    /**
     * A repository is named explicitly when creating a session or an asset identifier.
     * createAssetPublisher takes no repository, so the target of a publish is carried by the
     * IAssetIdentifier objects built with createAssetIdentifier. Identifiers come either from
     * getRepositories or from a String-to-String property map passed to
     * createRepositoryIdentifier.
     */
    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * <p>
     * Get the repositories which support this service. The
     * {@link IAssetRepositoryService} can provide access to more than a single
     * location or repository. For example, this service could provide access to
     * a set of ClearQuest databases, or a set of CVS repositories or any other
     * type of repository.
     * </p>
     * <p>
     * Typically this method will construct one or more repository identifiers
     * but should definitely not establish any connections to the any
     * repositories at this point. This method may be called from the UI thread
     * so it must not block.
     * </p>
     * 
     * @return The repositories
     */
    public IRepositoryIdentifier[] getRepositories();

    /**
     * Get a session to use with the repository specified by the identifier
     * provided
     * 
     * @param repository
     *            The repository identifier
     * @return A session onto a repository
     */
    public IRepositorySession createRepositorySession(
            IRepositoryIdentifier repository);

    /**
     * @return An asset publisher by which the content can be published to the 
     * repository.
     */
    public IAssetPublisher createAssetPublisher();

    /**
     * Create an asset identifier with the properties specified by <code>properties</code>
     * and which belongs to the <code>repository</code>.
     * @param properties The properties for the asset identifier
     * @param repository The repository on which the asset identifier is valid
     * @return The asset identifier that can be used by <code>IAssetPublisher</code> to specify assets
     */
    public IAssetIdentifier createAssetIdentifier(Map<String, String> properties, IRepositoryIdentifier repository);
    
    /**
     * Key/value hashtable with properties specifying the repository identifier. 
     * @param repositoryIdentifierProperties
     * @return IRepositoryIdentifier 
     */
    public IRepositoryIdentifier createRepositoryIdentifier(Map<String, String> repositoryIdentifierProperties);
    
    /**
     * Refresh the repository connection
     * @param repository
     */
    public void refreshConnection(IRepositoryIdentifier repository);
}
