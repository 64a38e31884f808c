/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** The identity and type of an asset. */
public abstract class AssetInformation {
    public abstract AssetIdentification getIdentification();

    public abstract String getTypeName();
}
