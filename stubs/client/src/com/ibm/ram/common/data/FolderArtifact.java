/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

import java.util.ArrayList;
import java.util.List;

/** A folder artifact holding other artifacts. */
public class FolderArtifact extends Artifact {
    protected final List<Artifact> children = new ArrayList<Artifact>();

    protected FolderArtifact(String name, String value) {
        super(name, "folder", value); //$NON-NLS-1$
    }

    public Artifact[] getChildren() {
        return children.toArray(new Artifact[children.size()]);
    }
}
