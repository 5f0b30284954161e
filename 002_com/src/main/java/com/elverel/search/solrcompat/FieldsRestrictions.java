package com.elverel.search.solrcompat;

import com.google.common.collect.Sets;
import com.elverel.search.ContentTypeFieldMapper;

import java.util.Set;

public class FieldsRestrictions {

    /**
     * Builds the set of base field names: type, version, id and the mapped name field.
     */
    public static Set<String> createSetByNames(ContentTypeFieldMapper contentTypeFieldMapper){
        // A hash set keeps no order. If the mapped name equals one of the literals, it collapses
        // into one entry.
        return Sets.newHashSet("type", "version", "id", contentTypeFieldMapper.getFieldMapper().map("name"));
    }
}
