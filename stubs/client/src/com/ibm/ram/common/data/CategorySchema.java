/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** A named tree of categories. */
public abstract class CategorySchema {
    public abstract String getURI();

    public abstract String getName();

    public abstract Category[] getCategories();
}
