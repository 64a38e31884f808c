/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.SubCategory;

import java.util.ArrayList;
import java.util.List;

/** A category below a top-level category, at its "/"-separated categorization path. */
public class RAMSubCategory extends SubCategory {
    private final RAMCategory category;
    private final String categorization;
    boolean exclusive;
    final List<RAMSubCategory> subCategories = new ArrayList<RAMSubCategory>();

    RAMSubCategory(RAMCategory category, String categorization, boolean exclusive) {
        this.category = category;
        this.categorization = categorization;
        this.exclusive = exclusive;
    }

    @Override
    public String getName() {
        return categorization.substring(categorization.lastIndexOf('/') + 1);
    }

    /** Whether at most one of the direct subcategories may be chosen. */
    public boolean isExclusive() {
        return exclusive;
    }

    public String getCategorization() {
        return categorization;
    }

    public RAMCategory getCategory() {
        return category;
    }

    @Override
    public SubCategory[] getSubCategories() {
        return subCategories.toArray(new SubCategory[subCategories.size()]);
    }
}
