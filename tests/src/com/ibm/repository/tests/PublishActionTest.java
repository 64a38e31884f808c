/*
 * Checks the publish action as the workbench contributes it through the popupMenus extension
 * point. registeredPublishAction scans the contributions for the action with the publish action's
 * id, checks that its object class is IResource, and instantiates its class attribute. The test
 * then feeds selections to that delegate and reads the enablement it sets on a plain JFace Action.
 */
package com.ibm.repository.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.Test;

public class PublishActionTest {

    /** The publish action as the plug-in registers it in the resource context menu. */
    static IObjectActionDelegate registeredPublishAction() throws Exception {
        // Walks every popupMenus contribution and its action children. The first action with a
        // matching id wins; if none matches, an AssertionError is thrown.
        for (IConfigurationElement contribution : Platform.getExtensionRegistry()
            .getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
            for (IConfigurationElement action : contribution.getChildren("action")) {
                if ("com.ibm.repository.integration.core.ui.actions.PublishAction".equals(action.getAttribute("id"))) {
                    assertTrue("org.eclipse.core.resources.IResource".equals(contribution.getAttribute("objectClass")));
                    return (IObjectActionDelegate) action.createExecutableExtension("class");
                }
            }
        }
        throw new AssertionError("publish action not registered");
    }

    @Test
    public void enabledForSchemaFilesOnly() throws Exception {
        IProject project = TestProjects.project("Enablement");
        IFile xsd = TestProjects.file(project, "a.xsd", TestProjects.schema("urn:a", "A", false));
        IFile wsdl = TestProjects.file(project, "b.wsdl", "<definitions/>");
        IFile txt = TestProjects.file(project, "notes.txt", "plain");
        IObjectActionDelegate delegate = registeredPublishAction();
        IAction action = new Action() { };

        // Traced from the three selections: xsd with wsdl enables the action, txt alone disables
        // it, and xsd with txt disables it, so one non-matching file is enough.
        delegate.selectionChanged(action, new StructuredSelection(new Object[] { xsd, wsdl }));
        assertTrue(action.isEnabled());
        delegate.selectionChanged(action, new StructuredSelection(txt));
        assertFalse(action.isEnabled());
        delegate.selectionChanged(action, new StructuredSelection(new Object[] { xsd, txt }));
        assertFalse(action.isEnabled());
    }
}
