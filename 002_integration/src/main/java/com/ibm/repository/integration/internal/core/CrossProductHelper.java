/*
 * Finds repository assets for workspace assets, uploads artifacts to a repository asset, reads
 * file names from an asset's content descriptor, and wraps a workspace project as an external
 * asset provider. The ProductDomain given to the constructor chooses which descriptor key
 * getPIFileName reads and which domain adapter id the external provider carries. Each repository
 * operation resolves an identifier through AssetWorkspaceManager, opens a session on that
 * identifier's repository through RepositoryServiceManager, and closes it in a finally block. No
 * session is kept between calls.
 */
package com.ibm.repository.integration.internal.core;

import com.ibm.repository.integration.core.AssetQueryBuilder;
import com.ibm.repository.integration.core.DomainSourceDescriptor;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRelationshipProxy;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.utils.Messages;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class used to provide application-specific services
 */
public class CrossProductHelper {
    
    /**
     * The domain supported by this plug-in.
     */
    public enum ProductDomain {
        /** WID */
        WID,
        /** MONITOR */
        MONITOR
    }
    
    /**
     * Asset type value used as a search filter in getProjectDependencies, so only related assets
     * of this type are returned.
     */
    static final public String WBM_PROJECT="WebSphere Business Modeler Project"; //$NON-NLS-1$
    /**
     * Keys looked up in the parsed content descriptor: getPIFileName reads the WID or MONITOR key
     * depending on product, while getPredefinedElmeentsPIFileName always reads the PREDEFINED key.
     */
    static final public String PROJECT_DESCRIPTOR_WID_PI_FILE = "WID_PI_FILE"; //$NON-NLS-1$
    static final public String PROJECT_DESCRIPTOR_MONITOR_PI_FILE = "MONITOR_PI_FILE"; //$NON-NLS-1$
    static final public String PROJECT_DESCRIPTOR_PREDEFINED_PI_FILE = "PREDEFINED_PI_FILE"; //$NON-NLS-1$
    /**
     * Domain adapter ids returned by getDomainId and stored in each ExternalInfoProvider.
     */
    private final String WID_DOMAIN_ID = "com.ibm.wbit.repository.domain.ui.WIDAssetDomainUIAdapter"; //$NON-NLS-1$
    private final String MONITOR_DOMAIN_ID = "com.ibm.wbimonitor.repository.domainAdapter"; //$NON-NLS-1$

    /**
     * Set once in the constructor; a null value here makes the switch statements in getPIFileName
     * and getDomainId throw NullPointerException.
     */
    private ProductDomain product;

    public CrossProductHelper(ProductDomain product) {
        this.product = product;
    }
    
    /**
     * Retrieves the IAssetIdentifier for the designated remote Asset
     * 
     * @param aAssetId
     * 
     * @return the assetId
     */
    public IAssetIdentifier[] getAssetIdentifier(String aAssetId) {
        // currently a stub
        return new IAssetIdentifier[0];
    }

    /**
     * Retrieves the identifiers for the artifacts that are related to a local asset.
     * 
     * @param localAssetInfo The local asset.
     * @param aAssetId 
     * @return The identifiers for the remote artifacts.
     */
    public IAssetIdentifier[] getAssetIdentifier(IAssetInfoProvider localAssetInfo, String aAssetId) {
        // The local asset's identifier only selects which repository to open; the assets
        // themselves are looked up by aAssetId.
        IAssetIdentifier localAssetIdentifier = AssetWorkspaceManager.getInstance().getAssetIdentifier(localAssetInfo);
        
        IAssetIdentifier[] remoteArtifactIdentifiers = null;
        // Without a local identifier no session is opened and the method falls through to return
        // an empty array.
        if(localAssetIdentifier != null) {
            IRepositorySession session =  RepositoryServiceManager.getInstance().getRepositorySession(localAssetIdentifier.getRepository());
            try {
                IAssetInformation[] assetInfos = session.fetchAssetsBy(IRepositorySession.QueryType.ID, aAssetId);
                // The result array has one slot per fetched asset, each holding that asset's
                // IAssetIdentifier adapter.
                remoteArtifactIdentifiers = new IAssetIdentifier[assetInfos.length];
                for(int i = 0; i < assetInfos.length; ++i ) {
                    remoteArtifactIdentifiers[i] = assetInfos[i].getAdapter(IAssetIdentifier.class);
                }
            } finally {
                // The session is closed only after every result has been adapted to an
                // IAssetIdentifier, or when that fails.
                session.close();
            }
        }
        
        // Callers get an empty array rather than null when no lookup took place.
        return remoteArtifactIdentifiers != null ? remoteArtifactIdentifiers : new IAssetIdentifier[0];
    }
    
    /**
     * Retrieves the WBM profile/PI file associated with the Asset
     * 
     * @param asset
     * 
     * @return the WBM Profile/PI file name
     */    
    public String getPIFileName(IAssetInformation asset){
        
        String descriptorString = asset.getContentDescriptor();
        // A missing or empty descriptor returns null before any parsing.
        if (descriptorString==null|| descriptorString.length()==0)
            return null;
            
        DomainSourceDescriptor descriptor = new DomainSourceDescriptor(descriptorString);
        // For example, a MONITOR helper returns the value stored under MONITOR_PI_FILE, and a WID
        // helper ignores that entry.
        switch (product) {
        case WID:
            return descriptor.getValue(PROJECT_DESCRIPTOR_WID_PI_FILE);
        case MONITOR:
            return descriptor.getValue(PROJECT_DESCRIPTOR_MONITOR_PI_FILE);
        // Reached only by a ProductDomain constant not listed above.
        default:
            return null;
        }
    }
    
    /**
     * Retrieves the Predefined Elements file associated with the Asset
     * @param assetInfo
     * @return Predefined Elements file name
     */
    public String getPredefinedElmeentsPIFileName(IAssetInformation assetInfo){
        String descriptorString = assetInfo.getContentDescriptor();
        // Reads the same key whatever the product is, and returns null when the descriptor is
        // absent or empty.
        if (descriptorString!=null&& descriptorString.length()>0 ){
            DomainSourceDescriptor descriptor = new DomainSourceDescriptor(descriptorString);
            return descriptor.getValue(PROJECT_DESCRIPTOR_PREDEFINED_PI_FILE);
        }
        return null;
    }
    
    /**
     * Transfers artifacts to the Asset specified
     * 
     * @param remoteAsset
     * @param filesToTransfer
     * @param monitor
     */
    public IStatus updateAsset(IAssetInfoProvider remoteAsset, URI[] filesToTransfer, IProgressMonitor monitor){
        IAssetIdentifier remoteAssetId = AssetWorkspaceManager.getInstance().getAssetIdentifier(remoteAsset);
        IStatus status = null;
        
        // An unresolved asset yields an ERROR status instead of opening a session.
        if ( remoteAssetId != null ) {
            IRepositorySession session =  RepositoryServiceManager.getInstance().getRepositorySession(remoteAssetId.getRepository());
            try {
                // A null result from addArtifacts is turned into OK_STATUS on return.
                status = session.addArtifacts(remoteAssetId, filesToTransfer, monitor);
            } finally {
                session.close();
            }
        } else {
            String msg = Messages.CrossProductHelper_RepositoryNotFoundError;
            // The new Throwable gives the status a stack trace showing where the failure was
            // detected.
            status = new Status(IStatus.ERROR, "com.ibm.repository.integration.core", IStatus.ERROR, msg, new Throwable()); //$NON-NLS-1$
        }
        
        // For example, a successful upload that returns null reports Status.OK_STATUS, while a
        // returned warning status is passed through unchanged.
        return status == null ? Status.OK_STATUS : status;
    }
    
    /**
     * Transfers artifacts to the Asset specified
     * 
     * @param remoteAsset
     * @param filesToTransfer
     * @param monitor
     */
    public IStatus updateAsset(IAssetInfoProvider remoteAsset, Map<URI, String> filesToTransfer, IProgressMonitor monitor){
        IAssetIdentifier remoteAssetId = AssetWorkspaceManager.getInstance().getAssetIdentifier(remoteAsset);
        IStatus status = null;
        
        if ( remoteAssetId != null ) {
            IRepositorySession session =  RepositoryServiceManager.getInstance().getRepositorySession(remoteAssetId.getRepository());
            try {
                // Same flow as the URI[] overload, except that the map is passed to addArtifacts
                // as given, so any handling of its values depends on the session.
                status = session.addArtifacts(remoteAssetId, filesToTransfer, monitor);
            } finally {
                session.close();
            }
        } else {
            String msg = Messages.CrossProductHelper_RepositoryNotFoundError;
            status = new Status(IStatus.ERROR, "com.ibm.repository.integration.core", IStatus.ERROR, msg, new Throwable()); //$NON-NLS-1$
        }
        
        return status == null ? Status.OK_STATUS : status;
    }

    @Deprecated
    public String[] getProjectDependencies(IAssetIdentifier remoteAssetId){
        ArrayList<String> projects = new ArrayList<String>();
        // remoteAssetId must be non-null, since getRepository is called on it before anything
        // else.
        IRepositorySession session = RepositoryServiceManager.getInstance().getRepositorySession(remoteAssetId.getRepository());

        try {
            IAssetInformation asset = session.fetchAsset(remoteAssetId);
            AssetQueryBuilder assetQuery = new AssetQueryBuilder();

            // Both filters apply to one query: related assets must be reached through a dependency
            // relationship and have the asset type given by WBM_PROJECT.
            assetQuery.addSearchFilter(Relationship.DEPENDENCY);
            assetQuery.addSearchFilter(AssetQueryBuilder.ASSETTYPE, WBM_PROJECT);

            Collection<IAssetInformation>  relProjects = asset.getRelatedAssets(assetQuery);

            for (Iterator<IAssetInformation> iter = relProjects.iterator(); iter.hasNext(); ) {
                IAssetInformation info = iter.next();
                // Only ids are kept, in the iteration order of the collection returned by the
                // session.
                projects.add(info.getId());
            }
        } finally {
            session.close();
        }

        // Returns an empty array when no related assets match.
        return projects.toArray(new String[projects.size()]);        
    }
    
    /**
     * Creates a proxy for the external asset.
     * @param project The project.
     * @return The created asset information provider.
     */
    public IAssetInfoProvider getExternalAssetInfoProvider(IProject project) {
        // Each call creates a new provider for the project, with the domain id chosen by product.
        return new ExternalInfoProvider(project, getDomainId());
    }
        
    /**
     * Gets the domain for this product domain.
     * @return The domain id.
     */
    private String getDomainId() {
        switch(product) {
        case WID:
            return WID_DOMAIN_ID;
        case MONITOR:
            return MONITOR_DOMAIN_ID;
        default:
            return "";    //$NON-NLS-1$
        }
    }
    
    /**
     * External asset info provider.
     */
    class ExternalInfoProvider implements IAssetInfoProvider {

        /**
         * Both values are fixed at construction; the project is read only when getURI builds the
         * URI.
         */
        IProject project;
        String domainId;
        
        /**
         * Constructor.
         * 
         * @param project The project.
         * @param domainId
         */
        public ExternalInfoProvider(IProject project, String domainId) {
            this.project = project;
            this.domainId = domainId;
        }
        
        @Override
        public URI getURI() {
            try {
                // This three-argument URI constructor takes scheme, scheme-specific part and
                // fragment, so a domain id d and a project path /P give dax:d#/P.
                return new URI("dax", //$NON-NLS-1$
                        getDomainAdapterIdentifier(),
                        project.getFullPath().toPortableString());
            } catch (URISyntaxException e) {
                // A malformed URI is only printed, and callers receive null from the return below.
                e.printStackTrace();
            }
            
            return null;
        }

        @Override
        public String getDomainAdapterIdentifier() {
            return domainId;
        }

        @Override
        public URI[] getContent() {
            // Reports no content and, below, a new empty dependency map on every call.
            return new URI[0];
        }

        @Override
        public Map<Object, Relationship> getDependencies() {
            return new HashMap<Object, Relationship>();
        }

        @Override
        public String getDescription() {
            // Descriptive fields are not available for an external project, so these getters
            // return null.
            return null;
        }

        @Override
        public String getID() {
            return null;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getShortDescription() {
            return null;
        }

        @Override
        public String getSourceDescriptor() {
            return null;
        }

        @Override
        public String getType() {
            return null;
        }

        @Override
        public boolean isExternal() {
            // Always true, which distinguishes this provider from providers of workspace assets.
            return true;
        }

        @Override
        public String[] getTags() {
            // Returns null rather than an empty array, so callers must check for null before
            // iterating.
            return null;
        }

        /**
         * Proxies passed here are discarded.
         */
        @Override
        public void addRelationshipProxies(IRelationshipProxy[] proxies) {
        }
    }


    /**
     * Tag labels come from the Messages bundle, so their text can vary by locale.
     */
    public static final String BUSINESS_SERVICE_TAG = Messages.CrossProductHelper_0;
    public static final String BUSINESS_PROCESS_TAG = Messages.CrossProductHelper_1;
    public static final String BUSINESS_DATA_TAG = Messages.CrossProductHelper_2;
    public static final String COPYRIGHT = "(c) Copyright Example Company 2008, 2010."; //$NON-NLS-1$

}
