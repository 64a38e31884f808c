package com.ibm.repository.integration.core.ui.wizard.pages;

import java.util.ArrayList;

/**
 * A folder of the asset tree holding the entries of one asset type, with an optional label.
 */
public class AssetTreeCategoryData extends ArrayList<Object> {
	private static final long serialVersionUID = -3141609364211870151L;

	private final String type;

	private String label;

	public AssetTreeCategoryData(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * @return the label, or null when the type's name is to be shown
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
