package com.ibm.repository.integration.core;

/**
 * Proxy object that represents a relationship
 */
public interface IRelationshipProxy {

	/**
	 * resolve returns Object, so callers must know the concrete type in order to use the result.
	 */
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	/**
	 * Get the relationship
	 * 
	 * @return The relationship
	 */
	Relationship getRelationship();

	/**
	 * Resolve the relationship
	 * 
	 * @return The object which can retrieve the resource
	 */
	Object resolve();
}
