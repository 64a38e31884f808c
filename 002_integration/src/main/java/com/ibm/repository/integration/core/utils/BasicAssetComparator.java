package com.ibm.repository.integration.core.utils;

import com.ibm.repository.integration.core.IAssetInformation;

import java.util.Comparator;

/**
 * Sorts two IAssetInfomation on name; in the case of a name tie it uses version.
 * The comparison is based on {@link String#compareTo(java.lang.String)}.
 */
public class BasicAssetComparator implements Comparator<Object> {
	
	/** Copyright statement string */
	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	/**
	 * The comparator keeps no state, so one shared instance serves all callers.
	 */
	private static BasicAssetComparator comparator;
	
	private BasicAssetComparator() {
		
	}
	
	/**
	 * Return instance of the AssetComparator class. All uses of this class 
	 * will utilize the same class instance.
	 * 
	 * @return An instance of the BasicAssetComparator class.
	 */
	public static BasicAssetComparator instance() {
		if(comparator==null) {
			comparator = new BasicAssetComparator();
		}
		return comparator;	
	}
	
	/**
	 * Compares two objects to determine which one will be higher in the sort order.
	 * The sort order is based upon the assets name and then on the assets version. This is
	 * done using String.compareTo.
	 * 
	 *
	 * @param o1 One of the objects to be compared; must implement IAssetInformation
	 * @param o2 The second object to be compared; must implement IAssetInformation
	 * 
	 * @return 0 This is returned if either object passed in does not implement IAssetInformation
	 * @return 0 This is returned if both objects passed in are equivalent.
	 * @return >0 This is returned if the first object is greater than the second object.
	 * @return <0 This is returned if the first object is less than the second object.
	 * 
	 * @see {@link String#compareTo(java.lang.String)}
	 */
	@Override
	public int compare(Object o1, Object o2) {
		// If either argument is not an IAssetInformation, including null, the result is 0, so such
		// elements compare equal to anything.
		if(o1 instanceof IAssetInformation&&o2 instanceof IAssetInformation) {
			// Names and versions must be non-null. The comparison is lexical and case-sensitive,
			// so version "10" sorts before "9" and "B" before "a".
			int nameCompare = ((IAssetInformation)o1).getName().compareTo(((IAssetInformation)o2).getName());
			if(nameCompare==0) {
				return ((IAssetInformation)o1).getVersion().compareTo(((IAssetInformation)o2).getVersion());
			}
			return nameCompare;
		}
		return 0;

	}			
}
