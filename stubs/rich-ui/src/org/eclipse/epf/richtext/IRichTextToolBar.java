/*
 * Stand-in for part of the EPF rich text editor, which the repository rich client bundles and no
 * registry serves: only the members this project calls. See stubs/README.md.
 */
package org.eclipse.epf.richtext;

/** The tool bar of a rich text editor. */
public interface IRichTextToolBar {
}
