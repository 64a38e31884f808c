/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.Artifact;
import com.ibm.ram.common.data.FolderArtifact;

/** A folder of an asset's artifact tree (the root too) that artifacts are added to. */
public class RAMFolderArtifact extends FolderArtifact {
    public RAMFolderArtifact(String name) {
        super(name, null);
    }

    public void addArtifact(Artifact artifact) {
        children.add(artifact);
    }

    /** Adds the URL artifact to the folder at folderPath ("a/b"), creating the folders. */
    public void addArtifact(String folderPath, RAMURLArtifact artifact) {
        RAMFolderArtifact folder = this;
        for (String name : folderPath.split("/")) { //$NON-NLS-1$
            folder = folder.getFolder(name);
        }
        folder.addArtifact(artifact);
    }

    RAMFolderArtifact getFolder(String name) {
        for (Artifact child : children) {
            if (child instanceof RAMFolderArtifact && child.getName().equals(name)) {
                return (RAMFolderArtifact) child;
            }
        }
        RAMFolderArtifact folder = new RAMFolderArtifact(name);
        children.add(folder);
        return folder;
    }
}
