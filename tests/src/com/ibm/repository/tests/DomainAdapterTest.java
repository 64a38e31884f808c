/*
 * Tests how the domain adapter manager picks an adapter for a source object, and what the
 * standardized adapter makes of XML schema files. Schema text comes from TestProjects.schema, and
 * main.xsd is built with its last flag true and is expected to depend on other.xsd. The tests read
 * the dependencies map a provider returns, whose keys are workspace files or schema type
 * definitions and whose values are relationship kinds. Further tests cover a schema without a
 * prefix, a schema loaded from outside any project, and a file of another kind.
 */
package com.ibm.repository.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;
import org.junit.Test;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.domain.StandardizedAssetDomainAdapter;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

public class DomainAdapterTest {

    @Test
    public void schemaFileIsClaimedAndAdaptedWithTypesAndDependency() throws Exception {
        IProject project = TestProjects.project("Claimed");
        // Only main.xsd is built with the last flag set; other.xsd is the file it is expected to
        // depend on.
        IFile other = TestProjects.file(project, "other.xsd", TestProjects.schema("urn:other", "Other", false));
        IFile main = TestProjects.file(project, "main.xsd", TestProjects.schema("urn:main", "Address", true));

        // The manager chooses by source object. An .xsd file must map to the standardized adapter,
        // checked both by class and by identifier.
        IAssetDomainAdapter adapter = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(main);
        assertTrue(adapter instanceof StandardizedAssetDomainAdapter);
        assertEquals(StandardizedAssetDomainAdapter.ID, adapter.getDomainAdapterIdentifier());

        // A single schema file adapts to exactly one provider, typed XSD.
        IAssetInfoProvider[] providers = adapter.adapt(main);
        assertEquals(1, providers.length);
        assertEquals("XSD", providers[0].getType());
        Map<Object, Relationship> dependencies = providers[0].getDependencies();
        // The other workspace file is itself a key of the map, with DEPENDENCY as its
        // relationship.
        assertEquals(Relationship.DEPENDENCY, dependencies.get(other));
        boolean typeFound = false;
        for (Map.Entry<Object, Relationship> entry : dependencies.entrySet()) {
            // Type definitions declared in main.xsd appear as keys with COMPOSITION. The manager
            // must hand each of them back to the same adapter.
            if (entry.getKey() instanceof XSDTypeDefinition) {
                assertEquals("Address", ((XSDTypeDefinition) entry.getKey()).getName());
                assertEquals(Relationship.COMPOSITION, entry.getValue());
                assertEquals(adapter, DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(entry.getKey()));
                typeFound = true;
            }
        }
        // Fails when no type definition key was present at all, not only when one had wrong
        // values.
        assertTrue(typeFound);
    }

    @Test
    public void unprefixedImportOfADefaultNamespaceSchemaIsADependency() throws Exception {
        IProject project = TestProjects.project("Unprefixed");
        IFile other = TestProjects.file(project, "other.xsd", TestProjects.schema("urn:other", "Other", false));
        // The first replace strips the xsd prefix from every element and type reference. The
        // second turns the prefix declaration into the default namespace declaration. The import
        // of urn:other must still be found as a dependency.
        IFile main = TestProjects.file(project, "main.xsd", TestProjects.schema("urn:main", "Address", true)
            .replace("xsd:", "").replace("xmlns:xsd=", "xmlns="));
        assertEquals(Relationship.DEPENDENCY, RepositoryFixture.provider(main).getDependencies().get(other));
    }

    @Test
    public void typeOfASchemaOutsideTheWorkspaceHasADescriptor() throws Exception {
        // The schema goes to a temp file outside any project and is loaded with a plain EMF
        // resource set. The XSD factory is registered for the .xsd extension so that getResource
        // yields an XSDResourceImpl.
        File schema = File.createTempFile("outside", ".xsd");
        Files.write(schema.toPath(), TestProjects.schema("urn:outside", "Outside", false).getBytes(StandardCharsets.UTF_8));
        ResourceSet resources = new ResourceSetImpl();
        resources.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xsd", new XSDResourceFactoryImpl());
        XSDSchema loaded = ((XSDResourceImpl) resources.getResource(URI.createFileURI(schema.getPath()), true)).getSchema();
        IAssetInfoProvider type = RepositoryFixture.provider(loaded.getTypeDefinitions().get(0));
        // With no workspace file behind it, the type's provider has no URI but must still give a
        // source descriptor.
        assertNull(type.getURI());
        assertNotNull(type.getSourceDescriptor());
    }

    @Test
    public void otherFilesAreNotClaimed() throws Exception {
        IProject project = TestProjects.project("Unclaimed");
        IFile text = TestProjects.file(project, "notes.txt", "plain");
        // A .txt file has no adapter, so the manager returns null.
        assertNull(DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(text));
    }
}
