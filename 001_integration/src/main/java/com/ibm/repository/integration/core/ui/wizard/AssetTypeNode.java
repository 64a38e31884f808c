package com.ibm.repository.integration.core.ui.wizard;

/**
 * A tree node grouping assets of one asset type. Nodes with the same type id are equal.
 */
public class AssetTypeNode {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private final String id;

	public AssetTypeNode(String id) {
		this.id = id;
	}

	/**
	 * @return the asset type id
	 */
	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AssetTypeNode && String.valueOf(id).equals(String.valueOf(((AssetTypeNode) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}
