/*
 * Adds a check box under the message of a standard JFace message dialog and keeps its state in a
 * field, so a caller can read the choice after open() returns and the widgets are gone.
 */
package com.ibm.repository.integration.core.ui.dialogs;

import com.ibm.repository.integration.core.ui.utils.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with a "don't show this again" check box, read through isDontShowAgain after
 * open() returns.
 */
public class AvoidableMessageDialog extends MessageDialog {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * False until the user ticks the box; it follows every later toggle, so it holds the last
	 * state seen.
	 */
	private boolean dontShowAgain;

	public AvoidableMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
				dialogButtonLabels, defaultIndex);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		// Called by MessageDialog while it builds the dialog area; the returned check box is the
		// custom area.
		final Button check = new Button(parent, SWT.CHECK);
		check.setText(Messages.AvoidableMessageDialog_dontShowAgain);
		check.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dontShowAgain = check.getSelection();
			}
		});
		return check;
	}

	/**
	 * @return whether the user asked not to see this dialog again
	 */
	public boolean isDontShowAgain() {
		return dontShowAgain;
	}
}
