/*
 * Wraps a RAM client asset and its session as an IAssetInformation. Simple getters read straight
 * from the asset. getContent downloads the asset archive to a temp file, extracts it next to that
 * file and returns URIs for the top-level artifacts. The getRelatedAssets methods turn the asset's
 * relationships into new wrappers by fetching each child through the session, optionally narrowing
 * them by relationship type, ID and asset type. A lazily built list of RelatedAssetProxy objects
 * holds a local view of the relationships, which addRelationship and removeRelationship edit, and
 * the asset identifier is created on the first adapter request and then cached.
 */
package com.ibm.repository.service.ram;

import com.ibm.ram.client.RAMAsset;
import com.ibm.ram.client.RAMAssetQueryBuilder;
import com.ibm.ram.client.RAMSession;
import com.ibm.ram.common.data.Artifact;
import com.ibm.ram.common.data.AssetAttribute;
import com.ibm.ram.common.data.AssetIdentification;
import com.ibm.ram.common.data.AssetInformation;
import com.ibm.ram.common.data.AssetSearchResult;
import com.ibm.ram.common.data.FolderArtifact;
import com.ibm.ram.common.data.SearchResult;
import com.ibm.ram.internal.rich.core.export.IZipReader;
import com.ibm.ram.internal.rich.core.export.ZipFactory;
import com.ibm.repository.integration.core.Activator;
import com.ibm.repository.integration.core.AssetQueryBuilder;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.exception.RepositoryException;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;
import com.ibm.repository.integration.internal.core.RepositoryServiceManager;
import com.ibm.repository.service.ram.helper.RAMRelationshipHelper;
import com.ibm.repository.service.ram.utils.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RAMAssetInformation implements IAssetInformation {
    public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

    /**
     * Serves as the temp file suffix and is also cut off the temp file name to name the extraction
     * folder, so "assetTempFile123.ras" is extracted into "assetTempFile123".
     */
    private final static String FILE_EXTENSION = ".ras"; //$NON-NLS-1$
    
    private RAMAsset asset;
    /**
     * Taken from the asset once in the constructor and used for every later child fetch and
     * search.
     */
    private RAMSession session;
    private RAMAssetIdentifier assetIdentifier;

	/**
	 * Null until getLocalRelatedAssets first runs; after that the same list is returned and edited
	 * in place, so later changes to the asset's own relationships do not show up in it.
	 */
	private Collection<RelatedAssetProxy> localRelationships;
		
    public RAMAssetInformation(RAMAsset asset) {
        this.asset = asset;
        this.session = asset.getSession();
    }

    /**
     * This getter and the ones below read from the wrapped asset on every call and cache nothing.
     */
    @Override
    public String getId() {
        return asset.getIdentification().getGUID();
    }

    public String getName() {
        return asset.getName();
    }

    public String getType() {
        return asset.getTypeName();
    }

    public String getDescription() {
        return asset.getShortDescription();
    }

    @Override
    public String getVersion() {
        return asset.getIdentification().getVersion();
    }

    /*
     * @see IAssetInformation.getContent()
     */
    public URI[] getContent() throws RepositoryException {
		// Stays null when the asset gives no content stream, so callers can get null rather than
		// an empty array.
		URI[] result = null;
        
		try {
            InputStream assetStream = asset.getContents();
			File downloadAssetZip = null;

			if (assetStream != null) {
				// get temp file name for the asset
				downloadAssetZip = File.createTempFile("assetTempFile", //$NON-NLS-1$
                    RAMAssetInformation.FILE_EXTENSION,
                    Activator.getDefault()
                        .getTemporaryDirectory());

				// write the asset to the temp file
				writeStreamContentsToFile(assetStream, downloadAssetZip);

	        	// process the asset zip file
				result = processDownloadedZip(asset, downloadAssetZip);

	        	// remove the temp file
				downloadAssetZip.delete();
			}

        } catch (IOException exc) {
            // Failures to create the temp file, copy the stream or extract the archive all surface
            // as a RepositoryException carrying the download error message.
            throw new RepositoryException(Messages.Asset_Download_Error, exc);
        }

        return result;
    }

	/*
	 * (non-Javadoc)
	 * @see com.ibm.repository.integration.core.IAssetInformation#getRelatedAssets()
	 */
    public Map<IAssetInformation, Relationship> getRelatedAssets() {
		// Makes one session fetch for each relationship. The map keys are new wrappers that keep
		// Object identity equality, so two relationships to the same child produce two entries.
		com.ibm.ram.common.data.Relationship[] relationships = asset.getRelationships();
        Map<IAssetInformation, Relationship> result = new HashMap<IAssetInformation, Relationship>();

		for (int i=0; i<relationships.length; i++) {
			RAMAsset relatedAsset = session.getAsset(
				new AssetIdentification(relationships[ i ].getChildAssetGUID(), relationships[ i ].getChildAssetVersion()));
			// The RAM relationship type name is turned into the integration Relationship value by
			// the helper singleton.
			result.put(new RAMAssetInformation(relatedAsset),
				RAMRelationshipHelper.getInstance().getRelationship(relationships[ i ].getRelationshipTypeName()));
		}
        
        return result;
    }

	/*
	 * Lazily builds proxies for the assets related to this asset.
	 */
	public Collection<RelatedAssetProxy> getLocalRelatedAssets() {
		// The list is built only on the first call; each child is fetched by GUID and version and
		// wrapped together with its mapped relationship type.
		if(localRelationships == null) {
			localRelationships = new ArrayList<RelatedAssetProxy>();
			com.ibm.ram.common.data.Relationship[] relationships = asset.getRelationships();
			
			for (com.ibm.ram.common.data.Relationship relationship : relationships) {
				RAMAsset relatedAsset = session.getAsset(
						new AssetIdentification(relationship.getChildAssetGUID(), relationship.getChildAssetVersion()));
				localRelationships.add(
						new RelatedAssetProxy(relatedAsset,RAMRelationshipHelper.getInstance().getRelationship(relationship.getRelationshipTypeName())));
			}
		}
		return localRelationships;
	}
	
	/**
	 * @see com.ibm.repository.integration.core.IAssetInformation#getRelatedAssets(com.ibm.repository.integration.core.AssetQueryBuilder)
	 */
	public Collection<IAssetInformation> getRelatedAssets(AssetQueryBuilder assetQueryBuilder) {
		// Narrows the relationships in stages: by relationship type, then by child GUID, then
		// groups the survivors by version and runs one search per version. Finally it filters by
		// asset type and fetches each result again as a full asset.
		com.ibm.ram.common.data.Relationship[] assetRelationships = asset.getRelationships();
		Relationship[] relationshipFilter = assetQueryBuilder.getRelationshipSearchFilter();
		Collection<String> assetTypes = Arrays.asList(assetQueryBuilder.getAssetTypeFilter());
		Collection<String> assetIDs = Arrays.asList(assetQueryBuilder.getAssetIDFilter());
		// These flags record whether a filter was already applied in an earlier stage, so that the
		// later pass for the same filter is skipped.
		boolean idsAlreadyFiltered = false;
		boolean assetTypeAlreadyFiltered = false;
		
		// filter by relationship type
		if(relationshipFilter.length != 0){
			Collection<com.ibm.ram.common.data.Relationship> includedRelationships = new ArrayList<com.ibm.ram.common.data.Relationship>();
			for(int i = 0; i < assetRelationships.length; i++){
				for (int j = 0; j < relationshipFilter.length; j++){
					if(assetRelationships[i].getRelationshipTypeName().equals(RAMRelationshipHelper.getInstance().getRelationshipName(relationshipFilter[j]))){
						// When an ID filter is present it is checked here as well, saving a second
						// pass over the matches.
						if(!assetIDs.isEmpty()){
							if(assetIDs.contains(assetRelationships[i].getChildAssetGUID())){
								includedRelationships.add(assetRelationships[i]);
							}
							// This flag is set only once a type match has been seen; if nothing
							// matched, the later ID pass runs over an already empty array and
							// changes nothing.
							idsAlreadyFiltered = true;
						} else {
							includedRelationships.add(assetRelationships[i]);
						}
					}
				}
			}
			assetRelationships = includedRelationships.toArray(new com.ibm.ram.common.data.Relationship[includedRelationships.size()]);
		}
		
		//filter by IDs
		if(!idsAlreadyFiltered && !assetIDs.isEmpty()){
			Collection<com.ibm.ram.common.data.Relationship> includedRelationships = new ArrayList<com.ibm.ram.common.data.Relationship>();
			for(int i = 0; i < assetRelationships.length; i++){
				if(assetIDs.contains(assetRelationships[i].getChildAssetGUID())){
					includedRelationships.add(assetRelationships[i]);
				}
			}
			assetRelationships = includedRelationships.toArray(new com.ibm.ram.common.data.Relationship[includedRelationships.size()]);
		}
		
		// sort relationships by version id
		Map<String, Collection<String>> sorted = new HashMap<String, Collection<String>>();
		for (com.ibm.ram.common.data.Relationship relationship : assetRelationships) {
			String versionKey = relationship.getChildAssetVersion();
			if (sorted.containsKey(versionKey)) {
				sorted.get(versionKey).add(relationship.getChildAssetGUID());
			} else {
				Collection<String> idList = new ArrayList<String>();
				idList.add(relationship.getChildAssetGUID());
				sorted.put(versionKey, idList);
			}
		}

		// build one search expression per version
		
		Collection<AssetInformation> results = new ArrayList<AssetInformation>();
		RAMAssetQueryBuilder qb = new RAMAssetQueryBuilder(session); 
		// Only a single type filter is put into the query; when there are several, they are
		// checked one by one on the results further down.
		if(assetTypes != null && assetTypes.size() == 1){
			qb.addSearchFilter(session.getAssetType(assetTypes.iterator().next()));
			assetTypeAlreadyFiltered = true;
		} 

		for(String version : sorted.keySet()){
			boolean isFirst = true;
			// Each pass restricts the query to one version, and the GUID expression below
			// restricts it to that version's children.
			qb.addQueryTextField(qb.createQueryFieldText(qb.QUERY_FIELD_VERSION, version));
			String guidQueryString = "";
			// Joins the quoted GUIDs with " || ", so a group [A,B] becomes the GUID field text for
			// "A", then " || ", then the GUID field text for "B".
			for(String guid : sorted.get(version)){
				guid = '"' + guid + '"';
				if(isFirst){
					guidQueryString += qb.createQueryFieldText(qb.QUERY_FIELD_GUID, guid);
					isFirst = false;
				} else {
					guidQueryString += " || " + qb.createQueryFieldText(qb.QUERY_FIELD_GUID, guid);
				}
			}
			qb.addQueryTextField(guidQueryString);
			qb.setMaxResults(-1);
			
			SearchResult sr = session.getAssets(qb);
			// Paging loop: the running count includes every result seen, even those dropped below,
			// and it becomes the start index for the next page. For example, with 120 results in
			// total and 50 per page, the next pages start at 50 and then at 100, and the loop ends
			// at 120.
			int totalNumberOfAssets = sr.getTotalResultsCount();
			AssetSearchResult[] searchResults = sr.getAssetSearchResults();
			int assetRunningCount = 0;
			//Process all assets that have been recovered
			while (assetRunningCount < totalNumberOfAssets)
			{
				for (int i = 0; i < searchResults.length; i++)
				{
					AssetSearchResult searchResult = searchResults[i];
					AssetInformation searchResultAssetInformation = searchResult.getAsset();
					
					// Keeps only the assets whose GUID belongs to this version's group.
					if (sorted.get(version).contains(searchResultAssetInformation.getIdentification().getGUID())){
						results.add(searchResultAssetInformation);
					}
					assetRunningCount++;
				}
				
				//If not all of them have been processed, get the remainder
				if (assetRunningCount < totalNumberOfAssets) {
					try {
						qb.setResultsStartIndex(assetRunningCount);
						sr = session.getAssets(qb);
						searchResults = sr.getAssetSearchResults();
						if(searchResults != null && searchResults.length != 0){
							continue;
						} 
					} catch (Throwable e) {
					}
					// Reached when a further page is null or empty, or when fetching it threw;
					// paging then stops for this version and the results found so far are kept.
					break;
				}
			}
			// Clears this version's text fields and start index before the next version adds its own.
			qb.clearQueryFields();
			qb.setResultsStartIndex(0);
		}

		// Each kept result is fetched again by GUID and version so that it can be wrapped as a
		// full RAMAsset.
		Collection<IAssetInformation> returnResult = new ArrayList<IAssetInformation>();
		for(AssetInformation assetInfo : results){
			AssetIdentification assetIdentification = assetInfo.getIdentification();
			// The type check happens here only when the query did not already carry it; with no
			// type filter at all, every result is kept.
			if(!assetTypeAlreadyFiltered && !assetTypes.isEmpty()){
				if(assetTypes.contains(assetInfo.getTypeName())){
					RAMAsset ramAsset = session.getAsset(new AssetIdentification(assetIdentification.getGUID(), assetIdentification.getVersion()));
					returnResult.add(new RAMAssetInformation(ramAsset));
				}
			} else {
				RAMAsset ramAsset = session.getAsset(new AssetIdentification(assetIdentification.getGUID(), assetIdentification.getVersion()));
				returnResult.add(new RAMAssetInformation(ramAsset));
			}
		}
		
		return returnResult;
	}
	
	/*
	 * Write an input stream to a file. Closes both streams.
	 */
	private void writeStreamContentsToFile(InputStream inputStream, File file) throws IOException, FileNotFoundException {
		// Copies the stream in 8192-byte chunks until read returns -1. The input stream is closed
		// in the finally block even when the output file cannot be opened, and the output stream
		// is closed only if it was opened.
		FileOutputStream destination = null;

		try {
			destination = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			
			do {
				bytesRead = inputStream.read(buffer, 0, buffer.length);
				if (bytesRead != -1) {
					destination.write(buffer, 0, bytesRead);
				}
			} while (bytesRead != -1);
			
		} finally {
			inputStream.close();
			if (destination != null) {
				destination.close();
			}
		}
	}

	/*
	 * Extract the downloaded asset zip into a temp directory and return the
	 * URIs of the top-level artifacts of the asset.
	 */
	private URI[] processDownloadedZip(RAMAsset manifest, File downloadAssetZip) throws IOException {
        // The archive reader is closed in the finally block whatever happens during extraction.
        ArrayList<URI> result = new ArrayList<URI>();
        IZipReader assetReader = ZipFactory.createZipReader(downloadAssetZip);

        // Extract the zip file into a temp directory (named after the zip file)
    	String tempDir = downloadAssetZip.getParent() 
    		+ File.separator
    		+ downloadAssetZip.getName().substring(0, downloadAssetZip.getName().length() - RAMAssetInformation.FILE_EXTENSION.length());
        File directory = new File(tempDir);
        
        // True only when this call created the folder, and only then is the folder itself
        // scheduled for deletion when the JVM exits.
        boolean deleteTempDir = directory.mkdir();
    	
        try {
	        // get the artifact root (to match each extracted file with the root and extraction folder)
		    FolderArtifact artifactRoot = manifest.getArtifactsRoot();
	
	        // extract zip archive into temp dir
	
		    if (artifactRoot != null) {
		        // The trailing separator stops a sibling such as "/t/abc2" from passing the prefix
		        // check for "/t/abc", and an entry such as "../x" resolves outside the folder and
		        // is skipped.
		        String tempDirPath = directory.getCanonicalPath() + File.separator;
	    	    for (String zippedFile: assetReader.getAllEntryNames()) {
	    	        File targetFile = new File(tempDir, zippedFile);
	    	        // skip entries that would be extracted outside the temp directory
	    	        if (!targetFile.getCanonicalPath().startsWith(tempDirPath)) {
	    	            continue;
	    	        }
	    	        // Every extracted file and folder is scheduled for deletion when the JVM
	    	        // exits.
	    	        targetFile.deleteOnExit();
	    	        
	    	        if (!assetReader.isDirectory(zippedFile)) {
	    	        	// extract file to the target directory (creating the directory 
    	        		// if necessary)
	    	            if (targetFile.getParentFile() != null) {
	    	        		targetFile.getParentFile().mkdirs();
						}
	    	            
	    	            // The entry stream is closed by writeStreamContentsToFile once it has been
	    	            // copied.
	    	            writeStreamContentsToFile(assetReader.unzipFile(zippedFile), targetFile);
	    	        } else {
	    	            targetFile.mkdir();
	    	        }
	    	    }
	            
	    	    // collect the URIs of the top-level artifacts
	            Artifact artifacts[] = artifactRoot.getChildren();
	
	            for (int i = 0; i < artifacts.length; i++) {
	                Artifact artifact = artifacts[ i ];
	                // A "url" artifact becomes a URI built from its reference value; a value that
	                // does not parse is printed and left out of the result.
	                if ("url".equals(artifact.getType())) { //$NON-NLS-1$
	                    try {
	                        URI uri = new URI(artifact.getReference().getValue());
	                        result.add(uri);
	                    } catch (URISyntaxException e) {
	                        e.printStackTrace();
	                    }
	                } else {
	                    // Other artifacts map to a path under the extraction folder by artifact
	                    // name. A "folder" artifact is created if it is missing, and a file URI is
	                    // still returned even if no such entry was extracted.
	                    File targetFile = new File(tempDir, artifact.getName());
	                	if ("folder".equals(artifact.getType())) { //$NON-NLS-1$
	                		if (!targetFile.exists()) {
	                			targetFile.mkdirs();
	                    	}
	                    }                	
	                	targetFile.deleteOnExit();
	                    result.add(targetFile.toURI());
	                }
	            }
	        }
            
        	return result.toArray(new URI[result.size()]);
        } finally {
        	assetReader.close();
        	
        	if(deleteTempDir){
        		directory.deleteOnExit();
        	}
        }
	}
	
	/*
	 * @see IAssetInformation.getContentDescriptor()
	 */
	public String getContentDescriptor() {
		String[] values = null;
		// Returns the first value of the descriptor attribute, or null when the attribute is
		// missing or has no values.
		AssetAttribute attribute = asset.getAssetAttribute(Activator.Domain_Descriptor_Attribute);
		
		if(attribute != null){
			values = attribute.getValues();
		}

		return values != null && values.length > 0 ? values[0] : null;
	}
	
	/**
     * Get the asset identifier for the asset
     * 
     * @return the asset identifier
     */
    private IAssetIdentifier getAssetIdentifier() {
        // Built once from the asset and then reused, so both adapter types return the same
        // instance.
        if (assetIdentifier == null) {
            assetIdentifier = new RAMAssetIdentifier(asset);
        }

        return assetIdentifier;
    }

    /**
     * Adaptable implementation
     * 
     * @param adapter the required type
     * @return the object
     */
    public Object getAdapter(Class adapter) {
        Object result = null;

        // Either identifier interface gets the cached RAMAssetIdentifier, which implements both;
        // any other requested type gets null.
        if (adapter.equals(IAssetIdentifier.class) ||
        		adapter.equals(com.ibm.ram.rich.core.IAssetIdentifier.class)) {
            result = getAssetIdentifier();
    	}        
        
        return result;
     }
    
    public RAMAsset getRAMAsset(){
        return asset;
    }

	/*
	 * (non-Javadoc)
	 * @see com.ibm.repository.integration.core.IAssetInformation#addRelationship(com.ibm.repository.integration.core.IAssetInfoProvider, com.ibm.repository.integration.core.Relationship)
	 */
	public void addRelationship(IAssetInfoProvider relatedAsset, Relationship relationship){
		// Only the local proxy list changes here. An external provider is added only if the
		// workspace manager has recorded it: its asset is then fetched through that repository's
		// session and must be a RAMAssetInformation for the cast to succeed. An unrecorded
		// external provider is ignored.
		if(relatedAsset.isExternal()){
			AssetWorkspaceManager awm = AssetWorkspaceManager.getInstance();
			if(awm.isRecorded(relatedAsset)){
				IRepositorySession repositorySession = RepositoryServiceManager
						.getInstance().getRepositorySession(awm.getAssetIdentifier(relatedAsset).getRepository());
				getLocalRelatedAssets().add(new RelatedAssetProxy(
						((RAMAssetInformation) repositorySession.fetchAsset(awm.getAssetIdentifier(relatedAsset))).getRAMAsset(), relationship));
			}
		} else {			
			// A provider that is not external becomes the proxy's source itself.
			getLocalRelatedAssets().add(new RelatedAssetProxy(relatedAsset, relationship));
		}
	}
	
	public void addRelationship(RAMAssetInformation child, Relationship relationship){
		// The proxy wraps the child's RAMAsset in a new RAMAssetInformation, so its source is a
		// fresh wrapper rather than the child passed in.
		getLocalRelatedAssets().add(new RelatedAssetProxy(child.getRAMAsset(), relationship));
	}
	
	public void removeRelationship(RAMAssetInformation child){
		// Matches proxies whose source is an IAssetInformation by ID and version, and removes only
		// the first match from the local list. It then removes every asset relationship that
		// points to that child.
		Iterator<RelatedAssetProxy> pIter = getLocalRelatedAssets().iterator();
		while (pIter.hasNext()){
			RelatedAssetProxy proxy = pIter.next();
			Object object = proxy.getSource();
			if(object instanceof IAssetInformation){
				IAssetInformation oldAsset = (IAssetInformation) object;
				if(oldAsset.getId().equals(child.getId()) && oldAsset.getVersion().equals(child.getVersion())){
					getLocalRelatedAssets().remove(proxy);
					for (com.ibm.ram.common.data.Relationship relationship : getRAMAsset().getRelationships()){
						if(relationship.getChildAssetGUID().equals(child.getId()) && relationship.getChildAssetVersion().equals(child.getVersion())){
							getRAMAsset().removeRelationship(relationship);
						}
					}
					// Returning right after the list changes means the iterator is never advanced
					// over the modified list.
					return;
				}
			}
		}
	}

	/**
	 * The asset's name and version, which label providers such as the repository view's show.
	 */
	@Override
	public String toString() {
	    return getName() + " [" + getVersion() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Class that wraps a related asset and a Relationship so that users can obtain both
	 * the source and type of the relationship.
	 */
	public class RelatedAssetProxy{
		String name;
		String type;
		String version;
        Relationship relationship;
        Object source;
        
        RelatedAssetProxy(IAssetInfoProvider asset, Relationship relationship){
            // The provider itself is kept as the source, and its name and type are copied once at
            // construction.
            source = asset;
            name = asset.getName();
            type = asset.getType();
            this.relationship = relationship;
        }
        
		RelatedAssetProxy(RAMAsset asset, Relationship relationship){
			// The source is a new wrapper around the asset, which removeRelationship then matches
			// by ID and version.
			source = new RAMAssetInformation(asset);
			name = asset.getName();
			type = asset.getTypeName();
			version = asset.getIdentification().getVersion();
	        this.relationship = relationship;
	    }
		
		public String getName(){
			return name;
		}

		public String getType(){
			return type;
		}
		
		public String getVersion(){
			return version;
		}
		
        public Relationship getRelationship(){
            return relationship;
        }

        public Object getSource(){
            return source;
        }
    }
    
	/*
	 * @see IAssetInformation.getContentVersion()
	 */
	public String getContentVersion() {
		String[] values = null;
		// Returns the first value of the version attribute, or null when the attribute is missing
		// or has no values.
		AssetAttribute attribute = asset.getAssetAttribute(Activator.Domain_Version_Attribute);
		if(attribute != null) {
			values = attribute.getValues();
		}		
		return values != null && values.length > 0 ? values[0]
				: null;
	}

	/**
	 * Returns null for every name.
	 */
	public String getAttribute(String name) {
		return null;
	}
}
