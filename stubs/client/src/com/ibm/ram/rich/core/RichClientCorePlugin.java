/*
 * Stand-in for the repository rich client's core (a host program that cannot be had): only the
 * members this project calls. See stubs/README.md.
 */
package com.ibm.ram.rich.core;

import com.ibm.ram.client.RAMSession;
import com.ibm.ram.internal.rich.core.wsmodel.RepositoryConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The rich client's core: opens sessions and keeps the user's repository connections, saved in
 * connections.properties under the store root (system property "ram.store.root", default
 * ~/.ram-store).
 */
public class RichClientCorePlugin {
    private static final RichClientCorePlugin instance = new RichClientCorePlugin();

    public static RichClientCorePlugin getDefault() {
        return instance;
    }

    public RAMSession createClientSession(IRepositoryIdentifier repository) {
        return new RAMSession(repository.getURL(), repository.getLoginId());
    }

    /** @return the saved connections, in the order they were added */
    public synchronized RepositoryConnection[] getRepositoryConnections() {
        List<RepositoryConnection> connections = new ArrayList<RepositoryConnection>();
        Properties p = read();
        for (int i = 0; p.containsKey("url." + i); i++) { //$NON-NLS-1$
            connections.add(new RepositoryConnection(p.getProperty("url." + i), p.getProperty("user." + i))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return connections.toArray(new RepositoryConnection[connections.size()]);
    }

    /** Saves a connection, unless the same URL and user are saved already. */
    public synchronized void addRepositoryConnection(RepositoryConnection connection) {
        RepositoryConnection[] connections = getRepositoryConnections();
        for (RepositoryConnection existing : connections) {
            if (existing.getUrl().equals(connection.getUrl()) && existing.getLoginId().equals(connection.getLoginId())) {
                return;
            }
        }
        Properties p = read();
        p.setProperty("url." + connections.length, connection.getUrl()); //$NON-NLS-1$
        p.setProperty("user." + connections.length, connection.getLoginId()); //$NON-NLS-1$
        try {
            file().getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file());
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File file() {
        return new File(System.getProperty("ram.store.root", System.getProperty("user.home") + "/.ram-store"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "connections.properties"); //$NON-NLS-1$
    }

    private Properties read() {
        Properties p = new Properties();
        if (file().exists()) {
            try {
                InputStream in = new FileInputStream(file());
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return p;
    }
}
