/*
 * Stand-in for the repository rich client's core (a host program that cannot be had): only the
 * members this project calls. See stubs/README.md.
 */
package com.ibm.ram.internal.rich.core.export;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Opens zip files for reading, with java.util.zip. */
public class ZipFactory {

    public static IZipReader createZipReader(File file) throws IOException {
        final ZipFile zip = new ZipFile(file);
        return new IZipReader() {
            public String[] getAllEntryNames() {
                List<String> names = new ArrayList<String>();
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    names.add(e.nextElement().getName());
                }
                return names.toArray(new String[names.size()]);
            }

            public boolean isDirectory(String entryName) {
                return zip.getEntry(entryName).isDirectory();
            }

            public InputStream unzipFile(String entryName) throws IOException {
                return zip.getInputStream(zip.getEntry(entryName));
            }

            public void close() throws IOException {
                zip.close();
            }
        };
    }
}
