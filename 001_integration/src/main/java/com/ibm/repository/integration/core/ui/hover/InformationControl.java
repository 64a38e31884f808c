/*
 * Implements a JFace information control as a PopupDialog whose whole area is a Browser, so text
 * given through setInformation or setInput is rendered as HTML. The constructor creates the dialog
 * at once so that its shell and browser exist for all the delegating methods, most of which
 * forward to the popup shell. The popup is shown at a fixed 300 by 200, ignores size constraints,
 * reports a zero trim, and restores neither location nor size.
 */
package com.ibm.repository.integration.core.ui.hover;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IInformationControlExtension3;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Information control to be used with an IInformationControlManager
 * 
 * @see IInformationControl
 * @see IInformationControlManager
 * 
 */
public class InformationControl implements IInformationControl, IInformationControlExtension,
        IInformationControlExtension2, IInformationControlExtension3 {

    public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010.";
    /**
     * Created and given its controls in the constructor; the methods below assume its shell
     * exists.
     */
    private PopupDialog popDialog = null;
    /**
     * Assigned inside createDialogArea, which runs during popDialog.create in the constructor.
     */
    private Browser browser = null;
    /**
     * True only after a non-blank string has been put into the browser; reset by every setInput
     * call.
     */
    private boolean browserHasContent = false;

    public InformationControl(Shell parentShell) {
        // NO_FOCUS and ON_TOP keep the popup above other windows without taking the keyboard
        // focus, and the first false stops it from taking focus when it opens.
        popDialog = new PopupDialog(parentShell, SWT.NO_FOCUS | SWT.ON_TOP, false, false, false,
                false, true, null, null) {
            protected Control createDialogArea(Composite parent) {
                Composite c = (Composite) super.createDialogArea(parent);
                // The browser fills the dialog area, so the HTML takes up the whole popup.
                browser = new Browser(c, SWT.NONE);
                browser.setLayoutData(new GridData(GridData.FILL_BOTH));
                return c;
            }
        };

        // Creating the dialog now makes getShell non-null before the first open, which the
        // shell-forwarding methods depend on.
        popDialog.create();
    }

    /**
     * {@inheritDoc}
     */
    public void addDisposeListener(DisposeListener listener) {
        popDialog.getShell().addDisposeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void addFocusListener(FocusListener listener) {
        popDialog.getShell().addFocusListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public Point computeSizeHint() {
        // A fixed 300 by 200 hint, the same size setVisible applies when opening.
        return new Point(300, 200);
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        if (popDialog != null) {
            // Closing the popup dialog also disposes its shell and browser.
            popDialog.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isFocusControl() {
        return browser.isFocusControl();
    }

    /**
     * {@inheritDoc}
     */
    public void removeDisposeListener(DisposeListener listener) {
        popDialog.getShell().removeDisposeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeFocusListener(FocusListener listener) {
        popDialog.getShell().removeFocusListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void setBackgroundColor(Color background) {
        popDialog.getShell().setBackground(background);
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus() {
        browser.setFocus();
    }

    /**
     * {@inheritDoc}
     */
    public void setForegroundColor(Color foreground) {
        popDialog.getShell().setForeground(foreground);
    }

    /**
     * {@inheritDoc}
     */
    public void setInformation(String information) {
        setInput(information);
    }

    /**
     * {@inheritDoc}
     */
    public void setLocation(Point location) {
        popDialog.getShell().setLocation(location);
    }

    /**
     * {@inheritDoc}
     */
    public void setSize(int width, int height) {
        popDialog.getShell().setSize(width, height);
    }

    /**
     * {@inheritDoc}
     */
    public void setSizeConstraints(int maxWidth, int maxHeight) {
    }

    /**
     * {@inheritDoc}
     */
    public void setVisible(boolean visible) {
        if (visible) {
            popDialog.open();
            // Forces the popup back to 300 by 200 whatever size the manager set before opening.
            setSize(300, 200); // the size is applied once the popup is open
        } else {
            // Hides the shell without disposing it, so a later setVisible(true) can open the same
            // popup again.
            popDialog.getShell().setVisible(visible);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasContents() {
        return browserHasContent;
    }

    /**
     * {@inheritDoc}
     */
    public void setInput(Object input) {
        // Reset first so stale content is never reported; a non-string, null or whitespace-only
        // input such as "  " leaves hasContents false and the browser keeps its previous text.
        browserHasContent = false;
        if (input instanceof String) {
            String stringInput = (String) input;
            if (stringInput != null && stringInput.trim().length() > 0) {
                browserHasContent = true;
                browser.setText(stringInput);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public Rectangle computeTrim() {
        // A zero trim tells the manager that the popup adds no border around the content area.
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * {@inheritDoc}
     */
    public Rectangle getBounds() {
        return popDialog.getShell().getBounds();
    }

    /**
     * {@inheritDoc}
     */
    public boolean restoresLocation() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean restoresSize() {
        return false;
    }
}
