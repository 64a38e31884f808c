/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.internal.rich.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/** Shared colors. */
public class ColorUtil {
    /** The color of hint text. */
    public static final Color LIGHT_GRAY = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);

    public static final Color WHITE = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
}
