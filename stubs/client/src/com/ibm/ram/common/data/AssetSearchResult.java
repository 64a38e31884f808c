/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** One hit of a search. */
public class AssetSearchResult {
    private final AssetInformation asset;

    public AssetSearchResult(AssetInformation asset) {
        this.asset = asset;
    }

    public AssetInformation getAsset() {
        return asset;
    }
}
