package com.ibm.repository.integration.core.exception;

/**
 * Thrown when the repository cannot deliver what was asked of it, for example an asset's content.
 */
public class RepositoryException extends Exception {
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	private static final long serialVersionUID = 2284717349375209916L;

	/**
	 * Primary constructor support
	 * @param message textual message
	 * @param cause the exception that caused this to be thrown
	 */
	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
