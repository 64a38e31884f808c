/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.FolderArtifact;

import java.io.File;

/** A folder artifact holding the files and folders of a directory on disk. */
public class LocalFolderArtifact extends FolderArtifact {
    public LocalFolderArtifact(File folder) {
        super(folder.getName(), folder.getAbsolutePath());
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                children.add(file.isDirectory() ? new LocalFolderArtifact(file) : new LocalFileArtifact(file));
            }
        }
    }
}
