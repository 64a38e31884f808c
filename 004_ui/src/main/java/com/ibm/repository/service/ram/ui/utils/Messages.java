/*
 * Holds the plugin's translatable UI strings. Each public static String field is filled when the
 * class loads, by Eclipse NLS, from the key of the same name in the properties bundle named by
 * BUNDLE_NAME. Other classes read the fields directly, as the publish wizard does with
 * CategoryPage_Title, and nothing here changes them after loading. Adding a string means adding
 * both a field and a key whose spelling matches exactly. A field with no matching key gets a
 * placeholder text that marks the message as missing, instead of an error.
 */
package com.ibm.repository.service.ram.ui.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
	
	/**
	 * The base name of a properties file in this package; NLS looks for locale-specific variants
	 * of it first.
	 */
	private static final String BUNDLE_NAME = "com.ibm.repository.service.ram.ui.utils.messages"; //$NON-NLS-1$

	/**
	 * Renaming any field here without also renaming its key in the properties file leaves that
	 * field without its text.
	 */
	public static String Asset_CommunityLabel;

	public static String Asset_NameDefaultText;

	public static String Asset_NameTextLabel;

	public static String Asset_RelatedAssetLabel;

	public static String Asset_RelatedAssetsLabel;

	public static String Asset_RichDescriptionLabel;

	public static String Asset_ShortDescriptionDefaultText;
	
	public static String Asset_DescriptionDefaultText;

	public static String Asset_ShortDescriptionLabel;

	public static String Asset_TagsDefaultText;

	public static String Asset_TagsLabel;

	public static String Asset_TagsToolTip;

	public static String Asset_VersionDefaultValue;
	
	public static String Asset_CommunityDefaultText;

	public static String Asset_VersionLabel;

	public static String Asset_NameError;
	
	public static String Asset_ShortDescriptionError;
	
	public static String Asset_DescriptionTooltip;
	
	public static String Asset_RelatedAssetsTooltip;
	
	public static String Asset_CommunityTooltip;
	
	public static String BPMDownloadAssetContributor_BPMAssetRepositoriesLabel;
	
	public static String  CategoriesComposite_AvailableCategoriesLabel;
	
	public static String  CategoriesComposite_SelectedCategoriesLabel;
	
	public static String  CategoryPage_CategoriesNotAvailableError;
	
	public static String  CategoryPage_Description;
	
	public static String  CategoryPage_SessionNotAvailableError;

	public static String  RAMConnection_NewButton;
	
	public static String  RAMNewConnection_ContainerLabel;
	
	public static String  RAMNewConnection_UsernameLabel;
	
	public static String  RAMNewConnection_PasswdLabel;
	
	public static String  RAMNewConnection_NameLabel;
	
	public static String  RAMNewConnection_AnonymousLabel;
	
	public static String  RAMNewConnection_ValidateConnectionLabel;
	
	public static String  RAMNewConnection_SavePassword;

	public static String RAMNewConnection_NameEmptyMessage;

	public static String RAMNewConnection_DuplicatNameMessage;

	public static String RAMNewConnection_URLEmptyMessage;

	public static String RAMNewConnection_UsernameEmptyMessage;

	public static String RAMNewConnection_DuplicateConnectionMessage;

	/**
	 * Upper-case names are bound by the same name-to-key rule as the other fields.
	 */
	public static String INCORRECT_REPOSITORY_CONNECTION_URL_MESSAGE;

	public static String URL_HELP_TOOLTIP_TEXT;
	
	public static String RICH_CLIENT_UPDATESITE_URL_CONSTANT;
	
	/**
	 * This field's key gives the title of the category page that the publish wizard adds.
	 */
	public static String CategoryPage_Title;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only carries static fields, so it is never instantiated.
	 */
	private Messages() {
		//empty
	}
}
