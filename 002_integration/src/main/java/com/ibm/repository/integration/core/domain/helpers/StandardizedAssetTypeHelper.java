package com.ibm.repository.integration.core.domain.helpers;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.xsd.XSDTypeDefinition;

public class StandardizedAssetTypeHelper {
    
    public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * Built once, on the first call to getAllAssetTypes, and reused after that.
     */
    private static ArrayList<String> assetTypes;
    
    public final static String 
        XSD_EXTENSION = "xsd", XSD_ASSET_TYPE = "XSD", //$NON-NLS-1$ //$NON-NLS-2$
        TYPE_DEFINITION = "Type Definition", //$NON-NLS-1$

        WSDL_EXTENSION = "wsdl", WSDL_ASSET_TYPE = "WSDL", //$NON-NLS-1$ //$NON-NLS-2$

        CBE_EXTENSION = "cbe", CBE_ASSET_TYPE = "CBE", //$NON-NLS-1$ //$NON-NLS-2$

        SOLUTION = "Solution"; //$NON-NLS-1$

    
    
    /**
     * Returns a new array on each call, in the order XSD, WSDL, CBE, Type Definition, Solution, so
     * changing the array leaves the cached list untouched.
     */
    public static String[] getAllAssetTypes() {
        if (assetTypes == null) {
            assetTypes = new ArrayList<String>();
            assetTypes.add(XSD_ASSET_TYPE);
            assetTypes.add(WSDL_ASSET_TYPE);
            assetTypes.add(CBE_ASSET_TYPE);
            assetTypes.add(TYPE_DEFINITION);
            assetTypes.add(SOLUTION);
        }
        return assetTypes.toArray(new String[assetTypes.size()]);
    }

    
    /**
     * Returns true, iff the object is an IFile and the IFile's extension is one of the BPM Common
     * object types OR if the object is an instance of XSDTypeDefinition.
     * 
     * @param o
     * @return true for a BPM Common object
     */
    public static boolean isBPMCommonObject(Object o) {
        if (o instanceof IFile) {
            String ext = ((IFile) o).getFileExtension();
            // The extension match ignores case, so "a.XSD" counts. A file with no extension gives
            // null, which never matches.
            if (XSD_EXTENSION.equalsIgnoreCase(ext) || WSDL_EXTENSION.equalsIgnoreCase(ext)
                || CBE_EXTENSION.equalsIgnoreCase(ext)) {
                return true;
            } else {
                return false;
            }
        } else if (o instanceof XSDTypeDefinition) {
            return true;
        }
        return false;
    }

    /**
     * For an Object, return its asset type. This is default implementation.
     * 
     * @param object to return asset type for.
     * @return asset type
     */
    public static String getAssetType(Object object) {
        // Returns null for anything that is not an XSD, WSDL or CBE file or an XSDTypeDefinition.
        // SOLUTION is never returned here.
        String assetType = null, ext = null;
        if (object instanceof IFile) {
            ext = ((IFile) object).getFileExtension();
            if (XSD_EXTENSION.equalsIgnoreCase(ext)) {
                assetType = XSD_ASSET_TYPE;
            } else if (WSDL_EXTENSION.equalsIgnoreCase(ext)) {
                assetType = WSDL_ASSET_TYPE;
            } else if (CBE_EXTENSION.equalsIgnoreCase(ext)) {
                assetType = CBE_ASSET_TYPE;
            }
        } else if (object instanceof XSDTypeDefinition) {
            assetType = TYPE_DEFINITION;
        }
        // Callers must handle the null result. The failure is only written to standard error.
        if (assetType == null) {
            System.err.println("Unable to determine asset type for object : " + object); //$NON-NLS-1$
        }
        return assetType;
    }
}
