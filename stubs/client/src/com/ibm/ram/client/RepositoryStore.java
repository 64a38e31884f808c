/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.AssetIdentification;
import com.ibm.ram.common.data.exception.RAMRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The server side: one folder per repository URL under the store root (system property
 * "ram.store.root", default ~/.ram-store). The folder holds repository.properties, the
 * repository's configuration (asset types, attributes, relationship types, communities, category
 * schemas; seeded from repository-sample.properties of this bundle), and
 * assets/&lt;guid&gt;/&lt;version&gt;/ with asset.properties and the artifacts.
 */
final class RepositoryStore {
    static final String ROOT_PROPERTY = "ram.store.root"; //$NON-NLS-1$

    private static final Map<String, RepositoryStore> stores = new HashMap<String, RepositoryStore>();

    final File folder;
    final Map<String, RAMAssetType> assetTypes = new LinkedHashMap<String, RAMAssetType>();
    final Map<String, RAMRelationshipType> relationshipTypes = new LinkedHashMap<String, RAMRelationshipType>();
    final Map<String, String> inverseRelationshipTypes = new HashMap<String, String>();
    final List<RAMCommunity> communities = new ArrayList<RAMCommunity>();
    final List<RAMCategorySchema> categorySchemas = new ArrayList<RAMCategorySchema>();

    static synchronized RepositoryStore get(String url) {
        RepositoryStore store = stores.get(url);
        if (store == null) {
            try {
                store = new RepositoryStore(new File(root(), URLEncoder.encode(url, "UTF-8"))); //$NON-NLS-1$
            } catch (IOException e) {
                throw new RAMRuntimeException("Cannot open the repository store of " + url, e); //$NON-NLS-1$
            }
            stores.put(url, store);
        }
        return store;
    }

    static File root() {
        return new File(System.getProperty(ROOT_PROPERTY, System.getProperty("user.home") + "/.ram-store")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private RepositoryStore(File folder) throws IOException {
        this.folder = folder;
        File configuration = new File(folder, "repository.properties"); //$NON-NLS-1$
        if (!configuration.exists()) {
            folder.mkdirs();
            InputStream sample = RepositoryStore.class.getResourceAsStream("/repository-sample.properties"); //$NON-NLS-1$
            try {
                Files.copy(sample, configuration.toPath());
            } finally {
                sample.close();
            }
        }
        Properties p = load(configuration);
        List<String> attributes = list(p, "attributes"); //$NON-NLS-1$
        for (String type : list(p, "assetTypes")) { //$NON-NLS-1$
            assetTypes.put(type, new RAMAssetType(type, attributes));
        }
        for (String type : list(p, "relationshipTypes")) { //$NON-NLS-1$
            relationshipTypes.put(type, new RAMRelationshipType(type));
        }
        for (String pair : list(p, "inverseRelationshipTypes")) { //$NON-NLS-1$
            inverseRelationshipTypes.put(pair.split(":")[0].trim(), pair.split(":")[1].trim()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (String community : list(p, "communities")) { //$NON-NLS-1$
            communities.add(new RAMCommunity(community));
        }
        for (String id : list(p, "categorySchemas")) { //$NON-NLS-1$
            String key = "categorySchema." + id; //$NON-NLS-1$
            RAMCategorySchema schema = new RAMCategorySchema(id, p.getProperty(key + ".name", id), //$NON-NLS-1$
                p.getProperty(key + ".uri", "")); //$NON-NLS-1$ //$NON-NLS-2$
            for (String name : list(p, key + ".categories")) { //$NON-NLS-1$
                String categoryKey = "category." + id + "." + name; //$NON-NLS-1$ //$NON-NLS-2$
                RAMCategory category = new RAMCategory(schema, name,
                    Boolean.parseBoolean(p.getProperty(categoryKey + ".exclusive"))); //$NON-NLS-1$
                List<String> exclusive = list(p, categoryKey + ".exclusiveSubCategories"); //$NON-NLS-1$
                for (String path : list(p, categoryKey + ".subCategories")) { //$NON-NLS-1$
                    category.addSubCategory(path, exclusive.contains(path));
                }
                schema.categories.add(category);
            }
            categorySchemas.add(schema);
        }
    }

    static Properties load(File file) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    private static List<String> list(Properties p, String key) {
        List<String> values = new ArrayList<String>();
        for (String value : p.getProperty(key, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
            if (value.trim().length() > 0) {
                values.add(value.trim());
            }
        }
        return values;
    }

    File versionFolder(String guid, String version) {
        try {
            return new File(new File(new File(folder, "assets"), URLEncoder.encode(guid, "UTF-8")), //$NON-NLS-1$ //$NON-NLS-2$
                URLEncoder.encode(version, "UTF-8")); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every stored asset version. */
    synchronized List<AssetIdentification> allVersions() {
        List<AssetIdentification> result = new ArrayList<AssetIdentification>();
        File[] guids = new File(folder, "assets").listFiles(); //$NON-NLS-1$
        for (File guid : guids == null ? new File[0] : guids) {
            File[] versions = guid.listFiles();
            for (File version : versions == null ? new File[0] : versions) {
                if (new File(version, RAMAsset.PROPERTIES).exists()) {
                    // the folder names are the URL-encoded GUID and version
                    try {
                        result.add(new AssetIdentification(URLDecoder.decode(guid.getName(), "UTF-8"), //$NON-NLS-1$
                            URLDecoder.decode(version.getName(), "UTF-8"))); //$NON-NLS-1$
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return result;
    }

    /** The next whole-number version of the asset, above the stored ones and the given ones. */
    synchronized String nextVersion(String guid, Collection<String> pending) {
        List<String> versions = new ArrayList<String>(pending);
        String[] stored = versionFolder(guid, "0").getParentFile().list(); //$NON-NLS-1$
        versions.addAll(Arrays.asList(stored == null ? new String[0] : stored));
        int highest = 0;
        for (String version : versions) {
            try {
                highest = Math.max(highest, Integer.parseInt(version));
            } catch (NumberFormatException e) {
                // not a whole-number version
            }
        }
        return String.valueOf(highest + 1);
    }
}
