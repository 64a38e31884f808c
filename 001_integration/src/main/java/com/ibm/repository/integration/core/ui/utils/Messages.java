/*
 * Holds the localized UI strings for the integration wizards, pages, dialogs and views as public
 * static fields, one field per message. The class's static initializer runs NLS.initializeMessages
 * with the bundle base name. That call fills each public static non-final String field from the
 * properties key with the same name. Callers read the fields directly, for example
 * Messages.DomainViewHelper_UnknownAdapter. Because the lookup goes by field name, renaming a
 * field without renaming its key leaves it with the library's missing-message text instead of the
 * translation.
 */
package com.ibm.repository.integration.core.ui.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Being final, this constant keeps its literal value: the NLS loader assigns only public
	 * static fields that are not final, so no properties key can replace it.
	 */
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Base name of the properties bundle, in dotted form. NLS resolves it to messages.properties
	 * in this package, plus any locale-specific variants such as messages_de.properties. It is
	 * private, so the loader does not treat it as a message field.
	 */
	private static final String BUNDLE_NAME = "com.ibm.repository.integration.core.ui.utils.messages"; //$NON-NLS-1$

	/**
	 * Each field below starts out null and receives the text stored under the key spelled exactly
	 * like the field name. The numbered suffixes are literal key names and must match the
	 * properties file one for one.
	 */
	public static String AssetDependenciesPage_2;

	public static String AssetDependenciesPage_3;

	public static String AssetDependenciesPage_4;

	public static String AssetDependenciesPage_5;

	public static String AssetPublishWizard_0;

	public static String AssetSelectionPage_DeselectAllButton;

	public static String AssetSelectionPage_AssetViewError;

	public static String AssetSelectionPage_PublishError;

	public static String AssetSelectionPage_RenderError;

	public static String AssetSelectionPage_SelectAllButton;

	public static String AssetSelectionPage_Error;

	public static String AssetSelectionPage_Error_Text;
	
	public static String AssetSelectionPage_ConfirmAssetDependency;

	public static String AssetSelectionPage_ConfirmAssetDependencyTitle;

	public static String AssetSelectionPage_ConfirmAssetDependents;
	
	/**
	 * An underscore inside a name, as in ConflictDialog_2_1, is just part of the key and implies
	 * no nesting.
	 */
	public static String ConflictDialog_0;

	public static String ConflictDialog_1;

	public static String ConflictDialog_2;
	
	public static String ConflictDialog_2_1;

	public static String DomainViewHelper_UnknownAdapter;

	public static String DownloadAssetContributorHelper_DependenciesPageTitle;

	public static String DownloadAssetContributorHelper_ProjectPageTitle;

	public static String DownloadAssetContributorHelper_SummaryPageTitle;

	public static String ImportAssetSelectionPage_Description;

	public static String ImportAssetSelectionPage_DeselectAllButton;

	public static String ImportAssetSelectionPage_SelectAllButton;

	public static String ImportAssetSelectionPage_ShowAllTooltip;

	public static String ImportAssetSelectionPage_Title;

	public static String ImportAssetWizard_DependencyPageTitle;

	public static String ImportAssetWizard_ImportComplete_FailMessage;

	public static String ImportAssetWizard_ImportComplete_SuccessMessage;

	public static String ImportAssetWizard_ImportComplete_Title;

	public static String ImportAssetWizard_SelectionPageTitle;

	public static String ImportAssetWizard_TargetProjectTitle;

	public static String ImportData_AssetMigrationMessage;

	public static String ImportData_AssetMigrationTitle;

	public static String ImportHelper_ImportingTask;

	public static String ImportHelper_ImportStatusMessage;

	public static String ProjectSelectionPage_3;

	public static String ProjectSelectionPage_4;

	public static String ProjectSelector_NewProjectButton;

	public static String RAMPublishWizard_0;

	public static String PublishWizard_1;

	public static String PublishWizard_2;
	
	public static String PublishWizard_3;

	public static String RAMPublishWizard_PublishError;
	
	public static String RAMPublishWizard_PublishWarning;

	public static String RAMPublishWizard_PublishInfo;

	public static String RAMPublishWizard_PublishError2;

	public static String RAMPublishWizard_PublishDialogTitle;

	public static String Connection_NewButton;

	/**
	 * Upper-case names are ordinary message keys as well and are loaded the same way as the
	 * mixed-case ones.
	 */
	public static String NEWREPOSITORY_DIALOG_TITLE;

	public static String NEWREPOSITORY_MAIN_PAGE_TITLE;

	public static String RepositorySelector_ConnectionLabel;
	
	public static String SummaryPage_Asset_Desc;
	
	public static String SummaryPage_AssetName;
	
	public static String SummaryPage_AssetVersion;
	
	public static String SummaryPage_Description;
	
	public static String SummaryPage_Description_Publish;
	
	public static String SummaryPage_Title;

	public static String AvoidableMessageDialog_dontShowAgain;
	
	public static String AssetSolutionPage_title;
	
	public static String AssetSolutionPage_description;
	
	public static String AssetSolutionPage_availableList;
	
	public static String AssetSolutionPage_removeAll;

	public static String AssetSolutionPage_remove;
	
	public static String AssetSolutionPage_addAll;
	
	public static String AssetSolutionPage_add;
	
	public static String AssetSolutionPage_solutionList;

	public static String AssetSolutionPage_solution;
	
	public static String AssetSolutionPage_solution_description;
	
	public static String NewSolution_Dialog_Title;

	public static String NewSolution_Main_Page_Title;

	public static String NewSolutionPage_Error;

	public static String NewSolution_Main_Page_Description;

	public static String AssetSolutionPage_solution_name;

	public static String AssetSolutionPage_replace_title;

	public static String AssetSolutionPage_replace;

	public static String AssetSolutionPage_solution_folder_label;

	public static String NewSolutionPage_new_from_existing;

	public static String NewSolutionPage_solution_name;

	public static String StandardizedDomainContentProvider_Solutions;
	
	public static String RAMPublishWizard_PublishSuccess;
	
	public static String AssetPublishWizard_CannotFinishError;

	public static String AssetPublishWizard_Canceled_Title;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private because the class only carries static fields; nothing creates an
	 * instance.
	 */
	private Messages() {
		super();
	}
}
