/*
 * Workspace helpers for tests. project() rebuilds a named project from scratch. file() writes text
 * as UTF-8, either creating the file or replacing its contents. schema() produces small XSD text
 * to put in such files.
 */
package com.ibm.repository.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** Workspace fixtures shared by the tests: projects holding schema files. */
public final class TestProjects {

    private TestProjects() {
    }

    public static IProject project(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists()) {
            // With both flags true the delete is forced and removes the contents on disk as well,
            // so the new project starts empty.
            project.delete(true, true, null);
        }
        // The project has to be created and opened before any file can be written into it.
        project.create(null);
        project.open(null);
        return project;
    }

    public static IFile file(IProject project, String path, String text) throws CoreException {
        IFile file = project.getFile(path);
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            // Forced overwrite without keeping local history, so a repeat call just replaces the
            // text.
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
        return file;
    }

    /** A schema with one complex type; imports other.xsd when importOther is set. */
    public static String schema(String namespace, String typeName, boolean importOther) {
        // namespace and typeName are inserted without escaping, so they must be XML-safe. The
        // import always points at urn:other in other.xsd in the same folder. For example,
        // schema("urn:a", "Address", false) yields one complex type Address with a string element
        // street.
        return "<?xml version=\"1.0\"?>\n"
            + "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + namespace + "\">\n"
            + (importOther ? "  <xsd:import namespace=\"urn:other\" schemaLocation=\"other.xsd\"/>\n" : "")
            + "  <xsd:complexType name=\"" + typeName + "\"><xsd:sequence>"
            + "<xsd:element name=\"street\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType>\n"
            + "</xsd:schema>\n";
    }
}
