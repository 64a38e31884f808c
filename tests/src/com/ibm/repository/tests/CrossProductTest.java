/*
 * Checks end to end the helper that another product's adapter calls on projects published as
 * assets. Two workspace projects are published into a fresh repository, with the process project
 * depending on the library project. A domain descriptor attribute is then written onto the stored
 * process asset through its own session. A CrossProductHelper for the WID domain is asked for
 * identifiers, dependencies, the descriptor's file name and a content update. Every read that
 * follows a write goes through a newly created repository session.
 */
package com.ibm.repository.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import com.ibm.ram.client.RAMAsset;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.integration.internal.core.CrossProductHelper;
import com.ibm.repository.service.ram.RAMAssetInformation;
import com.ibm.repository.service.ram.RAMRepositoryIdentifier;

/** The services another product's domain adapter calls for a project published as an asset. */
public class CrossProductTest {

    @Test
    public void publishedProjectAnswersIdentifiersPIFileDependenciesAndUpdates() throws Exception {
        IProject process = TestProjects.project("Process");
        IProject library = TestProjects.project("Library");
        IAssetInfoProvider processProvider = RepositoryFixture.provider(process);
        IAssetInfoProvider libraryProvider = RepositoryFixture.provider(library);
        RAMRepositoryIdentifier repository = RepositoryFixture.newRepository();
        IAssetPublisher publisher = RepositoryFixture.service().createAssetPublisher();
        publisher.setRepository(repository);
        // Both assets are created before the relationship is added, because addRelationship takes
        // the process asset's identifier and the library's provider.
        IAssetIdentifier processId = publisher.createAsset(processProvider, null);
        IAssetIdentifier libraryId = publisher.createAsset(libraryProvider, null);
        publisher.addRelationship(processId, libraryProvider, Relationship.DEPENDENCY);
        // Each created asset is opened for write before publish runs. The OK status of publish is
        // required before anything is read back.
        publisher.accessForWrite(processId);
        publisher.accessForWrite(libraryId);
        assertTrue(publisher.publish(new NullProgressMonitor()).isOK());
        // the descriptor that the other product's adapter stores with its projects
        RAMAsset stored = ((RAMAssetInformation) RepositoryFixture.service().createRepositorySession(repository)
            .fetchAsset(processId)).getRAMAsset();
        // The descriptor is one key=value string. The part after the key, orders.pi, is what
        // getPIFileName is later expected to return.
        stored.getAssetAttribute("domainDescriptor").setValues(new String[] { "WID_PI_FILE=orders.pi" });
        // The changed asset is queued on its session first, and only then sent with putAssets.
        stored.getSession().queueAssetForPut(stored, true);
        stored.getSession().putAssets(new NullProgressMonitor());

        CrossProductHelper helper = new CrossProductHelper(CrossProductHelper.ProductDomain.WID);
        // getAssetIdentifier is given the library's ID string and must return exactly the
        // library's identifier as a one-element array, compared as a list.
        assertEquals(Arrays.asList(libraryId), Arrays.asList(helper.getAssetIdentifier(processProvider, libraryId.getID())));
        // The dependency added before publish comes back as the library's ID string.
        assertArrayEquals(new String[] { libraryId.getID() }, helper.getProjectDependencies(processId));
        // A new session is used so the helper reads the descriptor as stored by putAssets.
        IAssetInformation fresh = RepositoryFixture.service().createRepositorySession(repository).fetchAsset(processId);
        assertEquals("orders.pi", helper.getPIFileName(fresh));

        IFile report = TestProjects.file(process, "report.txt", "quarterly");
        // updateAsset adds the report file's location to the process asset. The loop then scans
        // the content URIs of the asset, fetched again, for a file named report.txt.
        assertTrue(helper.updateAsset(processProvider, new URI[] { report.getLocationURI() }, new NullProgressMonitor()).isOK());
        boolean found = false;
        for (URI content : RepositoryFixture.service().createRepositorySession(repository).fetchAsset(processId).getContent()) {
            // The |= keeps found true once any content entry matches.
            found |= new File(content).getName().equals("report.txt");
        }
        assertTrue(found);
    }
}
