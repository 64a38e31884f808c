/*
 * Presents the repository connections of all registered repository services as a two-column row: a
 * label spanning the row, then a read-only combo beside a push button. init fills the combo and
 * the identifiers map with one display label per repository, so getRepositoryIdentifier can turn
 * the combo text back into an identifier. The button runs a new-repository wizard and, on OK, adds
 * and selects the result. Any change to the combo text is re-sent as an SWT.Modify event on this
 * composite, so callers listen on the selector rather than on the inner combo.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetRepositoryService;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.wizard.NewRepositoryWizard;
import com.ibm.repository.integration.internal.core.RepositoryServiceManager;
import com.ibm.repository.integration.internal.core.ui.RepositoryServiceUIManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RepositorySelector extends Composite {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private Label label;
	private CCombo repositoryConnections;
	private Button newRepositoryConnection;
	/**
	 * Labels are the keys, so two repositories with the same label keep only the later identifier,
	 * while the combo still shows the label twice.
	 */
	private HashMap<String, IRepositoryIdentifier> identifiers; // key is the label of the repository, value is the IRepositoryIdentifier object
	
	public RepositorySelector(Composite parent, int style) {
		super(parent, style);
		super.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		super.setLayout(layout);
		
		// The label gets both columns, which puts the combo and the button together on the second
		// row.
		label = new Label(this, style);
		label.setText(Messages.RepositorySelector_ConnectionLabel);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		
		repositoryConnections = new CCombo(this, style | SWT.BORDER);
		// With editing off, the combo text can only be a listed item or a value set in code, which
		// keeps getRepositoryIdentifier lookups matching map keys.
		repositoryConnections.setEditable(false);
		repositoryConnections.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		repositoryConnections.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		newRepositoryConnection = new Button(this, style | SWT.PUSH);
		newRepositoryConnection.setText(Messages.Connection_NewButton);

		// This must run after the label and button exist, because the setBackground override below
		// uses both fields.
		this.setBackground(parent.getBackground());

		init();
		addListeners();
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		label.setBackground(color);
		newRepositoryConnection.setBackground(color);
	}

	public void setFont(Font font) {
		super.setFont(font);
		label.setFont(font);
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		label.setForeground(color);
		newRepositoryConnection.setForeground(color);
	}
	
	/**
	 * Returns null when the combo text is not a key in the map, for example before any connection
	 * is chosen.
	 */
	public IRepositoryIdentifier getRepositoryIdentifier() {
		return identifiers.get(repositoryConnections.getText());
	}
	
	public String getRepositoryLabel() {
		return repositoryConnections.getText();
	}
	
	public String[] getRepositories() {
		return repositoryConnections.getItems();
	}
	
	
	// retrieves the registered IRepositoryServices
	private void init()
	{
		try {
			if (identifiers == null) {
				identifiers = new HashMap<String, IRepositoryIdentifier>();
			} else {
				// When init runs on a map that already exists, clearing it keeps old labels from
				// resolving to stale identifiers.
				identifiers.clear(); // Can exist via recreation
			}
			// If a service throws CoreException, the catch below ends the fill early; entries
			// already added stay in both the map and the combo.
			String[] services = RepositoryServiceManager.getInstance().getRepositoryServicesIds();
			for (int serviceIndex = 0; serviceIndex < services.length; serviceIndex++)
			{
				IRepositoryServiceUIHelper hlpr = RepositoryServiceUIManager.instanceOf().getRepositoryUIHelper(services[serviceIndex]);
				IRepositoryIdentifier[] repositoryIds = getRepositoryConnections(services[serviceIndex]);
				for (int i=0; i< repositoryIds.length; i++)
				{
					// The service's label provider text is both the visible combo item and the map
					// key.
					String name = hlpr.getLabelProvider().getText(repositoryIds[i]);
					identifiers.put(name, repositoryIds[i]);
					repositoryConnections.add(name);
				}
			}
		} catch (CoreException e) {

		}
	}
	
	
	
	/**
	 * Returns a fresh array holding the service's repository identifiers in their original order.
	 */
	private IRepositoryIdentifier[] getRepositoryConnections(String serviceId) {
		// Get the list of repositories
		ArrayList<IRepositoryIdentifier> repos = new ArrayList<IRepositoryIdentifier>();
		IAssetRepositoryService ars = RepositoryServiceManager.getInstance().getRepositoryService(serviceId);
		IRepositoryIdentifier[] ids = ars.getRepositories();

		for (int idIndex = 0; idIndex < ids.length; idIndex++)
			repos.add(ids[idIndex]);

		return repos.toArray(new IRepositoryIdentifier[repos.size()]);
	}
	
	
	private void addListeners() {
		
		newRepositoryConnection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NewRepositoryWizard wizard = new NewRepositoryWizard();
				final int status = runNewWizard(Display.getCurrent().getActiveShell(), wizard);
				if (status == Window.OK) {
					IRepositoryIdentifier repositoryId = wizard.getNewRepository();
					String name = RepositoryServiceUIManager.instanceOf().getRepositoryName(repositoryId);
					identifiers.put(name, repositoryId);
					repositoryConnections.add(name);
					// Setting the text fires the combo's modify listener, so listeners on the
					// selector learn about the new connection.
					repositoryConnections.setText(name);
				}
			}

			/**
			 * Shows the new repository wizard.
			 * 
			 * @param activeShell
			 *            the active shell
			 * @param wizard
			 *            new repository wizard
			 * @return the return code from open dialog
			 */
			private int runNewWizard(final Shell activeShell, final NewRepositoryWizard wizard) {
				// A one-element array lets the Runnable hand the dialog it creates back to this
				// method.
				final WizardDialog[] dialogHolder = new WizardDialog[1];
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						dialogHolder[0] = new WizardDialog(activeShell, wizard) {
							@Override
							protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
								// Returning the current bounds stops open() from resizing the
								// shell, so the 600x500 size set below is kept.
								return getShell().getBounds();
							}
						
						};
						dialogHolder[0].create();
						dialogHolder[0].getShell().setSize(600, 500);

					}
				});
				// The dialog opens after showWhile returns, so the busy cursor covers only its
				// creation.
				return dialogHolder[0].open();
			}
			
		});
		

		repositoryConnections.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				notifyConnectionChanged();
			}
		});

	}
	
	/**
	 * Inform listeners when the selected connection changes.
	 */
	private void notifyConnectionChanged() {
		// Setting the widget to this composite makes the event appear to come from the selector,
		// not from the inner combo.
		Event aEvent = new Event();
		aEvent.widget = this;
		this.notifyListeners(SWT.Modify, aEvent);
	}

	/**
	 * Select the connection with the passed-in name. Do nothing if a connection
	 * with the passed-in name cannot be found.
	 * 
	 * @param connectionName
	 */
	public void selectConnection(String connectionName) {
		if (connectionName == null)
			return;
		// indexOf returns -1 for names not in the list. A match goes through setText, which fires
		// the same modify notification as a user choice.
		if (repositoryConnections.indexOf(connectionName) != -1)
			repositoryConnections.setText(connectionName);
	}
	
	/**
	 * The child widgets are enabled or disabled explicitly so they follow the composite's state.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.newRepositoryConnection.setEnabled(enabled);
		this.repositoryConnections.setEnabled(enabled);
	}

}
