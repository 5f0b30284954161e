package com.elverel.domain.solr.content.document;

import com.google.common.collect.Maps;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;

import java.util.Map;
import java.util.Set;

import org.apache.solr.common.SolrInputDocument;
import org.springframework.stereotype.Component;

/**
 * This class provides helper methods for a document creator of a searchable core.
 */
@Component
public abstract class ContentDocumentCreator<T extends ISiteSearchServiceItem> extends SiteScopedDocumentCreator<T> {

    /**
     * Sort precedence for each content type, written to CONTENT_TYPE_ORDER by setContentType. The
     * values are spaced apart, e.g. METRIC 1500 sits between PROJECT 1000 and WORKBOOK 2000, so a
     * new type can be slotted in without renumbering. The map is filled only in the static block
     * below.
     */
    private static final Map<ContentType, Integer> CONTENT_TYPE_SORT_MAP = Maps.newHashMap();
    static {
        CONTENT_TYPE_SORT_MAP.put(ContentType.PROJECT,      1000);
        CONTENT_TYPE_SORT_MAP.put(ContentType.METRIC,       1500);
        CONTENT_TYPE_SORT_MAP.put(ContentType.WORKBOOK,     2000);
        CONTENT_TYPE_SORT_MAP.put(ContentType.VIEW,         3000);
        CONTENT_TYPE_SORT_MAP.put(ContentType.LENS,         3500);
        CONTENT_TYPE_SORT_MAP.put(ContentType.DATASOURCE,   4000);
        CONTENT_TYPE_SORT_MAP.put(ContentType.FLOW,         5000);
        CONTENT_TYPE_SORT_MAP.put(ContentType.DATAROLE,     6000);
    }


    public ContentDocumentCreator(final IAuthorizationService authorizationService, final ISiteService siteService) {
        super(authorizationService, siteService);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Shared methods used by subclasses (to aid in copying fields from SolrInputDocument)

    /**
     * Copies specified fields (by names with the same name) between a SolrInputDocument to another.
     *
     * @param destinationDocument   The destination document being built
     * @param sourceDocument        The source data used to reference source entity data
     * @param fieldsToCopy          List of field names to copy over (fields must be of the same type and name)
     */
    protected void copyCommonFields(final SolrInputDocument destinationDocument, final SolrInputDocument sourceDocument,
                                    final Set<BaseDocumentFields.DocumentField<?>> fieldsToCopy) {
        // Fields absent from the source are skipped silently; the per-field result is not checked.
        for (final BaseDocumentFields.DocumentField<?> fieldToCopy : fieldsToCopy) {
            copyField(sourceDocument, destinationDocument, fieldToCopy);
        }
    }

    /**
     * Copies a single field from source document to destination document.
     *
     * @param destinationDocument   The destination document being built
     * @param sourceDocument        The source data used to reference source entity data
     * @param fieldToCopy           Field name to copy over (fields must be of the same type and name)
     * @return A boolean indicating whether the field was successfully copied
     */
    protected boolean copyField(final SolrInputDocument sourceDocument, final SolrInputDocument destinationDocument,
                              final BaseDocumentFields.DocumentField<?> fieldToCopy) {
        // Same field name on both sides.
        return copyField(sourceDocument, fieldToCopy, destinationDocument, fieldToCopy);
    }


    /**
     * Copies every value of the source field under the destination name. setField replaces
     * whatever the destination already held for that name. Returns false and leaves the
     * destination unchanged when the source has no such field.
     */
    protected boolean copyField(final SolrInputDocument sourceDocument, final BaseDocumentFields.DocumentField<?> sourceField,
                              final SolrInputDocument destinationDocument, final BaseDocumentFields.DocumentField<?> destinationField) {
        final String sourceFieldName = sourceField.getName();
        final String destinationFieldName = destinationField.getName();

        if (sourceDocument.containsKey(sourceFieldName)) {
            destinationDocument.setField(destinationFieldName, sourceDocument.getFieldValues(sourceFieldName));
            return true;
        }

        return false;
    }

    /**
     * content_type stores the lowercased enum name, e.g. ContentType.DATASOURCE becomes
     * "datasource".
     */
    protected void setContentType(final SolrInputDocument cleanDocument, final ContentType contentType) {
        // Updating `content_type` for display on frontend
        cleanDocument.setField(ContentDocumentFields.CONTENT_TYPE.getName(), contentType.name().toLowerCase());

        // Adding unique field to create the sorting precedence for metadata search
        Integer order;
        // A type missing from the map gets Integer.MAX_VALUE, which is larger than every mapped
        // order value.
        if (CONTENT_TYPE_SORT_MAP.containsKey(contentType)) {
            order = CONTENT_TYPE_SORT_MAP.get(contentType);
        } else {
            order = Integer.MAX_VALUE; // fallback!
        }

        cleanDocument.setField(ContentDocumentFields.CONTENT_TYPE_ORDER.getName(), order);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Shared transforming methods

    /**
     * Applies common fields shared across content items.
     *
     * @param cleanDocument     Input SolrInputDocument
     */
    protected void applyCommonFields(final SolrInputDocument cleanDocument) {
        //////////////////////////////////////////
        // Update `uuid` document primary key
        //
        // Required searchable core field
        ContentDocumentFields.UUID.setFieldValueFromDocument(cleanDocument, generateUuid(cleanDocument));

        //////////////////////////////////////////
        DocumentCreatorCommon.setReservedFields(cleanDocument);
        //////////////////////////////////////////
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utility methods

    /**
     * Generates the new uuid for the document.
     *
     * @param document      Content SolrInputDocument used to create the new uuid. This must be able to extract site_id and luid
     * @return the uuid in the form siteId-luid
     */
    public static String generateUuid(final SolrInputDocument document) {
        // Produces "siteId-luid", e.g. site 7 and luid "abc" give "7-abc". site_id and luid must
        // already be on the document, so applyCommonFields must run after they are set.
        final int siteId = ContentDocumentFields.SITE_ID.getFieldValueFromDocument(document);
        final String luid = ContentDocumentFields.LUID.getFieldValueFromDocument(document);
        return siteId + "-" + luid;
    }


    /**
     * Must build the same "siteId-luid" string as the document overload so that ids derived from
     * an item match the stored uuid.
     */
    public static String generateUuid(final IContentItem contentItem) {
        final int siteId = contentItem.getSiteId();
        final String luid = contentItem.getLuid();
        return siteId + "-" + luid;
    }
}
