/*
 * Holds name/value pairs and converts them to and from one string of name=value entries joined by
 * semicolons. The string constructor fills the map through parseString, and toString rebuilds the
 * string from it, in HashMap iteration order, which may differ from the input order.
 */
package com.ibm.repository.integration.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Used to store information about the source of an {@link IAssetInformation}.
 * This is used by the domain adapter to identify the associated domain.
 * Consists of key-value pairs of the form name=value with ; separator
 */
public class DomainSourceDescriptor {

    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    private static final String separator = ";"; //$NON-NLS-1$
    private static final String assignment = "="; //$NON-NLS-1$

    /**
     * A repeated name keeps only the last value, whether it comes from add or from parsing.
     */
    private Map<String, String> values = new HashMap<String, String>();

    public DomainSourceDescriptor() {
    }

    public DomainSourceDescriptor(String descriptor) {
        if (descriptor != null) {
            parseString(descriptor);
        }
    }

    public void add(String name, String value) {
        values.put(name, value);
    }

    public String[] getProperties() {
        Set<String> keyset = values.keySet();
        return keyset.toArray(new String[keyset.size()]);
    }

    public String getValue(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        // The flag puts a separator before every entry except the first, so there is no leading or
        // trailing ';'.
        boolean addSeparator = false;
        Iterator<String> iter = values.keySet().iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            if (addSeparator) {
                result.append(separator);
            } else {
                addSeparator = true;
            }
            result.append(name);
            result.append(assignment);
            result.append(values.get(name));
        }
        return result.toString();
    }

    private void parseString(String descriptor) {
        // The delimiters are not returned as tokens and empty tokens are skipped, so "a=1;;b=2"
        // yields two entries.
        StringTokenizer tokenizer = new StringTokenizer(descriptor, separator, false);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int assignIndex = token.indexOf(assignment);
            // Only the first '=' splits a token, so "a=b=c" maps a to "b=c". Tokens like "=x",
            // "a=" or "a" are dropped.
            if (assignIndex > 0 && assignIndex < token.length() - 1) {
                String name = token.substring(0, assignIndex);
                String value = token.substring(assignIndex + 1);
                values.put(name, value);
            }
        }
    }
}
