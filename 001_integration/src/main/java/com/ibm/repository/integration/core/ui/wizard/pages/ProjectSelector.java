/*
 * A bordered composite holding a toolbar with a new-project button above a single-selection table
 * of open workspace projects, filtered by project natures. Each selection change in the table, and
 * each rebuild after the new-project wizard, is re-sent to this composite's own SWT.Selection
 * listeners, so users of it listen to the composite and not to the table. The list is rebuilt from
 * the workspace in the constructor and whenever either nature filter is replaced. A rebuild drops
 * the current selection. Font and color settings are passed down to the child controls.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.ui.utils.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.actions.NewProjectAction;

public class ProjectSelector extends Composite {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Nature IDs a project needs at least one of to be listed; an empty collection means no
	 * restriction.
	 */
	private Collection<String> showProjectNatures;

	/**
	 * Nature IDs that exclude a project; this check wins over the show list.
	 */
	private Collection<String> hideProjectNatures;

	private Table projectsTable;

	/**
	 * Icon put on every table row and disposed together with this composite.
	 */
	private Image projectImage;

	public ProjectSelector(Composite parent, int style) {
		super(parent, style | SWT.BORDER);
		super.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the grid layout for this component and add it.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		super.setLayout(layout);

		ToolBar toolbar = new ToolBar(this, SWT.FLAT);

		ToolItem newButton = new ToolItem(toolbar, SWT.FLAT);
		newButton.setImage(projectImage);
		newButton.setToolTipText(Messages.ProjectSelector_NewProjectButton);
		// Both icons are loaded from platform plug-in URLs; on a malformed URL the stack trace is
		// printed and the remaining image steps are skipped.
		try {
			URL url = new URL("platform:/plugin/org.eclipse.ui.ide/icons/full/etool16/newprj_wiz.png"); //$NON-NLS-1$
			final Image newProjectImage = ImageDescriptor.createFromURL(url).createImage();
			newButton.setImage(newProjectImage);
			// SWT images are not freed by garbage collection, so the images created here are
			// disposed explicitly when this composite goes away.
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					newProjectImage.dispose();
					projectImage.dispose();
				}
			});

			url = new URL("platform:/plugin/org.eclipse.ui.ide/icons/full/obj16/prj_obj.png"); //$NON-NLS-1$
			projectImage = ImageDescriptor.createFromURL(url).createImage();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the workbench's standard new-project wizard and only returns once it is
				// done.
				NewProjectAction action = new NewProjectAction();
				action.run();
				// Rebuilds the list so a project created by the wizard appears. The rebuild clears
				// the current selection, so listeners are told.
				refreshProjectsList();
				notifyListeners();
			}
		});

		projectsTable = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | style);
		projectsTable.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Hack to make the the table resize correctly.
		new TableColumn(projectsTable, SWT.LEFT);

		// Only single-click selection is forwarded; double-click default selection does nothing.
		projectsTable.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				//nothing
			}

			public void widgetSelected(SelectionEvent e) {
				notifyListeners();
			}
		});

		// set focus to component
		projectsTable.setFocus();
		// Filters start empty so the first rebuild lists every open project.
		showProjectNatures = Collections.emptyList();
		hideProjectNatures = Collections.emptyList();
		refreshProjectsList();
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// also set background for the contents of this component
		Control[] children = this.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].setBackground(color);
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// also set font for the contents of this component
		Control[] children = this.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].setFont(font);
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		// also set foreground for the contents of this component
		Control[] children = this.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].setForeground(color);
		}
	}

	public String getProjectName() {
		String result = null;
		TableItem[] selection = projectsTable.getSelection();
		if (selection.length > 0) {
			result = selection[0].getText(0);
		}
		return result;
	}

	/**
	 * Example: with show {A} and hide {B}, a project with natures A and B is hidden, one with only
	 * A is listed, and one with only C is left out; closed projects are never listed.
	 */
	protected void refreshProjectsList() {
		projectsTable.removeAll();

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			if (project.isOpen()) {
				try {
					boolean valid = true;
					boolean hideProject = false;
					for (String natureId : hideProjectNatures) {
						if (project.hasNature(natureId)) {
							hideProject = true;
							break;
						}
					}
					if (!hideProject) {
						// Only check show if we're not hiding the project!
						valid = showProjectNatures.isEmpty();
						if (!valid) {
							for (String natureId : showProjectNatures) {
								valid |= project.hasNature(natureId);
								if (valid) {
									break;
								}
							}
						}

						if (valid) {
							TableItem tableItem = new TableItem(projectsTable, SWT.NONE);
							tableItem.setImage(0, projectImage);
							tableItem.setText(0, project.getName());
						}
					}
				} catch (CoreException e) {
					// A hasNature failure skips this project, because the exception is raised
					// before its row is created.
					e.printStackTrace();
				}
			}
		}

		// Hack to make the the table resize correctly.
		for (TableColumn column : projectsTable.getColumns()) {
			column.pack();
		}
	}

	/**
	 * Marks this composite as the event source, so listeners see the selector and not the inner
	 * table.
	 */
	private void notifyListeners() {
		Event event = new Event();
		event.widget = this;
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Listeners are told only when the selected index actually changes, so picking the project
	 * that is already selected sends no event.
	 */
	public void selectProject(String projectName) {
		if (projectName != null) {
			int oldSelection = projectsTable.getSelectionIndex();
			for (TableItem tableItem : projectsTable.getItems()) {
				String current = tableItem.getText(0);
				if (projectName.equals(current)) {
					projectsTable.setSelection(tableItem);
					if (oldSelection != projectsTable.getSelectionIndex()) {
						notifyListeners();
					}
				}
			}
		}
	}

	/**
	 * A null collection is treated as empty; the rebuild clears any existing selection.
	 */
	public void showProjectNatures(Collection<String> showProjectNatures) {
		if (showProjectNatures == null) {
			showProjectNatures = Collections.emptyList();
		}
		this.showProjectNatures = showProjectNatures;
		refreshProjectsList();
	}

	/**
	 * A null collection is treated as empty; projects with any of these natures are dropped when
	 * the list is rebuilt.
	 */
	public void hideProjectNatures(Collection<String> hideProjectNatures) {
		if (hideProjectNatures == null) {
			hideProjectNatures = Collections.emptyList();
		}
		this.hideProjectNatures = hideProjectNatures;
		refreshProjectsList();
	}
}
