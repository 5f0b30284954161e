package com.vallalor.collections.client;

import com.vallalor.collections.client.data.UseableType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Which favorites a query gets: those of the given name, content types, content ids or favorite
 * ids. Filters of different kinds all apply; the values of one kind are alternatives.
 */
public final class FavoritesFilters {

    private String m_name;
    private final List<UseableType> m_contentTypes = new ArrayList<>();
    private final List<Integer> m_contentIds = new ArrayList<>();
    private final List<Integer> m_ids = new ArrayList<>();

    public FavoritesFilters addNameFilter(String name) {
        m_name = name;
        return this;
    }

    public FavoritesFilters addContentTypeFilter(UseableType type) {
        m_contentTypes.add(type);
        return this;
    }

    public FavoritesFilters addContentTypesFilter(Collection<UseableType> types) {
        m_contentTypes.addAll(types);
        return this;
    }

    public FavoritesFilters addContentIdsFilter(Collection<Integer> contentIds) {
        m_contentIds.addAll(contentIds);
        return this;
    }

    public FavoritesFilters addIdsFilter(Collection<Integer> ids) {
        m_ids.addAll(ids);
        return this;
    }

    /** The query parameters of the filters, by name (lists comma-separated). */
    public Map<String, String> toQueryParameters() {
        final Map<String, String> parameters = new LinkedHashMap<>();
        if (m_name != null) {
            parameters.put("name", m_name);
        }
        if (!m_contentTypes.isEmpty()) {
            parameters.put("contentTypes", join(m_contentTypes));
        }
        if (!m_contentIds.isEmpty()) {
            parameters.put("contentIds", join(m_contentIds));
        }
        if (!m_ids.isEmpty()) {
            parameters.put("ids", join(m_ids));
        }
        return parameters;
    }

    private static String join(Collection<?> values) {
        return values.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
