package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages relationships between artifacts
 */

public class RelationshipManager {
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	// This is the dependency tree built off of each artifact
	// The key is the artifact URI String
	// The value is an ArrayList of URI Strings from Relationship.DEPENDENCY
	private HashMap<String, ArrayList<String>> dependencies = new HashMap<String, ArrayList<String>>();
	
	// This is the dependentTree (which is a reverse engineering of each artifact's dependency tree)
	// The key is the artifact URI String
	// The value is an ArrayList of URI Strings for it's dependents
	private HashMap<String, ArrayList<String>> dependents = new HashMap<String, ArrayList<String>>();
	
	// These are the typed relationships
	private HashMap<String, ArrayList<String>> aggregations = new HashMap<String, ArrayList<String>>();
	private HashMap<String, ArrayList<String>> parents = new HashMap<String, ArrayList<String>>();
	private HashMap<String, ArrayList<String>> compositions = new HashMap<String, ArrayList<String>>();
	private HashMap<String, ArrayList<String>> isownedbys = new HashMap<String, ArrayList<String>>();
	
	private String[] emptyResult = new String[0];
	private IAssetInfoProvider[] emptyAips = new IAssetInfoProvider[0];
	
	/**
	 * Creates all the associated lists for the key (URI)
	 */
	private void createLists(String key) {
		// Dependencies, aggregations and compositions are filled only by this artifact's own
		// registration, so they are created together.
		if (this.dependencies.get(key) == null) {
			dependencies.put(key, new ArrayList<String>());
			aggregations.put(key, new ArrayList<String>());
			compositions.put(key, new ArrayList<String>());
		}
		// Parents and isownedbys may already exist because another artifact's AGGREGATION or
		// COMPOSITION wrote into them first, so they are created only when absent and never
		// replaced.
		if (this.parents.get(key) == null) {
			parents.put(key, new ArrayList<String>());
		}
		if (this.isownedbys.get(key) == null) {
			isownedbys.put(key, new ArrayList<String>());
		}
	}
	
	/**
	 * Processes the dependencies of the aip creating all dependency trees 
	 * @param aip
	 */
	public void register(IAssetInfoProvider aip) {
		// Registering the same aip again reuses its lists. Only parent, isownedby and dependent
		// entries are checked for repeats.
		String dependencyKey = aip.getURI().toString();
		createLists(dependencyKey);
		Map<Object, Relationship> dependencyMap = aip.getDependencies();
		ArrayList<String> myDependencies = this.dependencies.get(dependencyKey);
		ArrayList<String> myAggregations = this.aggregations.get(dependencyKey);
		ArrayList<String> myParents = this.parents.get(dependencyKey);
		ArrayList<String> myCompositions = this.compositions.get(dependencyKey);
		ArrayList<String> myIsownedbys = this.isownedbys.get(dependencyKey);
		
		Iterator<Object> iter = dependencyMap.keySet().iterator();
		while (iter.hasNext()) {
			Object relObject = iter.next();
			IAssetInfoProvider[] relAips = getRelatedAIPS(relObject);
			Relationship relationship = dependencyMap.get(relObject);
			// A null Relationship makes this switch throw NullPointerException. DEPENDENT entries
			// are ignored here because dependents are derived in processDependencyTree.
			switch (relationship) {
			case DEPENDENCY :
				for (IAssetInfoProvider dep : relAips) {
					String dependentKey = dep.getURI().toString();
					myDependencies.add(dependentKey);
					// Example: if A depends on B and B depends on C, dependencies[A] becomes [B,
					// C], and both dependents[B] and dependents[C] hold A.
					processDependencyTree(dependencyKey, dep, myDependencies); // passing in original dependency ArrayList, recursion will collect them all
				}
				break;
			case AGGREGATION : 
				for (IAssetInfoProvider dep : relAips) {
					String aggKey = dep.getURI().toString();
					myAggregations.add(aggKey);
					// Stores the reverse link, so the aggregated artifact lists this one as a
					// parent even if it is never registered itself.
					ArrayList<String> relParents = parents.get(aggKey);
					if (relParents == null) {
						relParents = new ArrayList<String>();
						parents.put(aggKey, relParents);
					}
					if (!relParents.contains(dependencyKey)) {
						relParents.add(dependencyKey);
					}
				}
				break;
			case PARENT : 
				for (IAssetInfoProvider dep : relAips) {
					String key = dep.getURI().toString();
					if (!myParents.contains(key)) {
						myParents.add(key);
					}
				}
				break;
			case COMPOSITION :
				for (IAssetInfoProvider dep : relAips) {
					String compKey = dep.getURI().toString();
					myCompositions.add(compKey);
					// Stores the reverse link, so the composed artifact lists this one under
					// ISOWNEDBY even if it is never registered itself.
					ArrayList<String> relIsOwnedBys = isownedbys.get(compKey);
					if (relIsOwnedBys == null) {
						relIsOwnedBys = new ArrayList<String>();
						isownedbys.put(compKey, relIsOwnedBys);
					}
					if (!relIsOwnedBys.contains(dependencyKey)) {
						relIsOwnedBys.add(dependencyKey);
					}
				}
				break;
			case ISOWNEDBY :
				for (IAssetInfoProvider dep : relAips) {
					String key = dep.getURI().toString();
					if (!myIsownedbys.contains(key)) {
						myIsownedbys.add(key);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Returns the IAssetInfoProviders for the given object
	 * @param relObject the object
	 * @return IAssetInfoProvider[], never null
	 */
	private IAssetInfoProvider[] getRelatedAIPS(Object relObject) {
		// Every branch below replaces this null.
		IAssetInfoProvider[] relAips = null;
		if (relObject instanceof IAssetInfoProvider) {
			relAips = new IAssetInfoProvider[]{(IAssetInfoProvider) relObject};
		} else {
			IAssetDomainAdapter da = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(relObject);
			if (da != null) {
				relAips = da.adapt(relObject);
			} else { // no domain adapter found so we do not add any more dependencies from this perspective
				relAips = emptyAips; 
			}
		}
		return relAips;
	}
	
	/**
	 * Creates a dependency tree on parentKey artifact using the dependencies of dependent artifact
	 * @param parentKey - the parent artifact where the dependent is listed
	 * @param dependent - the dependent artifact
	 * @param parentDependencies - the dependency ArrayList. Passed in because of recursion.
	 */
	private void processDependencyTree(String parentKey, IAssetInfoProvider dependent, ArrayList<String> parentDependencies) {
		String dependentKey = dependent.getURI().toString();
		ArrayList<String> relDependents = dependents.get(dependentKey);
		if (relDependents == null) {
			relDependents = new ArrayList<String>();
			dependents.put(dependentKey, relDependents);
		}
		// Each dependency is expanded at most once per parentKey, which ends the recursion on
		// cycles such as A to B to A. The URI is added to parentDependencies before this check, so
		// a dependency reached by two paths is listed twice.
		if (!relDependents.contains(parentKey)) {
			// This records the registered root rather than the direct parent, so dependents are
			// transitive as well.
			relDependents.add(parentKey);
			Map<Object, Relationship> dependencyMap = dependent.getDependencies();
			Iterator<Object> iter = dependencyMap.keySet().iterator();
			while (iter.hasNext()) {
				Object dependency = iter.next();
				Relationship relationship = dependencyMap.get(dependency);
				if (relationship == Relationship.DEPENDENCY) {
					IAssetInfoProvider[] relAips = getRelatedAIPS(dependency);
					for (IAssetInfoProvider dep : relAips) {
						parentDependencies.add(dep.getURI().toString());
						processDependencyTree(parentKey, dep, parentDependencies);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the URI Strings of artifacts related to aip through relationship
	 * @param aip
	 * @param relationship
	 * @return String[], never null
	 */
	public String[] getRelations(IAssetInfoProvider aip, Relationship relationship) {
		ArrayList<String> result = getRelationList(aip.getURI().toString(), relationship);
		// An unknown artifact gets the shared zero-length array. Otherwise a new array is
		// returned, so callers cannot change the stored list.
		return (result == null) ? emptyResult : result.toArray(new String[result.size()]);
	}
	
	/**
	 * Returns ArrayList for the key based on relationship type
	 * @param key
	 * @param relationship
	 * @return the specified ArrayList or null
	 */
	private ArrayList<String> getRelationList(String key, Relationship relationship) {
		// Returns the stored list itself. A key that was never registered, or never reached as a
		// dependency, gives null.
		ArrayList<String> result = null;
		switch (relationship) {
		case DEPENDENCY : 
			result = dependencies.get(key);
			break;
		case DEPENDENT : 
			result = dependents.get(key);
			break;
		case AGGREGATION : 
			result = aggregations.get(key);
			break;
		case PARENT : 
			result = parents.get(key);
			break;
		case COMPOSITION : 
			result = compositions.get(key);
			break;
		case ISOWNEDBY : 
			result = isownedbys.get(key);
			break;
		}
		return result;
	}
}
