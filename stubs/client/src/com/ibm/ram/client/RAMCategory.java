/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.Category;
import com.ibm.ram.common.data.SubCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A top-level category. Its subcategories are addressed by their categorization, the
 * "/"-separated path of names below this category.
 */
public class RAMCategory extends Category {
    private final RAMCategorySchema schema;
    private final String name;
    private final boolean exclusive;
    private final Map<String, RAMSubCategory> byPath = new LinkedHashMap<String, RAMSubCategory>();
    final List<RAMSubCategory> subCategories = new ArrayList<RAMSubCategory>();

    RAMCategory(RAMCategorySchema schema, String name, boolean exclusive) {
        this.schema = schema;
        this.name = name;
        this.exclusive = exclusive;
    }

    RAMCategorySchema getSchema() {
        return schema;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Whether at most one of the direct subcategories may be chosen. */
    public boolean isExclusive() {
        return exclusive;
    }

    @Override
    public SubCategory[] getSubCategories() {
        return subCategories.toArray(new SubCategory[subCategories.size()]);
    }

    /** @return the subcategory at the path, or null */
    public RAMSubCategory getSubCategory(String categorization) {
        return byPath.get(categorization);
    }

    /** Adds the subcategory at the path, and any missing ones above it. */
    RAMSubCategory addSubCategory(String categorization, boolean exclusiveChildren) {
        RAMSubCategory existing = byPath.get(categorization);
        if (existing != null) {
            existing.exclusive |= exclusiveChildren;
            return existing;
        }
        int slash = categorization.lastIndexOf('/');
        RAMSubCategory parent = slash < 0 ? null : addSubCategory(categorization.substring(0, slash), false);
        RAMSubCategory created = new RAMSubCategory(this, categorization, exclusiveChildren);
        (parent == null ? subCategories : parent.subCategories).add(created);
        byPath.put(categorization, created);
        return created;
    }
}
