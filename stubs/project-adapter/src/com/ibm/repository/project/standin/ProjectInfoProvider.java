/*
 * Stand-in for the host IDE's own project domain adapter, which only the host IDE supplies: a plain
 * adapter that claims projects as one asset of a project type, so the solution jobs can run. See
 * stubs/README.md.
 */
package com.ibm.repository.project.standin;

import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IRelationshipProxy;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.domain.helpers.StandardizedAssetTypeHelper;
import com.ibm.repository.integration.internal.core.CrossProductHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A project as one asset: its folder is the content, and its .xsd, .wsdl and .cbe files are its
 * dependencies.
 */
public class ProjectInfoProvider implements IAssetInfoProvider {
    private final IProject project;

    public ProjectInfoProvider(IProject project) {
        this.project = project;
    }

    public String getDomainAdapterIdentifier() {
        return ProjectDomainAdapter.ID;
    }

    public String getName() {
        return project.getName();
    }

    public String getID() {
        return null;
    }

    public String getType() {
        return CrossProductHelper.WBM_PROJECT;
    }

    public String getShortDescription() {
        return "Project " + project.getName(); //$NON-NLS-1$
    }

    public String getDescription() {
        return null;
    }

    public Map<Object, Relationship> getDependencies() {
        final Map<Object, Relationship> dependencies = new HashMap<Object, Relationship>();
        try {
            project.accept(resource -> {
                if (StandardizedAssetTypeHelper.isBPMCommonObject(resource)) {
                    dependencies.put((IFile) resource, Relationship.DEPENDENCY);
                }
                return true;
            }, IResource.DEPTH_INFINITE, false);
        } catch (CoreException e) {
            e.printStackTrace();
        }
        return dependencies;
    }

    public URI[] getContent() {
        return new URI[] { project.getLocationURI() };
    }

    public URI getURI() {
        try {
            return new URI("da", ProjectDomainAdapter.ID, project.getFullPath().toPortableString()); //$NON-NLS-1$
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSourceDescriptor() {
        return null;
    }

    public void addRelationshipProxies(IRelationshipProxy[] proxies) {
    }

    public boolean isExternal() {
        return false;
    }

    public String[] getTags() {
        return null;
    }
}
