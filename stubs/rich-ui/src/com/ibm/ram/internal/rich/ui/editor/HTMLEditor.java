/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.internal.rich.ui.editor;

import org.eclipse.epf.richtext.IRichTextToolBar;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/** An editor of an HTML description: here a plain multi-line text field holding the markup. */
public class HTMLEditor {
    protected IRichTextToolBar toolBar = new RAMRichTextToolBar();

    private final Text text;

    public HTMLEditor(Composite parent, int style, String basePath) {
        text = new Text(parent, style | SWT.WRAP | SWT.BORDER);
    }

    public Text getRichTextControl() {
        return text;
    }

    public Control getControl() {
        return text;
    }

    public String getText() {
        return text.getText();
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public void addModifyListener(ModifyListener listener) {
        text.addModifyListener(listener);
    }

    public void removeModifyListener(ModifyListener listener) {
        text.removeModifyListener(listener);
    }

    public void setLayoutData(Object layoutData) {
        text.setLayoutData(layoutData);
    }

    public void dispose() {
        text.dispose();
    }
}
