/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.internal.rich.ui.editor;

import org.eclipse.epf.richtext.IRichTextToolBar;

/** The formatting tool bar of the description editor; the stand-in editor has no formatting. */
public class RAMRichTextToolBar implements IRichTextToolBar {

    /** The stand-in editor shows no tool bar, so there is nothing to expand or collapse. */
    public void setCollapsed(boolean collapsed) {
    }
}
