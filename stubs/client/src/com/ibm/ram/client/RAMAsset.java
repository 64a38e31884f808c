/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.Artifact;
import com.ibm.ram.common.data.AssetAttribute;
import com.ibm.ram.common.data.AssetIdentification;
import com.ibm.ram.common.data.AssetInformation;
import com.ibm.ram.common.data.AssetTag;
import com.ibm.ram.common.data.CommunityInformation;
import com.ibm.ram.common.data.FolderArtifact;
import com.ibm.ram.common.data.Relationship;
import com.ibm.ram.common.data.SubCategory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One version of an asset as a session sees it. Changes stay in this object until the session
 * puts it; RepositoryStore keeps it as assets/&lt;guid&gt;/&lt;version&gt;/asset.properties and the
 * artifacts beside it.
 */
public class RAMAsset extends AssetInformation {
    static final String PROPERTIES = "asset.properties"; //$NON-NLS-1$
    private static final String ARTIFACTS = "artifacts", TAB = "\t"; //$NON-NLS-1$ //$NON-NLS-2$

    private final RAMSession session;
    private final String guid;
    private final String version;
    private String name, typeName, shortDescription, description, communityName;
    private String stateName = "Draft"; //$NON-NLS-1$
    private RAMAction action;
    private final List<RAMAssetTag> tags = new ArrayList<RAMAssetTag>();
    private final List<Relationship> relationships = new ArrayList<Relationship>();
    private final Map<String, AssetAttribute> attributes = new LinkedHashMap<String, AssetAttribute>();
    private final List<RAMSubCategory> categories = new ArrayList<RAMSubCategory>();
    private final RAMFolderArtifact artifactsRoot = new RAMFolderArtifact(""); //$NON-NLS-1$

    RAMAsset(RAMSession session, String guid, String version) {
        this.session = session;
        this.guid = guid;
        this.version = version;
    }

    @Override
    public AssetIdentification getIdentification() {
        return new AssetIdentification(guid, version);
    }

    public RAMSession getSession() {
        return session;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStateName() {
        return stateName;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAction(RAMAction action) {
        this.action = action;
    }

    public String getCommunityName() {
        return communityName;
    }

    /** @return the repository's community of this asset, or null */
    public CommunityInformation getCommunity() {
        for (RAMCommunity community : session.getCommunities()) {
            if (community.getName().equals(communityName)) {
                return community;
            }
        }
        return null;
    }

    public void setCommunity(CommunityInformation community) {
        communityName = community == null ? null : community.getName();
    }

    /** @return a copy of the tags */
    public AssetTag[] getTags() {
        return tags.toArray(new AssetTag[tags.size()]);
    }

    /** Adds the tags in text, separated by commas outside double quotes; quotes are dropped and blanks trimmed. */
    public void addTags(String text) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char c : (text + ",").toCharArray()) { //$NON-NLS-1$
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                String tag = word.toString().trim();
                if (tag.length() > 0) {
                    words.add(tag);
                }
                word.setLength(0);
            } else {
                word.append(c);
            }
        }
        for (String tag : words) {
            boolean present = false;
            for (RAMAssetTag existing : tags) {
                present |= existing.getTag().equals(tag);
            }
            if (!present) {
                tags.add(new RAMAssetTag(tag));
            }
        }
    }

    public void removeTag(RAMAssetTag tag) {
        tags.remove(tag);
    }

    /** @return a copy of the relationships */
    public Relationship[] getRelationships() {
        return relationships.toArray(new Relationship[relationships.size()]);
    }

    /** Relates this asset to a version of another; an existing same relationship is kept. */
    public void addRelatedAsset(RAMAsset asset, RAMRelationshipType type) {
        for (Relationship r : relationships) {
            if (r.getRelationshipTypeName().equals(type.getName()) && r.getChildAssetGUID().equals(asset.guid)
                && r.getChildAssetVersion().equals(asset.version)) {
                return;
            }
        }
        relationships.add(new Relationship(type.getName(), asset.guid, asset.version));
    }

    public void removeRelationship(Relationship relationship) {
        relationships.remove(relationship);
    }

    /** @return the attribute, or null when assets of this type have no such attribute */
    public AssetAttribute getAssetAttribute(String attributeName) {
        RAMAssetType type = typeName == null ? null : session.getAssetType(typeName);
        if (type == null || !type.hasAttribute(attributeName)) {
            return null;
        }
        AssetAttribute attribute = attributes.get(attributeName);
        if (attribute == null) {
            attribute = new AssetAttribute(attributeName, null);
            attributes.put(attributeName, attribute);
        }
        return attribute;
    }

    public void categorize(SubCategory subCategory) {
        if (!categories.contains(subCategory)) {
            categories.add((RAMSubCategory) subCategory);
        }
    }

    public FolderArtifact getArtifactsRoot() {
        return artifactsRoot;
    }

    /** @return a zip of the artifacts, each top-level artifact a top-level entry; an empty zip when none */
    public InputStream getContents() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip(artifactsRoot, "", zip); //$NON-NLS-1$
            zip.close();
            return new ByteArrayInputStream(bytes.toByteArray());
        } catch (IOException e) {
            throw new com.ibm.ram.common.data.exception.RAMRuntimeException(e.getMessage(), e);
        }
    }

    private static void zip(FolderArtifact folder, String path, ZipOutputStream zip) throws IOException {
        for (Artifact artifact : folder.getChildren()) {
            String entry = path + artifact.getName();
            if (artifact instanceof FolderArtifact) {
                zip.putNextEntry(new ZipEntry(entry + "/")); //$NON-NLS-1$
                zip.closeEntry();
                zip((FolderArtifact) artifact, entry + "/", zip); //$NON-NLS-1$
            } else if (!"url".equals(artifact.getType())) { //$NON-NLS-1$
                zip.putNextEntry(new ZipEntry(entry));
                Files.copy(new File(artifact.getReference().getValue()).toPath(), zip);
                zip.closeEntry();
            }
        }
    }

    /** Writes this version into its folder of the store; artifact files are copied there. */
    void store(File folder) throws IOException {
        File artifacts = new File(folder, ARTIFACTS);
        artifacts.mkdirs();
        Properties p = new Properties();
        put(p, "guid", guid); //$NON-NLS-1$
        put(p, "version", version); //$NON-NLS-1$
        put(p, "name", name); //$NON-NLS-1$
        put(p, "type", typeName); //$NON-NLS-1$
        put(p, "state", stateName); //$NON-NLS-1$
        put(p, "shortDescription", shortDescription); //$NON-NLS-1$
        put(p, "description", description); //$NON-NLS-1$
        put(p, "community", communityName); //$NON-NLS-1$
        put(p, "action", action == null ? null : action.name()); //$NON-NLS-1$
        for (int i = 0; i < tags.size(); i++) {
            p.setProperty("tag." + i, tags.get(i).getTag()); //$NON-NLS-1$
        }
        for (int i = 0; i < relationships.size(); i++) {
            Relationship r = relationships.get(i);
            p.setProperty("relationship." + i, r.getRelationshipTypeName() + TAB + r.getChildAssetGUID() + TAB //$NON-NLS-1$
                + r.getChildAssetVersion());
        }
        for (AssetAttribute attribute : attributes.values()) {
            if (attribute.getValues() != null) {
                p.setProperty("attribute." + attribute.getName(), String.join(TAB, attribute.getValues())); //$NON-NLS-1$
            }
        }
        for (int i = 0; i < categories.size(); i++) {
            RAMSubCategory c = categories.get(i);
            p.setProperty("category." + i, c.getCategory().getSchema().getId() + TAB + c.getCategory().getName() //$NON-NLS-1$
                + TAB + c.getCategorization());
        }
        storeArtifacts(artifactsRoot, artifacts, "", p, new int[1]); //$NON-NLS-1$
        OutputStream out = new FileOutputStream(new File(folder, PROPERTIES));
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }

    private static void put(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    private static void storeArtifacts(FolderArtifact folder, File target, String path, Properties p, int[] urls)
        throws IOException {
        for (Artifact artifact : folder.getChildren()) {
            File file = new File(target, artifact.getName());
            if (artifact instanceof FolderArtifact) {
                file.mkdirs();
                storeArtifacts((FolderArtifact) artifact, file, path + artifact.getName() + "/", p, urls); //$NON-NLS-1$
            } else if ("url".equals(artifact.getType())) { //$NON-NLS-1$
                p.setProperty("url." + urls[0]++, path + TAB + artifact.getName() + TAB //$NON-NLS-1$
                    + artifact.getReference().getValue());
            } else {
                File source = new File(artifact.getReference().getValue());
                if (!source.getCanonicalFile().equals(file.getCanonicalFile())) {
                    Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Reads a stored version. */
    static RAMAsset load(RAMSession session, File folder) throws IOException {
        Properties p = RepositoryStore.load(new File(folder, PROPERTIES));
        RAMAsset asset = new RAMAsset(session, p.getProperty("guid"), p.getProperty("version")); //$NON-NLS-1$ //$NON-NLS-2$
        asset.name = p.getProperty("name"); //$NON-NLS-1$
        asset.typeName = p.getProperty("type"); //$NON-NLS-1$
        asset.stateName = p.getProperty("state"); //$NON-NLS-1$
        asset.shortDescription = p.getProperty("shortDescription"); //$NON-NLS-1$
        asset.description = p.getProperty("description"); //$NON-NLS-1$
        asset.communityName = p.getProperty("community"); //$NON-NLS-1$
        String action = p.getProperty("action"); //$NON-NLS-1$
        asset.action = action == null ? null : RAMAction.valueOf(action);
        for (int i = 0; p.containsKey("tag." + i); i++) { //$NON-NLS-1$
            asset.tags.add(new RAMAssetTag(p.getProperty("tag." + i))); //$NON-NLS-1$
        }
        for (int i = 0; p.containsKey("relationship." + i); i++) { //$NON-NLS-1$
            String[] r = p.getProperty("relationship." + i).split(TAB); //$NON-NLS-1$
            asset.relationships.add(new Relationship(r[0], r[1], r[2]));
        }
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("attribute.")) { //$NON-NLS-1$
                String attributeName = key.substring("attribute.".length()); //$NON-NLS-1$
                asset.attributes.put(attributeName, new AssetAttribute(attributeName, p.getProperty(key).split(TAB, -1)));
            }
        }
        for (int i = 0; p.containsKey("category." + i); i++) { //$NON-NLS-1$
            String[] c = p.getProperty("category." + i).split(TAB); //$NON-NLS-1$
            for (RAMCategorySchema schema : session.getCategorySchemas()) {
                RAMCategory category = schema.getId().equals(c[0]) ? schema.getCategory(c[1]) : null;
                RAMSubCategory subCategory = category == null ? null : category.getSubCategory(c[2]);
                if (subCategory != null) {
                    asset.categories.add(subCategory);
                }
            }
        }
        loadArtifacts(new File(folder, ARTIFACTS), asset.artifactsRoot);
        for (int i = 0; p.containsKey("url." + i); i++) { //$NON-NLS-1$
            String[] u = p.getProperty("url." + i).split(TAB, 3); //$NON-NLS-1$
            RAMURLArtifact url = new RAMURLArtifact(u[2]);
            url.setName(u[1]);
            if (u[0].length() == 0) {
                asset.artifactsRoot.addArtifact(url);
            } else {
                asset.artifactsRoot.addArtifact(u[0].substring(0, u[0].length() - 1), url);
            }
        }
        return asset;
    }

    private static void loadArtifacts(File directory, RAMFolderArtifact folder) {
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    loadArtifacts(file, folder.getFolder(file.getName()));
                } else {
                    folder.addArtifact(new LocalFileArtifact(file));
                }
            }
        }
    }
}
