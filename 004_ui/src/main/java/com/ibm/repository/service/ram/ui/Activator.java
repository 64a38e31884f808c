package com.ibm.repository.service.ram.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in singleton of the repository service UI.
 */
public class Activator extends AbstractUIPlugin {

	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.ibm.repository.service.ram.ui"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @param relativeLocation bundle-relative path of an image
	 * @return the image, kept in the plug-in's image registry; null when there is none
	 */
	public static Image getImage(String relativeLocation) {
		Image image = getDefault().getImageRegistry().get(relativeLocation);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, relativeLocation);
			if (descriptor != null) {
				getDefault().getImageRegistry().put(relativeLocation, descriptor);
				image = getDefault().getImageRegistry().get(relativeLocation);
			}
		}
		return image;
	}
}
