/*
 * Describes one workspace file as an asset: its content location, descriptor, URI, tags and
 * dependencies. The constructor fixes the asset type from the file and records its modification
 * stamp with the shared change listener, which the adapter later asks for change times.
 * Dependencies are worked out on first request and cached: files that WSDL and XSD assets depend
 * on, each type that an XSD file defines, and any relationship proxies set before that first call.
 */
package com.ibm.repository.integration.core.domain;

import com.ibm.repository.integration.core.Activator;
import com.ibm.repository.integration.core.DomainSourceDescriptor;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IRelationshipProxy;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.domain.helpers.StandardizedAssetTypeHelper;
import com.ibm.repository.integration.core.domain.helpers.StandardizedDependencyHelper;
import com.ibm.repository.integration.core.domain.utils.StandardizedDomainChangeListener;
import com.ibm.repository.integration.core.utils.Messages;
import com.ibm.repository.integration.internal.core.CrossProductHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;

public class StandardizedAssetInfoProvider implements IAssetInfoProvider {
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private String id;
	protected IFile sourceFile;
	protected StandardizedDependencyHelper depHelper = null;
	protected Map<Object,Relationship> relatedAssets = null;
	private IRelationshipProxy[] relationshipProxies;
	private DomainSourceDescriptor domainSourceDescriptor;

	protected String assetType = null;

	/**
	 * Registering the stamp here is what lets the adapter's timeOfLastChange answer for files that
	 * have been adapted.
	 */
	public StandardizedAssetInfoProvider(IFile file) {
		sourceFile = file;
		assetType = StandardizedAssetTypeHelper.getAssetType(sourceFile);
		StandardizedDomainChangeListener
				.getInstance()
				.addRecord(
						sourceFile,
						sourceFile.getModificationStamp());
	}

	public URI[] getContent() {
		return new URI[] { sourceFile.getLocationURI() };
	}

	/**
	 * Computed once; proxies added after the first call are not reflected because the cached map
	 * is returned as is.
	 */
	public Map<Object, Relationship> getDependencies() {
		if (relatedAssets == null) {
			relatedAssets = new HashMap<Object,Relationship>();
			if (getType().equals(StandardizedAssetTypeHelper.WSDL_ASSET_TYPE)
					|| getType().equals(
							StandardizedAssetTypeHelper.XSD_ASSET_TYPE)) {
				Collection<IFile> depList = StandardizedDependencyHelper.getDependencies(sourceFile);
				Iterator<IFile> iter = depList.iterator();
				while (iter.hasNext()) {
					IFile dep = iter.next();
					String depType = StandardizedAssetTypeHelper.getAssetType(dep);
					// The relationship kind depends on both this asset's type and the dependency's
					// type.
					relatedAssets.put(dep,
							StandardizedDependencyHelper.getRelationship(assetType,
									depType));
				}
			}
			if (getType().equals(StandardizedAssetTypeHelper.XSD_ASSET_TYPE)) {
				Collection<XSDTypeDefinition> typeDefinitions = getXSDTypeDefinitions();
				for( XSDTypeDefinition typeDefinition : typeDefinitions ) {
					// Each type defined in this schema becomes a composed part, which the adapter
					// can wrap with XSDTypeDefinitionInfoProvider.
					relatedAssets.put(typeDefinition, Relationship.COMPOSITION );
				}
			}

			//Add the relationship proxies
			if (relationshipProxies!=null) {
				for(IRelationshipProxy relationshipProxy:relationshipProxies) {
					Object resolvedProxy=relationshipProxy.resolve();
					// Proxies that resolve to null are skipped.
					if (resolvedProxy!=null) {
						relatedAssets.put(resolvedProxy,relationshipProxy.getRelationship());
					}
				}
			}        
		}
		return relatedAssets;
	}

	/**
	 * Return the content descriptor, this is the default implementations to the way we import/export asset
	 * 
	 * <p>Descriptor format : {<descriptor id>=<descriptor value>}* where descriptor id is given by the domain and descriptor value can be anything.
	 * default descriptor ids:
	 * <br><b>FOLDER</b>:  describe the project relative folder path of the asset file, when it is not directly in the project
	 * <br><b>ARTIFACT_URI</b>:  describe the uri unique id for the specific asset info point
	 */
	@Override
	public String getSourceDescriptor() {
		// The descriptor object is reused and refilled on each call before it is turned into a
		// string.
		if( domainSourceDescriptor == null ) {
			domainSourceDescriptor = new DomainSourceDescriptor();
		}
		addDescriptorValues(domainSourceDescriptor);
		return domainSourceDescriptor.toString();
	}
	
	private void addDescriptorValues(
			DomainSourceDescriptor domainSourceDescriptor) {
		domainSourceDescriptor.add(StandardizedAssetDomainAdapter.ARTIFACT_URI_PROPERTY, getURI().toString());
		IContainer container = sourceFile.getParent();
		// The folder entry is written only when the file sits below a project-relative folder;
		// importAssetContent reads it back to put the file in the same place.
		if (! (container instanceof IProject) ) {
			domainSourceDescriptor.add(Activator.ORIGINATING_FOLDER, container.getProjectRelativePath().toPortableString());
		}
	}


	public String getDescription() {
		return null;
	}

	public String getDomainAdapterIdentifier() {
		return StandardizedAssetDomainAdapter.ID;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return sourceFile.getName();
	}

	public String getShortDescription() {
		return getName() + Messages.StandardizedAssetInfoProvider_1;
	}

	public String getType() {
		return assetType;
	}
	
	/**
	 * The three-argument constructor makes the path the fragment: "/Proj/schemas/a.xsd" gives
	 * "da:<adapter ID>#/Proj/schemas/a.xsd". Null if building it fails.
	 */
	public URI getURI() {
		try {
			return new URI("da", getDomainAdapterIdentifier(), sourceFile //$NON-NLS-1$
					.getFullPath().toPortableString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isExternal() {
		return false;
	}

	/**
	 * WSDL files get the business service tag, XSD files the business data tag, other types no
	 * tags.
	 */
	public String[] getTags() {
		Collection<String> tags = new ArrayList<String>();
		if( assetType.equals(StandardizedAssetTypeHelper.WSDL_ASSET_TYPE) ) {
			tags.add(CrossProductHelper.BUSINESS_SERVICE_TAG);
		} else if (assetType.equals(StandardizedAssetTypeHelper.XSD_ASSET_TYPE) ) {
			tags.add(CrossProductHelper.BUSINESS_DATA_TAG);
		}
		return tags.toArray(new String[tags.size()]);
	}

	public void addRelationshipProxies(IRelationshipProxy[] proxies) {
		this.relationshipProxies = proxies;
	}

	/**
	 * Loads the file into a fresh resource set each call. The schema's type list can hold types
	 * from other schemas it pulls in, so only types whose resource is this file are kept.
	 */
	private Collection<XSDTypeDefinition> getXSDTypeDefinitions() {
		Collection<XSDTypeDefinition> result = new ArrayList<XSDTypeDefinition>();
		// Create a resource set and register XSD resource factory
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.put("xsd", new XSDResourceFactoryImpl()); //$NON-NLS-1$

		// Create a URI for the xsd resources
		org.eclipse.emf.common.util.URI uri = org.eclipse.emf.common.util.URI
				.createFileURI(sourceFile.getLocation().toString());
		XSDResourceImpl xsdResourceImpl = (XSDResourceImpl) resourceSet
				.getResource(uri, true);

		// Retrieve the schema and get the list of XSD Type Definitions
		XSDSchema schema = xsdResourceImpl.getSchema();
		List<XSDTypeDefinition> allXSDTypeDefinitions = schema.getTypeDefinitions();
		for (XSDTypeDefinition typeDef : allXSDTypeDefinitions) {
			if( typeDef.eResource().equals(xsdResourceImpl)) {
				result.add(typeDef);
			}
		}
		return result;
	}

	public IFile getSourceFile() {
		return sourceFile;
	}

	/**
	 * Deletes depth first so each directory is empty before it is removed.
	 */
	private void deleteDir( File dir ) {
		File[] oldFiles = dir.listFiles();
		for( File entry : oldFiles ) {
			if( entry.isDirectory() ) {
				deleteDir(entry);
			} else {
				entry.delete();
			}
		}    
		dir.delete();
	}

	/**
	 * Streams in 1024-byte chunks until read returns no more bytes.
	 */
	private void copy( File src, File dst )
	throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		while( (len = in.read(buf)) > 0 ) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Walks up until the parent is rootDir and returns that child: leaf /r/a/b/c with root /r
	 * gives /r/a.
	 */
	private File getTopDirectory( File leafDir, File rootDir ) {
		File topDir = leafDir;
		while( ! topDir.getParentFile().toURI().equals( rootDir.toURI() )) {
			topDir = topDir.getParentFile();
		}
		return topDir;
	}
}
