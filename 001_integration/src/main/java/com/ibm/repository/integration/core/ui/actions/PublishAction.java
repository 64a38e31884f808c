/*
 * Enables a workbench action only when every element of a non-empty structured selection passes
 * Util.isPublishable, and keeps that selection as an array. When the action runs, it builds an
 * AssetPublishWizard over that array and wraps it in a WizardDialog under a busy cursor, then
 * opens the dialog. selectionChanged must have stored a selection before run, because createWizard
 * hands the stored array straight to the wizard.
 */
package com.ibm.repository.integration.core.ui.actions;

import com.ibm.repository.integration.core.ui.wizard.AssetPublishWizard;
import com.ibm.repository.integration.core.utils.Util;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action delegate that opens the asset publish wizard for the selected elements.
 *
 */
public class PublishAction implements IObjectActionDelegate, IViewActionDelegate {
	
    public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010.";
	/**
	 * Snapshot of the last non-empty structured selection, written by selectionChanged and read by
	 * createWizard; an empty or non-structured selection disables the action but leaves this array
	 * as it was.
	 */
	private Object [] currentSelection;
	
	/**
	 * Built inside the busy-indicator runnable in run and opened after it, so the field carries
	 * the dialog out of the anonymous Runnable.
	 */
	private WizardDialog dialog;

	/**
	 * Constructor
	 */
	public PublishAction() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		// showWhile runs the runnable on the current display with a busy cursor; only wizard and
		// dialog construction happen under it, and open is called after showWhile has returned.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {

				Shell shell = Display.getCurrent().getActiveShell();
				IWizard wizard = createWizard();
				dialog = new WizardDialog(shell, wizard);
				dialog.setHelpAvailable(true); 
				// create builds the dialog shell and wizard pages now, while the busy cursor is
				// still showing.
				dialog.create();
			}		
		});
		
		if(dialog!=null)
			dialog.open();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
		boolean isEnabled = false;
		
		// Example: a selection of three elements where the second is not publishable sets
		// isEnabled to true, stores all three, then the loop resets it to false at index 1 and
		// stops.
		if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size() > 0) {
			
			isEnabled = true;
			currentSelection = ((IStructuredSelection)selection).toArray();

			for (int i = 0; i < currentSelection.length; i++){
				if(!Util.isPublishable(currentSelection[i])){
					isEnabled = false;
					break;	
				}
			}
		}
		
		action.setEnabled(isEnabled);
	}	
	
	/**
	 * Passes the stored selection array to the wizard as its input.
	 */
	private IWizard createWizard() {
		
		AssetPublishWizard publishWizard = new AssetPublishWizard();
		
		publishWizard.setInput(currentSelection);	
		
		return publishWizard;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public final void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public final void init(IViewPart view){
	}
}
