/*
 * Wraps a client session and answers the integration layer's queries: fetching assets by GUID,
 * type or text, fetching single versions, listing communities and category schemas, adding
 * artifacts to a stored asset, and checking that the repository's taxonomy suits a domain. Every
 * asset returned goes through getInformation, which caches one information object per GUID and
 * version until clear or close. Calls that reach the server may throw the client's runtime
 * exceptions; fetchAsset by identifier and validateTaxonomy catch them, and addArtifacts catches
 * them while loading the asset.
 */
package com.ibm.repository.service.ram;

import com.ibm.ram.client.LocalFileArtifact;
import com.ibm.ram.client.LocalFolderArtifact;
import com.ibm.ram.client.RAMAsset;
import com.ibm.ram.client.RAMAssetQueryBuilder;
import com.ibm.ram.client.RAMAssetType;
import com.ibm.ram.client.RAMCommunity;
import com.ibm.ram.client.RAMFolderArtifact;
import com.ibm.ram.client.RAMSession;
import com.ibm.ram.client.RAMURLArtifact;
import com.ibm.ram.common.data.AssetIdentification;
import com.ibm.ram.common.data.CategorySchema;
import com.ibm.ram.common.data.exception.RAMRuntimeException;
import com.ibm.repository.integration.core.Activator;
import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.service.ram.helper.RAMRelationshipHelper;
import com.ibm.repository.service.ram.utils.Messages;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * A session on a RAM repository. Each asset version is handed out as one RAMAssetInformation for
 * the life of the session (until clear), because the relationships added while publishing live on
 * that object.
 */
public class RAMRepositorySession implements IRepositorySession {

    public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.repository.service.ram"; //$NON-NLS-1$

    private final RAMSession session;

    /**
     * Cache keyed by GUID and version; guarded by this object's lock through the synchronized
     * getInformation and clear.
     */
    private final Map<String, RAMAssetInformation> assets = new HashMap<String, RAMAssetInformation>();

    public RAMRepositorySession(RAMSession session) {
        this.session = session;
    }

    private synchronized RAMAssetInformation getInformation(RAMAsset asset) {
        // The newline separates the parts, so GUID "a1" with version "2" and GUID "a" with version
        // "12" give different keys.
        String key = asset.getIdentification().getGUID() + '\n' + asset.getIdentification().getVersion();
        RAMAssetInformation information = assets.get(key);
        if (information == null) {
            information = new RAMAssetInformation(asset);
            assets.put(key, information);
        }
        return information;
    }

    @Deprecated
    public IAssetIdentifier[] fetchAssetsByAssetType(String assetType) {
        // Runs a Type query and asks each result for its IAssetIdentifier adapter; the array holds
        // whatever each lookup returns, in result order.
        IAssetInformation[] infos = fetchAssetsBy(QueryType.Type, assetType);
        IAssetIdentifier[] result = new IAssetIdentifier[infos.length];
        for (int i = 0; i < infos.length; i++) {
            result[i] = infos[i].getAdapter(IAssetIdentifier.class);
        }
        return result;
    }

    /**
     * Every version of every asset that matches: ID is the GUID, Type the asset type; other kinds
     * are searched as text.
     */
    public IAssetInformation[] fetchAssetsBy(QueryType queryType, String query) {
        return fetchAssetsBy(Collections.singletonMap(queryType, query));
    }

    public IAssetInformation[] fetchAssetsBy(Map<QueryType, String> queries) {
        RAMAssetQueryBuilder builder = new RAMAssetQueryBuilder(session);
        builder.setMaxResults(-1);
        for (Map.Entry<QueryType, String> query : queries.entrySet()) {
            // All queries are combined in one builder; an ID query matches the GUID field.
            if (query.getKey() == QueryType.ID) {
                builder.addQueryField(builder.QUERY_FIELD_GUID, query.getValue());
            } else if (query.getKey() == QueryType.Type) {
                RAMAssetType type = session.getAssetType(query.getValue());
                if (type == null) {
                    // An unknown type name ends the whole search with no results, whatever the
                    // other queries are.
                    return new IAssetInformation[0];
                }
                builder.addSearchFilter(type);
            } else {
                // The text is wrapped in double quotes, so a query of my asset is sent as "my
                // asset".
                builder.addQueryTextField('"' + query.getValue() + '"');
            }
        }
        RAMAsset[] found = (RAMAsset[]) session.getAssets(builder).getAssets();
        IAssetInformation[] result = new IAssetInformation[found.length];
        for (int i = 0; i < found.length; i++) {
            result[i] = getInformation(found[i]);
        }
        return result;
    }

    /**
     * @return the asset, or null when the repository does not hold it
     */
    public RAMAssetInformation fetchAsset(IAssetIdentifier assetIdentifier) {
        try {
            // Looks up the exact GUID and version; a client runtime exception from the lookup
            // yields null.
            return getInformation(session.getAsset(new AssetIdentification(assetIdentifier.getID(), assetIdentifier.getVersion())));
        } catch (RAMRuntimeException e) {
            return null;
        }
    }

    /**
     * @param guid the GUID of an asset
     * @return its highest version, or null when there is none
     */
    public IAssetInformation fetchAsset(String guid) {
        IAssetInformation latest = null;
        for (IAssetInformation version : fetchAssetsBy(QueryType.ID, guid)) {
            // Keeps the highest version under compareVersions; ties keep the first one found.
            if (latest == null || compareVersions(version.getVersion(), latest.getVersion()) > 0) {
                latest = version;
            }
        }
        return latest;
    }

    private static int compareVersions(String a, String b) {
        // A longer version string ranks higher, and equal lengths compare character by character:
        // "1.10" ranks above "1.9" because it is longer, and "1.2" above "1.1".
        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
    }

    public RAMCommunity[] fetchCommunities() {
        List<RAMCommunity> communities = session.getCommunities();
        return communities.toArray(new RAMCommunity[communities.size()]);
    }

    /**
     * @return the repository's category schemas (RAMCategorySchema objects)
     */
    public CategorySchema[] fetchAllCategorySchemas() {
        List<? extends CategorySchema> schemas = session.getCategorySchemas();
        return schemas.toArray(new CategorySchema[schemas.size()]);
    }

    public IStatus addArtifacts(IAssetIdentifier assetIdentifier, URI[] artifacts, IProgressMonitor monitor) {
        // A LinkedHashMap keeps the array's order; a URI listed twice becomes one entry, and every
        // entry gets no name, so a link is named by its URI.
        Map<URI, String> named = new LinkedHashMap<URI, String>();
        for (URI artifact : artifacts) {
            named.put(artifact, null);
        }
        return addArtifacts(assetIdentifier, named, monitor);
    }

    /**
     * Adds files and folders (file URIs) and links (other URIs, under "urls"; the string names the
     * link) to the asset version and stores it.
     */
    public IStatus addArtifacts(IAssetIdentifier assetIdentifier, Map<URI, String> artifacts, IProgressMonitor monitor) {
        RAMAsset asset;
        try {
            asset = session.getAsset(new AssetIdentification(assetIdentifier.getID(), assetIdentifier.getVersion()));
        } catch (RAMRuntimeException e) {
            // Without the asset nothing is added; the status names the identifier.
            return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.RAMRepositorySession_AssetNotFoundError, assetIdentifier), e);
        }
        RAMFolderArtifact root = (RAMFolderArtifact) asset.getArtifactsRoot();
        for (Map.Entry<URI, String> artifact : artifacts.entrySet()) {
            URI uri = artifact.getKey();
            if ("file".equals(uri.getScheme())) { //$NON-NLS-1$
                File file = new File(uri);
                // A missing file stops the loop and returns an error before anything is stored, so
                // artifacts added earlier in this call are not saved either.
                if (!file.exists()) {
                    return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.RAMRepositorySession_ArtifactNotFoundError, uri));
                }
                // A regular file becomes a file artifact; anything else that exists, such as a
                // directory, becomes a folder artifact.
                root.addArtifact(file.isFile() ? new LocalFileArtifact(file) : new LocalFolderArtifact(file));
            } else {
                RAMURLArtifact link = new RAMURLArtifact(uri.toString());
                // An entry with no name uses the whole URI string as the link name.
                link.setName(artifact.getValue() == null ? uri.toString() : artifact.getValue());
                root.addArtifact("urls", link); //$NON-NLS-1$
            }
        }
        // The asset is only queued here; putAssets sends it, and its status is the result.
        session.queueAssetForPut(asset, true);
        return session.putAssets(monitor);
    }

    public void close() {
        // Closing empties the information cache, as clear does.
        clear();
    }

    public synchronized void clear() {
        assets.clear();
    }

    /**
     * The repository must hold the domain's asset types, with the domain attributes, the
     * relationship types the publisher uses, and a community.
     */
    public IStatus validateTaxonomy(IAssetDomainAdapter domainAdapter) {
        // A missing domain adapter gives one error status without contacting the server.
        if (domainAdapter == null) {
            return new Status(IStatus.ERROR, PLUGIN_ID, Messages.RAMRepositorySession_UnknownDomainError);
        }
        // Collects every problem found, so one run reports all missing types, attributes and
        // relationships.
        MultiStatus status = new MultiStatus(PLUGIN_ID, 0, "", null); //$NON-NLS-1$
        try {
            if (session.getCommunities().isEmpty()) {
                status.add(new Status(IStatus.ERROR, PLUGIN_ID, Messages.RAMRepositorySession_CommunityNotFoundError));
            }
            for (String typeName : domainAdapter.getTypes()) {
                RAMAssetType type = session.getAssetType(typeName);
                if (type == null) {
                    status.add(new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.RAMRepositorySession_TypeMissingError, typeName)));
                    // A missing type is reported once and its attributes are not checked.
                    continue;
                }
                // Each domain type needs both the descriptor and the version attribute; each one
                // missing is its own error.
                for (String attribute : new String[] { Activator.Domain_Descriptor_Attribute, Activator.Domain_Version_Attribute }) {
                    if (!type.hasAttribute(attribute)) {
                        status.add(new Status(IStatus.ERROR, PLUGIN_ID,
                            NLS.bind(Messages.RAMRepositorySession_AttributeMissingError, typeName, attribute)));
                    }
                }
            }
            for (Relationship relationship : Relationship.values()) {
                String name = RAMRelationshipHelper.getInstance().getRelationshipName(relationship);
                // Relationships mapped to an empty name are not checked.
                if (name.length() > 0 && session.getRelationshipType(name) == null) {
                    status.add(new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.RAMRepositorySession_RelationshipMissingError, name)));
                }
            }
        } catch (RAMRuntimeException e) {
            // A client exception during any check replaces the collected errors with a single
            // error carrying its message.
            return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.RAMRepositorySession_ExceptionError, e.getLocalizedMessage()), e);
        }
        if (status.isOK()) {
            return Status.OK_STATUS;
        }
        // A single problem is returned as that status itself; several come back as the MultiStatus
        // holding them all.
        return status.getChildren().length == 1 ? status.getChildren()[0] : status;
    }

    public <T> T getAdapter(Class<T> adapter) {
        // Offers no adapters: every type asked for gives null.
        return null;
    }
}
