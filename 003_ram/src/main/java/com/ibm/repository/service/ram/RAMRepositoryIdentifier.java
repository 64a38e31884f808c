package com.ibm.repository.service.ram;

import com.ibm.repository.integration.core.IRepositoryIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies a repository connection: the server URL and the login id of the user. Two
 * identifiers with the same URL and login are equal.
 */
public class RAMRepositoryIdentifier implements IRepositoryIdentifier, com.ibm.ram.rich.core.IRepositoryIdentifier {

    public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

    /** The identifier of the repository service for RAM. */
    public static final String SERVICE_ID = "com.ibm.repository.service.ram"; //$NON-NLS-1$

    public static final String URL_PROPERTY_NAME = "URL", LOGIN_PROPERTY_NAME = "LOGIN_ID"; //$NON-NLS-1$ //$NON-NLS-2$

    private final String serverURL;

    private final String loginId;

    public RAMRepositoryIdentifier(String serverURL, String loginId) {
        this.serverURL = serverURL;
        this.loginId = loginId;
    }

    public String getServiceIdentifier() {
        return SERVICE_ID;
    }

    public String getURL() {
        return serverURL;
    }

    public String getLoginId() {
        return loginId;
    }

    /**
     * @return the URL and login, in the form RAMRepositoryService.createRepositoryIdentifier reads
     */
    public Map<String, String> getRepositoryIdentifierProperties() {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(URL_PROPERTY_NAME, serverURL);
        properties.put(LOGIN_PROPERTY_NAME, loginId);
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RAMRepositoryIdentifier && String.valueOf(serverURL).equals(String.valueOf(((RAMRepositoryIdentifier) o).serverURL))
            && String.valueOf(loginId).equals(String.valueOf(((RAMRepositoryIdentifier) o).loginId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(serverURL).hashCode() * 31 + String.valueOf(loginId).hashCode();
    }

    @Override
    public String toString() {
        return loginId + "@" + serverURL; //$NON-NLS-1$
    }
}
