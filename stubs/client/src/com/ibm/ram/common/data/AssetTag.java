/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** A tag of an asset. */
public class AssetTag {
    private final String tag;

    public AssetTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
