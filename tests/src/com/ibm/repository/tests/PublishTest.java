/*
 * Tests publishing through RepositoryFixture into fresh repositories. It covers what the
 * repository returns for a published schema, how a republished file becomes a new version, and the
 * taxonomy check. It also covers how the workspace manager's record of a published file follows a
 * reload, a move, an edit and a deletion. typeDefinition is also used by ImportTest to publish a
 * schema's type as an asset of its own. Republishing after a file change must keep the ID, give a
 * new version and link it to the previous version.
 */
package com.ibm.repository.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.xsd.XSDTypeDefinition;
import org.junit.Test;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.domain.StandardizedAssetDomainAdapter;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.service.ram.RAMRepositoryIdentifier;

public class PublishTest {

    /**
     * Returns the first XSDTypeDefinition key in the provider's dependency map, in that map's
     * iteration order, and fails the test when there is none.
     */
    static XSDTypeDefinition typeDefinition(IAssetInfoProvider schema) {
        for (Object dependency : schema.getDependencies().keySet()) {
            if (dependency instanceof XSDTypeDefinition) {
                return (XSDTypeDefinition) dependency;
            }
        }
        throw new AssertionError("no type definition");
    }

    /**
     * Assets that share a name replace earlier ones, so the last one wins.
     */
    private static Map<String, IAssetInformation> byName(IAssetInformation[] assets) {
        Map<String, IAssetInformation> result = new HashMap<String, IAssetInformation>();
        for (IAssetInformation asset : assets) {
            result.put(asset.getName(), asset);
        }
        return result;
    }

    @Test
    public void publishedSchemaIsFoundWithContentTypesAndRelationshipsThenVersioned() throws Exception {
        IProject project = TestProjects.project("Published");
        IFile other = TestProjects.file(project, "other.xsd", TestProjects.schema("urn:other", "Other", false));
        IFile main = TestProjects.file(project, "main.xsd", TestProjects.schema("urn:main", "Address", true));
        IAssetInfoProvider mainProvider = RepositoryFixture.provider(main);
        IAssetInfoProvider typeProvider = RepositoryFixture.provider(typeDefinition(mainProvider));
        RAMRepositoryIdentifier repository = RepositoryFixture.newRepository();

        // Publishes main.xsd, other.xsd and the Address type definition together; element 0 is
        // taken as main.xsd's identifier, as the ID check below confirms.
        IAssetIdentifier first = RepositoryFixture.publish(repository, mainProvider, RepositoryFixture.provider(other),
            typeProvider)[0];

        IRepositorySession session = RepositoryFixture.service().createRepositorySession(repository);
        Map<String, IAssetInformation> schemas = byName(session.fetchAssetsBy(IRepositorySession.QueryType.Type, "XSD"));
        // Only two XSD assets exist, because the type definition is stored under its own type,
        // Type Definition, which is counted separately.
        assertEquals(2, schemas.size());
        IAssetInformation published = schemas.get("main.xsd");
        assertEquals(first.getID(), published.getId());
        URI[] content = published.getContent();
        // main.xsd's asset holds exactly one content file, equal byte for byte to the workspace
        // file.
        assertEquals(1, content.length);
        assertArrayEquals(Files.readAllBytes(main.getLocation().toFile().toPath()),
            Files.readAllBytes(new File(content[0]).toPath()));
        // Relations are keyed by asset name so they can be checked without knowing identifiers.
        Map<String, Relationship> related = new HashMap<String, Relationship>();
        for (Map.Entry<IAssetInformation, Relationship> entry : published.getRelatedAssets().entrySet()) {
            related.put(entry.getKey().getName(), entry.getValue());
        }
        assertEquals(Relationship.DEPENDENCY, related.get("other.xsd"));
        assertEquals(Relationship.COMPOSITION, related.get("Address"));
        assertEquals(1, session.fetchAssetsBy(IRepositorySession.QueryType.Type, "Type Definition").length);

        // The rewrite changes main.xsd's content, and the short sleep lets its modification time
        // differ from the first publish.
        TestProjects.file(project, "main.xsd", TestProjects.schema("urn:main", "Address2", true));
        Thread.sleep(20);
        IAssetIdentifier second = RepositoryFixture.publish(repository, RepositoryFixture.provider(main))[0];
        // The same ID with a different version means a new version of the same asset, and a query
        // by ID then finds both versions.
        assertEquals(first.getID(), second.getID());
        assertNotEquals(first.getVersion(), second.getVersion());
        IRepositorySession fresh = RepositoryFixture.service().createRepositorySession(repository);
        assertEquals(2, fresh.fetchAssetsBy(IRepositorySession.QueryType.ID, first.getID()).length);
        String previousVersion = null;
        // Exactly one PREVIOUS_VERSION relation is allowed: the null check fails on a second one,
        // and the one found must point at the first version.
        for (Map.Entry<IAssetInformation, Relationship> entry : fresh.fetchAsset(second).getRelatedAssets().entrySet()) {
            if (entry.getValue() == Relationship.PREVIOUS_VERSION) {
                assertEquals(null, previousVersion);
                previousVersion = entry.getKey().getVersion();
            }
        }
        assertEquals(first.getVersion(), previousVersion);
    }

    @Test
    public void newVersionFollowsTheNumericallyHighestVersion() throws Exception {
        IProject project = TestProjects.project("Versions");
        IFile file = TestProjects.file(project, "v.xsd", TestProjects.schema("urn:v", "V0", false));
        RAMRepositoryIdentifier repository = RepositoryFixture.newRepository();
        IAssetIdentifier latest = null;
        // Eleven publishes in a row must end at version 11, with 10 as the previous version.
        // Ordering versions as strings would rank 9 above 10, so this checks numeric ordering.
        for (int i = 1; i <= 11; i++) {
            TestProjects.file(project, "v.xsd", TestProjects.schema("urn:v", "V" + i, false));
            Thread.sleep(20);
            latest = RepositoryFixture.publish(repository, RepositoryFixture.provider(file))[0];
        }
        assertEquals("11", latest.getVersion());
        IRepositorySession session = RepositoryFixture.service().createRepositorySession(repository);
        for (Map.Entry<IAssetInformation, Relationship> entry : session.fetchAsset(latest).getRelatedAssets().entrySet()) {
            if (entry.getValue() == Relationship.PREVIOUS_VERSION) {
                assertEquals("10", entry.getKey().getVersion());
            }
        }
    }

    @Test
    public void taxonomyCheckRefusesARepositoryWithoutADomainType() throws Exception {
        // A newly created repository passes validateTaxonomy for the standardized adapter.
        IAssetDomainAdapter adapter = DomainAdapterManager.getInstance().getDomainAdapter(StandardizedAssetDomainAdapter.ID);
        RAMRepositoryIdentifier complete = RepositoryFixture.newRepository();
        assertTrue(RepositoryFixture.service().createRepositorySession(complete).validateTaxonomy(adapter).isOK());

        RAMRepositoryIdentifier lacking = RepositoryFixture.newRepository();
        // A second repository's store is built by hand under ram.store.root, in a folder named by
        // the URL-encoded repository URL. Its repository.properties is the bundle's sample file
        // with the text CBE followed by a comma removed.
        File folder = new File(System.getProperty("ram.store.root"), URLEncoder.encode(lacking.getURL(), "UTF-8"));
        folder.mkdirs();
        String sample;
        try (InputStream in = Platform.getBundle("com.ibm.ram.client.standin").getEntry("repository-sample.properties").openStream()) {
            // The sample is read as ISO-8859-1, the encoding java.util.Properties files use, and
            // written back the same way, so only the removed text changes.
            sample = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Files.write(new File(folder, "repository.properties").toPath(),
            sample.replace("CBE,", "").getBytes(StandardCharsets.ISO_8859_1));
        IStatus status = RepositoryFixture.service().createRepositorySession(lacking).validateTaxonomy(adapter);
        // The session must reject that repository with an ERROR whose message names CBE.
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertTrue(status.getMessage(), status.getMessage().contains("CBE"));
    }

    @Test
    public void recordSurvivesReloadFollowsMoveAndGoesWithDelete() throws Exception {
        IProject project = TestProjects.project("Recorded");
        project.getFolder("moved").create(true, true, null);
        IFile file = TestProjects.file(project, "kept.xsd", TestProjects.schema("urn:kept", "Kept", false));
        IAssetInfoProvider provider = RepositoryFixture.provider(file);
        IAssetIdentifier published = RepositoryFixture.publish(RepositoryFixture.newRepository(), provider)[0];

        // A second manager built through its private constructor must read back the record made by
        // publish: recorded, with the same identifier, and in sync.
        Constructor<AssetWorkspaceManager> constructor = AssetWorkspaceManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AssetWorkspaceManager reloaded = constructor.newInstance();
        assertTrue(reloaded.isRecorded(provider));
        assertEquals(published, reloaded.getAssetIdentifier(provider));
        assertTrue(reloaded.isSynchronized(provider));

        // Moving the file moves its record: the new path is recorded with the same identifier, and
        // the old path no longer is.
        file.move(project.getFolder("moved").getFile("kept.xsd").getFullPath(), true, null);
        IAssetInfoProvider moved = RepositoryFixture.provider(project.getFolder("moved").getFile("kept.xsd"));
        AssetWorkspaceManager records = AssetWorkspaceManager.getInstance();
        assertTrue(records.isRecorded(moved));
        assertEquals(published, records.getAssetIdentifier(moved));
        assertTrue(!records.isRecorded(provider));

        IFile movedFile = project.getFolder("moved").getFile("kept.xsd");
        // The sleep and rewrite change the file so it is no longer synchronized; deleting it then
        // drops its record.
        Thread.sleep(20);
        TestProjects.file(project, "moved/kept.xsd", TestProjects.schema("urn:kept", "Changed", false));
        assertTrue(!records.isSynchronized(moved));
        movedFile.delete(true, null);
        assertTrue(!records.isRecorded(moved));
    }
}
