package com.ibm.repository.integration.core;

import java.util.Collection;
import java.util.Map;

/**
 * Used to get data which is user specific during an import operation.
 */
public interface IImportData {

	/**
	 * setData and getData are untyped. A reader of OVERWRITE_WORKSPACE_ARTIFACTS_NAMES must cast
	 * the result to Boolean and handle the case where the key was never set.
	 */
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * An optional key that can be set via {@link IImportData#setData(Object, Object)} with
     * a {@link Boolean} value that indicates whether existing matching workspace artifact names 
     * should be overwritten.
     */
	public static final String OVERWRITE_WORKSPACE_ARTIFACTS_NAMES = "OVERWRITE_WORKSPACE_ARTIFACTS_NAMES"; //$NON-NLS-1$

    /**
     * Determines if this asset should be overwritten
     * 
     * @param asset
     *            The asset
     * @return True if the asset can be overwritten
     */
    public boolean canOverwrite(IAssetInformation asset);

    /**
     * Overload that also receives existing assets. The map is typed Map<?, ?>, so implementations
     * and callers must agree on its keys and values without help from the compiler.
     */
    public boolean canOverwrite(IAssetInformation object, Map<?, ?> existingAssets);

    /**
     * Add the information about an imported asset. This method is called after the content of all 
     * assets has been imported and uniquely identifies each asset. The domain implementation must then
     * find which created resource(s) each asset corresponds to.
     * @param content The source content that was imported. The content must uniquely identify each asset.
     * @param resource The resource(s) associated with this particular asset
     */
    void addImportedAsset(IAssetInformation content, Collection<? extends IAssetInfoProvider> resource);

    /**
     * Get the assets which have been imported
     * @return The imported assets as a mapping from the imported content to the associated resources
     */
    Map<IAssetInformation, Collection<IAssetInfoProvider>> getImportedAssets();
    
    /**
     * Set class data accessible through {@link #getData(Object)}.
     * Used to share settings between a wizard and the producer.
	 * 
     * @param key key
     * @param value value
	 */
	public void setData(Object key, Object value);
	
    /**
     * Get class data used to share settings between a wizard and the producer.
     * 
     * @param key key
     * @return object object retrieved 
     */
	public Object getData(Object key);

	/**
	 * Set whether a migration is required
	 * @param required Whether a migration is required
	 */
	void setMigrationRequired(boolean required);
}
