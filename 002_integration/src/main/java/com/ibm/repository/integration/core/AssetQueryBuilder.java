package com.ibm.repository.integration.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects filter values grouped by filter type. Values of one type are kept in insertion order,
 * including duplicates. A type that was never added reads back as an empty array.
 */
public class AssetQueryBuilder {

    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$
    
    public static final String ASSETID = "assetID"; //$NON-NLS-1$
    public static final String ASSETTYPE = "assetType"; //$NON-NLS-1$
    public static final String RELATIONSHIPTYPE = "relationshipType"; //$NON-NLS-1$
    public static final String ATTRIBUTE = "attribute"; //$NON-NLS-1$
    public static final String ATTRIBUTEVALUE = "attributeValue"; //$NON-NLS-1$
    
    /**
     * A type's list is created on its first add, so every list in this map holds at least one
     * value.
     */
    private Map<String,Collection<Object>> searchFilters = new HashMap<String, Collection<Object>>();
    
    /**
     * Add a relationship type entry to the search filters
     * @param relationship The relationship
     */
    public void addSearchFilter(Relationship relationship) {
        addSearchFilter(RELATIONSHIPTYPE, relationship);
    }
    
    /**
     * Add search filter that the searched relationship assets must satisfy 
     * @param filterType Filter type
     * @param filterData Filter data
     */
    public void addSearchFilter(String filterType, Object filterData) {
        // No duplicate check is made: adding the same value twice stores it twice. A null
        // filterData is stored as well.
        Collection<Object> valueKindFilter = this.searchFilters.get(filterType);
        if (null == valueKindFilter) {
            valueKindFilter = new ArrayList<Object>();
            valueKindFilter.add(filterData);
            this.searchFilters.put(filterType, valueKindFilter);
        } else {
            valueKindFilter.add(filterData);
        }
    }
    
    /**
     * @return The search filters
     */
    public Relationship[] getRelationshipSearchFilter() {
        final Collection<Object> relationshipFilters = this.searchFilters.get(RELATIONSHIPTYPE);
        if (null == relationshipFilters) {
            return new Relationship[0]; // default value is no filtering
        }
        // Every value added under RELATIONSHIPTYPE must be a Relationship. Otherwise toArray
        // throws ArrayStoreException; the generic addSearchFilter does not enforce this.
        return relationshipFilters.toArray(new Relationship[relationshipFilters.size()]);
    }
    
    public String[] getAssetTypeFilter() {
        final Collection<Object> assetTypeFilters = this.searchFilters.get(ASSETTYPE);
        if (null == assetTypeFilters) {
            return new String[0]; // default value is no filtering
        }
        // The String-returning getters need every value under their key to be a String, or toArray
        // throws ArrayStoreException.
        return assetTypeFilters.toArray(new String[assetTypeFilters.size()]);
    }
    
    public String[] getAssetIDFilter() {
        final Collection<Object> assetIDFilters = this.searchFilters.get(ASSETID);
        if (null == assetIDFilters) {
            return new String[0]; // default value is no filtering
        }
        return assetIDFilters.toArray(new String[assetIDFilters.size()]);
    }

    /**
     * @return all the attribute names that can used to filter the query
     */
    public String[] getAttributeFilter() {
        final Collection<Object> attributeFilters = this.searchFilters.get(ATTRIBUTE);
        if (null == attributeFilters) {
            return new String[0]; // default value is no filtering
        }
        return attributeFilters.toArray(new String[attributeFilters.size()]);
    }

    /**
     * @return all the attribute values that can used to filter the query
     */
    public String[] getAttributeValueFilter() {
        final Collection<Object> attributeValueFilters = this.searchFilters.get(ATTRIBUTEVALUE);
        if (null == attributeValueFilters) {
            return new String[0]; // default value is no filtering
        }
        return attributeValueFilters.toArray(new String[attributeValueFilters.size()]);
    }

    /**
     * Reset the query builder
     */
    public void clear() {
        // Removes every filter type, so all getters return empty arrays again.
        this.searchFilters.clear();
    }
}
