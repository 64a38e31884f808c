package com.ibm.repository.integration.internal.core;

import com.ibm.repository.integration.core.Activator;
import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetRepositoryService;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Records which repository asset each workspace asset (keyed by its provider URI) was published as
 * or imported from. The records are kept in a file in the core plug-in's state location, rewritten
 * on every change, so they survive a restart. Identifiers are stored as their service id,
 * repository properties and asset properties, and restored through the repository service.
 */
public class AssetWorkspaceManager {

    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    private static final String RECORD_DOCUMENT_NAME = "assetWorkspaceRecords.txt"; //$NON-NLS-1$

    private static final String DELIMITER = ",", ENCODING = "UTF-8"; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String TIME = "time", SERVICE = "service", //$NON-NLS-1$ //$NON-NLS-2$
        REPOSITORY_PREFIX = "repository.", ASSET_PREFIX = "asset."; //$NON-NLS-1$ //$NON-NLS-2$

    private static AssetWorkspaceManager instance;

    /** provider URI -> stored fields of its record */
    private HashMap<String, Map<String, String>> records;

    /** provider URI -> identifier, filled when recorded or restored */
    private HashMap<String, IAssetIdentifier> identifiers = new HashMap<String, IAssetIdentifier>();

    private File recordFile;

    private AssetWorkspaceManager() {
    }

    public static synchronized AssetWorkspaceManager getInstance() {
        if (instance == null) {
            instance = new AssetWorkspaceManager();
        }
        return instance;
    }

    public void record(IAssetInfoProvider provider, IAssetIdentifier identifier, Map<?, ?> properties) {
        record(provider.getURI(), identifier, properties);
    }

    /**
     * Records that the asset at uri is the repository asset identifier, from now on. The caller's
     * properties are kept beside the identifier's own.
     */
    public synchronized void record(URI uri, IAssetIdentifier identifier, Map<?, ?> properties) {
        Map<String, String> record = new HashMap<String, String>();
        record.put(TIME, String.valueOf(System.currentTimeMillis()));
        IRepositoryIdentifier repository = identifier.getRepository();
        record.put(SERVICE, repository.getServiceIdentifier());
        putAll(record, REPOSITORY_PREFIX, repository.getRepositoryIdentifierProperties());
        if (properties != null) {
            putAll(record, ASSET_PREFIX, properties);
        }
        putAll(record, ASSET_PREFIX, identifier.getProperties());
        getRecords().put(uri.toString(), record);
        identifiers.put(uri.toString(), identifier);
        saveRecords();
    }

    public synchronized boolean isRecorded(IAssetInfoProvider provider) {
        return getRecords().containsKey(provider.getURI().toString());
    }

    public synchronized boolean isRecorded(IAssetIdentifier identifier) {
        return identifier != null && findKeys(identifier).length > 0;
    }

    public synchronized IAssetIdentifier getAssetIdentifier(IAssetInfoProvider provider) {
        return getAssetIdentifier(provider.getURI().toString());
    }

    /**
     * A recorded workspace asset is synchronized while its domain adapter reports no change after
     * the time it was recorded. External assets are never synchronized.
     */
    public synchronized boolean isSynchronized(IAssetInfoProvider provider) {
        String key = provider.getURI().toString();
        Map<String, String> record = getRecords().get(key);
        if (record == null || provider.isExternal()) {
            return false;
        }
        IAssetDomainAdapter adapter = DomainAdapterManager.getInstance().getDomainAdapter(
            provider.getDomainAdapterIdentifier());
        return adapter == null
            || adapter.timeOfLastChange(provider.getURI()) <= Long.parseLong(record.get(TIME));
    }

    /**
     * True when some workspace asset recorded as this identifier changed after it was recorded.
     */
    public synchronized boolean hasChanged(IAssetIdentifier identifier) {
        if (identifier == null) {
            return false;
        }
        for (String key : findKeys(identifier)) {
            URI uri = URI.create(key);
            IAssetDomainAdapter adapter = DomainAdapterManager.getInstance().getDomainAdapter(
                uri.getSchemeSpecificPart());
            if (adapter != null
                && adapter.timeOfLastChange(uri) > Long.parseLong(getRecords().get(key).get(TIME))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the record of a source object, and of the type definitions inside it, to its new URI.
     */
    public synchronized void updateSourceObjectURI(URI from, URI to) {
        boolean changed = false;
        for (String key : getRecords().keySet().toArray(new String[0])) {
            String suffix = suffixOf(key, from);
            if (suffix != null) {
                String newKey;
                try {
                    newKey = new URI(to.getScheme(), to.getSchemeSpecificPart(), to.getFragment() + suffix).toString();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    continue;
                }
                getRecords().put(newKey, getRecords().remove(key));
                IAssetIdentifier identifier = identifiers.remove(key);
                if (identifier != null) {
                    identifiers.put(newKey, identifier);
                }
                changed = true;
            }
        }
        if (changed) {
            saveRecords();
        }
    }

    /**
     * Drops the record of a deleted source object and of the type definitions inside it.
     */
    public synchronized void deleteSourceObject(URI uri) {
        boolean changed = false;
        for (String key : getRecords().keySet().toArray(new String[0])) {
            if (suffixOf(key, uri) != null) {
                getRecords().remove(key);
                identifiers.remove(key);
                changed = true;
            }
        }
        if (changed) {
            saveRecords();
        }
    }

    /**
     * The rest of the record key's path after the source object's path: "" for the object itself,
     * "{Name}" for a type definition inside it; null for a record of another object.
     */
    private String suffixOf(String key, URI source) {
        URI uri = URI.create(key);
        String fragment = uri.getFragment(), path = source.getFragment();
        if (source.getScheme().equals(uri.getScheme())
            && source.getSchemeSpecificPart().equals(uri.getSchemeSpecificPart()) && fragment != null
            && (fragment.equals(path) || fragment.startsWith(path + "{"))) { //$NON-NLS-1$
            return fragment.substring(path.length());
        }
        return null;
    }

    private String[] findKeys(IAssetIdentifier identifier) {
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : getRecords().keySet()) {
            IAssetIdentifier recorded = getAssetIdentifier(key);
            if (recorded != null && recorded.equals(identifier)) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[keys.size()]);
    }

    private IAssetIdentifier getAssetIdentifier(String key) {
        IAssetIdentifier identifier = identifiers.get(key);
        Map<String, String> record = getRecords().get(key);
        if (identifier == null && record != null) {
            IAssetRepositoryService service = RepositoryServiceManager.getInstance().getRepositoryService(
                record.get(SERVICE));
            if (service != null) {
                IRepositoryIdentifier repository = service.createRepositoryIdentifier(
                    getAll(record, REPOSITORY_PREFIX));
                identifier = service.createAssetIdentifier(getAll(record, ASSET_PREFIX), repository);
                identifiers.put(key, identifier);
            }
        }
        return identifier;
    }

    private static void putAll(Map<String, String> record, String prefix, Map<?, ?> properties) {
        for (Map.Entry<?, ?> entry : properties.entrySet()) {
            if (entry.getValue() != null) {
                record.put(prefix + entry.getKey(), entry.getValue().toString());
            }
        }
    }

    private static Map<String, String> getAll(Map<String, String> record, String prefix) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : record.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                result.put(entry.getKey().substring(prefix.length()), entry.getValue());
            }
        }
        return result;
    }

    private File getRecordFile() {
        if (recordFile == null) {
            recordFile = Platform.getStateLocation(Activator.getDefault().getBundle())
                .append(RECORD_DOCUMENT_NAME).toFile();
        }
        return recordFile;
    }

    /**
     * Each line holds the provider URI followed by name=value fields, every part URL-encoded and
     * separated by commas. Loading stops at the first unreadable line.
     */
    private HashMap<String, Map<String, String>> getRecords() {
        if (records == null) {
            records = new HashMap<String, Map<String, String>>();
            if (getRecordFile().exists()) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(recordFile), ENCODING));
                    try {
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            String[] parts = line.split(DELIMITER);
                            Map<String, String> record = new HashMap<String, String>();
                            for (int i = 1; i < parts.length; i++) {
                                String[] field = parts[i].split("=", 2); //$NON-NLS-1$
                                record.put(URLDecoder.decode(field[0], ENCODING), URLDecoder.decode(field[1], ENCODING));
                            }
                            records.put(URLDecoder.decode(parts[0], ENCODING), record);
                        }
                    } finally {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return records;
    }

    private void saveRecords() {
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(getRecordFile()), ENCODING));
            try {
                for (Map.Entry<String, Map<String, String>> entry : records.entrySet()) {
                    writer.write(URLEncoder.encode(entry.getKey(), ENCODING));
                    for (Map.Entry<String, String> field : entry.getValue().entrySet()) {
                        writer.write(DELIMITER + URLEncoder.encode(field.getKey(), ENCODING) + "=" //$NON-NLS-1$
                            + URLEncoder.encode(field.getValue(), ENCODING));
                    }
                    writer.newLine();
                }
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
