package com.ibm.repository.integration.core.ui.hover;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlCreatorExtension;
import org.eclipse.swt.widgets.Shell;

/**
 * A base class for creating information controls
 * 
 * This implementation of the IInformationControlCreator and IInformationControlCreatorExtension
 * interfaces always returns false for canReplace and canReuse, forcing recreation of the
 * information control every time on both change of input and size.
 * 
 */
public class InformationControlCreator implements IInformationControlCreator,
        IInformationControlCreatorExtension {

    public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010.";

    /**
     * Creates a new information control creator.
     */
    public InformationControlCreator() {
    }

    /**
     * {@inheritDoc}
     */
    public IInformationControl createInformationControl(Shell parent) {
        // Every call creates a new popup shell with its own browser under the given parent.
        return new InformationControl(parent);
    }

    /**
     * {@inheritDoc}
     */
    public boolean canReplace(IInformationControlCreator creator) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canReuse(IInformationControl control) {
        // Together with canReplace, this means a control from an earlier hover is never kept for a
        // later one.
        return false;
    }
}
