/*
 * Orders assets by the string "id#version", with null sorting as the empty string; for example id
 * "a" with version 2 gives key "a#2". Equal keys make two assets the same set entry.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInformation;

import java.util.Comparator;

public class AssetInformationComparator implements Comparator<IAssetInformation> {

	public int compare(IAssetInformation o1, IAssetInformation o2) {
		String k1 = getKey(o1);
		String k2 = getKey(o2);
		return k1.compareTo(k2);
	}
	
	private String getKey( IAssetInformation o ){
		if( o == null){
			return "";
		}
		return new StringBuilder( String.valueOf( o.getId() ) ).append("#").append( o.getVersion() ).toString(); //$NON-NLS-1$
	}
	
}
