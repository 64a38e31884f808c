/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

/** A relationship type of the repository's configuration. */
public class RAMRelationshipType {
    private final String name;

    RAMRelationshipType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
