/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.client.status.RAMStatus;
import com.ibm.ram.common.data.AssetIdentification;
import com.ibm.ram.common.data.SearchResult;
import com.ibm.ram.common.data.exception.RAMRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A user's session on one repository. Within a session each asset version is one RAMAsset
 * object, assets created here included, until they are put.
 */
public class RAMSession {

    /** Who this session is: the repository URL and the user. */
    public static class Identification {
        private final String serverURL;
        private final String loginId;

        Identification(String serverURL, String loginId) {
            this.serverURL = serverURL;
            this.loginId = loginId;
        }

        public String getServerURL() {
            return serverURL;
        }

        public String getLoginId() {
            return loginId;
        }
    }

    private final Identification identification;
    private final RepositoryStore store;
    private final Map<String, RAMAsset> assets = new HashMap<String, RAMAsset>();
    private final Set<RAMAsset> queue = new LinkedHashSet<RAMAsset>();

    public RAMSession(String serverURL, String loginId) {
        identification = new Identification(serverURL, loginId);
        store = RepositoryStore.get(serverURL);
    }

    public Identification getIdentification() {
        return identification;
    }

    /** @throws RAMRuntimeException when the repository holds no such version */
    public synchronized RAMAsset getAsset(AssetIdentification id) {
        String key = id.getGUID() + '\n' + id.getVersion();
        RAMAsset asset = assets.get(key);
        if (asset == null) {
            File folder = store.versionFolder(id.getGUID(), id.getVersion());
            if (!new File(folder, RAMAsset.PROPERTIES).exists()) {
                throw new RAMRuntimeException("No asset " + id.getGUID() + " version " + id.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            try {
                asset = RAMAsset.load(this, folder);
            } catch (IOException e) {
                throw new RAMRuntimeException(e.getMessage(), e);
            }
            assets.put(key, asset);
        }
        return asset;
    }

    /** @return the asset type, or null when the repository has none of that name */
    public RAMAssetType getAssetType(String name) {
        return store.assetTypes.get(name);
    }

    /** @return the relationship type, or null when the repository has none of that name */
    public RAMRelationshipType getRelationshipType(String name) {
        return store.relationshipTypes.get(name);
    }

    public List<RAMCommunity> getCommunities() {
        return store.communities;
    }

    public List<RAMCategorySchema> getCategorySchemas() {
        return store.categorySchemas;
    }

    /** Searches the stored assets; hits are ordered by GUID and version. */
    public SearchResult getAssets(RAMAssetQueryBuilder query) {
        List<RAMAsset> hits = new ArrayList<RAMAsset>();
        for (AssetIdentification id : store.allVersions()) {
            RAMAsset asset = getAsset(id);
            if (query.matches(asset)) {
                hits.add(asset);
            }
        }
        Collections.sort(hits, new Comparator<RAMAsset>() {
            public int compare(RAMAsset a, RAMAsset b) {
                int byGuid = a.getIdentification().getGUID().compareTo(b.getIdentification().getGUID());
                String va = a.getIdentification().getVersion(), vb = b.getIdentification().getVersion();
                return byGuid != 0 ? byGuid : va.length() != vb.length() ? va.length() - vb.length() : va.compareTo(vb);
            }
        });
        int from = Math.min(query.getStartIndex(), hits.size());
        int to = query.getMaxResults() < 0 ? hits.size() : Math.min(hits.size(), from + query.getMaxResults());
        List<RAMAsset> page = hits.subList(from, to);
        return new SearchResult(page.toArray(new RAMAsset[page.size()]), hits.size());
    }

    /** Creates a new asset; version "*" takes the next free version. */
    public RAMAsset createAsset(String version) {
        return createAsset(UUID.randomUUID().toString(), version);
    }

    /** Creates a new version of the asset guid; version "*" takes the next free version. */
    public synchronized RAMAsset createAsset(String guid, String version) {
        if ("*".equals(version)) { //$NON-NLS-1$
            List<String> pending = new ArrayList<String>();
            for (RAMAsset asset : assets.values()) {
                if (asset.getIdentification().getGUID().equals(guid)) {
                    pending.add(asset.getIdentification().getVersion());
                }
            }
            version = store.nextVersion(guid, pending);
        }
        RAMAsset asset = new RAMAsset(this, guid, version);
        assets.put(guid + '\n' + version, asset);
        return asset;
    }

    public synchronized void queueAssetForPut(RAMAsset asset, boolean replace) {
        queue.add(asset);
    }

    /**
     * Stores the queued assets; an asset that lacks a known type or a name is not stored. A stored
     * relationship whose type has an inverse adds the inverse to the related asset, stored too.
     */
    public synchronized RAMStatus putAssets(IProgressMonitor monitor) {
        List<IStatus> problems = new ArrayList<IStatus>();
        for (RAMAsset asset : new ArrayList<RAMAsset>(queue)) {
            for (com.ibm.ram.common.data.Relationship r : asset.getRelationships()) {
                String inverse = store.inverseRelationshipTypes.get(r.getRelationshipTypeName());
                if (inverse != null) {
                    try {
                        RAMAsset related = getAsset(new AssetIdentification(r.getChildAssetGUID(), r.getChildAssetVersion()));
                        related.addRelatedAsset(asset, getRelationshipType(inverse));
                        queue.add(related);
                    } catch (RAMRuntimeException e) {
                        // the related asset is not in the repository
                    }
                }
            }
        }
        for (RAMAsset asset : queue) {
            String id = asset.getIdentification().getGUID() + " [" + asset.getIdentification().getVersion() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
            if (asset.getTypeName() == null || getAssetType(asset.getTypeName()) == null) {
                problems.add(new Status(IStatus.ERROR, "com.ibm.ram.client", "Unknown asset type " + asset.getTypeName() + " of " + id)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (asset.getName() == null || asset.getName().trim().length() == 0) {
                problems.add(new Status(IStatus.ERROR, "com.ibm.ram.client", "The asset " + id + " has no name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                try {
                    asset.store(store.versionFolder(asset.getIdentification().getGUID(), asset.getIdentification().getVersion()));
                } catch (IOException e) {
                    problems.add(new Status(IStatus.ERROR, "com.ibm.ram.client", e.getMessage(), e)); //$NON-NLS-1$
                }
            }
        }
        queue.clear();
        return new RAMStatus(problems.isEmpty() ? "The assets were stored." : "Some assets were not stored.", //$NON-NLS-1$ //$NON-NLS-2$
            problems.toArray(new IStatus[problems.size()]));
    }
}
