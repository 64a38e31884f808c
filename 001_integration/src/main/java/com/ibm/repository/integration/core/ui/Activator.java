package com.ibm.repository.integration.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in singleton of the repository integration UI.
 */
public class Activator extends AbstractUIPlugin {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.ibm.repository.integration.core.ui"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The publish wizard asks this preference before it shows its success dialog.
		getPreferenceStore().setDefault("pref_prompt_on_success_publish", true); //$NON-NLS-1$
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @param path bundle-relative path of an image
	 * @return the image descriptor; a missing image gives the default "missing" descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
		return descriptor == null ? ImageDescriptor.getMissingImageDescriptor() : descriptor;
	}
}
