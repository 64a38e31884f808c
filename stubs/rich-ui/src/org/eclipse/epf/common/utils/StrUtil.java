/*
 * Stand-in for part of the EPF rich text editor, which the repository rich client bundles and no
 * registry serves: only the members this project calls. See stubs/README.md.
 */
package org.eclipse.epf.common.utils;

/** String helpers. */
public class StrUtil {

    /** @return the text with each line break (\r\n, \n or \r) turned into &lt;br/&gt; */
    public static String convertNewlinesToHTML(String text) {
        return text == null ? null : text.replaceAll("\\r\\n|\\n|\\r", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
