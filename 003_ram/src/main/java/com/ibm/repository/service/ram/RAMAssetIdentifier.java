package com.ibm.repository.service.ram;

import com.ibm.ram.client.RAMAsset;
import com.ibm.ram.client.RAMSession;
import com.ibm.ram.rich.core.IAssetIdentifier;

import java.util.HashMap;
import java.util.Map;

public class RAMAssetIdentifier implements IAssetIdentifier, com.ibm.repository.integration.core.publish.IAssetIdentifier 
{
    public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
    
    private String guid;
    private String name;
    private RAMRepositoryIdentifier repositoryIdentifier;
    private String version;
    private String stateName;
    
    public static final String NAME_PROPERTY_NAME = "NAME"; //$NON-NLS-1$
    public static final String STATENAME_PROPERTY_NAME = "STATENAME"; //$NON-NLS-1$
    
    /**
     * The constructor takes the information about an RAMAsset that can be used to uniquely 
     * identify it.
     * @param guid the guid of the asset
     * @param name the name of the asset
     * @param version the version of the asset
     * @param stateName the state of the asset
     * @param repositoryIdentifier the identifier for the repository that the asset exists in. 
     * In RAM this is the combination of the server URL and the login id of the session.
     */
    public RAMAssetIdentifier(String guid, String name, String version, 
            String stateName, RAMRepositoryIdentifier repositoryIdentifier)
    {
        this.guid = guid;
        this.name = name;
        this.version = version;
        this.stateName = stateName;
        this.repositoryIdentifier = repositoryIdentifier;
    }
    
    /**
     * Constructor from an RAMAsset
     * @param asset the asset to use
     */
    public RAMAssetIdentifier(RAMAsset asset)
    {
        this.guid = asset.getIdentification().getGUID();
        this.name = asset.getName();
        this.version = asset.getIdentification().getVersion();
        this.stateName = asset.getStateName();
        RAMSession session = asset.getSession();
        this.repositoryIdentifier = new RAMRepositoryIdentifier(session.getIdentification().getServerURL(),
                session.getIdentification().getLoginId());
    }
    
    @Override
    public String getID() 
    {
        return getGUID();
    }
    
    @Override
    public String getVersion()
    {
        return version;
    }
    
    /**
     * Get the guid of the asset as a string.
     * @return the guid of the asset
     */
    public String getGUID()
    {
        return guid;
    }

    /**
     * Get the name of the asset uniquely identified by this object
     * @return the name of the asset
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Get the repository of the asset uniquely identified by this object
     * @return the repository identifier of the asset
     */
    @Override
    public RAMRepositoryIdentifier getRepository()
    {
        return repositoryIdentifier;
    }
    
    /**
     * get the state name of the asset
     * @return the state name
     */
    public String getStateName()
    {
        return stateName;
    }
    
    /**
     * Return a list of properties that can be used to describe the asset.
     * @return a map of properties
     */
    public Map<String, String> getProperties()
    {
    	HashMap<String, String> props = new HashMap<String, String>();
    	props.put(ID_PROPERTY_NAME, getGUID());
    	props.put(VERSION_PROPERTY_NAME, getVersion());
    	props.put(NAME_PROPERTY_NAME, getName());
    	props.put(STATENAME_PROPERTY_NAME, getStateName());
    	
    	return props;
    }
    
    /**
     * Uses the same three fields as equals (repository, GUID, version), with null fields hashing
     * as 0; keep the two methods in step.
     */
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        result = prime * result + ((repositoryIdentifier == null) ? 0 : repositoryIdentifier.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    /**
     * Identity is repository plus GUID plus version only, so two identifiers that differ only in
     * name or state name are equal. Objects of other types fall back to reference equality.
     */
    @Override
    public boolean equals(Object o) 
    {
        if (o instanceof RAMAssetIdentifier)
        {
            RAMAssetIdentifier oId = (RAMAssetIdentifier) o;
            if (repositoryIdentifier.equals(oId.getRepository()) 
                    && getGUID().equals(oId.getGUID()) 
                    && getVersion().equals(oId.getVersion()))
            {
                return true;
            }
            return false;
        }
        return super.equals(o);
    }

    /**
     * Output the asset identifier in a readable format - the asset id including version
     */
    @Override
    public String toString() 
    {
        return getID() + " [" + getVersion() + "]";
    }
}
