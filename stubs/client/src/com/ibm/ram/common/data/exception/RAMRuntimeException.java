/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data.exception;

/** Thrown when the repository cannot do what was asked. */
public class RAMRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RAMRuntimeException(String message) {
        super(message);
    }

    public RAMRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
