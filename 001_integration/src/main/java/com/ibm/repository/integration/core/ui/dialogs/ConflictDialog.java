/*
 * Shows a modal warning that asks whether to overwrite a conflicting asset. Callers set the asset
 * and an optional conflict map before opening, because createDialogArea reads both while building
 * the contents. If the map holds IImportData.OVERWRITE_WORKSPACE_ARTIFACTS_NAMES, the message
 * lists those workspace artifact names between two texts; otherwise it shows a single generic
 * message. Each of the four buttons closes the dialog with its own id as the return code, so the
 * caller reads Yes, Yes to All, No or No to All from the result of open.
 */
package com.ibm.repository.integration.core.ui.dialogs;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IImportData;
import com.ibm.repository.integration.core.ui.utils.Messages;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConflictDialog extends Dialog {
    public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010.";
    /**
     * Optional map whose only key read here is OVERWRITE_WORKSPACE_ARTIFACTS_NAMES, with a
     * collection of artifact name strings as its value; null selects the plain message.
     */
    private Map<?, ?> conflictInfo;
    /**
     * Its name is bound into whichever message is shown, so it has to be set before the dialog
     * area is created.
     */
    private IAssetInformation conflictingAsset;

    public ConflictDialog(Shell parentShell) {
        super(parentShell);
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.ConflictDialog_1);
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Four buttons in the order Yes to All, Yes, No, No to All; only No is passed true, which
        // makes it the default button that Enter activates.
        createButton(parent,IDialogConstants.YES_TO_ALL_ID, IDialogConstants.YES_TO_ALL_LABEL, false);
        createButton(parent,IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, false);
        createButton(parent,IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, true);
        createButton(parent, IDialogConstants.NO_TO_ALL_ID, IDialogConstants.NO_TO_ALL_LABEL, false);
    }

    protected final Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Two columns: the warning icon on the left and the message composite on the right.
        GridLayout compositeLayout = new GridLayout(2, false);
        compositeLayout.marginHeight = 10;
        compositeLayout.marginWidth = 10;
        composite.setLayout(compositeLayout);

        Composite iconComposite = new Composite(composite, SWT.NONE);
        iconComposite.setLayout(new GridLayout(1, false));
        Label imageLabel = new Label(iconComposite, SWT.NONE);
        imageLabel.setAlignment(SWT.LEFT);
        imageLabel.setImage(Display.getCurrent().getSystemImage(SWT.ICON_WARNING));
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        imageLabel.setLayoutData(gd);

        Composite messageComposite = new Composite(composite, SWT.NONE);
        GridLayout messageCompositeLayout = new GridLayout(1, false);
        messageCompositeLayout.marginHeight = 10;
        messageCompositeLayout.marginWidth = 10;
        messageComposite.setLayout(messageCompositeLayout);
        
        // The detailed message is chosen only when a map is present and has the overwrite-names
        // key; a missing map or key falls through to the generic message.
        if(conflictInfo != null && conflictInfo.containsKey(IImportData.OVERWRITE_WORKSPACE_ARTIFACTS_NAMES)){
           Label textLabel = new Label(messageComposite, SWT.WRAP);
           textLabel.setAlignment(SWT.LEFT);
           textLabel.setText(Messages.bind(Messages.ConflictDialog_2, conflictingAsset.getName()));
           
           // The cast is unchecked, so a value that is not a collection of strings fails with a
           // ClassCastException here or in the loop below.
           @SuppressWarnings("unchecked")
           Collection<String> names = (Collection<String>)conflictInfo.get(IImportData.OVERWRITE_WORKSPACE_ARTIFACTS_NAMES);
           
           Composite artifactNamesComposite = new Composite(messageComposite, SWT.NONE);
           
           FillLayout artifactNamesCompositeLayout = new FillLayout(SWT.VERTICAL);
           artifactNamesCompositeLayout.marginHeight = 10;
           artifactNamesComposite.setLayout(artifactNamesCompositeLayout);
           
           gd = new GridData();
           // Indents the list of names 32 pixels so it sits under the first message text.
           gd.horizontalIndent = 32;
           artifactNamesComposite.setLayoutData(gd);
           
           // One label per artifact name, stacked by the vertical FillLayout; an empty collection
           // leaves an empty block between the two texts.
           for(String artifactName: names){
              Label artifactNameLabel = new Label(artifactNamesComposite, SWT.LEFT);
              artifactNameLabel.setText(artifactName);
           }
           
           Label confirmLabel = new Label(messageComposite, SWT.WRAP);
           confirmLabel.setAlignment(SWT.LEFT);
           confirmLabel.setText(Messages.ConflictDialog_2_1);
           
        }else{
           Label textLabel = new Label(messageComposite, SWT.WRAP);
           textLabel.setAlignment(SWT.LEFT);
           textLabel.setText(Messages.bind(Messages.ConflictDialog_0, conflictingAsset.getName()));

           // FILL_BOTH lets the wrapping label take the whole message cell, so long text wraps
           // inside the dialog width.
           gd = new GridData(GridData.FILL_BOTH);
           textLabel.setLayoutData(gd);
        }
        
        // Applies the dialog font to every control created above, including the per-name labels.
        Dialog.applyDialogFont(parent);
        return composite;
    }

    protected void buttonPressed(int buttonId) {
        // Replaces the base handling, which only knows OK and Cancel, so any button id becomes the
        // return code; pressing No to All, for example, makes open return NO_TO_ALL_ID.
        setReturnCode(buttonId);
        close();
    }
    
    
    /**
     * @param assetInfo information about the conflicting asset
     */
    public void setConflictingAsset(IAssetInformation assetInfo)
    {
        this.conflictingAsset = assetInfo;
    }
    
    /**
     * @param conflictInfo the map with conflict info
     */
    public void setConflictInfo(Map<?, ?> conflictInfo)
    {
        this.conflictInfo = conflictInfo;
    }
}
