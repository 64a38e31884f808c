package com.ibm.repository.integration.core.publish;

import com.ibm.repository.integration.core.IRepositoryIdentifier;

import java.util.Map;

/**
 * The asset identifier represents the asset that can be identified in the target
 * repository.
 */

public interface IAssetIdentifier {
	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$
	
	/**
	 * Property identifier used to obtain the id in the properties
	 */
	public static final String ID_PROPERTY_NAME = "ID"; //$NON-NLS-1$

	/**
	 * Property identifier used to obtain the version in the properties
	 */
	public static final String VERSION_PROPERTY_NAME = "VERSION"; //$NON-NLS-1$

	/**
	 * Get asset ID
	 * 
	 * @return asset id, corresponding to the id in the repository to identify the asset
	 */
	public abstract String getID();

	/**
	 * Get asset version
	 * 
	 * @return asset version, corresponding to the version in the repository to identify the version
	 */
	public abstract String getVersion();
	
	/**
	 * Get the repository identifier 
	 * 
	 * @return repository identifier in which this asset exists
	 */
	public IRepositoryIdentifier getRepository();

	/**
	 * Get non-standard asset properties. These are properties that are custom to the repository and may 
	 * not have created by the publishing provider or stored locally. These are the properties inst in the
	 * repository which are unique to the repository. The publicsher should use these to convey additional
	 * information that is not covered in asset info provider - e.g. Publishling specific information
	 * 
	 * @return Map with keys as properties and their associated values.
	 * Values must be non-null and of type String
	 */
	public abstract Map<String, String> getProperties();

}
