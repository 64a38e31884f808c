/*
 * Supplies a JFace tree viewer with a categorization tree. The input list yields one node per
 * schema, a schema node's children are its categories, and category and subcategory nodes expose
 * their subcategories. Every element it returns is a fresh CategoryNode wrapper built on each
 * call, and no state is kept between calls.
 */
package com.ibm.repository.service.ram.ui.wizard.pages;

import com.ibm.ram.client.RAMCategorySchema;
import com.ibm.ram.common.data.Category;
import com.ibm.ram.common.data.SubCategory;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CategoriesTreeViewContentProvider implements
		ITreeContentProvider {

	public static final String COPYRIGHT = "(c) Copyright Example Corporation 2008, 2009.";
	
	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof List<?>)
		{
			List<?> list = (List<?>)inputElement;
			Object[] elements = new Object[list.size()];
			for( int i = 0; i < list.size(); ++i )
			{
				// Each list item must be a RAMCategorySchema; any other type throws
				// ClassCastException here.
				elements[i] = new CategoryNode((RAMCategorySchema)list.get(i));
			}
			return elements;
		}
		return new Object[0];
	}

	public boolean hasChildren(Object element) {
		/*
		 * If the element is a List, return true if it is not empty.
		 */
		if(element instanceof List<?>)
		{
			List<?> list = (List<?>)element;
			if(list.isEmpty())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else if(element instanceof CategoryNode)
		{
			CategoryNode node = (CategoryNode)element;
			// Checks the length of the same array getChildren would wrap, without creating any
			// nodes.
			if(node.isCategorySchema()) {
				if(node.getCategorySchema().getCategories().length > 0)
					return true;
				else
					return false;
			}
			else if(node.isCategory()) {
				if(node.getCategory().getSubCategories().length > 0)
					return true;
				else
					return false;
			}
			else if(node.isSubCategory()) {
				if(node.getSubCategory().getSubCategories().length > 0)
					return true;
				else
					return false;
			}
		}
		// Reached for any other element type, and for a node that wraps nothing.
		return false;
	}

	public Object[] getChildren(Object parentElement) {
		// Stays empty for an unknown parent or a node that wraps nothing, so callers never get
		// null.
		Object[] childrenArray = new Object[0];
		if(parentElement instanceof List<?>)
		{
			// A list parent is treated like the input, so its schemas become its children.
			childrenArray = getElements(parentElement);
		}
		else if(parentElement instanceof CategoryNode)
		{
			CategoryNode node = (CategoryNode)parentElement;
			if(node.isCategorySchema()) {
				Category[] children = node.getCategorySchema().getCategories();
				childrenArray = new Object[children.length];
				for(int i = 0; i < children.length; ++i) {
					childrenArray[i] = new CategoryNode(children[i]);
				}
			}
			else if(node.isCategory()) {
				SubCategory[] children = node.getCategory().getSubCategories();
				childrenArray = new Object[children.length];
				for(int i = 0; i < children.length; ++i) {
					childrenArray[i] = new CategoryNode(children[i]);
				}
			}
			else if(node.isSubCategory()) {
				SubCategory[] children = node.getSubCategory().getSubCategories();
				childrenArray = new Object[children.length];
				for(int i = 0; i < children.length; ++i) {
					childrenArray[i] = new CategoryNode(children[i]);
				}
			}
		}
				
		return childrenArray;
	}

	public Object getParent(Object element) {
		// No node reports a parent, because the wrappers keep no link back up the tree.
		return null;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
