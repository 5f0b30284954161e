/*
 * Exposes one favorite row read from Solr through IFavorite. Each getter reads its field from the
 * wrapped SolrDocument on every call, with no caching or conversion except for the content type.
 */
package com.elverel.domain.solr.content.favorites;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.content.favorites.schema.FavoriteDocumentFields;
import com.elverel.domain.user.IFavorite;

import java.util.Date;

import org.apache.solr.common.SolrDocument;

/**
 * JavaBean for rows of the core FavoriteDocumentFields
 */
public class Favorite implements IFavorite {

    /**
     * The wrapped row; every getter except getTargetLuid reads from it.
     */
    private final SolrDocument m_document;

    public Favorite(final SolrDocument document) {
        m_document = document;
    }

    @Override
    public int getId() {
        return FavoriteDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getSiteId() {
        return FavoriteDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public ContentType getType() {
        // The type is stored as text and upper-cased to match an enum constant, e.g. "workbook"
        // becomes ContentType.WORKBOOK; text with no matching constant makes valueOf throw
        // IllegalArgumentException.
        return ContentType.valueOf(FavoriteDocumentFields.TARGET_TYPE.getFieldValueFromDocument(m_document).toUpperCase());
    }

    @Override
    public int getOwnerId() {
        return FavoriteDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getTargetId() {
        return FavoriteDocumentFields.TARGET_ID.getFieldValueFromDocument(m_document);
    }

    public String getTargetLuid() {
        return null;
    }

    @Override
    public String getTargetName() {
        return FavoriteDocumentFields.TARGET_NAME.getFieldValueFromDocument(m_document);
    }

    public String getTargetOwnerName() {
        return FavoriteDocumentFields.TARGET_OWNER_NAME.getFieldValueFromDocument(m_document);
    }

    public Integer getTargetOwnerId() {
        return FavoriteDocumentFields.TARGET_OWNER_ID.getFieldValueFromDocument(m_document);
    }

    public String getParentProjectName() {
        return FavoriteDocumentFields.PARENT_PROJECT_NAME.getFieldValueFromDocument(m_document);
    }

    public Integer getParentProjectId() {
        return FavoriteDocumentFields.PARENT_PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    /**
     * The public name says updated-at while the schema field is TARGET_MODIFIED_TIME;
     * FavoriteCoreProperties pairs the same two names.
     */
    public Date getTargetUpdatedAt() {
        return FavoriteDocumentFields.TARGET_MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getPosition() {
        return FavoriteDocumentFields.POSITION.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getDateAdded() {
        return FavoriteDocumentFields.DATE_ADDED.getFieldValueFromDocument(m_document);
    }
}
