/*
 * Wraps one categorization element (a schema, a category or a subcategory) for display in the
 * wizard tree, together with a selection flag the page may toggle. Each constructor stores only
 * its own argument, and the is-methods, getName and equals test the three fields in turn to decide
 * which kind the node is. Whether a subcategory shows as a radio button is fixed at construction
 * from the exclusivity of its parent.
 */
package com.ibm.repository.service.ram.ui.wizard.pages;

import com.ibm.ram.client.RAMCategory;
import com.ibm.ram.client.RAMSubCategory;
import com.ibm.ram.common.data.Category;
import com.ibm.ram.common.data.CategorySchema;
import com.ibm.ram.common.data.SubCategory;

public class CategoryNode {

	public static final String COPYRIGHT = "(c) Copyright Example Corporation 2008, 2009.";
	private SubCategory subcategory;
	private Category    category;
	private CategorySchema schema;
	
	private boolean selected;
	/**
	 * Defaults to false, and stays false for a subcategory whose parent is neither a
	 * RAMSubCategory nor a RAMCategory.
	 */
	private boolean isRadiobox;
	
	
	public CategoryNode(SubCategory subcategory)
	{
		this.subcategory = subcategory;
		this.selected = false;
		// The argument must be a RAMSubCategory, or this cast throws ClassCastException.
		Object parent = getParent((RAMSubCategory)subcategory);
		if(parent instanceof RAMSubCategory)
			isRadiobox = ((RAMSubCategory)parent).isExclusive();
		else if(parent instanceof RAMCategory)
			isRadiobox = ((RAMCategory)parent).isExclusive();
	}
	
	public CategoryNode(Category category)
	{
		this.category = category;
		this.selected =  false;
		this.isRadiobox = false;
	}
	
	public CategoryNode(CategorySchema schema) {
		this.schema = schema;
		this.selected = false;
		this.isRadiobox = false;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public boolean canSelect()
	{
		// isCheckbox is the negation of isRadiobox, so this is true for every node.
		if(isCheckbox() || isRadiobox())
			return true;
		else 
			return false;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public SubCategory getSubCategory()
	{
		return subcategory;
	}
	
	public boolean isSubCategory()
	{
		if(subcategory != null)
			return true;
		else
			return false;
	}
	
	public Category getCategory()
	{
		return category;
	}
	
	public boolean isCategory()
	{
		if(category != null)
			return true;
		else
			return false;
	}
	
	public CategorySchema getCategorySchema() {
		return schema;
	}
	
	public boolean isCategorySchema() {
		if(schema != null) 
			return true;
		else
			return false;
	}
	
	public String getName()
	{
		if(isSubCategory()) {
			return subcategory.getName();
		} else if (isCategory()){
			return category.getName();
		} else if (isCategorySchema()) {
			return schema.getName();
		} else {
			return "null"; //$NON-NLS-1$
		}
	
	}
	
	public boolean isCheckbox()
	{
		if(isRadiobox)
			return false;
		else
			return true;
	}
	
	public boolean isRadiobox()
	{
		return isRadiobox;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// When obj wraps a different kind, its getter for this node's kind returns its unset
		// field, null, and that null is what gets compared.
		if(!(obj instanceof CategoryNode))
			return false;
		
		if(isCategorySchema()) {
			return getCategorySchema().equals( ((CategoryNode)obj).getCategorySchema());
		} else if(isCategory()) {
			return getCategory().equals(((CategoryNode)obj).getCategory());
		} else if(isSubCategory()) {
			return getSubCategory().equals(((CategoryNode)obj).getSubCategory());
		} else {
			return false;
		}		
	}
	
	/*
	 * Finds the parent of a subcategory from its categorization path,
	 * skipping escaped delimiters ("\/").
	 */
	private Object getParent(RAMSubCategory child)
	{
		String categorization = child.getCategorization();
		int index = categorization.lastIndexOf("/"); //$NON-NLS-1$
		int index_escaped = categorization.lastIndexOf("\\/"); //$NON-NLS-1$
				
		// Steps back past each delimiter that directly follows a backslash. For A/B\/C, index is 4
		// and index_escaped is 3; they differ by 1, so index moves to 1 and index_escaped to -1.
		// The loop then ends, and the parent path is A.
		while(index - index_escaped == 1 && index > 0)
		{
			index = categorization.lastIndexOf("/", index - 1); //$NON-NLS-1$
			index_escaped = categorization.lastIndexOf("\\/", index_escaped - 1); //$NON-NLS-1$
		}
		
		// Without an unescaped delimiter after position 0 the subcategory is top level, so the
		// parent is the category itself.
		if(index > 0)
			return child.getCategory().getSubCategory(categorization.substring(0, index));
		else
			return child.getCategory();
	}
}
