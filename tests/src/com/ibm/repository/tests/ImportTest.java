/*
 * Drives the import wizard and the rich client's download wizard through WizardDriver, against a
 * repository prepared before each test. The setup publishes main.xsd together with other.xsd from
 * a source project, registers a connection for user tester, and creates an empty target project.
 * Each test picks assets by their tree labels, chooses the target in a table and finishes.
 * assertImported compares an imported file byte for byte with its source and requires the
 * workspace manager to record it. Dialogs the wizard opens are answered by handlers registered
 * with whenOpen before the step that opens them.
 */
package com.ibm.repository.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.junit.Before;
import org.junit.Test;

import com.ibm.ram.internal.rich.core.wsmodel.RepositoryConnection;
import com.ibm.ram.rich.core.RichClientCorePlugin;
import com.ibm.ram.rich.ui.myrepositories.DownloadWizard;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.ui.imprt.ImportHelper;
import com.ibm.repository.integration.core.ui.wizard.ImportAssetWizard;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;
import com.ibm.repository.service.ram.RAMRepositoryIdentifier;

/** The import jobs: the import wizard and the rich client's download. */
public class ImportTest {

    /**
     * Set anew by publishTwoSchemas before each test: main is the source file, and target is the
     * project that imports are written into.
     */
    private RAMRepositoryIdentifier repository;
    private IFile main;
    private IProject target;

    @Before
    public void publishTwoSchemas() throws Exception {
        IProject source = TestProjects.project("ImportSource");
        IFile other = TestProjects.file(source, "other.xsd", TestProjects.schema("urn:other", "Other", false));
        main = TestProjects.file(source, "main.xsd", TestProjects.schema("urn:main", "Address", true));
        repository = RepositoryFixture.newRepository();
        // The connection is registered so the wizards' combo can offer the label tester@ followed
        // by the repository URL.
        RichClientCorePlugin.getDefault().addRepositoryConnection(new RepositoryConnection(repository.getURL(), "tester"));
        // Both schemas go in one publish, so main.xsd's dependency on other.xsd is stored along
        // with it.
        RepositoryFixture.publish(repository, RepositoryFixture.provider(main), RepositoryFixture.provider(other));
        target = TestProjects.project("ImportTarget");
    }

    private void assertImported(String name, IFile original) throws Exception {
        IFile imported = target.getFile(name);
        assertTrue(name, imported.exists());
        // The content must equal the published source byte for byte; existence alone does not
        // pass.
        assertArrayEquals(Files.readAllBytes(original.getLocation().toFile().toPath()),
            Files.readAllBytes(imported.getLocation().toFile().toPath()));
        // A fresh provider for the imported file, not the source, must be recorded by the
        // workspace manager.
        assertTrue(AssetWorkspaceManager.getInstance().isRecorded(RepositoryFixture.provider(imported)));
    }

    /** Runs the import wizard into the target project: chosen assets, then chosen dependencies. */
    private void importWithWizard(String[] assets, String... dependencies) {
        WizardDriver wizard = new WizardDriver(new ImportAssetWizard());
        // Typing the connection label selects the repository. flush then runs pending UI events so
        // the asset tree is filled before items are looked up.
        wizard.find(CCombo.class).get(0).setText("tester@" + repository.getURL());
        WizardDriver.flush();
        for (String asset : assets) {
            WizardDriver.check(WizardDriver.item(wizard.find(Tree.class).get(0).getItems(), asset));
        }
        // The first next leads to the tree of dependencies of the checked assets; the second leads
        // to the table of target projects.
        wizard.next();
        for (String dependency : dependencies) {
            WizardDriver.check(WizardDriver.item(wizard.find(Tree.class).get(0).getItems(), dependency));
        }
        wizard.next();
        WizardDriver.select(wizard.find(Table.class).get(0), target.getName());
        // The Import Assets confirmation opens during finish, so its handler must be registered
        // before finish is called.
        WizardDriver.whenOpen("Import Assets", dialog -> WizardDriver.press(dialog, "OK"));
        wizard.finish();
    }

    private void importMainWithItsDependency() {
        importWithWizard(new String[] { "main.xsd" }, "other.xsd");
    }

    @Test
    public void importWizardWritesTheAssetAndItsDependencyIntoTheProjectAndAsksOnConflict() throws Exception {
        importMainWithItsDependency();
        assertImported("main.xsd", main);
        assertImported("other.xsd", main.getProject().getFile("other.xsd"));

        // A one-element array lets the lambda record that the conflict dialog appeared.
        final boolean[] asked = new boolean[1];
        WizardDriver.whenOpen("Import Conflict", dialog -> {
            asked[0] = true;
            WizardDriver.press(dialog, "Yes To All");
        });
        // The second import writes the same two files again, so a conflict dialog must open; Yes
        // To All lets the import complete.
        importMainWithItsDependency();
        assertTrue(asked[0]);
    }

    @Test
    public void anotherRepositoryShowsItsOwnAssets() throws Exception {
        // third.xsd is published to a second repository only. Looking up main.xsd, then third.xsd
        // after switching the combo, requires the tree to show each repository's own assets.
        RAMRepositoryIdentifier second = RepositoryFixture.newRepository();
        RichClientCorePlugin.getDefault().addRepositoryConnection(new RepositoryConnection(second.getURL(), "tester"));
        IFile third = TestProjects.file(main.getProject(), "third.xsd", TestProjects.schema("urn:third", "Third", false));
        RepositoryFixture.publish(second, RepositoryFixture.provider(third));

        WizardDriver wizard = new WizardDriver(new ImportAssetWizard());
        wizard.find(CCombo.class).get(0).setText("tester@" + repository.getURL());
        WizardDriver.flush();
        WizardDriver.item(wizard.find(Tree.class).get(0).getItems(), "main.xsd");
        wizard.find(CCombo.class).get(0).setText("tester@" + second.getURL());
        WizardDriver.flush();
        WizardDriver.item(wizard.find(Tree.class).get(0).getItems(), "third.xsd");
        wizard.close();
    }

    @Test
    public void newProjectButtonLeavesFinishDisabledWithoutASelectedProject() throws Exception {
        WizardDriver wizard = new WizardDriver(new ImportAssetWizard());
        wizard.find(CCombo.class).get(0).setText("tester@" + repository.getURL());
        WizardDriver.flush();
        WizardDriver.check(WizardDriver.item(wizard.find(Tree.class).get(0).getItems(), "main.xsd"));
        wizard.next();
        // Two nexts pass the dependency page with nothing checked and reach the target table.
        wizard.next();
        WizardDriver.select(wizard.find(Table.class).get(0), target.getName());
        // The first tool item opens the New Project dialog. After it is cancelled, no enabled
        // button may read Finish.
        WizardDriver.whenOpen("New Project", dialog -> WizardDriver.press(dialog, "Cancel"));
        wizard.find(ToolBar.class).get(0).getItem(0).notifyListeners(SWT.Selection, new Event());
        WizardDriver.flush();
        for (Button button : WizardDriver.find(wizard.getShell(), Button.class)) {
            // Mnemonic ampersands are removed before a label is compared with Finish.
            assertFalse(button.getText(), "Finish".equals(button.getText().replace("&", "")) && button.isEnabled());
        }
        wizard.close();
    }

    @Test
    public void typeDefinitionWithoutFilesImportsBesideItsSchema() throws Exception {
        // The Address type definition taken from main.xsd's dependencies is published as its own
        // asset. Picking it together with main.xsd must still write main.xsd into the target.
        RepositoryFixture.publish(repository,
            RepositoryFixture.provider(PublishTest.typeDefinition(RepositoryFixture.provider(main))));
        importWithWizard(new String[] { "Address", "main.xsd" });
        assertImported("main.xsd", main);
    }

    /**
     * Queries every XSD asset in a new session and keeps the last one named main.xsd, or null when
     * none is.
     */
    private IAssetInformation mainSchema() {
        IRepositorySession session = RepositoryFixture.service().createRepositorySession(repository);
        IAssetInformation schema = null;
        for (IAssetInformation asset : session.fetchAssetsBy(IRepositorySession.QueryType.Type, "XSD")) {
            schema = "main.xsd".equals(asset.getName()) ? asset : schema;
        }
        return schema;
    }

    @Test
    public void importThatFailsInTheDomainAdapterReportsAnError() throws Exception {
        // With null for both middle arguments, the import is expected to end in an ERROR status.
        IStatus status = ImportHelper.importAssets(new IAssetInformation[] { mainSchema() }, null, null, new NullProgressMonitor());
        assertEquals(IStatus.ERROR, status.getSeverity());
    }

    @Test
    public void downloadGivesTheSameResultAsTheImportWizard() throws Exception {
        IAssetInformation schema = mainSchema();
        // The download wizard starts from an asset already chosen, so it has no repository combo.
        // It opens on the dependency tree, then the target table.
        WizardDriver wizard = new WizardDriver(new DownloadWizard(new IAssetInformation[] { schema }));
        WizardDriver.check(WizardDriver.item(wizard.find(Tree.class).get(0).getItems(), "other.xsd"));
        wizard.next();
        WizardDriver.select(wizard.find(Table.class).get(0), target.getName());
        wizard.next();
        wizard.finish();
        assertImported("main.xsd", main);
        assertImported("other.xsd", main.getProject().getFile("other.xsd"));
    }

    @Test
    public void projectAssetAloneImportsAsItsOwnProject() throws Exception {
        IProject packaged = TestProjects.project("Packaged");
        TestProjects.file(packaged, "readme.txt", "packaged");
        RepositoryFixture.publish(repository, RepositoryFixture.provider(packaged));
        // The project is deleted after publishing, so the import has to create it again from the
        // asset.
        packaged.delete(true, true, null);

        WizardDriver wizard = new WizardDriver(new ImportAssetWizard());
        wizard.find(CCombo.class).get(0).setText("tester@" + repository.getURL());
        WizardDriver.flush();
        WizardDriver.check(WizardDriver.item(wizard.find(Tree.class).get(0).getItems(), "Packaged"));
        wizard.next();
        // With only a project asset checked, the wizard must allow finishing right after the first
        // next, without a target project being chosen.
        assertTrue(wizard.getCurrentPage().getWizard().canFinish());
        WizardDriver.whenOpen("Import Assets", dialog -> WizardDriver.press(dialog, "OK"));
        wizard.finish();
        assertTrue(packaged.getFile("readme.txt").exists());
    }
}
