package com.ibm.repository.integration.core.exception;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Thrown when a publisher is not compatible with the target repository.
 */
public class IncompatibleRepositoryException extends Exception {
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	/**
	 * Fixed serialization identifier; keep it unchanged while the serialized form stays
	 * compatible.
	 */
	private static final long serialVersionUID = 6069372805160473769L;
	
	/**
	 * Simple constructor
	 */
	public IncompatibleRepositoryException() {
		// Leaves status null, so getStatus() returns null only for exceptions built this way.
		super();
	}

	/**
	 * Simple constructor
	 */
	public IncompatibleRepositoryException(IStatus status) {
		// The status must be non-null. Its message becomes the exception message, and the status
		// is kept as given.
		super(status.getMessage());
		this.status = status;
	}

	/**
	 * Primary constructor support.
	 * @param message textual message
	 */
	public IncompatibleRepositoryException(String message) {
		super(message);
		status = new Status(IStatus.ERROR, "com.ibm.repository.integration.core", message); //$NON-NLS-1$
	}
	
	/**
	 * Primary constructor support.
	 * @param cause the exception that caused this to be thrown
	 */
	public IncompatibleRepositoryException(Throwable cause) {
		super(cause);
		// The cause must be non-null. The status text is the cause's message, which can be null.
		status = new Status(IStatus.ERROR, "com.ibm.repository.integration.core", cause.getMessage()); //$NON-NLS-1$
	}
	
	/**
	 * Primary constructor support
	 * @param message textual message
	 * @param cause the exception that caused this to be thrown
	 */
	public IncompatibleRepositoryException(String message, Throwable cause) {
		super(message, cause);
		status = new Status(IStatus.ERROR, "com.ibm.repository.integration.core", message); //$NON-NLS-1$		
	}

	/**
	 * Get associated status information
	 * 
	 * @return status for this exception
	 */
	public IStatus getStatus() {
		return status;
	}
	
	/**
	 * An IStatus instance built with all available information, to be used when reporting this exception.
	 */
	IStatus status;
}
