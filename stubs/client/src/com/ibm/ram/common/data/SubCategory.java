/*
 * Stand-in for the asset repository's client data API (com.ibm.ram.common.data), which no registry
 * serves: only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.common.data;

/** A category below a top-level category. */
public abstract class SubCategory {
    public abstract String getName();

    public abstract SubCategory[] getSubCategories();
}
