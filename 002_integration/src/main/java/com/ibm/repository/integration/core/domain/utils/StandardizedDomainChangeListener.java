/*
 * Tracks, for a set of workspace files, the last modification stamp seen and the wall-clock time a
 * change was noticed, and persists them in a text file in the plug-in state location. setup builds
 * the single instance, loads the saved records, listens for POST_CHANGE events and, from a
 * background job, joins the workspace save mechanism so the changes made since the last session
 * are replayed. Each event rechecks every tracked file and rewrites the file when a stamp has
 * grown. addRecord starts tracking a file, and timeOfLastChange reads the noticed time back.
 * getInstance returns null until setup has run.
 */
package com.ibm.repository.integration.core.domain.utils;

import com.ibm.repository.integration.core.Activator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Class for keeping skeletal timestamp records about a common set of artifacts
 * 
 */
public class StandardizedDomainChangeListener implements IResourceChangeListener, ISaveParticipant {

    public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010.";

    /**
     * modificationStamp is the resource's own stamp when last seen, and timestamp is
     * System.currentTimeMillis() at the moment that stamp was first recorded or found to have
     * grown.
     */
    private class ChangeRecord {
        private long modificationStamp;

        private long timestamp;

        public ChangeRecord(long modificationStamp, long timestamp) {
            this.modificationStamp = modificationStamp;
            this.timestamp = timestamp;
        }

        public long getModificationStamp() {
            return modificationStamp;
        }

        public long getChangeTimestamp() {
            return timestamp;
        }
    }

    /**
     * Only setup creates an instance, so every caller shares the records held in one object.
     */
    private StandardizedDomainChangeListener() {
    }

    private static StandardizedDomainChangeListener listener = null;

    /** The plug-in that setup registered this listener as save participant for. */
    private Plugin plugin;

    private static final String CHANGE_DOCUMENT_NAME = "commonObjectChangeRecords.txt"; //$NON-NLS-1$

    private static final String DELIMITER = ","; //$NON-NLS-1$

    public static StandardizedDomainChangeListener getInstance() {
        return listener;
    }

    /**
     * Calls after the first do nothing. The records are loaded on the calling thread before the
     * listener is registered and the background job starts, so the replayed delta from the last
     * session is checked against them.
     */
    public static void setup(Plugin myPlugin) {
        if (listener == null) {
            listener = new StandardizedDomainChangeListener();
            Plugin plugin = listener.plugin = myPlugin;

            // load the persisted change records
            listener.getChangeRecords();

            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            workspace.addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
            
            // register as a save participant from a background job
            Job backgroundJob = new Job("") {
                // Runs with the workspace root as its rule, so it never overlaps other jobs that
                // lock the workspace.
                protected IStatus run(IProgressMonitor monitor) {
                    // register for save mechanism:
                    try {
                        // The returned state is null when this plug-in took part in no earlier
                        // save; otherwise its delta is sent to resourceChanged.
                        final ISavedState lastState = workspace.addSaveParticipant(
                            plugin, listener);
                        if (lastState != null) {
                            // handle delta:
                            lastState.processResourceChangeEvents(listener);
                        }
                        return Status.OK_STATUS;
                    } catch (CoreException e) {
                        e.printStackTrace();
                    }
                    return Status.CANCEL_STATUS;
                }
            };
            backgroundJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
            backgroundJob.setSystem(true);
            backgroundJob.schedule();
        }
    }

    /**
     * The static field still holds this instance afterwards, so a later setup call registers
     * nothing again.
     */
    public void stop() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        workspace.removeResourceChangeListener(this);
        workspace.removeSaveParticipant(plugin);
    }

    /**
     * The event's delta is not read; every tracked file is checked instead. Replacing the value of
     * a key that is already present is not a structural change, so the iterator stays valid during
     * the put.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        Iterator<IFile> iter = changeRecords.keySet().iterator();
        boolean somethingHasChanged = false;
        while (iter.hasNext()) {
            IFile file = iter.next();
            ChangeRecord record = changeRecords.get(file);
            // A file that no longer exists reports a stamp of -1, which is never greater than a
            // stored stamp, so deletion is not counted as a change.
            if (file.getModificationStamp() > record.getModificationStamp()) {
                changeRecords.put(file, new ChangeRecord(file.getModificationStamp(), System.currentTimeMillis()));
                somethingHasChanged = true;
            }
        }
        if (somethingHasChanged)
            saveChangeRecords();
    }

    public void doneSaving(ISaveContext context) {
    }

    public void prepareToSave(ISaveContext context) throws CoreException {
    }

    public void rollback(ISaveContext context) {
    }

    public void saving(ISaveContext context) throws CoreException {
        // Asking for a delta is what lets the next session's addSaveParticipant return a state to
        // replay.
        context.needDelta();
    }

    /**
     * Only the first call for a file counts; later calls with other stamps are ignored. The
     * recorded time is the time of the call, not the file's own time.
     */
    public void addRecord(IFile source, long stamp) {
        if (!changeRecords.containsKey(source)) {
            changeRecords.put(source, new ChangeRecord(stamp, System.currentTimeMillis()));
            saveChangeRecords();
        }
    }

    /**
     * Returns 0 for a file that has no record.
     */
    public long timeOfLastChange(IFile source) {
        ChangeRecord record = changeRecords.get(source);
        if (record != null)
            return record.getChangeTimestamp();
        return 0L;
    }

    private File changeFile;

    /**
     * The location comes from the Activator bundle rather than the plugin field, and is computed
     * once and cached.
     */
    private File getChangeFile() {
        if (changeFile == null) {
            IPath pluginStateLocation = Platform.getStateLocation(Activator.getDefault().getBundle());
            changeFile = new File(pluginStateLocation.append(CHANGE_DOCUMENT_NAME).toOSString());
        }
        return changeFile;
    }

    /**
     * Stays null until getChangeRecords runs; resourceChanged, addRecord and timeOfLastChange use
     * the field directly and rely on setup having loaded it.
     */
    private HashMap<IFile, ChangeRecord> changeRecords;

    /**
     * Each line holds the full workspace path, the modification stamp, the change time in
     * milliseconds and a readable date, for example "/p/a.xsd,17,1000," followed by the date. The
     * date field is not read back, and the path is what precedes the last three fields, so it may
     * hold commas. Any exception ends loading, and the lines read before it are kept.
     */
    private HashMap<IFile, ChangeRecord> getChangeRecords() {
        if (changeRecords == null) {
            changeRecords = new HashMap<IFile, ChangeRecord>();
            if (getChangeFile().exists()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(changeFile)))) {
                    String line = reader.readLine();
                    while (line != null) {
                        // For "/p/a.xsd,17,1000,Thu..." the last comma precedes the date, the one
                        // before precedes 1000, and the third from the end precedes 17, so pathEnd
                        // marks the end of "/p/a.xsd". A line with fewer than three commas yields
                        // -1, and the substring call then throws.
                        int pathEnd = line.lastIndexOf(DELIMITER, line.lastIndexOf(DELIMITER, line.lastIndexOf(DELIMITER) - 1) - 1);
                        // The tokenizer reads only the stamp and the time; the date token left
                        // over is never read.
                        StringTokenizer st = new StringTokenizer(line.substring(pathEnd + 1), DELIMITER);
                        IPath relative = new Path(line.substring(0, pathEnd));
                        // The stored path is a full workspace path, so it is resolved from the
                        // root to the same handle that was written.
                        IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(relative);
                        long modificationStamp = Long.parseLong(st.nextToken());
                        long timestamp = Long.parseLong(st.nextToken());
                        changeRecords.put(iFile, new ChangeRecord(modificationStamp, timestamp));
                        line = reader.readLine();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return changeRecords;
    }

    private void saveChangeRecords() {
        // The whole map is rewritten on every save, replacing the previous content of the file.
        if (changeRecords.size() > 0) {
            try {
                if (!getChangeFile().exists())
                    changeFile.createNewFile();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    getChangeFile())));
                Iterator<IFile> iter = changeRecords.keySet().iterator();
                while (iter.hasNext()) {
                    IFile file = iter.next();
                    ChangeRecord record = changeRecords.get(file);
                    writer.write(file.getFullPath().toString());
                    writer.write(DELIMITER + record.getModificationStamp() + DELIMITER + record.getChangeTimestamp());
                    writer.write(DELIMITER + new Date(record.getChangeTimestamp()));
                    writer.newLine();
                }
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no records, nothing is written, and the existing file is only removed when the
            // JVM exits.
            getChangeFile().deleteOnExit();
        }
    }
}
