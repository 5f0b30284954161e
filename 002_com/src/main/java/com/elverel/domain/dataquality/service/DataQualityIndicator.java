/*
 * Read-only view of a stored indicator entity, exposed through IDataQualityIndicator. Raw column
 * values are converted on each call: the luid becomes a string, the content type and indicator
 * name are parsed from stored strings, and a nullable user id is wrapped in Optional. An
 * overriding message, when non-null, replaces the stored message.
 */
package com.elverel.domain.dataquality.service;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.entity.DataQualityIndicatorEntity;

import java.util.Date;
import java.util.Optional;

import javax.validation.constraints.NotNull;

/**
 * Containing information for a Data Quality Indicator.
 */
public class DataQualityIndicator implements IDataQualityIndicator {
    private final DataQualityIndicatorEntity m_entity;
    /**
     * When null, getMessage falls back to the entity's stored message.
     */
    private final String m_overridingMessage;

    public DataQualityIndicator(@NotNull DataQualityIndicatorEntity entity, String overridingMessage) {
        m_entity = entity;
        m_overridingMessage = overridingMessage;
    }

    @Override
    public long getId() {
        return m_entity.getId();
    }

    public String getLuid() {
        return m_entity.getLuid().toString();
    }

    public int getSiteId() {
        return m_entity.getSiteId();
    }

    public Optional<Integer> getUserId() {
        // An entity with no user id yields Optional.empty() rather than null.
        return Optional.ofNullable(m_entity.getUserId());
    }

    public String getUserDisplayName() {
        return m_entity.getUserDisplayName();
    }

    @Override
    public int getContentId() {
        return m_entity.getContentId();
    }

    public ContentType getContentType() {
        // Parsed from the stored string on every call; nothing is cached.
        return ContentType.fromString(m_entity.getContentType());
    }

    public String getMessage() {
        // Only null falls back to the stored message, so an empty overriding message still wins
        // and is returned.
        return m_overridingMessage != null ? m_overridingMessage : m_entity.getMessage();
    }

    @Override
    public IndicatorName getIndicatorName() {
        // The indicator name is parsed from the entity's data quality type string.
        return IndicatorName.fromString(m_entity.getDataQualityType());
    }

    public boolean getIsActive() {
        return m_entity.getIsActive();
    }

    public Date getCreatedAt() {
        return m_entity.getCreatedAt();
    }

    public Date getUpdatedAt() {
        return m_entity.getUpdatedAt();
    }

    public boolean getIsSevere() {
        return m_entity.getIsSevere();
    }
}
