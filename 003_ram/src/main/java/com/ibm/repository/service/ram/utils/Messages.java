/*
 * Holds localized message texts as public static String fields. They are filled once, when the
 * class is initialized, from the properties bundle named by BUNDLE_NAME, and each field takes the
 * value of the key with the same name.
 */
package com.ibm.repository.service.ram.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010.";
	
	private static final String BUNDLE_NAME = "com.ibm.repository.service.ram.utils.messages";

	public static String Asset_Download_Error;

	public static String RAMRepositorySession_ArtifactNotFoundError;
	public static String RAMRepositorySession_AssetNotFoundError;

	public static String Publish_BuildAssets;

	public static String RAMRepositorySession_UnknownDomainError;
	public static String RAMRepositorySession_ConnectionBusyError;
	public static String RAMRepositorySession_CommunityNotFoundError;
	public static String RAMRepositorySession_TypeMissingError;
	public static String RAMRepositorySession_RelationshipMissingError;
	public static String RAMRepositorySession_ExceptionError;
	public static String RAMRepositorySession_AttributeMissingError;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is reached only through its static fields.
	 */
	private Messages() {}
}
