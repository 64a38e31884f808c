/*
 * Holds user-facing strings as public static fields that NLS fills from the properties bundle
 * named by BUNDLE_NAME when the class first loads; PublishLog reads the three PublishLog fields to
 * choose its summary message.
 */
package com.ibm.repository.integration.core.utils;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized Strings
 */
public class Messages extends NLS {
	
	/** Copyright statement string */
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$
	
    /**
     * NLS matches each key in this bundle to a field of the same name, so renaming a field needs
     * its key renamed too.
     */
    private static final String BUNDLE_NAME = "com.ibm.repository.integration.core.utils.messages"; //$NON-NLS-1$

    public static String CrossProductHelper_0;
    public static String CrossProductHelper_1;
    public static String CrossProductHelper_2;
    public static String CrossProductHelper_RepositoryNotFoundError;
    public static String Publisher_0;
    public static String Publisher_1;
    public static String Publisher_2;
    public static String Publisher_PublishError;
    public static String Publisher_RecordError;
    public static String Publisher_5;
    public static String Relationship_Aggregation;
    public static String Relationship_Ancestor;
    public static String Relationship_Dependency;
    public static String Relationship_Dependent;
    public static String Relationship_Derivative;
    public static String Relationship_NextVersion;
    public static String Relationship_Parent;
    public static String Relationship_Composition;
    public static String Relationship_Isownedby;
    public static String Relationship_PreviousVersion;
    public static String StandardizedAssetInfoProvider_0;
    public static String StandardizedAssetInfoProvider_1;
    /**
     * PublishLog.getStatus uses this for ERROR, the Warning variant for WARNING, and the Info
     * variant otherwise, including an empty log.
     */
    public static String PublishLogMessage;
    public static String PublishLogMessageWarning;
    public static String PublishLogMessageInfo;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only the static fields are used, so no instance is ever needed.
     */
    private Messages() {
    	// Do not instantiate
    }
}
