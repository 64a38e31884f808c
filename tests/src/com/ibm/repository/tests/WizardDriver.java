package com.ibm.repository.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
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
        return find((Control) getCurrentPage().getControl(), type);
    }

    public static <T extends Control> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    /** Acts on the window with the given title once it is open, e.g. a dialog opened next. */
    public static void whenOpen(final String title, final Consumer<Shell> action) {
        Display.getCurrent().timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : Display.getCurrent().getShells()) {
                    if (shell.isVisible() && title.equals(shell.getText())) {
                        action.accept(shell);
                        return;
                    }
                }
                Display.getCurrent().timerExec(100, this);
            }
        });
    }

    /** The text field whose text is the given one. */
    public static Text text(Control root, String current) {
        for (Text text : find(root, Text.class)) {
            if (text.getText().equals(current)) {
                return text;
            }
        }
        throw new AssertionError("no text field holding " + current);
    }

    /** Presses the button with the given label. */
    public static void press(Control root, String label) {
        for (Button button : find(root, Button.class)) {
            if (button.getText().replace("&", "").equals(label)) {
                button.notifyListeners(SWT.Selection, new Event());
                flush();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Selects the tree item with the given label, below expanded ancestors, as a click does. */
    public static TreeItem select(Tree tree, String label) {
        TreeItem item = item(tree.getItems(), label);
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
        flush();
        return item;
    }

    /** Ticks the check box of a tree item, as a click on it does. */
    public static void check(TreeItem item) {
        item.setChecked(true);
        Event event = new Event();
        event.item = item;
        event.detail = SWT.CHECK;
        item.getParent().notifyListeners(SWT.Selection, event);
        flush();
    }

    /** Selects the table row with the given label, as a click does. */
    public static void select(Table table, String label) {
        for (TableItem item : table.getItems()) {
            if (item.getText().equals(label)) {
                table.setSelection(item);
                Event event = new Event();
                event.item = item;
                table.notifyListeners(SWT.Selection, event);
                flush();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Finds an item, expanding the tree on the way as a user does. */
    public static TreeItem item(TreeItem[] items, String label) {
        for (TreeItem item : items) {
            if (item.getText().equals(label)) {
                return item;
            }
            if (item.getItemCount() > 0) {
                Event event = new Event();
                event.item = item;
                item.getParent().notifyListeners(SWT.Expand, event);
                item.setExpanded(true);
                flush();
                try {
                    return item(item.getItems(), label);
                } catch (AssertionError e) {
                    // not below this item
                }
            }
        }
        throw new AssertionError("no item " + label);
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
