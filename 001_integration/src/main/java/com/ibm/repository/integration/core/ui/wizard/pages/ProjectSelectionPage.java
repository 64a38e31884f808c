/*
 * Lets the user pick one open workspace project in a ProjectSelector and turns the selected row's
 * name into an IProject handle. Each selection change in the selector makes the page ask its
 * container to refresh the buttons, which re-reads isPageComplete. When the page is disposed, the
 * chosen project is written into a caller-supplied map under PROJECT_KEY. createControl must run
 * before setValidProjectNatures, setInvalidProjectNatures or setProject, because they use the
 * selector it creates. setDataObject must come before dispose for the result to be stored.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.ui.Activator;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.integration.core.ui.RIWidgetToolkit;
import com.ibm.repository.integration.core.ui.utils.Messages;

import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class ProjectSelectionPage extends WizardPage {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Key under which dispose stores the selected IProject, or null when nothing was selected.
	 */
	public static final String PROJECT_KEY = "PROJECT_KEY"; //$NON-NLS-1$

	private IWidgetToolkit toolkit;

	private ProjectSelector projectSelector;

	/**
	 * Map shared with the caller; it stays null unless setDataObject is called, and then nothing
	 * is written.
	 */
	private Map<String, Object> dataObject;

	public ProjectSelectionPage(String pageName) {
		super(pageName);
		init();
	}

	private void init() {
		toolkit = new RIWidgetToolkit();
		URL url = Activator.getDefault().getBundle().getEntry("images/import.gif"); //$NON-NLS-1$
		setImageDescriptor(ImageDescriptor.createFromURL(url));
		setTitle(Messages.ProjectSelectionPage_3);
		setDescription(Messages.ProjectSelectionPage_4);

	}

	public void createControl(Composite parent) {

		Composite composite = toolkit.createComposite(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.repository.integration.core.cshelp.import_asset_project_helpid"); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		projectSelector = new ProjectSelector(composite, SWT.NONE);
		// Without this listener the wizard buttons would not change when a row is picked, since
		// isPageComplete is only re-read on updateButtons.
		projectSelector.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				getContainer().updateButtons();
			}
		});

		setControl(composite);
	}

	/**
	 * Stores the current selection, which may be null, into the shared map, replacing any earlier
	 * value for the key.
	 */
	protected void updateDataObject() {
		if (dataObject != null) {
			dataObject.put(PROJECT_KEY, getProject());
		}
	}

	/**
	 * Only projects having at least one of these natures are listed; the selector rebuilds its
	 * list, which clears the current selection.
	 */
	public void setValidProjectNatures(Collection<String> showProjectNatures) {
		projectSelector.showProjectNatures(showProjectNatures);
	}

	public void setInvalidProjectNatures(Collection<String> hideProjectNatures) {
		projectSelector.hideProjectNatures(hideProjectNatures);
	}

	/**
	 * Returns null before createControl or when no row is selected; otherwise a workspace handle
	 * looked up by the selected row's name.
	 */
	public IProject getProject() {
		IProject project = null;
		if (projectSelector != null) {
			String projectName = projectSelector.getProjectName();
			if (projectName != null) {
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			}
		}
		return project;
	}

	/**
	 * Complete only after the controls exist and a row is selected.
	 */
	@Override
	public boolean isPageComplete() {
		// The page is only complete once a project is selected
		if (isControlCreated()) {
			if (projectSelector.getProjectName() != null) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	@Override
	public void dispose() {
		// Runs before super.dispose so the selector's table still holds the selection being read.
		updateDataObject();
		super.dispose();
	}

	public void setDataObject(Map<String, Object> dataObject) {
		this.dataObject = dataObject;
	}

	/**
	 * A null project is ignored, and a name not in the list leaves the selection as it was.
	 */
	public void setProject(IProject currentProject) {
		if (currentProject != null) {
			projectSelector.selectProject(currentProject.getName());
		}
	}
}
