/*
 * Loads plugin images by their path relative to the plugin and keeps them in a static cache. Each
 * path is fetched from the Activator at most once per non-null result.
 */
package com.ibm.repository.service.ram.ui.utils;

import com.ibm.repository.service.ram.ui.Activator;

import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

public class ImageUtil {

	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
	
	public static final String CHECKED_RADIO_IMAGE = "icons/obj16/radio_checked.gif";
	public static final String UNCHECKED_RADIO_IMAGE = "icons/obj16/radio_unchecked.gif";
	public static final String CHECKED_CHECKBOX_IMAGE = "icons/obj16/checkboxselected.gif";
	public static final String UNCHECKED_CHECKBOX_IMAGE = "icons/obj16/checkboxcleared.gif";
	public static final String TYPENONE_IMAGE = "icons/obj16/type_none.gif";

	/**
	 * Keys are relative paths such as the constants above; the map is shared by all callers and is
	 * not synchronized.
	 */
	private static HashMap<String, Image> map = new HashMap<String, Image>();
	
	private ImageUtil() {
		//empty
	}

	public static Image getImage(String relativeLocation) {
		Image image = map.get(relativeLocation);
		// A null result is also stored, but map.get still returns null for it, so the lookup is
		// tried again on the next call.
		if (image == null) {
			image = Activator.getImage(relativeLocation);
			map.put(relativeLocation, image);
		}
		return image;
	}
	
}
