/*
 * Pairs a ContentType with the FieldMapper that renames query field names for that type. mapField
 * delegates to that mapper, so a field missing from the map comes back unchanged. The
 * package-private constructor wraps a raw name map in a new FieldMapper.
 */
package com.elverel.search;

import com.elverel.domain.content.ContentType;

import java.util.Map;

/**
 * Mapping of ContentType to the FieldMapper details for that type.
 *
 */
public class ContentTypeFieldMapper {
    private final FieldMapper m_fieldMapper;
    private final ContentType m_contentType;

    ContentTypeFieldMapper(ContentType contentType, Map<String, String> fieldMap) {
        m_contentType = contentType;
        m_fieldMapper = new FieldMapper(fieldMap);
    }

    public ContentTypeFieldMapper(ContentType contentType, FieldMapper fieldMapper) {
        m_contentType = contentType;
        m_fieldMapper = fieldMapper;
    }

    public ContentType getContentType() {
        return m_contentType;
    }

    public FieldMapper getFieldMapper() {
        return m_fieldMapper;
    }

    String mapField(String field) {
        return m_fieldMapper.map(field);
    }
}
