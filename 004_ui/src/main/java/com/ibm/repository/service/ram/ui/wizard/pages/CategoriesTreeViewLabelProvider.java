package com.ibm.repository.service.ram.ui.wizard.pages;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels category nodes by their name. No image: the check boxes and radio buttons are drawn by
 * CategoriesComposite.
 */
public class CategoriesTreeViewLabelProvider extends LabelProvider {

	public static final String COPYRIGHT = "(c) Copyright Example Corporation 2008, 2009."; //$NON-NLS-1$

	@Override
	public String getText(Object element) {
		return element instanceof CategoryNode ? ((CategoryNode) element).getName() : super.getText(element);
	}
}
