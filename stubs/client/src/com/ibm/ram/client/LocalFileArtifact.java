/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.Artifact;

import java.io.File;

/** A file artifact whose content is a file on disk. */
public class LocalFileArtifact extends Artifact {
    public LocalFileArtifact(File file) {
        super(file.getName(), "file", file.getAbsolutePath()); //$NON-NLS-1$
    }
}
