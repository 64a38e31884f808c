/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client.status;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/** The outcome of a put: OK, or the problems of the assets that could not be stored. */
public class RAMStatus extends MultiStatus {
    public RAMStatus(String message, IStatus[] problems) {
        super("com.ibm.ram.client", 0, problems, message, null); //$NON-NLS-1$
    }
}
