/*
 * Copies repository asset content into a workspace project and wraps workspace files and XSD type
 * definitions as asset info providers. `adapt` picks a provider by the object's runtime type.
 * `importAssetContent` reads each asset's originating folder from its content descriptor, works
 * out target files, asks once per asset before overwriting, then writes each file and records it
 * through `adapt`. `timeOfLastChange` parses the fragment of the "da" URIs that the providers
 * build and asks the shared change listener for that file's time.
 */
package com.ibm.repository.integration.core.domain;

import com.ibm.repository.integration.core.Activator;
import com.ibm.repository.integration.core.DomainSourceDescriptor;
import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IImportData;
import com.ibm.repository.integration.core.domain.helpers.StandardizedAssetTypeHelper;
import com.ibm.repository.integration.core.domain.utils.StandardizedDomainChangeListener;
import com.ibm.repository.integration.core.exception.RepositoryException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Asset domain adapter for workspace files and XSD type definitions.
 */
public class StandardizedAssetDomainAdapter implements IAssetDomainAdapter {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	public static final String ID = "com.ibm.repository.integration.core.domain.StandardizedAssetDomainAdapter"; //$NON-NLS-1$	

	/**
	 * The descriptor id to the artifact uri
	 */
	public static final String ARTIFACT_URI_PROPERTY = "ARTIFACT_URI";
	
	private static final String TYPE_NAME_DELIM = "{"; //$NON-NLS-1$

	protected String domainAdapterIdentifier = null;

	/**
	 * Returns one provider for an IFile or an XSD type definition, and an empty array for any
	 * other object or null.
	 */
	public IAssetInfoProvider[] adapt(Object object) {
		if (object instanceof IFile) {
			return new IAssetInfoProvider[] { new StandardizedAssetInfoProvider(
					(IFile) object) };
		} else if( object instanceof XSDTypeDefinition ) {
			return new IAssetInfoProvider[] { new XSDTypeDefinitionInfoProvider ( (XSDTypeDefinition) object ) };
		}
		return new IAssetInfoProvider[0];
	}

	public String[] getTypes() {
		return StandardizedAssetTypeHelper.getAllAssetTypes();
	}

	public String[] getSupportedTypes() {
		return StandardizedAssetTypeHelper.getAllAssetTypes();
	}

	public String getDomainAdapterIdentifier() {
		return domainAdapterIdentifier;
	}

	/**
	 * Problems are gathered as child statuses of one MultiStatus, so a failed file is reported and
	 * the loop goes on with the next file and asset.
	 */
	public IStatus importAssetContent(IAssetInformation[] assetInfos,
			IProject project, IProgressMonitor progressMonitor,
			IImportData importData) {
		MultiStatus status = new MultiStatus("com.ibm.repository.integration.core", //$NON-NLS-1$
				IStatus.OK,
				"", null); //$NON-NLS-1$
		for (IAssetInformation assetInfo : assetInfos) {
			DomainSourceDescriptor dsc = new DomainSourceDescriptor(assetInfo.getContentDescriptor());
			// Null when the asset descriptor has no folder entry, which sends every content URI
			// down the directory branch.
			String folder = dsc.getValue(Activator.ORIGINATING_FOLDER);
			try {
				URI[] assetContentURIs = assetInfo.getContent();
				//The absolute contents we need to copy, a file gives one physical file to copy
				//and a folder gives multiple files to copy
				List<URI> files2copyUris = new ArrayList<URI>();
				//relative path to the file to copy target
				List<IFile> files2copy = new ArrayList<IFile>();
				// files2copy and files2copyUris are filled in step so that index i in one matches
				// index i in the other when copying.
				for (URI assetContentURI : assetContentURIs) {
					if( folder == null || assetContentURI.toString().endsWith("/") ) { //folder
						// The base is the entry's parent, so relative paths keep the entry's own
						// name: for file:/tmp/a/lib/ and child file:/tmp/a/lib/x.xsd the base is
						// file:/tmp/a/ and the path is "lib/x.xsd".
						URI baseURI = new File(assetContentURI).getParentFile().toURI();
						File entry = new File(assetContentURI);
						List<File> list = getFiles(entry);
						for (File childFile : list) {
							String path = null;
							try {
								// Decoding turns URI escapes such as %20 back into the characters
								// the workspace path needs; a literal "+" is kept as it is.
								path = URLDecoder.decode(baseURI.relativize(childFile.toURI()).toString().replace("+", "%2B"), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								continue;
							}
							files2copy.add(project.getFile(path));
							files2copyUris.add(childFile.toURI());
						}
					} else { //file
						// A single file lands in the originating folder, for example folder
						// "schemas" and URI path "/tmp/x.xsd" give "schemas/x.xsd".
						String file = getFileNameFromURI(assetContentURI);
						file = folder + '/' + file;
						files2copy.add(project.getFile(file));
						files2copyUris.add(assetContentURI);
					}
				}
				// The overwrite question is asked at most once per asset, on the first target that
				// exists; a refusal skips every file of that asset.
				boolean proceedWithFileReplace = true;
				for (IFile file : files2copy) {
					if (file.exists()) {
						proceedWithFileReplace = importData.canOverwrite(assetInfo);
						break;
					}
				}
				if (proceedWithFileReplace) {
					for( int i = 0 ; i < files2copy.size(); i++) {
						IFile file = files2copy.get(i);
						URI uri = files2copyUris.get(i);
						try {
							if (file.exists()) {
								// Existing files are replaced in place with local history kept;
								// new files need their parent folders made first.
								file.setContents(uri.toURL().openStream(),
										IResource.KEEP_HISTORY, new NullProgressMonitor());
							} else {
								ensureFolderStructureExists(file);
								file.create(uri.toURL().openStream(), true,
										new NullProgressMonitor());
							}
						    // adapt takes the IFile branch, so each imported file is recorded with its
						    // own provider.
						    importData.addImportedAsset(assetInfo, Arrays.asList(adapt(file)));
						} catch (MalformedURLException e) {
							String msg = e.getMessage();
							status.add(new Status(
									IStatus.ERROR,
									"com.ibm.repository.integration.core", IStatus.OK, msg == null ? "" : msg, e)); //$NON-NLS-1$ //$NON-NLS-2$
							e.printStackTrace();
						} catch (CoreException e) {
							String msg = e.getMessage();
							status.add(new Status(
									IStatus.ERROR,
									"com.ibm.repository.integration.core", IStatus.OK, msg == null ? "" : msg, e)); //$NON-NLS-1$ //$NON-NLS-2$
							e.printStackTrace();
						} catch (IOException e) {
							String msg = e.getMessage();
							status.add(new Status(
									IStatus.ERROR,
									"com.ibm.repository.integration.core", IStatus.OK, msg == null ? "" : msg, e)); //$NON-NLS-1$ //$NON-NLS-2$
							e.printStackTrace();
						}
					}
				}
			} catch (RepositoryException e) {
				String msg = e.getMessage();
				status.add(new Status(IStatus.ERROR,
						"com.ibm.repository.integration.core", IStatus.OK, msg == null ? "" : msg, e)); //$NON-NLS-1$ //$NON-NLS-2$
				e.printStackTrace();
			}
		}
		return status;
	}
	
	
	public void setDomainAdapterIdentifier(String domainAdapterIdentifier) {
		this.domainAdapterIdentifier = domainAdapterIdentifier;
	}

	/**
	 * The fragment looks like "/Proj/a.xsd{Address}"; the substring drops the leading "/" and the
	 * "{...}" part, giving "Proj/a.xsd". Any failure, such as a missing fragment, logs and gives
	 * 0.
	 */
	public long timeOfLastChange(URI uri) {
		try {
			String path = uri.getFragment();
			if( path.contains(TYPE_NAME_DELIM) ) {
				path = path.substring(1, path.indexOf(TYPE_NAME_DELIM));
			}
			IFile iFile = ( IFile ) ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			return StandardizedDomainChangeListener.getInstance().timeOfLastChange(iFile);
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Refreshes the parent so exists() matches the disk, then creates missing folders from the top
	 * down, recursing before it creates the current one.
	 */
	private void ensureFolderStructureExists(IResource resource) throws CoreException {
		IContainer parent = resource.getParent();
		if (!parent.isSynchronized(IResource.DEPTH_ZERO)){
			parent.refreshLocal(IResource.DEPTH_ZERO, null);
		}
		if (parent != null && !parent.exists()) {
			if (parent instanceof IFolder) {
				ensureFolderStructureExists(parent);
				((IFolder) parent).create(false, true, new NullProgressMonitor());
			}
		}
	}
	
	/**
	 * Return all the files under the given file or directory, including sub level folders
	 * @param file
	 * @return
	 */
	private List<File> getFiles(File file) {
		// A path that is neither file nor directory, such as one that does not exist, gives an
		// empty list; subfolders are walked recursively and only files are returned.
		if( file.isFile() ) {
			return Collections.singletonList(file);
		} else if( file.isDirectory() ) {
			List<File> result = new ArrayList<File>();
			File[] content = file.listFiles();
			for (File entry : content) {
				if( entry.isFile() ) {
					result.add(entry);
				} else if( entry.isDirectory() ) {
					result.addAll(getFiles(entry));
				}
			}
			return result;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Returns the last path segment, e.g. "x.xsd" from "/tmp/a/x.xsd", or null when the path has
	 * no "/".
	 */
	private String getFileNameFromURI(URI uri) {
		String path = uri.getPath();
		int i = path.lastIndexOf('/');
		return i == -1 ? null :  path.substring(i + 1);
	}
}
