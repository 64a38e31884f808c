package com.ibm.repository.integration.core;

import com.ibm.repository.integration.core.domain.utils.StandardizedDomainChangeListener;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in singleton. getDefault() returns null before start and after stop. Also owns a temporary
 * directory that is created on first request and deleted on stop.
 */
public class Activator extends Plugin {

    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * The plug-in ID.
     */
    public static final String PLUGIN_ID = "com.ibm.repository.integration.core"; //$NON-NLS-1$
    
    /** Attribute name for domain descriptor on IProject */
    public static final String Domain_Descriptor_Attribute = "domainDescriptor"; //$NON-NLS-1$
    
    /** Attribute name for domain version on IProject */
    public static final String Domain_Version_Attribute = "domainVersion"; //$NON-NLS-1$
    
    /** Identifies assets that originate from a folder */
    public static final String ORIGINATING_FOLDER = "FOLDER"; //$NON-NLS-1$

    private static Activator plugin;
    
    private File temporaryDirectory;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Runs after plugin is assigned, so getDefault() already returns this instance while the
        // listener is being set up.
        StandardizedDomainChangeListener.setup(this);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        StandardizedDomainChangeListener.getInstance().stop();
        if (temporaryDirectory != null) {
            removeFile(temporaryDirectory);
        }
        super.stop(context);
    }

    /**
     * Deletes depth-first: a directory's contents go before the directory itself, because
     * File.delete does not remove a non-empty directory.
     */
    private void removeFile(File file) {
        if (file.isDirectory()) {
            for (final File content : file.listFiles()) {
                removeFile(content);
            }
        }
        file.delete();
    }
    
    /**
     * Get an instance of the plugin object
     * 
     * @return an instance of this plugin
     */
    public static Activator getDefault() {
        return plugin;
    }
    
    /**
     * @return {@link File} pointing to temporary directory
     */
    public File getTemporaryDirectory() {
        if (temporaryDirectory == null) {
            try {
                // createTempFile reserves a unique name. Deleting that file and calling mkdirs
                // turns the name into a directory. If an IOException is thrown, the field stays
                // null, this call returns null, and the next call tries again.
                temporaryDirectory = File.createTempFile(PLUGIN_ID, ""); //$NON-NLS-1$
                temporaryDirectory.delete();
                temporaryDirectory.mkdirs();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return this.temporaryDirectory ;
    }
}
