package com.ibm.repository.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/** Opens a wizard in a dialog without blocking and presses its buttons as a user would. */
public class WizardDriver extends WizardDialog {

    public WizardDriver(IWizard wizard) {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        setBlockOnOpen(false);
        open();
        flush();
    }

    public void next() {
        nextPressed();
        flush();
    }

    public void finish() {
        finishPressed();
        flush();
    }

    public static void flush() {
        while (Display.getCurrent().readAndDispatch()) {
            // run pending UI work
        }
    }

    /** The controls of a type in the current page, in tree order. */
    public <T extends Control> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect((Control) getCurrentPage().getControl(), type, found);
        return found;
    }

    private static <T extends Control> void collect(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, type, found);
            }
        }
    }
}
