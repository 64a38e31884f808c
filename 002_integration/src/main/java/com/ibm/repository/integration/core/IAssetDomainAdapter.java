package com.ibm.repository.integration.core;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Bridges one domain between workspace objects and repository assets. adapt returns null for
 * objects the adapter cannot handle, so callers must check the result before use. When
 * importAssetContent receives an existing workspace project as info, that signals a migration
 * rather than a fresh import.
 */
public interface IAssetDomainAdapter {

    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * @return The domain adapter's unique identifier
     */
    String getDomainAdapterIdentifier();

    /**
     * Sets the domain adapter's unique identifier
     * 
     * @param domainAdapterIdentifier the identifier of the domain
     */
    void setDomainAdapterIdentifier(String domainAdapterIdentifier);

    /**
     * @return Get types of assets that the domain adapter can import.
     */
    String[] getTypes();

    /**
     * This method should return all the asset types that are supported by this adapter.
     * This is used by the standardized domain infrastructure to perform some domain specific
     * operations such as adding newly supported types to the domain specific taxonomy.
     * @return the supported types
     */
    String[] getSupportedTypes();
    
    /**
     * Gets the time of last change.
     * 
     * @param uri
     *            The <code>URI</code>.
     * @return The time of last change.
     */
    long timeOfLastChange(URI uri);

    /**
     * Adapt object that the domain adapter can deal with to the required
     * <code>IAssetInfoProvider</code>.
     * 
     * @param obj
     *            The object
     * @return A collection of <code>IAssetInfoProvider</code>. If the objects
     *         can not be adapted by the domain adapter, <code>null</code> should
     *         be returned.
     */
    public IAssetInfoProvider[] adapt(Object obj);

    /**
     * Import the selected assets
     * 
     * @param selection
     *            The selection
     * @param project
     *            The target project. An existing workspace
     *            project will indicate that a migration is required.
     * @param monitor
     *            The progress monitor
     * @param interactor
     * @return The result containing an imported asset
     */
    public IStatus importAssetContent(IAssetInformation[] selection,
            IProject project, IProgressMonitor monitor, IImportData interactor);
}
