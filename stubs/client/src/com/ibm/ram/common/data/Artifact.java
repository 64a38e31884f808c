/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/**
 * An artifact of an asset: a "file" or "folder" (value: its path on disk) or a "url" (value: the
 * URL).
 */
public class Artifact {
    protected String name;
    private final String type;
    private final String value;

    protected Artifact(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ArtifactReference getReference() {
        return new ArtifactReference(value);
    }
}
