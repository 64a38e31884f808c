/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** A named attribute of an asset; values may be null. */
public class AssetAttribute {
    private final String name;
    private String[] values;

    public AssetAttribute(String name, String[] values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
