/*
 * Static helpers that read integer, integer-list and date fields from a SolrInputDocument and
 * convert them to Long, String, List of Long, Set of Long or UTC OffsetDateTime values. A null
 * field value comes back as null, and the set helper returns an empty set instead.
 */
package com.elverel.domain.solr.content;

import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;

final public class ContentServiceMapperUtil {

    /**
     * Private so the class is used only through its static helpers and is never instantiated.
     */
    private ContentServiceMapperUtil() { }

    public static Long getLongFromInt(
        SolrInputDocument document, BaseDocumentFields.DocumentField<Integer> field) {
        Integer intValue = field.getFieldValueFromDocument(document);
        return (intValue != null) ? intValue.longValue() : null;
    }

    /**
     * Reads the multi-value form of the field; null elements are dropped, so [3, null, 7] gives
     * [3L, 7L], while a null list stays null and an empty list gives an empty list.
     */
    public static List<Long> getLongListFromIntList(SolrInputDocument document,
        BaseDocumentFields.DocumentField<List<Integer>> field) {
        List<Integer> fieldValues = field.getFieldValuesFromDocument(document);
        if (fieldValues == null) {
            return null;
        }
        List<Long> longFieldValues = new ArrayList<>();
        for (Integer fieldValue : fieldValues) {
            if (fieldValue != null) {
                longFieldValues.add(fieldValue.longValue());
            }
        }
        return longFieldValues;
    }

    public static  String getStringFromInt(
        SolrInputDocument document, BaseDocumentFields.DocumentField<Integer> field) {
        Integer value = field.getFieldValueFromDocument(document);
        return (value != null) ? value.toString() : null;
    }

    public static OffsetDateTime getOffsetDateTime(
        SolrInputDocument document, BaseDocumentFields.DocumentField<Date> field) {
        Date dateVal = field.getFieldValueFromDocument(document);
        // Converts at offset UTC, so a Date at epoch millisecond 0 gives 1970-01-01T00:00Z
        // whatever the default time zone is.
        return (dateVal != null) ? dateVal.toInstant().atOffset(ZoneOffset.UTC) : null;
    }

    /**
     * Merges several single-integer fields into one set of distinct longs: field values 5, 5 and
     * null give {5}. A null document, or a null or empty field set, gives an empty mutable set,
     * never null.
     */
    public static Set<Long> integerFieldsToSingleSet(
        SolrInputDocument document, Set<BaseDocumentFields.DocumentField<Integer>> fields) {
        Set<Long> owners = new HashSet<>();
        if ((document == null) || (fields == null) || fields.isEmpty()) {
            return owners;
        }

        for (BaseDocumentFields.DocumentField<Integer> field : fields) {
            Long owner = getLongFromInt(document, field);
            if (owner != null) {
                owners.add(owner);
            }
        }
        return owners;
    }

}
