/*
 * Builds stock SWT widgets for the IWidgetToolkit contract, with no extra styling. Each factory
 * constructs the widget directly on the given parent with the given style, or SWT.NONE where the
 * overload takes none, and sets the text when a label, title or default value is passed. The text
 * and group overloads without a style delegate to their styled siblings, and the clipped
 * composites are ordinary composites. Colors and font are read once from the current Display in
 * the constructor and returned unchanged by the getters.
 */
package com.ibm.repository.integration.core.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Produces Rational SWT widgets and abstracts the widget layout settings of
 * producing of a composite.
 */
public class RIWidgetToolkit implements IWidgetToolkit
{
    public static final String COPYRIGHT =
            "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

    private Color background;

    private Color foreground;

    private Font font;

    /**
     * Must run on a thread that owns a Display, because Display.getCurrent() returns null on any
     * other thread and the first dereference would throw.
     */
    public RIWidgetToolkit()
    {
        // System colors and the system font belong to the Display, so callers must not dispose
        // them, and this toolkit's dispose() leaves them alone.
        background = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        foreground = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        font = Display.getCurrent().getSystemFont();
    }

    public Button createButton(Composite parent, int style)
    {
        return new Button(parent, style);
    }

    /**
     * The label must be non-null, because SWT's setText rejects null with an
     * IllegalArgumentException.
     */
    public Button createButton(Composite parent, String label, int style)
    {
        Button button = new Button(parent, style);
        button.setText(label);
        return button;
    }

    public CCombo createCCombo(Composite parent, int style)
    {
        return new CCombo(parent, style);
    }

    public CCombo createCCombo(Composite parent)
    {
        return new CCombo(parent, SWT.NONE);
    }

    public Combo createCombo(Composite parent, int style)
    {
        return new Combo(parent, style);
    }

    public Combo createCombo(Composite parent)
    {
        return new Combo(parent, SWT.NONE);
    }

    public Composite createComposite(Composite parent)
    {
        return new Composite(parent, SWT.NONE);
    }

    public Composite createComposite(Composite parent, int style)
    {
        return new Composite(parent, style);
    }

    /**
     * The text must be non-null for the same reason; this overload always uses SWT.NONE.
     */
    public Label createLabel(Composite parent, String text)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public Label createLabel(Composite parent, String text, int style)
    {
        Label label = new Label(parent, style);
        label.setText(text);
        return label;
    }

    /**
     * Not declared by IWidgetToolkit, so callers need a reference typed as RIWidgetToolkit to
     * reach it.
     */
    public SashForm createSashForm(Composite parent, int style)
    {
        return new SashForm(parent, style);
    }

    public Table createTable(Composite parent, int style)
    {
        return new Table(parent, style);
    }

    public Text createText(Composite parent, String defaultValue)
    {
        return createText(parent, defaultValue, SWT.NONE);
    }

    /**
     * A null defaultValue is rejected by setText. The two-argument overload passes SWT.NONE, which
     * gives a borderless single-line field.
     */
    public Text createText(Composite parent, String defaultValue, int style)
    {
        Text text = new Text(parent, style);
        text.setText(defaultValue);
        return text;
    }

    public Tree createTree(Composite parent, int style)
    {
        return new Tree(parent, style);
    }

    /**
     * Holds nothing to release: the colors and font come from the Display, and every widget is
     * owned by its parent.
     */
    public void dispose()
    {
    }

    /**
     * This toolkit has no banner image, so callers must cope with null.
     */
    public Image getBanner()
    {
        return null;
    }

    /**
     * Plain SWT widgets draw their own borders, so there is nothing to paint.
     */
    public void paintBordersFor(Composite parent)
    {
        // noop
    }

    public CTabFolder createCTabFolder(Composite parent, int style)
    {
        return new CTabFolder(parent, style);
    }

    public CTabItem createCTabItem(CTabFolder parent, int style)
    {
        return new CTabItem(parent, style);
    }

    public CTabItem createCTabItem(CTabFolder parent, String label, int style)
    {
        CTabItem cTabItem = new CTabItem(parent, style);
        cTabItem.setText(label);
        return cTabItem;
    }

    public Composite createGroup(Composite parent, String title)
    {
        return createGroup(parent, title, SWT.NONE);
    }

    public Composite createGroup(Composite parent, String title, int style)
    {
        Group group = new Group(parent, style);
        group.setText(title);
        return group;
    }

    /**
     * No clipping or scrolling is added; the result is the same as createComposite(parent),
     * including the SWT.NONE style.
     */
    public Composite createClippedComposite(Composite parent)
    {
        return createComposite(parent);
    }

    public Composite createClippedComposite(Composite parent, int style)
    {
        return createComposite(parent, style);
    }

    public Color getBackgroundColor()
    {
        return background;
    }

    public Font getFont()
    {
        return font;
    }

    public Color getForegroundColor()
    {
        return foreground;
    }
}
