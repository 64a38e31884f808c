/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import com.ibm.ram.common.data.Category;
import com.ibm.ram.common.data.CategorySchema;

import java.util.ArrayList;
import java.util.List;

/** A category schema of the repository's configuration. */
public class RAMCategorySchema extends CategorySchema {
    private final String id;
    private final String name;
    private final String uri;
    final List<RAMCategory> categories = new ArrayList<RAMCategory>();

    RAMCategorySchema(String id, String name, String uri) {
        this.id = id;
        this.name = name;
        this.uri = uri;
    }

    String getId() {
        return id;
    }

    @Override
    public String getURI() {
        return uri;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Category[] getCategories() {
        return categories.toArray(new Category[categories.size()]);
    }

    RAMCategory getCategory(String categoryName) {
        for (RAMCategory category : categories) {
            if (category.getName().equals(categoryName)) {
                return category;
            }
        }
        return null;
    }
}
