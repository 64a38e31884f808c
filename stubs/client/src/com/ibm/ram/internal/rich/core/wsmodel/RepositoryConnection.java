/*
 * Stand-in for the repository rich client's core (a host program that cannot be had): only the
 * members this project calls. See stubs/README.md.
 */
package com.ibm.ram.internal.rich.core.wsmodel;

import com.ibm.ram.rich.core.IRepositoryIdentifier;

/** A saved connection of the rich client to a repository. */
public class RepositoryConnection implements IRepositoryIdentifier {

    /** The user of a connection. */
    public static class User {
        private final String loginID;

        User(String loginID) {
            this.loginID = loginID;
        }

        public String getLoginID() {
            return loginID;
        }
    }

    private final String url;
    private final User user;

    public RepositoryConnection(String url, String loginID) {
        this.url = url;
        this.user = new User(loginID);
    }

    public String getUrl() {
        return url;
    }

    public User getUser() {
        return user;
    }

    public String getURL() {
        return url;
    }

    public String getLoginId() {
        return user.getLoginID();
    }
}
