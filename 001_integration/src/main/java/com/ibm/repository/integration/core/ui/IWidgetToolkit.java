package com.ibm.repository.integration.core.ui;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Provides a means to produce SWT widgets that conform to a specific toolkit's
 * standards.
 */
public interface IWidgetToolkit {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	
	/**
	 * Releases only what the toolkit itself allocated. RIWidgetToolkit's version is empty because
	 * it holds only Display system resources.
	 */
	public void dispose();
	/**
	 * Returns the color that is used for form and data field labels, tree and
	 * table headers, etc. Provided as an atomic Color because some systems
	 * require the user to dispose of particular colors and use use SWT.COLOR_*
	 * system colors. User should expect a different color to be chosen in these
	 * cases. Shells should not change the color of this foreground.
	 */
	public Color getForegroundColor();
	
	/**
	 * Returns the color that is used for the frame/background area of shells or
	 * form backgrounds. User should expect to change this color in the shell
	 * after creation via. shell.setBackground
	 */
	public Color getBackgroundColor();
	
	/**
	 * Returns the font that is used for shell labels
	 */
	public abstract Font getFont();
	
	public abstract Button createButton(Composite parent, int style);
	
	/**
	 * The label variants pass the text to setText on the new widget, and SWT rejects null there.
	 */
	public abstract Button createButton(Composite parent, String label, int style);
	
	public abstract Composite createComposite(Composite parent);
	
	public abstract Composite createComposite(Composite parent, int style);
	
	/**
	 * defaultValue goes to Text.setText, which rejects null. The overload without a style uses
	 * SWT.NONE.
	 */
	public abstract Text createText(Composite parent, String defaultValue);
	
	public abstract Text createText(Composite parent, String defaultValue, int style);
	
	/**
	 * Overloads without a style argument create the widget with SWT.NONE.
	 */
	public abstract CCombo createCCombo(Composite parent, int flags);
	
	public abstract Combo createCombo(Composite parent, int flags);
	
	public abstract CCombo createCCombo(Composite parent);
	
	public abstract Combo createCombo(Composite parent);
	
	public abstract Label createLabel(Composite parent, String text);
	
	public abstract Label createLabel(Composite parent, String text, int style);
	
	public abstract Table createTable(Composite parent, int style);
	
	public abstract Tree createTree(Composite parent, int style);
	
	/**
	 * May return null, as RIWidgetToolkit does, so callers must handle a missing banner.
	 */
	public abstract Image getBanner();
	
	/**
	 * Paints any applicable borders on any 'special' components
	 */
	public abstract void paintBordersFor(Composite parent);
	
	/**
	 * Creates a tab folder and returns a reference to it.
	 */
	public CTabFolder createCTabFolder(Composite parent, int style);
	
	/**
	 * Creates a tab with no text. Use the label overload for a titled tab.
	 */
	public CTabItem createCTabItem(CTabFolder parent, int style);
	
	/**
	 * Creates a tab item with a label and returns a reference to it.
	 */
	public CTabItem createCTabItem(CTabFolder parent, String label, int style);
	
	/**
	 * Creates a Group composite with a title and returns a reference to it.
	 */
	public Composite createGroup(Composite parent, String title);
	
	/**
	 * Creates a Group composite and returns a reference to it.
	 */
	public Composite createGroup(Composite parent, String title, int style);
	
	/**
	 * Creates a responsible composite for data entry & shell compatibility
	 */
	public Composite createClippedComposite(Composite parent);
	
	/**
	 * Creates a responsible composite for data entry & shell compatibility
	 */
	public Composite createClippedComposite(Composite parent, int style);
}
