package com.ibm.repository.service.ram.publish;

import com.ibm.ram.client.LocalFileArtifact;
import com.ibm.ram.client.LocalFolderArtifact;
import com.ibm.ram.client.RAMAction;
import com.ibm.ram.client.RAMAsset;
import com.ibm.ram.client.RAMAssetQueryBuilder;
import com.ibm.ram.client.RAMCommunity;
import com.ibm.ram.client.RAMFolderArtifact;
import com.ibm.ram.client.RAMSession;
import com.ibm.ram.client.RAMURLArtifact;
import com.ibm.ram.client.status.RAMStatus;
import com.ibm.ram.common.data.AssetAttribute;
import com.ibm.ram.common.data.AssetIdentification;
import com.ibm.ram.common.data.AssetSearchResult;
import com.ibm.ram.common.data.AssetTag;
import com.ibm.ram.common.data.CommunityInformation;
import com.ibm.ram.common.data.SearchResult;
import com.ibm.ram.common.data.exception.RAMRuntimeException;
import com.ibm.ram.rich.core.RichClientCorePlugin;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.exception.IncompatibleRepositoryException;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.service.ram.RAMAssetIdentifier;
import com.ibm.repository.service.ram.RAMAssetInformation;
import com.ibm.repository.service.ram.RAMRepositorySession;
import com.ibm.repository.service.ram.helper.RAMRelationshipHelper;
import com.ibm.repository.service.ram.utils.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Implementation of Asset Publisher for Rational Asset Manager
 *  
 */
public class RAMAssetPublisher implements IAssetPublisher {
	
	public static final String COPYRIGHT = "(c) Copyright Acme Works 2008, 2010."; //$NON-NLS-1$
	
	private final String DOMAIN_DESCRIPTOR_ATTRIBUTE = "domainDescriptor"; //$NON-NLS-1$
	private final String DOMAIN_VERSION_ATTRIBUTE = "domainVersion"; //$NON-NLS-1$
	
	private RAMSession repositorySession;
	private IRepositoryIdentifier repositoryIdentifier;
	private RAMRepositorySession repositorySessionWrapper;
	private boolean createAllNew;
	private Map<String, AssetWrapper> assets;
	private Map<String, AssetWrapper> assetInfos;
	
	/**
	 * Constructor
	 */
	public RAMAssetPublisher() {
		assets = new HashMap<String, AssetWrapper>();
		assetInfos = new HashMap<String, AssetWrapper>();
	}
	
	/**
	 * Print some trace info
	 * @param text
	 */
	private void log(String text)
	{
		// Trace goes to standard out only when the debug system property is set, whatever its
		// value.
		if (System.getProperty("JORDAN_DEBUG") != null)
		{
			System.out.println(text);
		}
	}
	
	/**
	 * @return The assetWorkspace Manager
	 */
	public AssetWorkspaceManager getAssetWorkspaceManager() {
		return AssetWorkspaceManager.getInstance();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setRepository(IRepositoryIdentifier repositoryIdentifier) throws IncompatibleRepositoryException {
		// Wrappers from the previous repository are dropped before the session is switched, so
		// identifiers issued under the old session stop resolving.
		cleanup();
		this.repositoryIdentifier = repositoryIdentifier;
		// The cast requires the rich-client core's IRepositoryIdentifier; any other implementation
		// throws ClassCastException.
		this.repositorySession = RichClientCorePlugin.getDefault().createClientSession((com.ibm.ram.rich.core.IRepositoryIdentifier)repositoryIdentifier);
		this.repositorySessionWrapper = new RAMRepositorySession(repositorySession);
	}

	public IAssetInformation[] getAssetsToPublish(IProgressMonitor monitor){
		
		// Half the work goes to building and queueing the publish list, the other half to fetching
		// each asset.
		monitor.beginTask(Messages.Publish_BuildAssets, 1000);
		 // list for all the list that will be published		
		Collection<AssetWrapper> publishList = getPublishList(new SubProgressMonitor(monitor, 500));

		// check for zero count as we don't want to divide by zero
		int workInterval = 500 / ((publishList.size() == 0)?500:publishList.size());

		// convert the array list into an array
		IAssetInformation[] result = new IAssetInformation[publishList.size()];
		int index =0;
		Iterator<AssetWrapper> iter = publishList.iterator();
		// loop through the AssetWrappers and fill in the result array.
		while(iter.hasNext()){
			RAMAssetIdentifier id = iter.next().getAsset();
			RAMAsset asset = repositorySession.getAsset(new AssetIdentification(id.getGUID(), id.getVersion()));
			result[index] = new RAMAssetInformation(asset);
			monitor.worked(workInterval);
			index++;
		}
		
		monitor.done();
  		
		return result;
		
	}

	/**
	 * Builds the list of wrappers to publish. As a side effect, each matching asset is fetched
	 * fresh by GUID and version and queued on the session for put.
	 */
	private Collection<AssetWrapper> getPublishList(IProgressMonitor monitor){
		
		monitor.beginTask(Messages.Publish_BuildAssets, 1000);
		// check for zero count as we don't want to divide by zero
		int workInterval = 1000 / ((assets.size() == 0)?1000:assets.size());
		
		// list for all the list that will be published		
		Collection<AssetWrapper> publishList = new ArrayList<AssetWrapper>();
		// queue for processing libraries and solutions first then applications 
		ArrayList<RAMAsset> frontQueue = new ArrayList<RAMAsset>(); 
		// queue for all assets that are not libs or solutions
		ArrayList<RAMAsset> deferredQueue = new ArrayList<RAMAsset>();
		// loop through the wrapped assets to build the list, and queue for the progress tracker.
		Iterator<AssetWrapper> i = assets.values().iterator();
		while(i.hasNext()){
			AssetWrapper assetWrapper = i.next();
			// check if the asset is marked to be accessed
			if (!assetWrapper.isAccessed()){
				// get all the published versions of current asset
				Iterator<RAMAssetIdentifier> j = assetWrapper.getPublishedVersions().iterator();
				RAMAssetIdentifier publishedAsset;
				AssetWrapper publishedVersionWrapper;
				while(j.hasNext()){
					publishedAsset = j.next();
					publishedVersionWrapper = assetWrapper.getPublishedVersionWrapper(publishedAsset);
					// only care about the published versions that are marked to be accessed
					if (publishedVersionWrapper.isAccessed()){
						RAMAsset existingAsset = repositorySession.getAsset(new AssetIdentification(publishedAsset.getGUID(), publishedAsset.getVersion()));
						// The type name decides the put order. These types queue in the order
						// found, Solutions go to the very front, and every other type goes to
						// deferredQueue, which is put afterwards.
						if(existingAsset.getTypeName().equals("WebSphere Business Modeler Project") || //$NON-NLS-1$
								existingAsset.getTypeName().equals("WebSphere Integration Developer Library") || //$NON-NLS-1$
								existingAsset.getTypeName().equals("WebSphere Integration Developer Module") || //$NON-NLS-1$
								existingAsset.getTypeName().equals("WebSphere Business Monitor Project") || //$NON-NLS-1$
								existingAsset.getTypeName().equals("Type Definition")){ //$NON-NLS-1$
							frontQueue.add(existingAsset);
						} else {
							if(existingAsset.getTypeName().equals("Solution") ){ //$NON-NLS-1$
								// Inserting at the head puts Solutions ahead of the listed types.
								// If several Solutions are found, the last one seen ends up first.
								frontQueue.add(0,existingAsset);
							} else {
								deferredQueue.add(existingAsset);
							}
						}
						// add wrapper to list of assets to be published
						publishList.add(publishedVersionWrapper);
					}
				}
			} else {
				RAMAssetIdentifier assetId = assetWrapper.getAsset();
				RAMAsset asset = repositorySession.getAsset(new AssetIdentification(assetId.getGUID(), assetId.getVersion()));
				
				if(asset.getTypeName().equals("WebSphere Business Modeler Project") || //$NON-NLS-1$
						asset.getTypeName().equals("WebSphere Integration Developer Library") || //$NON-NLS-1$
						asset.getTypeName().equals("WebSphere Integration Developer Module") || //$NON-NLS-1$
						asset.getTypeName().equals("WebSphere Business Monitor Project") || //$NON-NLS-1$
						asset.getTypeName().equals("Type Definition")){ //$NON-NLS-1$
					frontQueue.add(asset);
				} else {
					if(asset.getTypeName().equals("Solution") ){ //$NON-NLS-1$
						// Same head insertion as for published versions: the last Solution seen
						// comes first.
						frontQueue.add(0,asset);
					} else {
						deferredQueue.add(asset);
					}
				}
				// add wrapper to list of assets to be published
				publishList.add(assetWrapper);

			}
			monitor.worked(workInterval);
		}
		// queue all the assets but libs/solutions first so the progress monitor can be correct.
		Iterator<RAMAsset> frontAssets = frontQueue.iterator();
		// The front queue is queued before the deferred queue, so the session receives the assets
		// in that order.
		while(frontAssets.hasNext()){
			repositorySession.queueAssetForPut(frontAssets.next(), true);
		}
		Iterator<RAMAsset> deferredAssets = deferredQueue.iterator();
		while(deferredAssets.hasNext()){
			repositorySession.queueAssetForPut(deferredAssets.next(), true);
		}
		monitor.done();
		
		return publishList;
	}
	
	/**
	 * Queues the assets that have been set to be accessed for write for publishing to RAM,
	 * adds their relationships and the artifacts of the new asset versions, puts the
	 * queued assets to RAM and then records the published assets in the AssetWorkspace.
	 * @param monitor the progress monitor for the publish
	 */
	public final IStatus publish(IProgressMonitor monitor){
		IStatus returnStatus = null;
		RAMStatus status = null;
		// Set only once putAssets has returned, so a later exception is reported as a recording
		// error rather than a publish error.
		boolean publishComplete = false;
		try{	
			monitor.beginTask(com.ibm.repository.integration.core.utils.Messages.Publisher_0, 1000);
			 // list for all the list that will be published		
			Collection<AssetWrapper> publishList = getPublishList(new SubProgressMonitor(monitor, 100));
			addRelatedAssets(); // add  relationships used for asset containment

			/****************** get the artifacts for the rich client *****************/
			SubProgressMonitor artifactMonitor = new SubProgressMonitor(monitor, 450);
			artifactMonitor.beginTask(com.ibm.repository.integration.core.utils.Messages.Publisher_1, 500);
			// With 7 assets each gets 71 units (497 of 500). With more than 500 assets each gets
			// 0.
			int workInterval = 500 / ((publishList.isEmpty())?500:publishList.size());
			Iterator<AssetWrapper> i = publishList.iterator();
 			while(i.hasNext()){
 				AssetWrapper assetWrapper = i.next();
 				artifactMonitor.subTask(NLS.bind(com.ibm.repository.integration.core.utils.Messages.Publisher_2, assetWrapper.getAsset().getName()));
 				
				// only add artifacts to newly created asset versions
 				if (assetWrapper.isNewVersion()){
 					addArtifacts(assetWrapper.getAsset(), assetWrapper.getSourceObject(), 
 							 new SubProgressMonitor(artifactMonitor, workInterval));
 				}
				artifactMonitor.worked(workInterval);
			}
			artifactMonitor.done();

			status = repositorySession.putAssets(new SubProgressMonitor(monitor, 450));
			publishComplete = true;
			// record all published assets in the asset workspace.
			AssetWorkspaceManager wkspMgr = getAssetWorkspaceManager();
			if (wkspMgr != null){
				Iterator<AssetWrapper> j = publishList.iterator();
				while(j.hasNext()){
					AssetWrapper assetWrapper = j.next();
					// Solutions are put to the repository but never recorded in the asset
					// workspace.
					if (!assetWrapper.getSourceObject().getType().equals("Solution")){ //$NON-NLS-1$
						// don't record solutions.
						wkspMgr.record(assetWrapper.getSourceObject(), assetWrapper.getAsset(), null);
					}
				}
			}
			monitor.done();
		} catch(Exception e) {
			Throwable cause = null;
			// The InvocationTargetException is unwrapped so the status carries the underlying
			// cause.
			if (e instanceof InvocationTargetException) {
				cause = ((InvocationTargetException)e).getCause();
			}
			String message = null;
			if (publishComplete) {
				message = com.ibm.repository.integration.core.utils.Messages.Publisher_RecordError;
			} else {
				message = com.ibm.repository.integration.core.utils.Messages.Publisher_PublishError;
			}
			return new Status(IStatus.ERROR, "com.ibm.repository.integration.core", IStatus.ERROR, message, (cause == null)?e:cause);  //$NON-NLS-1$
		} finally{
			// cleanup the repository references.
			cleanup();
		}

		// Only reached when the try block finished, so status is set here. OK and INFO count as
		// success; WARNING and worse use the publish error message. The finally block has already
		// cleared the wrappers, so identifiers handed out earlier no longer resolve.
		if (status.getSeverity() == IStatus.OK || status.getSeverity() == IStatus.INFO){
			returnStatus = new Status( IStatus.OK, "com.ibm.repository.integration.core", IStatus.OK, com.ibm.repository.integration.core.utils.Messages.Publisher_5, null);  //$NON-NLS-1$
		} else {
			if (status.isMultiStatus()){
				MultiStatus multiStatus =
						new MultiStatus("com.ibm.repository.integration.core", status.getCode(), com.ibm.repository.integration.core.utils.Messages.Publisher_PublishError, status.getException());  //$NON-NLS-1$
				// Children keep their severity, code and message, but their exceptions are
				// dropped.
				for(IStatus child: status.getChildren()){
					multiStatus.add(new Status(child.getSeverity(), "com.ibm.repository.integration.core", child.getCode(), child.getMessage(), null)); //$NON-NLS-1$
				}
				return multiStatus;
			} else {
				returnStatus = new Status( status.getSeverity(), "com.ibm.repository.integration.core", status.getCode(), com.ibm.repository.integration.core.utils.Messages.Publisher_PublishError, status.getException());  //$NON-NLS-1$
			}
		}

		return returnStatus;
	}
	
	/**
	 * Loop through the wrapped assets to determine which assets are related.
	 * If the asset maps to a wrapped asset then the new asset from the wrapper is related to 
	 * the wrapped asset otherwise the related asset already exists in RAM so fetch the version
	 * recorded in the asset workspace and relate the asset to that one.
	 */
	private void addRelatedAssets(){
		// loop through the wrapped assets to determine which assets are related.
		Iterator<AssetWrapper> i = assets.values().iterator();
		while(i.hasNext()){
			AssetWrapper assetWrapper = i.next();
			if (assetWrapper.isAccessed()) { // only assets marked for write get relationships.
				RAMAssetIdentifier asset = assetWrapper.getAsset();
				RAMAssetInformation assetInfo = repositorySessionWrapper.fetchAsset(asset);
				// get the relationships for the asset.
				Collection<RAMAssetInformation.RelatedAssetProxy> relatedAssets = assetInfo.getLocalRelatedAssets();
				Iterator<RAMAssetInformation.RelatedAssetProxy> relIter = relatedAssets.iterator();

				while(relIter.hasNext()){
					// get a related asset.
					RAMAssetInformation.RelatedAssetProxy relatedProxy = relIter.next();
					// get the relationship
					Relationship relationship = relatedProxy.getRelationship();
					RAMAsset relatedAsset = null;
					// get the source for the related asset
					Object source = relatedProxy.getSource();
					if (source instanceof RAMAssetInformation){
						relatedAsset = ((RAMAssetInformation)source).getRAMAsset();
  					}  else if (source instanceof IAssetInfoProvider) {
  						IAssetInfoProvider aip = (IAssetInfoProvider)source;
  						// The provider is resolved through the wrapper created in this session for
  						// its URI. An unmarked wrapper yields its first marked published version;
  						// with several, HashMap order decides which. A marked wrapper yields its
  						// new asset. Failing both, the asset recorded in the workspace is used.
  						AssetWrapper wrapper = assetInfos.get(aip.getURI().toString());
  						if (wrapper != null){
  							if (!wrapper.isAccessed()) {
  								// get all the published versions of current asset
  								Iterator<RAMAssetIdentifier> j = wrapper.getPublishedVersions().iterator();
  								RAMAssetIdentifier publishedAsset;
  								AssetWrapper publishedVersionWrapper;
  								while(j.hasNext()){
  									publishedAsset = j.next();
  									publishedVersionWrapper = wrapper.getPublishedVersionWrapper(publishedAsset);
  									// only care about the published versions that are marked to be accessed
  									if (publishedVersionWrapper.isAccessed()){
  										relatedAsset = publishedVersionWrapper.getRAMAsset();
  										break;
  									}
  								}
  							} else {
  								relatedAsset = wrapper.getRAMAsset();
  							}
  						}
  						if (relatedAsset == null) {
  							relatedAsset = getDefaultAsset(aip);  							
  						}
					} 
					// If no related asset was found, log the error and continue.
					if (relatedAsset == null){
						log("ERROR:  related asset is null "+ assetWrapper.getRAMAsset().getName() + " -> " +relatedProxy.getName());//$NON-NLS-1$ //$NON-NLS-2$
						continue;
					}
					// relate the asset.
					assetInfo.getRAMAsset().addRelatedAsset(relatedAsset, repositorySession.getRelationshipType(RAMRelationshipHelper.getInstance().getRelationshipName(relationship)));

				}
			}
		}
	}

	private RAMAsset getDefaultAsset(IAssetInfoProvider sourceObject) {
		RAMAssetInformation result = null ;
		AssetWorkspaceManager rec = getAssetWorkspaceManager();
		// Returns null when the source is unrecorded or neither lookup finds it. The identifier
		// lookup is tried before the plain ID.
		if (rec.isRecorded(sourceObject)) {
			IAssetIdentifier id = rec.getAssetIdentifier(sourceObject);
			if (id != null){
				result = repositorySessionWrapper.fetchAsset(id);
				if (result == null) {
					result = (RAMAssetInformation)repositorySessionWrapper.fetchAsset(id.getID());
				}
			}
		}
		return (result != null) ? result.getRAMAsset() : null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#createAsset(com.ibm.repository.integration.core.IAssetInfoProvider, java.lang.String)
	 */
	public final IAssetIdentifier createAsset(IAssetInfoProvider sourceObject, String parentURI) {

		String assetKey = sourceObject.getURI().toString();
		// The same source URI returns the same identifier within a session, so repeated calls
		// create only one asset.
		AssetWrapper wrapper = assetInfos.get(assetKey);
		if (wrapper != null) {
			return wrapper.getAsset();
		}
		RAMAsset previous = null;
		RAMAssetIdentifier latestPreviousId = null;
		AssetWorkspaceManager rec = getAssetWorkspaceManager();
		// check the Asset Workspace for a previous version of the asset
		String assetID = sourceObject.getID();
		if (rec.isRecorded(sourceObject)) {
			IAssetIdentifier identifier = rec.getAssetIdentifier(sourceObject);
			IRepositoryIdentifier repoId = identifier.getRepository();
			
			// confirm the recorded asset belongs to this repository
			if (repoId != null && repoId.getURL().equals(repositorySession.getIdentification().getServerURL())) {
				// The provider's own ID takes priority; the recorded ID is used only when the
				// provider gives none.
				if (assetID == null)
				{
					assetID = identifier.getID();
				}					
				RAMAssetIdentifier previousId = getPublishedAsset(identifier);
				if (previousId != null){
					previous = fetchAsset(previousId.getGUID(), previousId.getVersion());
				}
				// The cast assumes the workspace returns a RAMAssetIdentifier. The latest version
				// is picked from every published version of the GUID, so it can differ from the
				// recorded previous version.
				latestPreviousId = getLatestPublishedAsset(((RAMAssetIdentifier)identifier).getGUID());

				if (previous == null && previousId != null){
					// retry fetching the previous version.
					previous = fetchAsset(previousId.getGUID(), previousId.getVersion());
				}
			}
		}

		// create a basic RAMAsset
		RAMAsset asset = null;
		// When neither the provider nor the record supplies an ID, the one-argument form is used.
		if (assetID == null)
		{
			asset = repositorySession.createAsset("*"); //$NON-NLS-1$
		}
		else
		{
			asset = repositorySession.createAsset(assetID, "*"); //$NON-NLS-1$
		}
		
		// set the action to create for all new assets.
		asset.setAction(RAMAction.CREATE);
		asset.setName(sourceObject.getName());
		asset.setDescription(sourceObject.getDescription());

		// With no previous version, community, type, short description and tags come from the
		// provider. Otherwise they are copied from the previous version.
		if (previous == null) {

			// find the default community for the asset.

			// get all the possible communities for the current repository
			RAMCommunity[] communities = repositorySessionWrapper.fetchCommunities();
			// insertion order and sorted order are different.
			TreeMap<String, RAMCommunity> sortedMap = new TreeMap<String, RAMCommunity>();
			// build a map of the communities
			for (int i = 0; i < communities.length; i++) {
				// When two communities share a name, the one put last is kept.
				sortedMap.put(communities[i].getName(), communities[i]);
			}
			// check if there is at least one community
			if (!sortedMap.isEmpty()) {
				// set the community
				asset.setCommunity(getDefaultCommunity(sortedMap, parentURI));
			}

			// get the type and set it
			asset.setTypeName(sourceObject.getType());
			// set the description, tags and short description
			asset.setShortDescription(sourceObject.getShortDescription());
			String[] tags = sourceObject.getTags();
			if (tags != null) {
				for (int t = 0; t < tags.length; t++) {
					String tag = tags[t];
					// Tags are quoted unless already wrapped: web services becomes "web services".
					// A tag with a quote at only one end gets a second pair around it.
					if (!tag.startsWith("\"") || !tag.endsWith("\"")) { //$NON-NLS-1$  //$NON-NLS-2$
						tag = "\"" + tag + "\""; //$NON-NLS-1$  //$NON-NLS-2$
					}
					asset.addTags(tag);
				}
			}
		} else {

			asset.setCommunity(previous.getCommunity());

			asset.setTypeName(previous.getTypeName());
			asset.setShortDescription(previous.getShortDescription());
			// use the description from the previous version if the provider has none.
			if (asset.getDescription() == null || asset.getDescription().length() < 1){
				asset.setDescription(previous.getDescription());
			}
			AssetTag[] tags = previous.getTags();
			for (int tagIndex = 0; tagIndex < tags.length; tagIndex++) {
				asset.addTags(tags[tagIndex].getTag());
			}
		}

		RAMAssetIdentifier assetId = new RAMAssetIdentifier(asset);
		// Registered before createAllNew is checked, because accessForWrite finds the wrapper
		// through assets.
		addToCreatedAssets(asset, assetId, sourceObject);
		if (latestPreviousId != null){
			RAMAsset latestPrevious = fetchAsset(latestPreviousId.getGUID(), latestPreviousId.getVersion());
			
			if(latestPrevious!=null) {
				// Links the new version to the highest published version. The link is skipped when
				// that version can no longer be fetched.
				asset.addRelatedAsset(latestPrevious, repositorySession.getRelationshipType(RAMRelationshipHelper.getInstance().getRelationshipName(Relationship.PREVIOUS_VERSION)));				
			}
		}

		// mark new assets for write right away when createAllNew is set.
		if (createAllNew) {
			accessForWrite(assetId);
		}
		return assetId;
	}

	/**
	 * @param sortedMap mapping of name->community
	 * @param parentURI The URI to load the parent for determining the default community.
	 * @return The default community
	 */
	private CommunityInformation getDefaultCommunity(TreeMap<String, RAMCommunity> sortedMap, String parentURI){
		// Precondition: sortedMap is not empty, since firstKey throws on an empty map. The
		// parent's community is used when the parent was created in this session and its name is a
		// key. Otherwise the first name in String order is used.
		String community = null;
		AssetWrapper parentWrapper = (parentURI)==null?null:assetInfos.get(parentURI);
		if (parentWrapper != null) {
			community = parentWrapper.getRAMAsset().getCommunityName();
		}
		String key = (community == null)?sortedMap.firstKey():community;
		return (sortedMap.containsKey(key))?sortedMap.get(key):sortedMap.get(sortedMap.firstKey());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#getAssets(java.lang.String)
	 */
	public final IAssetIdentifier[] getAssets(String identifier) {
		Collection<IAssetIdentifier> allVersions = new ArrayList<IAssetIdentifier>();
		// For a known GUID the new version comes first, followed by its published versions. For an
		// unknown GUID the repository is queried.
		AssetWrapper wrapper = assets.get(identifier);
		if(wrapper != null){
			allVersions.add(wrapper.getAsset());
			allVersions.addAll(wrapper.getPublishedVersions());
		} 
		return (wrapper != null)?allVersions.toArray(new IAssetIdentifier[allVersions.size()]):getPublishedAssets(identifier);
	}

	private RAMAssetIdentifier getLatestPublishedAsset(String identifier){
		RAMAssetIdentifier[] publishedAssets = (RAMAssetIdentifier[])getPublishedAssets(identifier);
		// sort by version, highest first; versions compare numerically, so 1.10 ranks above 1.9
		for (int i=publishedAssets.length-1; i>=0; i--) {
			for (int j=1; j<=i; j++) {
				if (Version.parseVersion(publishedAssets[j-1].getVersion()).compareTo(Version.parseVersion(publishedAssets[j].getVersion()))<0) {
					RAMAssetIdentifier temp = publishedAssets[j-1];
					publishedAssets[j-1] = publishedAssets[j];
					publishedAssets[j] = temp;
				}
			}
		}
		return (publishedAssets.length == 0)?null:publishedAssets[0];
	}	

	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#isPublishedAsset(java.lang.String)
	 */
	public final boolean isPublishedAsset(String identifier) {
		RAMAssetQueryBuilder assetQueryBuilder = new RAMAssetQueryBuilder(repositorySession);
		assetQueryBuilder.addQueryField(assetQueryBuilder.QUERY_FIELD_GUID, identifier);
		SearchResult fetchedAssets = repositorySession.getAssets(assetQueryBuilder);
		// True when any version with this GUID exists.
		return (fetchedAssets.getTotalResultsCount()>0);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#getPublishedAssets(java.lang.String)
	 */
	public final IAssetIdentifier[] getPublishedAssets(String identifier) {

		Collection<IAssetIdentifier> publishedVersions = new ArrayList<IAssetIdentifier>();
		// A wrapper's cached published versions are returned instead of a new query.
		AssetWrapper wrapper = assets.get(identifier);
		if(wrapper == null){
			RAMAssetQueryBuilder assetQueryBuilder = new RAMAssetQueryBuilder(repositorySession);
			assetQueryBuilder.setMaxResults(-1);
			assetQueryBuilder.addQueryField(assetQueryBuilder.QUERY_FIELD_GUID, identifier);
			RAMAsset fetchedAssets[] = (RAMAsset[])repositorySession.getAssets(assetQueryBuilder).getAssets();
			for (int i = 0; i < fetchedAssets.length; i++) {
				RAMAssetIdentifier assetId = new RAMAssetIdentifier(fetchedAssets[i]);
				publishedVersions.add(assetId);
			}
		} else {
			publishedVersions.addAll(wrapper.getPublishedVersions());
		}
		// Built as RAMAssetIdentifier[], which the cast in getLatestPublishedAsset relies on.
		return  publishedVersions.toArray(new RAMAssetIdentifier[publishedVersions.size()]);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#getPublishedAsset(com.ibm.repository.integration.core.publish.IAssetIdentifier)
	 */
	@Deprecated
	@Override
	public RAMAssetIdentifier getPublishedAsset(IAssetIdentifier identifier) {
		// Any other identifier type fails the assertion. Returns null for another server or for an
		// asset that cannot be fetched.
		Assert.isTrue(identifier instanceof RAMAssetIdentifier);
		RAMAssetIdentifier id = (RAMAssetIdentifier)identifier;
		RAMAsset asset = null;
		// only pass back a match if the repository is the same server.
		if(id.getRepository().getURL().equals(repositorySession.getIdentification().getServerURL())) {
			asset = fetchAsset(id.getGUID(), id.getVersion());
		}
		return (asset == null)?null:new RAMAssetIdentifier(asset);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#accessForWrite(com.ibm.repository.integration.core.publish.IAssetIdentifier)
	 */
	public final void accessForWrite(IAssetIdentifier asset) {
		AssetWrapper assetWrapper = findAssetWrapper(asset);
		// Unknown identifiers are ignored without error.
		if (assetWrapper != null){
			assetWrapper.accessForWrite();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#releaseFromWrite(com.ibm.repository.integration.core.publish.IAssetIdentifier)
	 */
	public final void releaseFromWrite(IAssetIdentifier asset) {
		AssetWrapper assetWrapper = findAssetWrapper(asset);
		if (assetWrapper != null){
			assetWrapper.releaseFromWrite();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#getRepositorySession()
	 */
	public IRepositorySession getRepositorySession() {
		return repositorySessionWrapper;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#getRepository()
	 */
	public IRepositoryIdentifier getRepository(){
		return repositoryIdentifier;
	}
	
	/**
	 * Adds the artifacts to the asset specified
	 * @param assetId -- the ram asset identifier of the asset.
	 * @param sourceObject -- the asset info provider that created the asset
	 */
	private void addArtifacts(RAMAssetIdentifier assetId, IAssetInfoProvider sourceObject, IProgressMonitor monitor) 
		throws Exception {
		RAMAsset asset = fetchAsset(assetId.getGUID(), assetId.getVersion());
		
		RAMFolderArtifact root = (RAMFolderArtifact)asset.getArtifactsRoot();	
		URI[] artifacts = sourceObject.getContent();
		for (int i=0; i<artifacts.length; i++){
		    URI uri = artifacts[i];
			// A file URI becomes a file artifact when it names a regular file, and a folder
			// artifact otherwise, including paths that do not exist. Other schemes go under the
			// "urls" folder, named by their full URL.
			if (uri.getScheme().equals("file")) { //$NON-NLS-1$
				File file = new File(uri);
				if (file.isFile())
				{
					// create the artifact
					root.addArtifact(new LocalFileArtifact(file));
				}
				else
				{
					root.addArtifact(new LocalFolderArtifact(file));
				}
			}
			else
			{
			    // toURL throws for URIs it cannot convert. The exception escapes to publish and
			    // becomes an error status.
			    String url =  artifacts[i].toURL().toString();
			    RAMURLArtifact urlArtifact = new RAMURLArtifact(url);
			    urlArtifact.setName(url);
			    root.addArtifact("urls", urlArtifact); //$NON-NLS-1$
			}
		}

		String sourceDescriptor = sourceObject.getSourceDescriptor();
		if (sourceDescriptor != null) {
			// Attributes are filled only when the asset already carries them. A null descriptor or
			// an empty version leaves the value unchanged.
			AssetAttribute descriptorAttr = asset.getAssetAttribute(DOMAIN_DESCRIPTOR_ATTRIBUTE);
			if (descriptorAttr != null) {
				descriptorAttr.setValues(new String[]{ sourceDescriptor });
			}
		}
		
		AssetAttribute versionAttr = asset.getAssetAttribute(DOMAIN_VERSION_ATTRIBUTE);
		if (versionAttr != null){
			String version = DomainAdapterManager.getInstance().getVersion(sourceObject.getDomainAdapterIdentifier());
			if (version != null && version.length() > 0){
				versionAttr.setValues(new String[]{ version });
			}
		}
	}

	/**
	 * Adds the asset to the collection of current 'accessed' assets that are created for this publisher.
	 * @param asset -- the current ram asset 
	 * @param assetId -- the current asset identifier
	 * @param sourceObject -- the  item being converted to a ram asset
	 */
	private void addToCreatedAssets(RAMAsset asset, RAMAssetIdentifier assetId, IAssetInfoProvider sourceObject) {
		// New wrappers start unmarked and flagged as a new version. A second asset with the same
		// GUID replaces the first in assets, while both stay in assetInfos.
		AssetWrapper wrapper = new AssetWrapper(asset, assetId, sourceObject, true);
		assets.put(asset.getIdentification().getGUID(), wrapper);
		assetInfos.put(sourceObject.getURI().toString(), wrapper);
	}

	/**
	 * Clean up the asset references from the maps of previous publishes.
	 */
	private void cleanup() {
		assets.clear();
		assetInfos.clear();
	}
	
	/**
	 * @param asset -- the asset identifier
	 * @return the asset wrapper for the asset identifier.
	 */
	private AssetWrapper findAssetWrapper(IAssetIdentifier asset) {
		// Looks up by GUID, then matches either the new version by equals or one of its published
		// versions. The cast requires a RAMAssetIdentifier.
		AssetWrapper assetWrapper = assets.get(((RAMAssetIdentifier)asset).getGUID());
		if (assetWrapper != null){
			IAssetIdentifier wrapperAsset = assetWrapper.getAsset();
			if(asset.equals(wrapperAsset)){
				return assetWrapper;
			} else {
				AssetWrapper publishedVersionAssetWrapper = assetWrapper.getPublishedVersionWrapper((RAMAssetIdentifier)asset);
				if (publishedVersionAssetWrapper != null){
					return publishedVersionAssetWrapper;
				}
			}
		}
		return null;
	}

	/**
	 * @param guid
	 * @param version
	 * @return the RAMAsset for the guid and version - may return null if not found.
	 */
	private RAMAsset fetchAsset(String guid, String version) {
		try {
			// Only RAMRuntimeException becomes null; other exceptions propagate to the caller.
			return repositorySession.getAsset(new AssetIdentification(guid, version));
		} catch (RAMRuntimeException e) {
			// the asset isn't in the repository.
			return null;
		}
	}
	
	/**
	 * Convenience class for housing the information regarding which assets should be 
	 * tracked by the publisher for publishing.
	 *
	 */
	private class AssetWrapper {
		private RAMAssetIdentifier asset;
		private RAMAsset ramAsset;
		private IAssetInfoProvider sourceObject;
		private boolean accessed;
		private boolean isNewVersion;
		private Map<RAMAssetIdentifier, AssetWrapper> publishedVersions;
		
		/**
		 * Base Constructor
		 * @param asset
		 * @param sourceObject
		 */
		protected AssetWrapper(RAMAsset ramAsset,RAMAssetIdentifier asset, IAssetInfoProvider sourceObject, boolean isNewVersion) {
			this.ramAsset = ramAsset;
			this.asset = asset;
			this.sourceObject = sourceObject;
			this.accessed = false;
			this.isNewVersion = isNewVersion;
		}
		
		/**
		 * @return True if the AssetWrapper holds a newly created asset version
		 */
		protected boolean isNewVersion(){
			return isNewVersion;
		}
		
		protected String getGUID(){
			return asset.getGUID();
		}
		
		protected RAMAsset getRAMAsset(){
			return ramAsset;
		}
		
		protected Collection<RAMAssetIdentifier> getPublishedVersions(){
			return getPublishedMap().keySet();
		}
		
		/**
		 * @param asset
		 * @return {@link AssetWrapper} for the published version of asset or null
		 */
		protected AssetWrapper getPublishedVersionWrapper(RAMAssetIdentifier asset){
			return getPublishedMap().get(asset);
		}
		
		/**
		 * @return The Asset for the AssetWrapper
		 */
		protected RAMAssetIdentifier getAsset(){
			return asset;
		}
		
		/**
		 * @return The source object for the AssetWrapper
		 */
		protected IAssetInfoProvider getSourceObject(){
			return sourceObject;
		}
		
		/**
		 * @return True if the AssetWrapper has been marked accessed
		 */
		protected boolean isAccessed(){
			return accessed;
		}
		
		/**
		 * Marks the AssetWrapper for access.
		 */
		protected void accessForWrite(){
			accessed = true;
		}

		/**
		 * Marks the AssetWrapper to not be accessed
		 */
		protected void releaseFromWrite(){
			accessed = false;
		}

		/**
		 * Lazily loads the versions of this asset already published to the repository.
		 */
		private Map<RAMAssetIdentifier, AssetWrapper> getPublishedMap(){
			// Queried once per wrapper; a failed query leaves an empty map that is never retried.
			// The query uses the outer publisher's session as it is at the first call.
			if (publishedVersions == null) {
				publishedVersions = new HashMap<RAMAssetIdentifier, AssetWrapper>();
				try {
					RAMAssetQueryBuilder assetQueryBuilder = new RAMAssetQueryBuilder(repositorySession);
					assetQueryBuilder.setMaxResults(-1);
					assetQueryBuilder.addQueryField(assetQueryBuilder.QUERY_FIELD_GUID, asset.getGUID());
					AssetSearchResult[] fetchedAssets = repositorySession.getAssets(assetQueryBuilder).getAssetSearchResults();
					for (int i = 0; i < fetchedAssets.length; i++) {
						RAMAsset fetchedAsset = (RAMAsset)fetchedAssets[i].getAsset();
						RAMAssetIdentifier assetId = new RAMAssetIdentifier(fetchedAsset);
						// Published-version wrappers share the source object and are never flagged
						// as new versions.
						publishedVersions.put(assetId, new AssetWrapper(fetchedAsset, assetId, sourceObject, false));
					}
				} catch (Exception e) {
					// the asset isn't in the repository.
				}
			}
			return publishedVersions;
		}
	} // assetwrapper

	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#getAsset(java.lang.String)
	 */
	public IAssetIdentifier getAsset(String id) {
		RAMAssetInformation asset = (RAMAssetInformation)repositorySessionWrapper.fetchAsset(id);
		return (asset == null)?null:(IAssetIdentifier) asset.getAdapter(IAssetIdentifier.class);
	}

	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#addRelationship(com.ibm.repository.integration.core.publish.IAssetIdentifier, com.ibm.repository.integration.core.IAssetInfoProvider, com.ibm.repository.integration.core.Relationship)
	 */
	public void addRelationship(IAssetIdentifier parent, IAssetInfoProvider child, Relationship relationship) {
		// look up the asset for the id.
		RAMAssetInformation asset = repositorySessionWrapper.fetchAsset(parent);
		// add the relationship
		asset.addRelationship(child, relationship);
	}

	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#addRelationship(com.ibm.repository.integration.core.IAssetInformation, com.ibm.repository.integration.core.IAssetInformation, com.ibm.repository.integration.core.Relationship)
	 */
	public void addRelationship(IAssetInformation parent, IAssetInformation child, Relationship relationship) {
		((RAMAssetInformation)parent).addRelationship((RAMAssetInformation)child, relationship);
	}

	/* (non-Javadoc)
	 * @see com.ibm.repository.integration.core.publish.IAssetPublisher#removeRelationship(com.ibm.repository.integration.core.IAssetInformation, com.ibm.repository.integration.core.IAssetInformation)
	 */
	public void removeRelationship(IAssetInformation parent, IAssetInformation child) {
		((RAMAssetInformation)parent).removeRelationship((RAMAssetInformation)child);
	}
}
