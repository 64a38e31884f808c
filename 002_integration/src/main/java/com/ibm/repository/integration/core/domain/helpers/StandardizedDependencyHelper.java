package com.ibm.repository.integration.core.domain.helpers;

import com.ibm.repository.integration.core.Relationship;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Finds the workspace files that a schema or WSDL file pulls in through import and include
 * elements.
 */
public class StandardizedDependencyHelper {


    public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010."; //$NON-NLS-1$
    
    
    /**
     * Get a collection of all the children of an IFile. The children are determined through parsing
     * the input stream of the file for import/include elements and resolving their schemaLocation
     * attributes to workspace files.
     * 
     * @param sourceIFile
     * @return collection of IFile objects
     */
    public static Collection<IFile> getDependencies(IFile sourceIFile) {
        File sourceFile = new File(sourceIFile.getLocationURI());
        Collection<IFile> includes = new ArrayList<IFile>();
        InputStream is = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            DocumentBuilder loader = factory.newDocumentBuilder();
            is = new FileInputStream(sourceFile);
            Document document = loader.parse(is);
            
            //  check for XSD "include" or "import" tags
            //  for instance, these may be at the end of the file : '<xsd:import schemaLocation=...'
            String importTagNameSuffix = ":IMPORT"; //$NON-NLS-1$
            String includeTagNameSuffix = ":INCLUDE"; //$NON-NLS-1$
            
            // "*" returns every element in document order, at any depth. Only Element nodes come
            // back, which is what the cast relies on. The leading ":" lets unprefixed names, as in
            // a schema whose default namespace is the schema namespace, match the suffixes too.
            NodeList includeList = document.getElementsByTagName("*"); //$NON-NLS-1$
            for (int i = 0; i < includeList.getLength(); i++) {
                Element e = (Element) includeList.item(i);
                String name = ":" + e.getNodeName().toUpperCase(); //$NON-NLS-1$
                if (name.endsWith(importTagNameSuffix)
                    || name.endsWith(includeTagNameSuffix)) {
                    String schemaLocation = e.getAttribute("schemaLocation"); //$NON-NLS-1$
                    // A missing attribute yields an empty value, and that element is skipped.
                    if (schemaLocation != null && schemaLocation.length() > 0) {
                        File owningFolder = sourceFile.getParentFile();
                        // The location is resolved against the source file's folder, and canonical
                        // form removes "..". For example, "../common/t.xsd" from /w/p/a/s.xsd
                        // becomes /w/p/common/t.xsd. A location that is not a local file fails the
                        // exists check and is skipped.
                        File includedFile = new File(owningFolder, schemaLocation).getCanonicalFile();
                        if (includedFile.exists()) {
                            IPath path = new Path(includedFile.getAbsolutePath());
                            IFile[] iFiles = ResourcesPlugin.getWorkspace().getRoot()
                                .findFilesForLocation(path);
                            // A file is added only when exactly one workspace resource maps to
                            // that location. Files with no resource, or with several, are left
                            // out.
                            if (iFiles != null && iFiles.length == 1) {
                                // The same file imported twice is added twice.
                                includes.add(iFiles[0]);
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return includes;
    }
    

    /**
     * Utility method for determining proper relationship between two objects, given their asset
     * types. Currently always a dependency.
     * 
     */
     public static Relationship getRelationship(String currentAssetType, String relatedAssetType) {
         // Both arguments are ignored.
         return Relationship.DEPENDENCY;
         }

}
