/*
 * Converts EMF URIs into java.io files or workspace files, handling file URIs and platform URIs
 * and giving null for anything else.
 */
package com.ibm.repository.integration.internal.core;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public class URIUtil {
	public static final String SCHEME_PLATFORM = "platform"; //$NON-NLS-1$

	public static File toFile(URI uri) {
		String fileURI = uri.toFileString();
		// toFileString gives null for URIs that are not file URIs, and that null is passed on.
		return fileURI == null ? null : new File(fileURI).getAbsoluteFile();
	}

	public static boolean isPlatform(URI uri) {
		if (uri.isHierarchical() && !uri.hasAuthority()) {
			// Needs a scheme segment plus a path, as in platform:/resource/p with segments
			// resource and p.
			if (uri.segmentCount() >= 2) {
				if (SCHEME_PLATFORM.equalsIgnoreCase(uri.scheme())) {
					return true;
				}
			}
		}
		return false;
	}

	public static String toPathString(URI uri, boolean decode) {
		if (isPlatform(uri)) {
			String[] segments = uri.segments();
			StringBuffer result = new StringBuffer();
			int len = segments.length;
			// Starts at 1 to drop the first segment, so platform:/resource/p/a.txt becomes
			// /p/a.txt.
			for (int i = 1; i < len; i++) {
				result.append('/').append(decode ? URI.decode(segments[i]) : segments[i]);
			}
			return result.toString();
		} else {
			return null;
		}
	}

	public static IFile toIFile(URI uri, boolean decode) {
		String fileString = uri.toFileString();
		if (fileString != null) {
			// File URIs are resolved by their absolute location; platform URIs below are resolved
			// as paths relative to the workspace root.
			return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(fileString));
		} else {
			fileString = toPathString(uri, decode);
			if (fileString != null) {
				return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(fileString));
			} else {
				return null;
			}
		}
	}
}
