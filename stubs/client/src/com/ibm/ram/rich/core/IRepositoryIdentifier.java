/*
 * Stand-in for the repository rich client's core (a host program that cannot be had): only the
 * members this project calls. See stubs/README.md.
 */
package com.ibm.ram.rich.core;

/** A repository connection: the repository URL and the user. */
public interface IRepositoryIdentifier {
    String getURL();

    String getLoginId();
}
