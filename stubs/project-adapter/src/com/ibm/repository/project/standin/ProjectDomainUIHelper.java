/*
 * Stand-in for the host IDE's own project domain adapter, which only the host IDE supplies: a plain
 * adapter that claims projects as one asset of a project type, so the solution jobs can run. See
 * stubs/README.md.
 */
package com.ibm.repository.project.standin;

import com.ibm.repository.integration.core.ui.IDomainAdapterUIHelper;
import com.ibm.repository.integration.core.ui.IPublishWizardContributor;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.integration.core.ui.wizard.ArtifactContentProvider;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetTreeRootData;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

/** The publish tree of a selection: its assets and their projects' assets, grouped by type. */
public class ProjectDomainUIHelper implements IDomainAdapterUIHelper {

    public IWidgetToolkit getWidgetToolkit() {
        return null;
    }

    public ILabelProvider getLabelProvider() {
        return new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof IProject ? ((IProject) element).getName() : super.getText(element);
            }
        };
    }

    public ITreeContentProvider getLogicalContentProvider(Object input) {
        return new ArtifactContentProvider() {
            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                if (newInput instanceof AssetTreeRootData) {
                    AssetTreeRootData withProjects = new AssetTreeRootData();
                    withProjects.addAll((AssetTreeRootData) newInput);
                    for (Object selected : (AssetTreeRootData) newInput) {
                        if (selected instanceof IResource && !withProjects.contains(((IResource) selected).getProject())) {
                            withProjects.add(((IResource) selected).getProject());
                        }
                    }
                    newInput = withProjects;
                }
                super.inputChanged(viewer, oldInput, newInput);
            }
        };
    }

    public IPublishWizardContributor getWizardContributor() {
        return null;
    }
}
