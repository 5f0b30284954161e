/*
 * Marks a published connection as modified when a data quality indicator or a permission set
 * changes on it or on something under it. The observation framework calls receive(topic,
 * notification), which rejects any topic outside the subscribed set and then routes to one handler
 * per topic. Each handler checks and casts the notification to its expected parameter type. It
 * then calls the connection service's updateModifiedPublishedConnection with a connection id and
 * site id. For data quality events on a connection table, the owning connection id is first looked
 * up through the table service.
 */
package com.elverel.domain.content.publishedconnections.observers;

import com.google.common.base.Preconditions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableService;
import com.elverel.domain.dataquality.DataQualityEventParams;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.Topic;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.EnumSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Observer for changes to pconns' related items that should mark a pconn
 * as modified
 */
@Component
public class PublishedConnectionModifiedSubscriber implements ITopicSubscriber {
    /**
     * These two topics are the only ones receive accepts; adding a topic here without a matching
     * switch case would pass the check but do nothing.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
            Topic.DATA_QUALITY_INDICATOR_CHANGED,
            Topic.PERMISSION_SET_CHANGED);

    private final IAuthorizationService m_authorizationService;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final IPublishedConnectionTableService m_publishedConnectionTableService;

    /**
     * Spring injects the three services; the authorization service is used only to obtain the
     * service process user for table lookups.
     */
    @Autowired
    public PublishedConnectionModifiedSubscriber(final IAuthorizationService authorizationService,
                                                   final IPublishedConnectionService publishedConnectionService,
                                                   final IPublishedConnectionTableService publishedConnectionTableService) {
        this.m_authorizationService = authorizationService;
        this.m_publishedConnectionService = publishedConnectionService;
        this.m_publishedConnectionTableService = publishedConnectionTableService;
    }

    @Override
    public void receive(final Topic topic, final Object notification) {
        // Guards against the framework delivering a topic this subscriber never registered for,
        // failing fast with a runtime exception instead of ignoring it.
        if (!getSubscribedTopics().contains(topic)) {
            throw new TableauRuntimeException("Received unexpected topic " + topic,
                    new ServerStatusInfo(new TableauErrorCode(-2084375296), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        // There is no default branch; the earlier check limits topic to the two cases below.
        switch (topic) {
            case PERMISSION_SET_CHANGED:
                handlePermissionSetChanged(notification);
                break;
            case DATA_QUALITY_INDICATOR_CHANGED:
                handleDataQualityEvent(notification);
                break;
        }
    }

    /**
     * Mark as modified the PublishedConnection targeted by a data quality event,
     * either directly or through one of its tables.
     */
    private void handleDataQualityEvent(final Object notification) {
        // Throws IllegalArgumentException when the notification is null or not
        // DataQualityEventParams, because instanceof is false for null.
        Preconditions.checkArgument(notification instanceof DataQualityEventParams);
        final DataQualityEventParams dataQualityEventParams = (DataQualityEventParams) notification;
        // A VIRTUALCONNECTION item id is the connection id itself; a VIRTUALCONNECTIONTABLE id
        // must first be mapped to its parent; any other content type leaves nothing marked.
        if (dataQualityEventParams.getContentItemType() == ContentType.VIRTUALCONNECTION) {
            m_publishedConnectionService.updateModifiedPublishedConnection(dataQualityEventParams.getContentItemId(), dataQualityEventParams.getSiteId());
        } else if (dataQualityEventParams.getContentItemType() == ContentType.VIRTUALCONNECTIONTABLE) {
            // The table is fetched as the service process user instead of the event's user, then
            // its parent connection id is taken.
            final int pconnId = m_publishedConnectionTableService.getTableById(m_authorizationService.getAuthenticatedServiceProcessUser(), dataQualityEventParams.getContentItemId()).getParentPublishedConnectionId();
            m_publishedConnectionService.updateModifiedPublishedConnection(pconnId, dataQualityEventParams.getSiteId());
        }
    }

    /**
     * Mark a pub connection as modified if it has had its permission set changed.
     */
    private void handlePermissionSetChanged(final Object notification) {
        // Same argument check as the data quality handler, here for PermissionSetEventParams.
        Preconditions.checkArgument(notification instanceof PermissionSetEventParams);
        final PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams) notification;
        // Only permission sets whose target type is PublishedConnection trigger an update; the
        // target item id is then used directly as the connection id.
        if (permissionSetEventParams.getTargetItemType() == AuthorizableType.PublishedConnection
                || permissionSetEventParams.getTargetItemType() == AuthorizableType.PublishedConnection) {
            m_publishedConnectionService.updateModifiedPublishedConnection(permissionSetEventParams.getTargetItemId(), permissionSetEventParams.getSiteId());
        }
    }

    /**
     * Returns the shared constant set that receive also checks against.
     */
    @Override
    public Set<Topic> getSubscribedTopics() {
        return SUBSCRIBED_TOPICS;
    }
}
