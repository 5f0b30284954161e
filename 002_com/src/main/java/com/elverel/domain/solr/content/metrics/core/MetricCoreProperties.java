/*
 * Declares the metric core's searchable field schema and core settings for the shared
 * CoreProperties contract. A single static list of DocumentFieldProperty entries is built once
 * when the class loads. Each entry pairs a public field name with a MetricDocumentFields field, a
 * DocumentFieldType and a flag, and getAllProperties hands out that same list. The other overrides
 * return constants: the METRIC core, site scoping, synchronization and the METRIC content type.
 */
package com.elverel.domain.solr.content.metrics.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.content.metrics.MetricSolrStatType;
import com.elverel.domain.solr.content.metrics.schema.MetricDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component, so the container creates one instance and injects it wherever
 * CoreProperties implementations are collected.
 */
@Component
public class MetricCoreProperties extends CoreProperties {

    /**
     * Arrays.asList returns a fixed-size list backed by this array, so the order below is the
     * order callers iterate in. Most public names map to a document field of the same constant
     * name, but CREATED_AT maps to CREATED_TIME and UPDATED_AT to MODIFIED_TIME. Favorites is the
     * one entry that takes both names from MetricSolrStatType (toClientName and toSolrName) rather
     * than from PublicField and MetricDocumentFields. Every entry passes false as its last
     * argument.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
            new DocumentFieldProperty(
                    PublicField.CONTAINER_NAME,
                    MetricDocumentFields.CONTAINER_NAME,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.CREATED_AT,
                    MetricDocumentFields.CREATED_TIME,
                    DocumentFieldType.Date,
                    false),
            new DocumentFieldProperty(
                    PublicField.DESCRIPTION,
                    MetricDocumentFields.DESCRIPTION,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.ID,
                    MetricDocumentFields.ID,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    MetricSolrStatType.FAVORITES_TOTAL.toClientName(),
                    MetricSolrStatType.FAVORITES_TOTAL.toSolrName(),
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.NAME,
                    MetricDocumentFields.NAME,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.OWNER_DOMAIN,
                    MetricDocumentFields.OWNER_DOMAIN,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.OWNER_EMAIL,
                    MetricDocumentFields.OWNER_EMAIL,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.OWNER_ID,
                    MetricDocumentFields.OWNER_ID,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.OWNER_NAME,
                    MetricDocumentFields.OWNER_NAME,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.PROJECT_ID,
                    MetricDocumentFields.PROJECT_ID,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.PROJECT_NAME,
                    MetricDocumentFields.PROJECT_NAME,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.TAGS,
                    MetricDocumentFields.TAGS,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.UPDATED_AT,
                    MetricDocumentFields.MODIFIED_TIME,
                    DocumentFieldType.Date,
                    false),
            new DocumentFieldProperty(
                    PublicField.HITS_LAST_ONE_MONTH_TOTAL,
                    MetricDocumentFields.HITS_LAST_ONE_MONTH_TOTAL,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.HITS_LAST_THREE_MONTHS_TOTAL,
                    MetricDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.HITS_LAST_TWELVE_MONTHS_TOTAL,
                    MetricDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.HITS_LAST_TWO_WEEKS_TOTAL,
                    MetricDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.HITS_TOTAL,
                    MetricDocumentFields.HITS_TOTAL,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.CONNECTED_VIEW_PATH,
                    MetricDocumentFields.CONNECTED_VIEW_PATH,
                    DocumentFieldType.String,
                    false),
            new DocumentFieldProperty(
                    PublicField.WORKBOOK_ID,
                    MetricDocumentFields.WORKBOOK_ID,
                    DocumentFieldType.Integer,
                    false),
            new DocumentFieldProperty(
                    PublicField.CONNECTED_VIEW_NAME,
                    MetricDocumentFields.CONNECTED_VIEW_NAME,
                    DocumentFieldType.String,
                    false)
    );

    /**
     * Any new searchable metric field has to be added to PROPERTIES, because nothing else here
     * reports properties.
     */
    @Override
    public Collection<DocumentFieldProperty> getAllProperties() {
        // Returns the shared static list itself, not a copy. Calling add or remove on it throws
        // UnsupportedOperationException, so a caller that needs a different set must copy it
        // first.
        return PROPERTIES;
    }

    /**
     * Must name the same core that MetricIndexer.getCore returns, so schema lookups and indexing
     * target one core.
     */
    @Override
    public Core getSolrCore() {
        return Core.METRIC;
    }

    /**
     * True marks metric documents as belonging to a single site, which fits MetricIndexer
     * extending SiteScopedDocumentIndexer.
     */
    @Override
    public boolean isSiteScoped() {
        return true;
    }

    /**
     * Returns a constant true, so this core is always reported as one that needs synchronization.
     */
    @Override
    public boolean requiresSynchronization() {
        return true;
    }

    /**
     * Always present, unlike cores that may return Optional.empty(). It matches the
     * ContentType.METRIC that MetricIndexer uses when writing to and deleting from the content
     * core.
     */
    @Override
    public Optional<ContentType> getContentType() { return Optional.of(ContentType.METRIC); }

}
