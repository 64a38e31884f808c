/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** A top-level category of a schema. */
public abstract class Category {
    public abstract String getName();

    public abstract SubCategory[] getSubCategories();
}
