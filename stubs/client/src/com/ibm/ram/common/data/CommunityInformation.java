/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** A community that owns assets. */
public class CommunityInformation {
    private final String name;

    public CommunityInformation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
