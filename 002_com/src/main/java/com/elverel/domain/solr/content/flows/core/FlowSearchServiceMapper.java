/*
 * Presents a Solr input document as an ISearchableFlow for the content service. Each getter reads
 * its field from the wrapped document at call time. ContentServiceMapperUtil converts stored
 * Integer fields to Long, Integer lists to Long lists and date fields to OffsetDateTime. The
 * mapper keeps a reference to the document rather than a copy, so changes made to the document
 * after wrapping show up in later reads. A few values do not come from the document: the content
 * type is always "flow" and the content type order is always null.
 */
package com.elverel.domain.solr.content.flows.core;

import com.vallalor.voltron.types.ISearchableFlow;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.solr.content.ContentServiceMapperUtil;
import com.elverel.domain.solr.content.flows.schema.FlowDocumentFields;
import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrInputDocument;

public class FlowSearchServiceMapper implements ISearchableFlow, ISearchableContentMapper {

    /**
     * Set once in the constructor and not reassigned afterwards.
     */
    private SolrInputDocument m_doc;

    public FlowSearchServiceMapper(SolrInputDocument document) {

        m_doc = document;
    }

    public String getContainerName() {

        return FlowDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getContentVersion() {

        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDocumentFields.CONTENT_VERSION);
    }

    public OffsetDateTime getCreatedTime() {

        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, FlowDocumentFields.CREATED_TIME);
    }

    public String getDescription() {

        return FlowDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_doc);
    }

    public Long getExtractEncryptionState() {

        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDocumentFields.EXTRACT_ENCRYPTION_STATE);
    }

    public List<Long> getFailedFlowOutputStepRunIds() {

        return ContentServiceMapperUtil.getLongListFromIntList(m_doc, FlowDocumentFields.FAILED_FLOW_OUTPUT_STEP_RUN_IDS);
    }

    public Long getFavoritesTotal() {

        // FAVORITES_TOTAL and SIZE are read directly as Long, while id fields go through
        // getLongFromInt.
        return FlowDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_doc);
    }

    public String getFileType() {

        return FlowDocumentFields.FILE_TYPE.getFieldValueFromDocument(m_doc);
    }

    public String getHasAlert() {

        return FlowDocumentFields.HAS_ALERT_FLOW.getFieldValueFromDocument(m_doc);
    }

    public Long getId() {

        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDocumentFields.ID);
    }

    public String getLuid() {

        return  FlowDocumentFields.LUID.getFieldValueFromDocument(m_doc);
    }

    public String getSiteLuid() {

        return FlowDocumentFields.SITE_LUID.getFieldValueFromDocument(m_doc);
    }

    public OffsetDateTime getModifiedTime() {

        return ContentServiceMapperUtil.getOffsetDateTime(m_doc, FlowDocumentFields.MODIFIED_TIME);
    }

    public List<Long> getOutputDatasourceIds() {

        return ContentServiceMapperUtil.getLongListFromIntList(m_doc, FlowDocumentFields.OUTPUT_DATASOURCE_IDS);
    }

    public String getOwnerAlias() {

        return FlowDocumentFields.OWNER_ALIAS.getFieldValueFromDocument(m_doc);
    }

    public String getOwnerDomain() {

        return FlowDocumentFields.OWNER_DOMAIN.getFieldValueFromDocument(m_doc);
    }

    public String getOwnerEmail() {

        return FlowDocumentFields.OWNER_EMAIL.getFieldValueFromDocument(m_doc);
    }

    public Long getOwnerId() {

        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDocumentFields.OWNER_ID);
    }

    public String getOwnerName() {

        return FlowDocumentFields.OWNER_NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getParentProjectId() {

        // The parent project id comes from the document's PROJECT_ID field.
        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDocumentFields.PROJECT_ID);
    }

    public Long getProjectOwnerId() {

        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDocumentFields.PROJECT_OWNER_ID);
    }

    public String getParentProjectLuid() {

        return FlowDocumentFields.PROJECT_LUID.getFieldValueFromDocument(m_doc);
    }

    public Long getSize() {

        return FlowDocumentFields.SIZE.getFieldValueFromDocument(m_doc);
    }

    public List<String> getTags() {

        return FlowDocumentFields.TAGS.getFieldValuesFromDocument(m_doc);
    }

    public String getTitle() {

        // The title is the flow's NAME field.
        return FlowDocumentFields.NAME.getFieldValueFromDocument(m_doc);
    }

    public Long getSiteId() {

        return ContentServiceMapperUtil.getLongFromInt(m_doc, FlowDocumentFields.SITE_ID);
    }

    public String getSyncToken() {

        // The sync token is the CHECKSUM integer field, returned as a String.
        return ContentServiceMapperUtil.getStringFromInt(m_doc, FlowDocumentFields.CHECKSUM);
    }

    public String getContentType() {

        return "flow";
    }

    public Long getContentTypeOrder() {

        return null;
    }

    public Set<Long> getAllOwners() {

        // Combines the project owner and the flow owner into one Set of Long. Equal ids collapse,
        // so a project owner of 5 and an owner of 5 yield {5}, while 5 and 9 yield {5, 9}.
        Set<BaseDocumentFields.DocumentField<Integer>> ownerFields = new HashSet<>();
        Collections.addAll(ownerFields, FlowDocumentFields.PROJECT_OWNER_ID, FlowDocumentFields.OWNER_ID);
        return ContentServiceMapperUtil.integerFieldsToSingleSet(m_doc, ownerFields);
    }

    public List<Long> getContentDraftOwnerIds() {

        List<Integer> draftOwnerIds =
            FlowDocumentFields.UNPUBLISHED_CHANGE_OWNER_IDS.getFieldValuesFromDocument(m_doc);

        // An absent field gives null rather than an empty list; an empty stored list still maps to
        // an empty list.
        if (draftOwnerIds == null) {

            return null;
        }

        // Widens each Integer to Long in order, so [4, 12] becomes [4L, 12L].
        return draftOwnerIds.stream().map(Integer::longValue).collect(Collectors.toList());
    }
}
