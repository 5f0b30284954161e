/*
 * Deletes the extracts of a published connection once that connection has been removed. receive
 * accepts only the PUBLISHED_CONNECTION_DELETED topic and casts the notification to
 * PublishedConnectionEventParams. It then confirms through the DAO that the connection can no
 * longer be found before asking the extract data service to delete each listed extract on behalf
 * of the event's actor. Deletions run one at a time, and a failure on one is logged without
 * stopping the rest.
 */
package com.elverel.domain.content.publishedconnections.extracts;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionDao;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionEventParams;
import com.elverel.domain.extractdata.IExtractDataService;
import com.elverel.domain.extractdata.model.ExtractableResourceType;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.Topic;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.NoResultException;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishedConnectionDeleteExtractSubscriber implements ITopicSubscriber {

    private static final Logger LOGGER = LoggerFactory.getLogger(PublishedConnectionDeleteExtractSubscriber.class);

    /**
     * An EnumSet holding the single topic this subscriber handles; receive checks incoming topics
     * against the same set that getSubscribedTopics returns.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
        Topic.PUBLISHED_CONNECTION_DELETED
    );

    private final IPublishedConnectionDao m_publishedConnectionDao;
    private final IExtractDataService m_extractDataService;

    @Autowired
    public PublishedConnectionDeleteExtractSubscriber(IPublishedConnectionDao publishedConnectionDao, IExtractDataService extractDataService) {
        m_publishedConnectionDao = publishedConnectionDao;
        m_extractDataService = extractDataService;
    }

    @Override
    @Instrumented("service.PublishedConnectionDeleteExtractSubscriber.receive")
    public void receive(Topic topic, Object notification) {
        // A notification for any other topic is treated as a routing error, so it fails fast with
        // a TableauRuntimeException instead of being ignored.
        if (!getSubscribedTopics().contains(topic)) {
            throw new TableauRuntimeException("Received unexpected topic " + topic,
                    new ServerStatusInfo(new TableauErrorCode(-1156371491),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN)
            );
        }
        LOGGER.info("Handling notification on topic {}: {}",
                topic,
                ReflectionToStringBuilder.toString(notification, ToStringStyle.SHORT_PREFIX_STYLE));

        // Throws IllegalArgumentException for any other payload type, including null, since
        // instanceof is false for null.
        Preconditions.checkArgument(notification instanceof PublishedConnectionEventParams);
        PublishedConnectionEventParams pconnEventParams = (PublishedConnectionEventParams) notification;
        // Returns without work when there are no extracts or no actor, and because of
        // short-circuiting the DAO query runs only after both checks pass; if the connection is
        // still found, its extracts are left in place.
        if (pconnEventParams.getExtractIdByObjectId().isEmpty() || pconnEventParams.getActor() == null
                || !isPublishedConnectionDeleted(pconnEventParams)) {
            return;
        }

        Map<String, String> extractIdByObjectId = pconnEventParams.getExtractIdByObjectId();
        LOGGER.info("Extracts in revisions {} are deleted by user {}", extractIdByObjectId,
                pconnEventParams.getActor().getUserId());

        for (Map.Entry<String, String> entry : extractIdByObjectId.entrySet()) {
            String extractId = entry.getKey();
            String objectId = entry.getValue();
            try {
                // Each entry is passed with the PUBLISHED_CONNECTION resource type and the event's
                // actor; the entry's key is used as the extract ID and its value as the object ID.
                m_extractDataService.deleteExtractByExtractId(
                        objectId,
                        ExtractableResourceType.PUBLISHED_CONNECTION,
                        extractId,
                        pconnEventParams.getActor());
            } catch (Exception e) {
                // if delete of any one extract fails, it should not fail deleting other pconn contents related to this extract
                LOGGER.warn("Exception while deleting extract {}.", extractId, e);
            }
        }
    }

    @Override
    public Set<Topic> getSubscribedTopics() {
        return SUBSCRIBED_TOPICS;
    }

    /**
     * Treats the connection as deleted when findByLuid returns null or throws NoResultException;
     * any other exception from the DAO propagates out of receive.
     */
    private boolean isPublishedConnectionDeleted(PublishedConnectionEventParams pconnEventParams) {
        int siteId = pconnEventParams.getSiteId();
        String pconnLuid = pconnEventParams.getPublishedConnectionLuid();
        PublishedConnection publishedConnection = null;
        try {
            publishedConnection = m_publishedConnectionDao.findByLuid(siteId, pconnLuid);
        } catch (NoResultException e) { /* a connection that cannot be found counts as deleted */ }
        return publishedConnection == null;
    }
}
