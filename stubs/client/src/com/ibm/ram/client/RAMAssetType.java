/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import java.util.List;

/** An asset type of the repository's configuration and the attributes its assets carry. */
public class RAMAssetType {
    private final String name;
    private final List<String> attributeNames;

    RAMAssetType(String name, List<String> attributeNames) {
        this.name = name;
        this.attributeNames = attributeNames;
    }

    public String getName() {
        return name;
    }

    public boolean hasAttribute(String attributeName) {
        return attributeNames.contains(attributeName);
    }
}
