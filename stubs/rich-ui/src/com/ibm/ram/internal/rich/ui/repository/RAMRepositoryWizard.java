/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.internal.rich.ui.repository;

import com.ibm.ram.internal.rich.core.wsmodel.RepositoryConnection;
import com.ibm.ram.rich.core.RichClientCorePlugin;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** Connects to a repository: asks its URL and the user, and saves the connection. */
public class RAMRepositoryWizard extends Wizard {
    private RepositoryConnection newConnection;
    private Text url;
    private Text user;

    public RAMRepositoryWizard() {
        setWindowTitle("Asset Repository Connection"); //$NON-NLS-1$
    }

    @Override
    public void addPages() {
        addPage(new WizardPage("connection", "Repository Connection", null) { //$NON-NLS-1$ //$NON-NLS-2$
            public void createControl(Composite parent) {
                Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new GridLayout(2, false));
                new Label(composite, SWT.NONE).setText("URL:"); //$NON-NLS-1$
                url = new Text(composite, SWT.BORDER);
                url.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                new Label(composite, SWT.NONE).setText("User:"); //$NON-NLS-1$
                user = new Text(composite, SWT.BORDER);
                user.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                url.addModifyListener(e -> setPageComplete(canFinish()));
                user.addModifyListener(e -> setPageComplete(canFinish()));
                setDescription("Enter the repository URL and your user ID."); //$NON-NLS-1$
                setControl(composite);
                setPageComplete(false);
            }
        });
    }

    @Override
    public boolean canFinish() {
        return url != null && url.getText().trim().length() > 0 && user.getText().trim().length() > 0;
    }

    @Override
    public boolean performFinish() {
        newConnection = new RepositoryConnection(url.getText().trim(), user.getText().trim());
        RichClientCorePlugin.getDefault().addRepositoryConnection(newConnection);
        return true;
    }

    /** @return the connection this wizard made, or null */
    public RepositoryConnection getNewlyConnectedRepositoryConnection() {
        return newConnection;
    }
}
