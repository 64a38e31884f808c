/*
 * Stand-in for the host IDE's own project domain adapter, which only the host IDE supplies: a plain
 * adapter that claims projects as one asset of a project type, so the solution jobs can run. See
 * stubs/README.md.
 */
package com.ibm.repository.project.standin;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IImportData;
import com.ibm.repository.integration.core.exception.RepositoryException;
import com.ibm.repository.integration.internal.core.CrossProductHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/** Adapts a project into one project asset; imports such an asset's files back into a project. */
public class ProjectDomainAdapter implements IAssetDomainAdapter {
    public static final String ID = "com.ibm.repository.project.standin.ProjectDomainAdapter"; //$NON-NLS-1$

    private String identifier = ID;

    public String getDomainAdapterIdentifier() {
        return identifier;
    }

    public void setDomainAdapterIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String[] getTypes() {
        return new String[] { CrossProductHelper.WBM_PROJECT };
    }

    public String[] getSupportedTypes() {
        return getTypes();
    }

    /** Projects are published afresh each time, so no change is tracked. */
    public long timeOfLastChange(URI uri) {
        return 0;
    }

    public IAssetInfoProvider[] adapt(Object object) {
        return object instanceof IProject ? new IAssetInfoProvider[] { new ProjectInfoProvider((IProject) object) }
            : new IAssetInfoProvider[0];
    }

    /**
     * Copies the files of each asset's top-level folders (the projects) into the project; with no
     * project given, into a project named after the asset, made when missing.
     */
    public IStatus importAssetContent(IAssetInformation[] assets, IProject project, IProgressMonitor monitor,
        IImportData importData) {
        MultiStatus status = new MultiStatus(Activator.PLUGIN_ID, 0, "", null); //$NON-NLS-1$
        for (IAssetInformation asset : assets) {
            try {
                IProject target = project != null ? project : ResourcesPlugin.getWorkspace().getRoot().getProject(asset.getName());
                if (!target.exists()) {
                    target.create(null);
                }
                target.open(null);
                for (URI content : asset.getContent()) {
                    File file = new File(content);
                    copy(file.isDirectory() ? file.listFiles() : new File[] { file }, target);
                }
            } catch (RepositoryException e) {
                status.add(new Status(IStatus.ERROR, Activator.PLUGIN_ID, String.valueOf(e.getMessage()), e));
            } catch (CoreException e) {
                status.add(e.getStatus());
            }
        }
        return status;
    }

    private static void copy(File[] files, IContainer target) throws CoreException {
        for (File file : files) {
            if (file.getName().equals(".project")) { //$NON-NLS-1$
                continue;
            }
            if (file.isDirectory()) {
                IFolder folder = target.getFolder(new Path(file.getName()));
                if (!folder.exists()) {
                    folder.create(true, true, null);
                }
                copy(file.listFiles(), folder);
            } else {
                IFile copy = target.getFile(new Path(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    if (copy.exists()) {
                        copy.setContents(in, true, true, null);
                    } else {
                        copy.create(in, true, null);
                    }
                } catch (java.io.IOException e) {
                    throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
                }
            }
        }
    }
}
