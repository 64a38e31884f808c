/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** Where an artifact's content is. */
public class ArtifactReference {
    private final String value;

    public ArtifactReference(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
