/*
 * Keeps track of which tree nodes and asset info providers are selected for publishing, and turns
 * that selection into write-access calls on an asset publisher. Each registered provider is
 * wrapped in a NodeWrapper keyed by its URI string, and any other tree node in a NodeWrapper keyed
 * by the node itself; the wrapper's accessed flag is the selection. Selecting or releasing a node
 * spreads the change through the content provider's children and through relations looked up in a
 * RelationshipManager, while isSuggestedForPublish and validateDependencies decide what is
 * selected by default. prepareToPublish walks the tree from the root data, registers new nodes,
 * resolves or creates a publisher asset per provider (cached by URI) and calls accessForWrite or
 * releaseFromWrite. After its first run it runs again only once accessForPublish or
 * releaseFromPublish has changed the selection.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.internal.core.AssetWorkspaceManager;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Class PublishManager will perform the functions related to managing the list
 * of IAssetInfoProvider objects being published to the Repository.  It is used in the 
 * Publish Wizard.
 */
public class PublishManager
{
   public static final String  COPYRIGHT = "(c) Copyright Sample Software Inc. 2008, 2010."; 
   
   
   /**
    * Receives the createAsset, addRelationship, getAsset, getPublishedAsset and write-access
    * calls; replaced through setPublisher.
    */
   private IAssetPublisher publisher;
   /**
    * Supplies the root elements and the children walked during registration, during selection and
    * release of non-asset nodes, and by the publish dependency checks.
    */
   private ITreeContentProvider provider;  
   /**
    * Providers adapted from the root data in the constructor, keyed by URI string; a provider
    * found here is suggested for publish whatever its workspace state.
    */
   private HashMap<String, IAssetInfoProvider> inputSelection;
   /**
    * Root data handed to the content provider's getElements when prepareToPublish registers nodes.
    */
   private Object input;
   /**
    * Wrapper for each registered provider keyed by its URI string, so two provider objects with
    * the same URI share one selection flag.
    */
   private HashMap<String, NodeWrapper> assetInfoProviders; 
   /**
    * Project-type providers, filled only by register and never by fastRegister.
    */
   private ArrayList<IAssetInfoProvider> projectInfoProviders;
   /**
    * Wrappers for tree nodes that are not providers, keyed by the node object itself, so lookups
    * depend on that object's equals and hashCode.
    */
   private HashMap<Object, NodeWrapper> nonAssetNodes;
   /**
    * Publisher-side asset per provider URI, filled by getAsset and updateAsset and emptied when
    * the publisher changes.
    */
   private HashMap<String, Object> assets;
   private AssetWorkspaceManager wkspMgr = AssetWorkspaceManager.getInstance();
   /**
    * The relation strings it returns are looked up in assetInfoProviders, so they only match when
    * they are provider URI strings.
    */
   private RelationshipManager relMgr = new RelationshipManager();
   /**
    * URIs already visited during one validateDependencies call; reset at the start of each call.
    */
   private ArrayList<String> processedAIPs;
   
   /**
   * Constructs a new PublishManager.
   */
   public PublishManager(IAssetPublisher publisher, ITreeContentProvider provider, AssetTreeRootData assetTreeRootData)
   {
      super();
      this.publisher = publisher;
      this.provider = provider;
      assetInfoProviders = new HashMap<String, NodeWrapper>();
      projectInfoProviders = new ArrayList<IAssetInfoProvider>();
      nonAssetNodes = new HashMap<Object, NodeWrapper>();      
      assets = new HashMap<String, Object>();
      inputSelection = new HashMap<String, IAssetInfoProvider>();
      input = assetTreeRootData;
      
      // Each root object is adapted by the domain adapter found for its source type; objects with
      // no adapter add nothing, and a later provider with the same URI replaces an earlier one.
      for ( Iterator<Object> selIter = assetTreeRootData.iterator();selIter.hasNext();)
      {
          Object selObject = selIter.next();
          IAssetDomainAdapter da = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(selObject);
          if (da!=null)
          {
              IAssetInfoProvider[] aips = da.adapt(selObject);
              for(int i=0;i<aips.length;i++)
                  inputSelection.put(aips[i].getURI().toString(), aips[i]);              
          }
      }
   }
   
   /**
    * Replaces the publisher and clears the cached assets.
    */
   public void setPublisher(IAssetPublisher publisher)
   {
       // Cached assets belong to the old publisher, so they are dropped before switching; getAsset
       // then resolves them again against the new one.
       assets.clear();
       this.publisher = publisher;
   }
   
   private void log (String string)
   {
       // Debug output goes to standard out only when a particular system property is defined,
       // whatever its value.
       if (System.getProperty("ALEX_DEBUG")!=null)
           System.out.println(string);
   }
   
   /**
    * Overwrites the cached asset for the provider's URI, so later getAsset calls return newAsset
    * without contacting the publisher; a null newAsset makes the next getAsset resolve again.
    */
   public void updateAsset(IAssetInfoProvider aip, Object newAsset)
   {
       log("PublishManager.updateAsset: aip ["+aip.getName()+"], asset ["+newAsset+"]");
       assets.put(aip.getURI().toString(), newAsset);
   }
   
   
   /**
    * Returns the cached asset for the provider's URI, or resolves one and caches it. Resolution
    * first calls createAsset, then, if the provider is synchronized, recorded and not a project
    * type, and its recorded repository URL equals the publisher's repository URL, replaces that
    * with the published asset.
    */
   public Object getAsset(IAssetInfoProvider aip)
   {
      Object asset = assets.get(aip.getURI().toString());
      if (asset==null)
      {
           asset = createAsset(aip);
          
          //if the asset already exists on the target, use that
          if ( wkspMgr.isSynchronized(aip) && !isProjectType(aip) && wkspMgr.isRecorded(aip))
          {
             IAssetIdentifier id = wkspMgr.getAssetIdentifier(aip);
             if (id!=null)
             {
                IRepositoryIdentifier repoId = id.getRepository();
                // Comparing repository URLs keeps an identifier recorded against another
                // repository from being resolved through this publisher.
                if (repoId!=null && repoId.getURL().equals(getPublisher().getRepository().getURL()))
                {
                   asset = publisher.getPublishedAsset(id);
                }
             }  
          }
          // Reached when nothing was obtained above; a recorded provider whose repository matches
          // is fetched by its ID, and createAsset is called again if that also yields null.
          if (asset==null)
          {
              if (wkspMgr.isRecorded(aip)) 
              {
                  IAssetIdentifier id = wkspMgr.getAssetIdentifier(aip);
                  if (id!=null)
                  {
                      IRepositoryIdentifier repoId = id.getRepository();
                      if (repoId!=null && repoId.getURL().equals(getPublisher().getRepository().getURL()))
                      {
                          log(">>publisher.getAsset["+id.getID()+"]");
                          asset = publisher.getAsset(id.getID());
                      }
                  }
              }              
              
              /**
               * If the result is null then getAsset
               * failed to find the object.  Now we have to create it.
               */
              asset = asset!=null? asset : createAsset(aip);
           }
          // The result is cached even when null; a null entry reads as missing, so the next call
          // resolves again.
          assets.put(aip.getURI().toString(), asset);
      }
      return asset;
   }
   
   /**
    * Creates the asset through the publisher with the first PARENT relation as parent, or null
    * when there is none, then adds one publisher relationship per provider reachable from the
    * dependency map, typed by that map's value. Keys that are providers are used directly, other
    * keys are adapted by their domain adapter, and keys with no adapter add nothing.
    */
   private Object createAsset(IAssetInfoProvider aip)
   {
       log(">>publisher.createAsset["+aip.getName()+"]");
       String[] rels = relMgr.getRelations(aip, Relationship.PARENT);
       String parent = rels.length > 0 ? rels[0] : null;
       IAssetIdentifier asset = publisher.createAsset(aip, parent);
       
       Map<Object,Relationship> dependencyMap = aip.getDependencies();
       Iterator<Object> iter = dependencyMap.keySet().iterator();
       while(iter.hasNext())
       {
           Object relObject = iter.next();
           IAssetInfoProvider[] relAips = null;
           if (relObject instanceof IAssetInfoProvider)
               relAips = new IAssetInfoProvider[] { (IAssetInfoProvider) relObject };
           else
           {
              IAssetDomainAdapter da = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(relObject);
              if (da!=null)
                  relAips = da.adapt(relObject);
              else
                  relAips = new IAssetInfoProvider[0];
           }
           for (IAssetInfoProvider relaip : relAips)
           {
               log(">>publisher.addRelationship["+asset+", "+relaip.getName()+", "+dependencyMap.get(relObject)+"]");
               publisher.addRelationship(asset, relaip, dependencyMap.get(relObject));
           }
       }
       return asset;
   }
   
   
   /**
    * getAsset skips its published-asset lookup for project types, though its lookup by recorded ID
    * can still apply.
    */
   private boolean isProjectType(IAssetInfoProvider aip)
   {
       return DomainAdapterManager.getInstance().isProjectAssetType(aip.getType()); 
   }
   
   /**
    * Marks o as selected and spreads the selection. A provider is always followed through its
    * relations whatever shallow says; a non-asset node gets a wrapper even if never registered,
    * and when shallow is false its registered descendants are selected too. Setting
    * runPrepareToPublish makes the next prepareToPublish push the new selection to the publisher.
    */
   public void accessForPublish(Object o, boolean shallow)
   {
      runPrepareToPublish = true;

      if (o instanceof IAssetInfoProvider)
         accessForPublish((IAssetInfoProvider)o);
      else
      {
         NodeWrapper nw = nonAssetNodes.get(o);
         if (nw==null)
         {
            nw = new NodeWrapper(o);
            nonAssetNodes.put(o, nw);
         }
         nw.access();
         if (!shallow)
            selectDependencies(o);
      }
   }
   
   /**
    * The wrapper is created if the provider was not registered yet, so the selection is remembered
    * by URI and a later fastRegister leaves it as it is.
    */
   private void accessForPublish(IAssetInfoProvider aip)
   {
      
      String myKey = aip.getURI().toString();
      NodeWrapper aipw = assetInfoProviders.get(myKey);

      if (aipw==null)
      {
         aipw = new NodeWrapper(aip);
         assetInfoProviders.put(myKey, aipw);
      }
      aipw.access();
      selectDependencies(aip);      
   }
   
   /**
    * For a non-asset node, selects each registered child that is not yet selected and recurses
    * from it; unregistered children and everything below them are skipped. Stopping at already
    * selected nodes ends the walk on cycles and on shared nodes. Providers go to the
    * relation-based overload.
    */
   private void selectDependencies(Object o)
   {
      if (!(o instanceof IAssetInfoProvider))
      {
         Object[] children = provider.getChildren(o);
         for (Object node:children)
         {
            NodeWrapper nw = node instanceof IAssetInfoProvider ?
                     assetInfoProviders.get(((IAssetInfoProvider)node).getURI().toString()) :
                        nonAssetNodes.get(node);
            
            if (nw!=null && !nw.isAccessed())
            {
               nw.access();
               selectDependencies(nw.getObject());
            }
         }
      }
      else
         selectDependencies((IAssetInfoProvider)o);
   }
   
   
   /**
    * Selects, recursively, the providers reached through dependency, parent, composition and owner
    * relations, so the pieces a provider relies on are selected with it.
    */
   private void selectDependencies(IAssetInfoProvider aip)
   {
       selectRelationship(aip, Relationship.DEPENDENCY);      
       selectRelationship(aip, Relationship.PARENT);
       selectRelationship(aip, Relationship.COMPOSITION);         
       selectRelationship(aip, Relationship.ISOWNEDBY);         
   }
   
   /**
    * Only related providers that are registered, not yet selected and suggested for publish are
    * selected; unknown keys are ignored. Each is marked before recursing, so a cycle where A
    * depends on B and B on A ends once both are selected.
    */
   private void selectRelationship(IAssetInfoProvider aip, Relationship relationship)
   {
      String[] myDependencies = relMgr.getRelations(aip, relationship);
      for (String dependency:myDependencies )
      {
         NodeWrapper aipw = assetInfoProviders.get(dependency);
         if (aipw!=null && !aipw.isAccessed() && isSuggestedForPublish((IAssetInfoProvider) aipw.getObject()))
         {
            aipw.access();
            selectDependencies(aipw.getObject());
         }
      }
   }
   
   /**
    * Deselects o and spreads the release: a provider through its relations, a non-asset node
    * through its selected descendants. There is no shallow option here, and an unregistered node
    * still gets a wrapper so the release is remembered.
    */
   public void releaseFromPublish(Object o)
   {
      runPrepareToPublish = true;

      if (o instanceof IAssetInfoProvider)
         releaseFromPublish((IAssetInfoProvider)o);
      else
      {
         NodeWrapper nw = nonAssetNodes.get(o);
         if (nw==null)
         {
            nw = new NodeWrapper(o);
            nonAssetNodes.put(o, nw);
         }
         nw.release();
         clearDependents(o);
      }
      
   }
   
   /**
    * A missing wrapper is created, so a later fastRegister will not reselect this provider.
    */
   private void releaseFromPublish(IAssetInfoProvider aip)
   {
      String key = aip.getURI().toString();
      NodeWrapper aipw = assetInfoProviders.get(key);
      if (aipw==null)
      {
         aipw = new NodeWrapper(aip);
         assetInfoProviders.put(key, aipw);
      }
      aipw.release();
      clearDependents(aip);
   }
   
   /**
    * Mirror of selectDependencies: releases each registered, selected child of a non-asset node
    * and recurses from it; a node already released stops the walk, which also ends cycles.
    */
   private void clearDependents(Object o)
   {
      if (!(o instanceof IAssetInfoProvider))
      {
         Object[] children = provider.getChildren(o);
         for (Object node:children)
         {
            NodeWrapper nw = node instanceof IAssetInfoProvider ?
                  assetInfoProviders.get(((IAssetInfoProvider)node).getURI().toString()) :
                     nonAssetNodes.get(node);
            if (nw!=null && nw.isAccessed())
            {
               nw.release();
               clearDependents(nw.getObject());
            }
         }
      }
      else
         clearDependents((IAssetInfoProvider)o);
   }
   
   /**
    * Dependents are released only while this provider is suggested for publish; aggregation,
    * composition and owner relations are always followed. Example: releasing provider A releases a
    * selected dependent B when A still needs publishing, but B stays selected when A is already
    * published and in sync.
    */
   private void clearDependents(IAssetInfoProvider aip)
   {
      if (isSuggestedForPublish(aip))
          clearRelationship(aip, Relationship.DEPENDENT);
      clearRelationship(aip, Relationship.AGGREGATION);
      clearRelationship(aip, Relationship.COMPOSITION);      
      clearRelationship(aip, Relationship.ISOWNEDBY);      
   }
   
   /**
    * Only registered, currently selected related providers are released, each followed by its own
    * clearDependents.
    */
   private void clearRelationship(IAssetInfoProvider aip, Relationship relationship)
   {
      String[] myDependents = relMgr.getRelations(aip, relationship);
      for (String dependent:myDependents)    
      {
         NodeWrapper aipw = assetInfoProviders.get(dependent);
         if (aipw!=null && aipw.isAccessed())
         {
            aipw.release();
            clearDependents(aipw.getObject());
         }
      }
   }
   
   /**
    * If o is a IAssetInfoProvider, then determine whether
    * it is suggested to publish this asset.  Otherwise
    * return true.
    */
   public boolean isSuggestedForPublish(Object o)
   {
       if ( !(o instanceof IAssetInfoProvider))
           return true;
       
       IAssetInfoProvider aip = (IAssetInfoProvider)o;
       // A provider ends up not suggested only when it is outside the input selection, recorded,
       // synchronized and its published asset is found; every other case yields true.
       boolean result = false;
       /**
        * This asset is part of the input selection, return TRUE.
        */
       if (inputSelection.get(aip.getURI().toString())!=null)
           result = true;
       else
       {
           if ( wkspMgr.isRecorded(aip))
           {
               /**
                * If the asset is recorded but not synchronized,
                * then return TRUE
                */                                  
               result = !wkspMgr.isSynchronized(aip);
               
               // The publisher is asked on every call, so the answer follows the publisher
               // currently set.
               if (!result)
               {
                   /**
                    * If the asset is synchronized, then ask the 
                    * publisher whether the published asset can be found. 
                    */ 
                   result = (getPublisher().getPublishedAsset(wkspMgr.getAssetIdentifier(aip))==null);
               }                  
           }
           else
           {
               /**
                * If the asset is not recorded, then return TRUE
                */
               result = true;
           }
       }
               
       return result;
   }
      
   /**
    * A non-asset node is selected as soon as it is first registered; registering it again changes
    * nothing.
    */
   public void register (Object o)
   {
      if (o instanceof IAssetInfoProvider)
         register ((IAssetInfoProvider)o);
      else if (nonAssetNodes.get(o)==null)
      {
         NodeWrapper nw = new NodeWrapper (o);
         nonAssetNodes.put(o, nw);
         nw.access();
      }
   }
   
   /**
    * A new provider is added to the project list when its type is a project type and handed to
    * relMgr so its relations can be looked up. Whether new or not, it is then selected together
    * with its relations when it is suggested and its dependencies validate; otherwise its current
    * selection is left unchanged.
    */
   private void register (IAssetInfoProvider aip)
   {     
      String dependencyKey = aip.getURI().toString();
      if (assetInfoProviders.get(dependencyKey)==null)
      {
          log("PublishManager.register: "+aip.getName());
          if (DomainAdapterManager.getInstance().isProjectAssetType(aip.getType()))
              projectInfoProviders.add(aip);
          
          NodeWrapper aipw = new NodeWrapper (aip);
          assetInfoProviders.put(dependencyKey, aipw);
          relMgr.register(aip);
      }
                  
      if (isSuggestedForPublish(aip) && validateDependencies(aip))
         accessForPublish(aip);
   }
   
   // Check if the object has already been registered.  If not,
   // then register it and, where suitable, access it for publish.
   private void fastRegister (Object o)
   {
      if (o instanceof IAssetInfoProvider)
         fastRegister((IAssetInfoProvider)o);
      else if (nonAssetNodes.get(o)==null)
      {
         NodeWrapper nw = new NodeWrapper (o);
         nonAssetNodes.put(o, nw);
         nw.access();
      }
   }   
   
   /**
    * Only a provider not seen before is touched: it is not handed to relMgr or added to the
    * project list, and if it passes the checks it is marked selected without selecting its
    * relations. Existing wrappers keep their state, so earlier selections survive repeated
    * prepareToPublish walks.
    */
   private void fastRegister (IAssetInfoProvider aip)
   {     
     String key = aip.getURI().toString();
     
      if (assetInfoProviders.get(key)==null)
      {
         log("PublishManager.fastRegister: "+aip.getName());
         NodeWrapper aipw = new NodeWrapper (aip);
         assetInfoProviders.put(key, aipw);

       if (isSuggestedForPublish(aip) && validateDependencies(aip))
          aipw.access();
      }
   }
   
   /**
    * This method will determine whether all of the dependencies
    * on the IAssetInfoProvider are valid.  A registered dependency is valid
    * if it is accessed for publish, or if it is recorded and its published
    * asset resolves in the repository.  Unregistered dependencies are
    * validated recursively.
    */
   private boolean validateDependencies(IAssetInfoProvider aip)
   {
       // The visited list is cleared here so each top-level validation starts fresh; the recursive
       // helper relies on it being non-null.
       if (processedAIPs==null)
           processedAIPs = new ArrayList<String>();
       processedAIPs.clear();
       return validateDependencies_(aip);
   }
   
   private boolean validateDependencies_(IAssetInfoProvider aip)
   {
       // The URI is marked visited before its dependencies are walked, so a cycle among
       // unregistered providers meets a visited key instead of recursing forever.
       processedAIPs.add(aip.getURI().toString());       
       // Iterate through all of the DEPENDENCY relationships of this element.  If
       // any of them cannot be resolved, then do not include this
       // element in the suggestion.
       Map<Object,Relationship> dependencyMap = aip.getDependencies();
       Iterator<Object> iter = dependencyMap.keySet().iterator();
       while(iter.hasNext())
       {
           Object depObject = iter.next();
           // Only DEPENDENCY entries decide validity; parent, composition and other relation kinds
           // in the map are ignored.
           if (!dependencyMap.get(depObject).equals(Relationship.DEPENDENCY))
               continue;
           
           IAssetInfoProvider[] deps = null;
           if (depObject instanceof IAssetInfoProvider)
              deps = new IAssetInfoProvider[] { (IAssetInfoProvider)depObject };
           else
           {
               IAssetDomainAdapter da =  DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(depObject);
              if (da!=null)
                  deps = da.adapt(depObject);
              else
                  deps = new IAssetInfoProvider[0];
           }
           
           for(int i=0;i<deps.length;i++)
           {
               String dependentKey = deps[i].getURI().toString();
               // A registered dependency that is selected passes without further checks, since it
               // is selected for the same publish.
               NodeWrapper aipw = assetInfoProviders.get(dependentKey);
               
               /**
                * If the dependent has not been registered, then we need to
                * validate the dependency.
                */
               if (aipw==null)
               {
                   // An unregistered dependency is valid when its own dependencies validate, and
                   // one already visited in this call counts as valid. Example: A depends on
                   // unregistered B, and B on registered, unselected, unrecorded C; checking B
                   // fails at C, so A fails too.
                   if (!processedAIPs.contains(dependentKey) && !validateDependencies_(deps[i]))
                       return false;
               }
                   
               /**
                * If the dependent has been registered but is not accessed for
                * publish, then it must be recorded and already published in
                * the repository.
                */
               else if (!aipw.isAccessed())
               {
                   // A registered but unselected dependency is not published with this provider,
                   // so it must already exist in the repository: recorded, with an identifier, and
                   // resolvable by the publisher.
                   if (!wkspMgr.isRecorded(deps[i]))
                   {
                       log("PublishManager.validateDependencies["+aip.getName()+"] = FALSE.  Reason: Asset is not recorded.");
                       return false;
                   }
                   
                   IAssetIdentifier identifier = wkspMgr.getAssetIdentifier(deps[i]);
                   if (identifier==null || publisher.getPublishedAsset(identifier)==null)
                   {
                       log("PublishManager.validateDependencies["+aip.getName()+"] = FALSE.  Reason:  Could not find published asset.");
                       return false;
                   }
               }
           }
       }
 
       log("PublishManager.validateDependencies["+aip.getName()+"] = TRUE");
       return true;
   }

   /**
    * True until prepareToPublish has run and set again by every accessForPublish and
    * releaseFromPublish, so a call with no selection change only reports done.
    */
   private boolean runPrepareToPublish = true; 
   public void prepareToPublish(IProgressMonitor monitor)
   {
       if (runPrepareToPublish)
       {
           // Initialize registerMonitorIndex.  This field is used by the method
           // addInput.
           registerMonitorIndex=0;

           // The task has 1000 units: 500 for the registration walk through a sub-monitor and 500
           // spread across the registered providers.
           monitor.beginTask(Messages.RAMPublishWizard_0, 1000);

           SubProgressMonitor registerMonitor = new SubProgressMonitor(monitor,500);

           // Only root elements and descendants of selected nodes get registered, see addInput.
           Object[] root = provider.getElements(input);
           for (int i=0;i<root.length;i++)
               addInput(root[i], provider, registerMonitor);

           registerMonitor.done();

           // Integer share of the second 500 units per provider: with 3 providers each step is 166
           // and 498 units are reported, and with more than 500 providers each step is 0. An empty
           // map divides by 500 instead of zero, though the loop then does not run.
           int workInterval = 500/(assetInfoProviders.size()==0?500:assetInfoProviders.size()); 
           for (Iterator<NodeWrapper> assetIter = assetInfoProviders.values().iterator();assetIter.hasNext();)
           {
               NodeWrapper wrapper = assetIter.next();
               // Every registered provider gets an asset, selected or not, so that deselected
               // providers are released from write as well.
               Object asset = getAsset((IAssetInfoProvider) wrapper.getObject());
               if (asset!=null)
               {
                  if (wrapper.isAccessed())
                  {
                     log(">>publisher.accessForWrite ["+wrapper.getObject()+"]");
                     publisher.accessForWrite((IAssetIdentifier) asset);
                  }
                  else
                  {
                     log(">>publisher.releaseFromWrite ["+wrapper.getObject()+"]");                  
                     publisher.releaseFromWrite((IAssetIdentifier) asset);
                  }
               }
               monitor.worked(workInterval);
           }
           // Cleared only after the loop finishes; if a call above throws, the next
           // prepareToPublish runs in full again.
           runPrepareToPublish = false;
       }
       // Reached on every path, including when nothing needed preparing.
       monitor.done();
   }
   
   /**
    * Counts registration ticks in the current prepareToPublish, capped at the 500 units of the
    * registration sub-monitor.
    */
   int registerMonitorIndex;
   /**
    * Registers o, then descends only into the children of nodes that are selected afterwards, so
    * the subtree under a deselected node is neither registered nor walked unless it was registered
    * earlier.
    */
   private void addInput(Object o, ITreeContentProvider provider, IProgressMonitor monitor)
   {
      fastRegister(o);
      if (registerMonitorIndex<500)
      {
         monitor.worked(1);
         registerMonitorIndex++;
      }
         
      if (isAccessedForPublish(o))
      {
         Object[] children = provider.getChildren(o);
         for (int i=0;i<children.length;i++)
            addInput(children[i], provider, monitor);
      }      
   }
   
   public IAssetPublisher getPublisher()
   {
       return publisher;
   }
   
   /**
    * A non-asset node is publish dependent when any of its descendants is; a node with no children
    * gives false.
    */
   public boolean isPublishDependent(Object o)
   {
      if (o instanceof IAssetInfoProvider) 
         return isPublishDependent((IAssetInfoProvider)o);
      else
      {
         Object[] children = provider.getChildren(o);
         for (Object node:children)
         {
            if (isPublishDependent (node)) 
               return true;
         }
      }
      return false;
   }
   
   /**
    * An IAssetInfoProvider will be publish dependent, iff
    *    (1) it is suggested for publish     
    *   AND
    *    (2) There exists an accessed asset that is a dependent,
    *        composition or owner relation of it
    *          
    */
   private boolean isPublishDependent(IAssetInfoProvider aip)
   {
      // If this is not suggested for publish, return false.
      if (!isSuggestedForPublish(aip))
         return false;
      
      // Iterate through the related assets of this aip and see if they are 
      // accessed for publish.  If there is one, return true.
      if (isPublishDependentProcessList(relMgr.getRelations(aip, Relationship.DEPENDENT)) ||
          isPublishDependentProcessList(relMgr.getRelations(aip, Relationship.COMPOSITION)) ||
          isPublishDependentProcessList(relMgr.getRelations(aip, Relationship.ISOWNEDBY)))
      {
         log("PublishManager.isPublishDependent["+aip.getName()+"] = TRUE");
         return true;
      }
      
      // No accessed dependents.  Return false.
      log("PublishManager.isPublishDependent["+aip.getName()+"] = FALSE");
      return false;
   }
   
   
   /**
    * True as soon as one key names a registered provider that is selected; unregistered keys are
    * ignored and an empty list gives false.
    */
   private boolean isPublishDependentProcessList (String[] assets)
   {
      for (String asset:assets)
      {
         NodeWrapper aipw = assetInfoProviders.get(asset);
         if (aipw!=null && aipw.isAccessed())
            return true;
      }
      return false;
   }
   
   /**
    * Same child walk as isPublishDependent, true for a non-asset node when any descendant provider
    * is a publish dependency.
    */
   public boolean isPublishDependency (Object o)
   {
      
      if (o instanceof IAssetInfoProvider) 
         return isPublishDependency((IAssetInfoProvider)o);
      else
      {
         Object[] children = provider.getChildren(o);
         for (Object node:children)
         {
            if (isPublishDependency(node)) 
               return true;
         }
      }
      return false;
   }

   /**
    * An IAssetInfoProvider is a publish dependency, iff
    * there exists a dependency, composition or owner relation of it
    * that is suggested for publish but not accessed for publish.
    * 
    */
   
   private boolean isPublishDependency(IAssetInfoProvider aip)
   {
      
      // Iterate through the related assets of this aip and see if one of them
      // is suggested but not accessed for publish.  If there is one, return true.
      if (isPublishDependencyProcessList(relMgr.getRelations(aip, Relationship.DEPENDENCY)) ||
          isPublishDependencyProcessList(relMgr.getRelations(aip, Relationship.COMPOSITION)) ||
          isPublishDependencyProcessList(relMgr.getRelations(aip, Relationship.ISOWNEDBY)))
      {
         log("PublishManager.isPublishDependency["+aip.getName()+"] = TRUE");
         return true;
      }
      
      // No such related assets.  Return false.
      log("PublishManager.isPublishDependency["+aip.getName()+"] = FALSE");

      return false;      
   }
   
   /**
    * True when one key names a registered provider that is unselected yet still suggested for
    * publish; unregistered keys are ignored and an empty list gives false.
    */
   private boolean isPublishDependencyProcessList (String[] assets)
   {
      for (String asset:assets)
      {
         NodeWrapper aipw = assetInfoProviders.get(asset);
         if (aipw!=null && !aipw.isAccessed() && isSuggestedForPublish((IAssetInfoProvider)aipw.getObject()))
            return true;
      }
      return false;
   }
   
   /**
    * Returns whether o is registered and accessed for publish.
    */
   
   public boolean isAccessedForPublish(Object o)
   {
      // Unregistered nodes of either kind count as not selected.
      if (o instanceof IAssetInfoProvider)
         return isAccessedForPublish((IAssetInfoProvider)o);
      else
      {
         NodeWrapper nw = nonAssetNodes.get(o);
         return nw!=null ? nw.isAccessed() : false;
      }
   }
   
   private boolean isAccessedForPublish(IAssetInfoProvider aip)
   {
      NodeWrapper aipw = assetInfoProviders.get(aip.getURI().toString());
      if (aipw!=null)
      {
         return aipw.isAccessed();
      }
      return false;
   }
   
   /**
    * @return - true if o has been registered with this manager.
    */  
   public boolean isRegistered(Object o)
   {
      if (o instanceof IAssetInfoProvider)
         return isRegistered((IAssetInfoProvider)o);
      else
      {
         if (nonAssetNodes.get(o)!=null)
            return true;
      }
      return false;
   }
   
   
   private boolean isRegistered(IAssetInfoProvider aip)
   {
      boolean result = assetInfoProviders.get(aip.getURI().toString()) != null;
      log ("PublishManager.isRegistered["+aip.getName()+"] = "+ result);
      return result;
   }
 
   /**
    * Pairs a node with its selection flag; new wrappers start unselected. As an inner class it
    * logs through the enclosing manager's log.
    */
   private class NodeWrapper
   {
       Object object;
       boolean accessed;
       
       NodeWrapper ( Object object )
       {
           this.object=object;
           this.accessed = false;
       }
       
       Object getObject()
       {
           return object;
       }
       void access()
       {
          log("Access "+object);
           accessed = true;
       }
        
       void release()
       {
          log("Release "+object);        
           accessed = false;
       }
       
       boolean isAccessed()
       {
           return accessed;
       }
   }
   
   /**
    * Collects the selected registered providers in HashMap iteration order, which is not stable;
    * non-asset nodes live in a separate map and are never returned.
    */
   public IAssetInfoProvider[] getSelectedAssets()
   {
       ArrayList<IAssetInfoProvider> selectedAssets = new ArrayList<IAssetInfoProvider>();
       for (Iterator<NodeWrapper>assetIter = assetInfoProviders.values().iterator();
       assetIter.hasNext();)
       {
           NodeWrapper wrapper = assetIter.next();
           if (wrapper.isAccessed() && wrapper.object instanceof IAssetInfoProvider)
           {            		
               selectedAssets.add((IAssetInfoProvider)wrapper.object);
           }
       }
       return selectedAssets.toArray(new IAssetInfoProvider[selectedAssets.size()]);
   }
   
   /**
    * Holds, in registration order, only providers that went through register with a project asset
    * type; the fastRegister path used by prepareToPublish never adds to this list.
    */
   public IAssetInfoProvider[] getProjectAssets()
   {
       return projectInfoProviders.toArray(new IAssetInfoProvider[projectInfoProviders.size()]);
   }
}
