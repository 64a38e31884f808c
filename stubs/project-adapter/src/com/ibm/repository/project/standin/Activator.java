/*
 * Stand-in for the host IDE's own project domain adapter, which only the host IDE supplies: a plain
 * adapter that claims projects as one asset of a project type, so the solution jobs can run. See
 * stubs/README.md.
 */
package com.ibm.repository.project.standin;

/** The plug-in id. */
public final class Activator {
    public static final String PLUGIN_ID = "com.ibm.repository.project.standin"; //$NON-NLS-1$

    private Activator() {
    }
}
