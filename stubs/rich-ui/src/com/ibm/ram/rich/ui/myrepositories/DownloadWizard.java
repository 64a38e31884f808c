/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.rich.ui.myrepositories;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.ui.imprt.DownloadAssetContributorHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/** The rich client's download of assets: the contributed pages, then the contributed import. */
public class DownloadWizard extends Wizard {
    private final DownloadAssetContributorHelper helper = new DownloadAssetContributorHelper();

    public DownloadWizard(IAssetInformation[] assets) {
        setWindowTitle("Download Assets"); //$NON-NLS-1$
        setNeedsProgressMonitor(true);
        helper.setSelectedAssets(assets);
    }

    @Override
    public void addPages() {
        for (IWizardPage page : helper.getWizardPages()) {
            addPage(page);
        }
    }

    @Override
    public boolean performFinish() {
        final IStatus[][] result = new IStatus[1][];
        try {
            getContainer().run(false, false, monitor -> result[0] = helper.importAssets(monitor, null));
        } catch (InvocationTargetException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        for (IStatus status : result[0]) {
            if (!status.isOK()) {
                ErrorDialog.openError(getShell(), getWindowTitle(), null, status);
            }
        }
        return true;
    }
}
