/*
 * UI tests that drive real wizard dialogs through WizardDriver against the RAM repository service.
 * The first test fills in NewRepositoryWizard and checks that the connection it makes is
 * registered with the service. The second hosts CategoriesPage in a bare wizard, with a session on
 * a fresh repository, and checks the schema tree the page shows.
 */
package com.ibm.repository.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.ui.RIWidgetToolkit;
import com.ibm.repository.integration.core.ui.wizard.NewRepositoryWizard;
import com.ibm.repository.service.ram.RAMRepositoryIdentifier;
import com.ibm.repository.service.ram.ui.wizard.pages.CategoriesPage;

public class RepositoryUITest {

    @Test
    public void connectionMadeInTheNewRepositoryWizardIsAServiceRepository() throws Exception {
        // A unique URL means a match in the service's list can only be the connection this test
        // made.
        String url = "http://localhost/connection-" + System.nanoTime();
        NewRepositoryWizard wizard = new NewRepositoryWizard();
        WizardDriver dialog = new WizardDriver(wizard);
        // The text fields are on the second page, and find only searches the current page; the
        // code takes the first Text in tree order as the URL and the second as the user.
        dialog.next();
        List<Text> fields = dialog.find(Text.class);
        // Before the fields are filled in, the wizard must refuse to finish.
        assertFalse(wizard.canFinish());
        fields.get(0).setText(url);
        fields.get(1).setText("alice");
        dialog.finish();

        RAMRepositoryIdentifier expected = new RAMRepositoryIdentifier(url, "alice");
        assertEquals(expected, wizard.getNewRepository());
        List<IRepositoryIdentifier> repositories = Arrays.asList(RepositoryFixture.service().getRepositories());
        assertTrue(repositories.contains(expected));
    }

    @Test
    public void categoriesPageListsTheRepositorysSchemas() throws Exception {
        final CategoriesPage page = new CategoriesPage("categories");
        // Toolkit and session are set before the WizardDriver is built, since its constructor
        // opens the dialog, and opening creates the page's controls at once.
        page.setWidgetToolkit(new RIWidgetToolkit());
        page.setSession(RepositoryFixture.service().createRepositorySession(RepositoryFixture.newRepository()));
        WizardDriver dialog = new WizardDriver(new Wizard() {
            @Override
            public void addPages() {
                addPage(page);
            }

            @Override
            public boolean performFinish() {
                return true;
            }
        });
        // The return value is ignored; flush then runs any UI work the call queued before the tree
        // is read.
        page.isPageComplete();
        WizardDriver.flush();
        TreeItem[] schemas = dialog.find(org.eclipse.swt.widgets.Tree.class).get(0).getItems();
        assertEquals(1, schemas.length);
        assertEquals("Business Domains", schemas[0].getText());
        // The dialog is closed here because this wizard is never finished.
        dialog.close();
    }
}
