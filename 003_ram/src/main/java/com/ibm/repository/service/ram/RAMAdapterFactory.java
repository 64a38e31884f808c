/*
 * Registers itself with the Eclipse adapter manager for RAMAssetInformation when constructed, and
 * answers adapter requests by passing them to that object's own getAdapter. Both asset identifier
 * interfaces are advertised as the adapter types it can supply.
 */
package com.ibm.repository.service.ram;

import com.ibm.ram.rich.core.IAssetIdentifier;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;

public class RAMAdapterFactory implements IAdapterFactory
{
    public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
    
    public RAMAdapterFactory() 
    {
        Platform.getAdapterManager().registerAdapters(this, RAMAssetInformation.class);
    }

    public Object getAdapter(Object adaptableObject, Class adapterType) 
    {
        if (adaptableObject instanceof RAMAssetInformation) 
        {
            return ((RAMAssetInformation)adaptableObject).getAdapter(adapterType);
        }
        
        // Any other kind of object yields null, which tells the adapter manager that no adapter is
        // available.
        return null;
    }

    public Class[] getAdapterList() 
    {
        return new Class[]{IAssetIdentifier.class, com.ibm.repository.integration.core.publish.IAssetIdentifier.class};
    }

}
