/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.Artifact;

/** An artifact that points to a URL. */
public class RAMURLArtifact extends Artifact {
    public RAMURLArtifact(String url) {
        super(url, "url", url); //$NON-NLS-1$
    }

    public void setName(String name) {
        this.name = name;
    }
}
