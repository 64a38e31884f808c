/*
 * Stand-in for the repository rich client's core (a host program that cannot be had): only the
 * members this project calls. See stubs/README.md.
 */
package com.ibm.ram.rich.core;

/** Identifies an asset version to the rich client. */
public interface IAssetIdentifier {
    String getGUID();

    String getVersion();
}
