/*
 * Read-only view exposing numeric entity, owner and site ids, a luid, name and url, the
 * user-notification entity type, and a project id that may be absent.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.usernotifications.models.TableauEntityType;

import java.util.Optional;
import java.util.UUID;

/**
 * Encapsulates details about an extractable object.
 */
public interface IPublishedConnectionExtractableObjectDetails {

    public int getEntityId();

    public TableauEntityType getUserNotificationEntityType();

    public int getOwnerId();

    public UUID getLuid();

    public String getName();

    public String getUrl();

    public int getSiteId();

    public Optional<Integer> getProjectId();
}
