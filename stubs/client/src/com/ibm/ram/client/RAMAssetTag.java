/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.AssetTag;

/** A tag stored on an asset of this repository. */
public class RAMAssetTag extends AssetTag {
    public RAMAssetTag(String tag) {
        super(tag);
    }
}
