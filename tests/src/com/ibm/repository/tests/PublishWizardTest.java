/*
 * Runs the publish wizard as a user would. Before each test it is opened on main.xsd and
 * other.xsd, with a connection to a fresh repository preselected through the plug-in's
 * preferences. Tests move through pages by title with nextTo and edit fields found by their
 * current text. Dialogs are answered by whenOpen handlers registered before the click that opens
 * them. After finish, what was stored is read back through new sessions. One test reads the
 * store's files under ram.store.root directly, and the last one checks how the repositories view
 * shows solutions and their assets.
 */
package com.ibm.repository.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;
import org.junit.Test;

import com.ibm.ram.common.data.AssetTag;
import com.ibm.ram.internal.rich.core.wsmodel.RepositoryConnection;
import com.ibm.ram.rich.core.RichClientCorePlugin;
import com.ibm.ram.rich.ui.myrepositories.MyRepositoriesView;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.ui.Activator;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.ui.wizard.AssetPublishWizard;
import com.ibm.repository.integration.core.ui.wizard.pages.RepositorySelector;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;
import com.ibm.repository.integration.internal.core.CrossProductHelper;
import com.ibm.repository.service.ram.RAMAssetInformation;
import com.ibm.repository.service.ram.RAMRepositoryIdentifier;

/** The publish jobs, run through the publish wizard as a user runs them. */
public class PublishWizardTest {

    /**
     * Reset by openWizardOnTwoSchemas before each test; wizard is replaced whenever openWizard
     * runs again.
     */
    private RAMRepositoryIdentifier repository;
    private IProject project;
    private IFile main;
    private WizardDriver wizard;

    @Before
    public void openWizardOnTwoSchemas() throws Exception {
        project = TestProjects.project("Wizard");
        TestProjects.file(project, "other.xsd", TestProjects.schema("urn:other", "Other", false));
        main = TestProjects.file(project, "main.xsd", TestProjects.schema("urn:main", "Address", true));
        repository = RepositoryFixture.newRepository();
        RichClientCorePlugin.getDefault().addRepositoryConnection(new RepositoryConnection(repository.getURL(), "tester"));
        IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
        // The saved connection name selects the new repository in the wizard. Turning the success
        // prompt off keeps finish from opening that prompt.
        preferences.setValue("CONNECTION_NAME", "tester@" + repository.getURL());
        preferences.setValue("pref_prompt_on_success_publish", false);
        openWizard();
    }

    private void openWizard() {
        AssetPublishWizard publishWizard = new AssetPublishWizard();
        publishWizard.setInput(new Object[] { main, project.getFile("other.xsd") });
        wizard = new WizardDriver(publishWizard);
        // isPageComplete is called once and pending UI events are run before any test reads the
        // first page.
        wizard.getCurrentPage().isPageComplete();
        WizardDriver.flush();
    }

    /**
     * Maps names to assets of the given type in a new session; when two assets share a name, the
     * last one wins.
     */
    private Map<String, IAssetInformation> published(String type) {
        IRepositorySession session = RepositoryFixture.service().createRepositorySession(repository);
        Map<String, IAssetInformation> result = new HashMap<String, IAssetInformation>();
        for (IAssetInformation asset : session.fetchAssetsBy(IRepositorySession.QueryType.Type, type)) {
            result.put(asset.getName(), asset);
        }
        return result;
    }

    private void nextTo(String title) {
        // Calls next until the current page has the given title, so it can only move forward.
        while (!title.equals(wizard.getCurrentPage().getTitle())) {
            wizard.next();
        }
    }

    @Test
    public void publishStoresTheSchemasTheirTypesAndProjectAndRecordsThem() throws Exception {
        // Finishing at once publishes with defaults: two schemas, their two type definitions, and
        // one asset of the WBM_PROJECT type.
        wizard.finish();
        assertEquals(2, published("XSD").size());
        assertEquals(2, published("Type Definition").size());
        assertEquals(1, published(CrossProductHelper.WBM_PROJECT).size());
        IAssetInformation schema = published("XSD").get("main.xsd");
        // The workspace record for main.xsd must carry the ID the repository gave its asset.
        assertEquals(schema.getId(), AssetWorkspaceManager.getInstance().getAssetIdentifier(RepositoryFixture.provider(main)).getID());
    }

    private static List<String> tags(IAssetInformation asset) {
        // Reads the tag words from the underlying RAM asset, in the order it returns them.
        List<String> tags = new java.util.ArrayList<String>();
        for (AssetTag tag : ((RAMAssetInformation) asset).getRAMAsset().getTags()) {
            tags.add(tag.getTag());
        }
        return tags;
    }

    @Test
    public void detailsEditedInTheAssetViewerArePublishedAndTagsKeepTheirWordsInANewVersion() throws Exception {
        Tree assets = wizard.find(Tree.class).get(0);
        WizardDriver.select(assets, "main.xsd");
        // Fields are found by the text they show: the name field shows main.xsd and the tags field
        // shows Business Data. The tags text is split at the comma into two tags.
        WizardDriver.text(assets.getShell(), "main.xsd").setText("Main Schema");
        WizardDriver.text(assets.getShell(), "Business Data").setText("Business Data, orders");
        wizard.finish();
        assertEquals(Arrays.asList("Business Data", "orders"), tags(published("XSD").get("Main Schema")));

        TestProjects.file(project, "main.xsd", TestProjects.schema("urn:main", "Address2", true));
        Thread.sleep(20);
        // A republish outside the wizard must carry both tags unchanged into the new version.
        IAssetIdentifier second = RepositoryFixture.publish(repository, RepositoryFixture.provider(main))[0];
        IAssetInformation secondVersion = RepositoryFixture.service().createRepositorySession(repository).fetchAsset(second);
        assertEquals(Arrays.asList("Business Data", "orders"), tags(secondVersion));
    }

    @Test
    public void repositoryStaysLockedWhenAnAssetIsEditedAfterNextAndBack() throws Exception {
        Tree assets = wizard.find(Tree.class).get(0);
        WizardDriver.select(assets, "main.xsd");
        // After next and back, editing the asset's name must keep the repository selector
        // disabled.
        wizard.next();
        wizard.showPage(wizard.getCurrentPage().getPreviousPage());
        WizardDriver.text(assets.getShell(), "main.xsd").setText("Main Schema");
        assertFalse(wizard.find(RepositorySelector.class).get(0).isEnabled());
    }

    @Test
    public void chosenCategoryIsStoredOnThePublishedAssets() throws Exception {
        nextTo("Categories");
        Tree available = wizard.find(Tree.class).get(0);
        TreeItem banking = WizardDriver.item(available.getItems(), "Banking");
        // The click is placed 2 pixels inside the Banking item's bounds, so the tree's MouseDown
        // handling finds that item at the point.
        Event click = new Event();
        click.x = banking.getBounds().x + 2;
        click.y = banking.getBounds().y + 2;
        available.notifyListeners(SWT.MouseDown, click);
        wizard.finish();

        IAssetInformation schema = published("XSD").get("main.xsd");
        File stored = new File(new File(new File(new File(System.getProperty("ram.store.root"),
            URLEncoder.encode(repository.getURL(), "UTF-8")), "assets"), schema.getId()), schema.getVersion());
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(stored, "asset.properties"))) {
            properties.load(in);
        }
        // The category is stored as one tab-separated path in asset.properties, inside the folder
        // named by the asset's ID and then its version under assets in the repository's store
        // folder.
        assertEquals("business\tIndustry\tBanking", properties.getProperty("category.0"));
    }

    /** Creates a solution through the New... button of the solution page. */
    private void createSolution(final String name) {
        // A schema is selected first so the Solution page can be reached. The handler fills the
        // name and description fields by their placeholder texts, and then New... is pressed.
        WizardDriver.select(wizard.find(Tree.class).get(0), "main.xsd");
        nextTo("Solution");
        WizardDriver.whenOpen("New Solution", dialog -> {
            WizardDriver.text(dialog, "<enter the asset name>").setText(name);
            WizardDriver.text(dialog, "<enter a short description>").setText("Order handling");
            WizardDriver.press(dialog, "Finish");
        });
        WizardDriver.press(wizard.getCurrentPage().getControl(), "New...");
    }

    @Test
    public void newSolutionBecomesTheCurrentSolution() throws Exception {
        createSolution("Orders");
        // The new solution is selected in the combo and shown with its version in brackets. Its
        // description must appear as text on the page.
        assertEquals("Orders[1]", wizard.find(org.eclipse.swt.custom.CCombo.class).get(0).getText());
        WizardDriver.text(wizard.getCurrentPage().getControl(), "Order handling");
    }

    @Test
    public void existingSolutionWithoutTagsKeepsNoTagsTypedForTheBlankOne() throws Exception {
        // Publishes one solution first, so the reopened wizard has an existing solution to create
        // from.
        attachProjectToNewSolution("Orders");
        openWizard();
        WizardDriver.select(wizard.find(Tree.class).get(0), "main.xsd");
        nextTo("Solution");
        final String[] tags = new String[1];
        WizardDriver.whenOpen("New Solution", dialog -> {
            try {
                // Text is typed into the tags field before switching to Create from an existing
                // solution. After the switch the field must show its placeholder again, since that
                // solution has no tags.
                Text tagsField = WizardDriver.text(dialog, "<enter tags separated by commas>");
                tagsField.setText("draft");
                for (Button fromExisting : WizardDriver.find(dialog, Button.class)) {
                    if (fromExisting.getText().equals("Create from an existing solution")) {
                        fromExisting.setSelection(true);
                        fromExisting.notifyListeners(SWT.Selection, new Event());
                    }
                }
                tags[0] = tagsField.getText();
            } finally {
                WizardDriver.press(dialog, "Cancel");
            }
        });
        WizardDriver.press(wizard.getCurrentPage().getControl(), "New...");
        assertEquals("<enter tags separated by commas>", tags[0]);
    }

    @Test
    public void addingBeforeAnySolutionIsChosenLogsNoError() throws Exception {
        WizardDriver.select(wizard.find(Tree.class).get(0), "main.xsd");
        nextTo("Solution");
        Table available = wizard.find(Table.class).get(0);
        // The first available row is added while no solution is chosen yet, and any log entry
        // during Add > fails the test.
        available.setSelection(0);
        available.notifyListeners(SWT.Selection, new Event());
        List<IStatus> errors = new ArrayList<IStatus>();
        ILogListener listener = (status, plugin) -> errors.add(status);
        Platform.addLogListener(listener);
        WizardDriver.press(wizard.getCurrentPage().getControl(), "Add >");
        // The listener is removed right after the press, so later log entries are not counted.
        Platform.removeLogListener(listener);
        assertEquals(Collections.emptyList(), errors);
    }

    private void attachProjectToNewSolution(String name) {
        createSolution(name);
        Table available = wizard.find(Table.class).get(0);
        available.setSelection(0);
        available.notifyListeners(SWT.Selection, new Event());
        WizardDriver.press(wizard.getCurrentPage().getControl(), "Add >");
        // The first row of the available table is the one attached;
        // projectAttachedToTheSolutionIsItsAggregate shows by name that this row is the project.
        wizard.finish();
    }

    @Test
    public void projectAttachedToTheSolutionIsItsAggregate() throws Exception {
        attachProjectToNewSolution("Billing");

        IAssetInformation solution = published("Solution").get("Billing");
        assertEquals("Order handling", solution.getDescription());
        Map<IAssetInformation, Relationship> related = solution.getRelatedAssets();
        // The solution relates to just one asset, the project, by AGGREGATION. That project must
        // have a PARENT relation of its own.
        assertEquals(1, related.size());
        IAssetInformation aggregate = related.keySet().iterator().next();
        assertEquals(project.getName(), aggregate.getName());
        assertEquals(Relationship.AGGREGATION, related.get(aggregate));
        assertTrue(aggregate.getRelatedAssets().containsValue(Relationship.PARENT));
    }

    @Test
    public void repositoryViewShowsTheSolutionsWithTheirAssets() throws Exception {
        attachProjectToNewSolution("Views");
        // Opens the repositories view in the active workbench page and refreshes it, so it shows
        // the newly published solution.
        MyRepositoriesView view = (MyRepositoriesView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
            .getActivePage().showView(MyRepositoriesView.ID);
        view.refresh();
        TreeItem connection = WizardDriver.item(view.getViewer().getTree().getItems(), "tester@" + repository.getURL());
        // The item is looked up below the connection node, with its version in brackets in the
        // label. Its parent must be the Views solution, and that solution's parent the Solutions
        // node.
        TreeItem aggregate = WizardDriver.item(new TreeItem[] { connection }, project.getName() + " [1]");
        assertEquals("Views [1]", aggregate.getParentItem().getText());
        assertEquals("Solutions", aggregate.getParentItem().getParentItem().getText());
    }
}
