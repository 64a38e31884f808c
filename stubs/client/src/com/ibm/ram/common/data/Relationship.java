/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** A typed link from an asset to one version of another asset. */
public class Relationship {
    private final String typeName;
    private final String childGUID;
    private final String childVersion;

    public Relationship(String typeName, String childGUID, String childVersion) {
        this.typeName = typeName;
        this.childGUID = childGUID;
        this.childVersion = childVersion;
    }

    public String getRelationshipTypeName() {
        return typeName;
    }

    public String getChildAssetGUID() {
        return childGUID;
    }

    public String getChildAssetVersion() {
        return childVersion;
    }
}
