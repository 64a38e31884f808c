/*
 * Describes one XSD type definition as an asset that has no file content of its own. Its identity
 * is a "da" URI whose fragment is the workspace path of the defining schema followed by the type
 * name in braces, the form that the adapter's timeOfLastChange takes apart. Dependencies come only
 * from relationship proxies and are cached on first request.
 */
package com.ibm.repository.integration.core.domain;

import com.ibm.repository.integration.core.DomainSourceDescriptor;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IRelationshipProxy;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.domain.helpers.StandardizedAssetTypeHelper;
import com.ibm.repository.integration.core.utils.Messages;
import com.ibm.repository.integration.internal.core.CrossProductHelper;
import com.ibm.repository.integration.internal.core.URIUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.xsd.XSDTypeDefinition;

public class XSDTypeDefinitionInfoProvider implements IAssetInfoProvider {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private DomainSourceDescriptor domainSourceDescriptor;

	private IRelationshipProxy[] relationshipProxies;
	private XSDTypeDefinition typeDefinition;
	private Map<Object, Relationship> relationships;
	/**
	 * Cached once built; stays null while the schema cannot be mapped to a workspace file.
	 */
	URI typeDefURI;

	public XSDTypeDefinitionInfoProvider(
			XSDTypeDefinition xsdTypeDefinition) {
		this.typeDefinition = xsdTypeDefinition;
	}

	public void addRelationshipProxies(IRelationshipProxy[] proxies) {
		this.relationshipProxies = proxies;
	}

	/**
	 * Nothing to copy: the type lives inside its schema file, which that file's own provider
	 * supplies.
	 */
	public URI[] getContent() {
		return new URI[0];
	}

	/**
	 * Computed once from the proxies set so far; each proxy's resolved object is used as the key
	 * as returned, with no null check.
	 */
	public Map<Object, Relationship> getDependencies() {
		if( relationships != null ){
			return relationships;
		} else {
			relationships = new HashMap<Object,Relationship>();
			if ( relationshipProxies != null ) {
				for( IRelationshipProxy proxy : relationshipProxies ) {
					relationships.put(proxy.resolve(), proxy.getRelationship());
				}
			}
			return relationships;
		}
	}

	public String getDescription() {
		return null;

	}

	public String getDomainAdapterIdentifier() {
		return StandardizedAssetDomainAdapter.ID;
	}

	/**
	 * @see com.ibm.repository.integration.core.IAssetInfoProvider#getID()
	 * 
	 * There is no specific ID for the XSDTypeDefinition
	 */
	public String getID() {
		return null;
	}

	public String getName() {
		return typeDefinition.getName();
	}

	public String getShortDescription() {
		// Unlike the file provider, the suffix here is Messages.StandardizedAssetInfoProvider_0.
		return getName() + Messages.StandardizedAssetInfoProvider_0; 
	}

	/**
	 * Return the content descriptor, this is the default implementations to the way we import/export asset
	 * 
	 * <p>Descriptor format : {<descriptor id>=<descriptor value>}* where descriptor id is given by the domain and descriptor value can be anything.
	 * default descriptor ids:
	 * <br><b>ARTIFACT_URI</b>:  describe the uri unique id for the specific asset info point
	 */
	public String getSourceDescriptor() {
		if( domainSourceDescriptor == null ) {
			 domainSourceDescriptor = new DomainSourceDescriptor();
		}
			addDescriptorValues(domainSourceDescriptor);
		return domainSourceDescriptor.toString();
	}

	private void addDescriptorValues(DomainSourceDescriptor domainSourceDescriptor) {
		// A type whose schema maps to no workspace file has no URI to describe.
		URI uri = getURI();
		if (uri != null)
			domainSourceDescriptor.add(StandardizedAssetDomainAdapter.ARTIFACT_URI_PROPERTY, uri.toString());
	}

	public String[] getTags() {
		return new String[]{CrossProductHelper.BUSINESS_DATA_TAG };
	}

	public String getType() {
		return StandardizedAssetTypeHelper.TYPE_DEFINITION;
	}

	/**
	 * A file-based resource URI is mapped through its location on disk, a platform URI straight to
	 * an IFile. For "/Proj/a.xsd" and type "Address" the fragment is "/Proj/a.xsd{Address}". With
	 * no workspace file, null is returned and the lookup runs again next call.
	 */
	public URI getURI() {
		try {
			if( typeDefURI == null ) {
				org.eclipse.emf.common.util.URI resourceURI = typeDefinition.eResource().getURI();

				IFile iFile = null;
				if( resourceURI.isFile() ) {
					File file = URIUtil.toFile(resourceURI);
					iFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation( new Path( file.getPath() ) );
				} else if( URIUtil.isPlatform(resourceURI)) {
					iFile = URIUtil.toIFile(resourceURI, true);
				}

				if( iFile != null ) {
					typeDefURI = new URI("da", getDomainAdapterIdentifier(),  //$NON-NLS-1$
							iFile.getFullPath().toPortableString() + "{" + typeDefinition.getName() + "}");
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return typeDefURI;
	}

	public boolean isExternal() {
		return false;
	}
}
