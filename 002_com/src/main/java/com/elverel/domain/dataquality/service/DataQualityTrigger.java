/*
 * Read-only view of a stored trigger entity, exposed through IDataQualityTrigger. Raw column
 * values are converted on each call: the luid becomes a string, the content type and trigger type
 * are parsed from stored strings, and a nullable user id is wrapped in Optional. Unlike the
 * indicator view, the message always comes straight from the entity.
 */
package com.elverel.domain.dataquality.service;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.dataquality.IDataQualityTrigger;
import com.elverel.domain.dataquality.entity.DataQualityTriggerEntity;

import java.util.Date;
import java.util.Optional;

import javax.validation.constraints.NotNull;

public class DataQualityTrigger implements IDataQualityTrigger {
    /**
     * Backing entity; every getter reads from it on each call, so nothing is copied at
     * construction.
     */
    private final DataQualityTriggerEntity m_entity;

    public DataQualityTrigger(@NotNull DataQualityTriggerEntity entity) {
        m_entity = entity;
    }

    public long getId() {
        return m_entity.getId();
    }

    public String getLuid() {
        return m_entity.getLuid().toString();
    }

    public int getSiteId() {
        return m_entity.getSiteId();
    }

    @Override
    public Optional<Integer> getUserId() {
        // An entity with no user id yields Optional.empty() rather than null.
        return Optional.ofNullable(m_entity.getUserId());
    }

    @Override
    public String getUserDisplayName() {
        return m_entity.getUserDisplayName();
    }

    @Override
    public int getContentId() {
        return m_entity.getContentId();
    }

    @Override
    public ContentType getContentType() {
        // Parsed from the stored string on every call.
        return ContentType.fromString(m_entity.getContentType());
    }

    @Override
    public String getMessage() {
        return m_entity.getMessage();
    }

    @Override
    public DataQualityTriggerType getTriggerType() {
        // The trigger type is parsed from the stored string each time it is read.
        return DataQualityTriggerType.fromString(m_entity.getTriggerType());
    }

    @Override
    public boolean getIsActive() {
        return m_entity.getIsActive();
    }

    public Date getCreatedAt() {
        return m_entity.getCreatedAt();
    }

    public Date getUpdatedAt() {
        return m_entity.getUpdatedAt();
    }

    @Override
    public boolean getIsSevere() {
        return m_entity.getIsSevere();
    }
}
