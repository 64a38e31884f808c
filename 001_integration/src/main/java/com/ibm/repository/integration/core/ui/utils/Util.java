/*
 * Static helpers that turn plug-in resource locations into URLs and image descriptors. Failures
 * are printed to standard error rather than thrown, and the caller receives null or an unconverted
 * URL.
 */
package com.ibm.repository.integration.core.ui.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Class that contains some static common functionality.
 *
 */
public class Util {
	
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Returns null when the element has no icon attribute. Otherwise it finds the icon inside the
	 * bundle of the contributing plug-in and converts it to a file URL. If that conversion throws
	 * IOException, the bundle-internal URL is returned instead.
	 */
	@Deprecated
	public static URL getIconResocurce(IConfigurationElement configElement){
		String iconName = configElement.getAttribute("icon"); //$NON-NLS-1$
		URL iconResource = null;
		if (iconName != null){
			IContributor contributor = configElement.getContributor();
			Bundle bundle = Platform.getBundle(contributor.getName());
			iconResource = bundle.getResource(configElement
					.getAttribute("icon")); //$NON-NLS-1$

			try {
				// FileLocator.toFileURL gives a plain file: URL, extracting the entry to a local
				// cache when the bundle is packaged.
				iconResource = FileLocator.toFileURL(iconResource);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return iconResource;
	}
	
	/**
	 * Get image descriptor from URI
	 * @param uri
	 * @return
	 */
	public static ImageDescriptor getImageDescriptor(URI uri){
		ImageDescriptor imageDescriptor = null;
		// A null URI yields a null descriptor, and so does a URI whose URL conversion throws
		// MalformedURLException.
		if (uri != null){
            try {
                URL url = uri.toURL();
                imageDescriptor = ImageDescriptor.createFromURL(url);
            }
            catch (MalformedURLException e) {
            	e.printStackTrace();
              }
			
		}
		return imageDescriptor;
	}

}
