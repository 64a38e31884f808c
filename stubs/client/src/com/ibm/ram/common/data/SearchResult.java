/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** One page of search hits and the number of hits in all pages. */
public class SearchResult {
    private final AssetInformation[] assets;
    private final int total;

    /** @param assets the page; its runtime array type is what getAssets returns */
    public SearchResult(AssetInformation[] assets, int total) {
        this.assets = assets;
        this.total = total;
    }

    public int getTotalResultsCount() {
        return total;
    }

    public AssetSearchResult[] getAssetSearchResults() {
        AssetSearchResult[] results = new AssetSearchResult[assets.length];
        for (int i = 0; i < assets.length; i++) {
            results[i] = new AssetSearchResult(assets[i]);
        }
        return results;
    }

    public AssetInformation[] getAssets() {
        return assets;
    }
}
