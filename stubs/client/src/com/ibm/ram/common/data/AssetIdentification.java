/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** Identifies one version of an asset. */
public class AssetIdentification {
    private final String guid;
    private final String version;

    public AssetIdentification(String guid, String version) {
        this.guid = guid;
        this.version = version;
    }

    public String getGUID() {
        return guid;
    }

    public String getVersion() {
        return version;
    }
}
