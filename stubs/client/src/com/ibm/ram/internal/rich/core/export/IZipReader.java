/*
 * Stand-in for the repository rich client's core (a host program that cannot be had): only the
 * members this project calls. See stubs/README.md.
 */
package com.ibm.ram.internal.rich.core.export;

import java.io.IOException;
import java.io.InputStream;

/** Reads the entries of a zip file. */
public interface IZipReader {
    String[] getAllEntryNames();

    boolean isDirectory(String entryName);

    InputStream unzipFile(String entryName) throws IOException;

    void close() throws IOException;
}
