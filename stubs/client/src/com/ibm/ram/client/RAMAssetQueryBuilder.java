/*
 * Stand-in for the asset repository's Java client API (com.ibm.ram.client), which no registry serves.
 * It does the server's work in-process on a local folder store (RepositoryStore); only the members
 * this project calls. See stubs/README.md.
 */
package com.ibm.ram.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A search: text fields (all must match; " || " separates alternatives of one field; a term is
 * "field:value" or free text matched against name, descriptions and tags), exact fields, an asset
 * type filter and the page to return.
 */
public class RAMAssetQueryBuilder {
    public final String QUERY_FIELD_GUID = "guid"; //$NON-NLS-1$
    public final String QUERY_FIELD_VERSION = "version"; //$NON-NLS-1$

    private final List<String> textFields = new ArrayList<String>();
    private final Map<String, String> queryFields = new LinkedHashMap<String, String>();
    private RAMAssetType typeFilter;
    private int maxResults = 50;
    private int startIndex;

    public RAMAssetQueryBuilder(RAMSession session) {
    }

    public String createQueryFieldText(String field, String value) {
        return field + ":" + value; //$NON-NLS-1$
    }

    public void addQueryTextField(String text) {
        textFields.add(text);
    }

    public void addQueryField(String field, String value) {
        queryFields.put(field, value);
    }

    public void addSearchFilter(RAMAssetType assetType) {
        typeFilter = assetType;
    }

    /** @param max the page size; -1 for all results */
    public void setMaxResults(int max) {
        maxResults = max;
    }

    public void setResultsStartIndex(int index) {
        startIndex = index;
    }

    /** Drops the text and exact fields; the type filter stays. */
    public void clearQueryFields() {
        textFields.clear();
        queryFields.clear();
    }

    int getMaxResults() {
        return maxResults;
    }

    int getStartIndex() {
        return startIndex;
    }

    boolean matches(RAMAsset asset) {
        if (typeFilter != null && !typeFilter.getName().equals(asset.getTypeName())) {
            return false;
        }
        for (Map.Entry<String, String> field : queryFields.entrySet()) {
            if (!field.getValue().equals(value(asset, field.getKey()))) {
                return false;
            }
        }
        for (String text : textFields) {
            boolean any = false;
            for (String term : text.split("\\|\\|")) { //$NON-NLS-1$
                any |= matchesTerm(asset, term.trim());
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesTerm(RAMAsset asset, String term) {
        int colon = term.indexOf(':');
        String field = colon < 0 ? null : term.substring(0, colon);
        if (QUERY_FIELD_GUID.equals(field) || QUERY_FIELD_VERSION.equals(field)) {
            return unquote(term.substring(colon + 1)).equals(value(asset, field));
        }
        String words = unquote(term).toLowerCase(Locale.ROOT);
        StringBuilder text = new StringBuilder();
        text.append(asset.getName()).append(' ').append(asset.getShortDescription()).append(' ')
            .append(asset.getDescription());
        for (com.ibm.ram.common.data.AssetTag tag : asset.getTags()) {
            text.append(' ').append(tag.getTag());
        }
        return text.toString().toLowerCase(Locale.ROOT).contains(words);
    }

    private String value(RAMAsset asset, String field) {
        return QUERY_FIELD_GUID.equals(field) ? asset.getIdentification().getGUID()
            : QUERY_FIELD_VERSION.equals(field) ? asset.getIdentification().getVersion() : null;
    }

    private static String unquote(String value) {
        return value.replace("\"", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
