/*
 * Translates notifications on ten topics into IDatabaseEvent queue messages, one per affected
 * database, sent through the queue service under the IDatabaseEvent.class key. receive rejects any
 * topic outside the subscribed set, then dispatches by topic to a handler. Each handler checks the
 * notification's runtime type, filters to database targets and builds fresh DatabaseEventParams
 * holding only database id, site id and event type. Only created, deleted and updated database
 * notifications are also audited, and only after the message is sent. Tombstone, tag, permission,
 * data-quality and import events are queued without auditing.
 */
package com.elverel.domain.content.databases.observers;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.tags.TagEventParams;
import com.elverel.domain.dataquality.DataQualityEventParams;
import com.elverel.domain.export.SiteImportEventParams;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.IVizportalQueueService;
import com.elverel.domain.observation.Topic;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Subscribes to the topics in which databases might be affected
 *
 * <ul>
 *      <li>Changes to data quality indicators; </li>
 *      <li>Creation, deletion and updates of databases; </li>
 *      <li>Tombstoning and untombstoning of databases; </li>
 *      <li>Changes to permissions;</li>
 *      <li>The completion of a site import with databases imported;</li>
 *      <li>Tag changes to databases.</li>
 * </ul>
 *
 * and forwards them on as IDatabaseEvent queue entries.
 */
@Component
public class DatabaseModifiedSubscriber implements ITopicSubscriber
{
    /**
     * Table key used to pull imported database ids out of a site import's id mapping.
     */
    private static final String DATABASE_TABLE_NAME = "database_assets";
    /**
     * Every topic listed here has its own case in receive, so for accepted topics the switch never
     * reaches its default branch.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
        Topic.DATA_QUALITY_INDICATOR_CHANGED,
        Topic.DATABASE_CREATED,
        Topic.DATABASE_DELETED,
        Topic.DATABASE_UPDATED,
        Topic.DATABASE_TOMBSTONED,
        Topic.DATABASE_UNTOMBSTONED,
        Topic.PERMISSION_SET_CHANGED,
        Topic.SITE_IMPORT_COMPLETE,
        Topic.TAG_ADDED,
        Topic.TAG_REMOVED);

    private final IVizportalQueueService                      m_vizportalQueueService;
    private final IAuditService                               m_auditService;

    @Autowired
    public DatabaseModifiedSubscriber(
        final IVizportalQueueService vizportalQueueService,
        final IAuditService auditService)
    {
        m_vizportalQueueService = vizportalQueueService;
        m_auditService = auditService;
    }

    public void receive(final Topic topic, final Object notification)
    {
        // A topic outside the subscribed set throws instead of being silently ignored.
        if (!this.getSubscribedTopics().contains(topic))
        {
            throw new TableauRuntimeException(
                 "Received unexpected topic " + topic,
                 new ServerStatusInfo(
                     new TableauErrorCode(-1920703789),
                     TableauErrorSource.NeedsClassification,
                     TableauStatusCode.UNKNOWN));
        }
        switch (topic)
        {
            case DATA_QUALITY_INDICATOR_CHANGED:
                handleDataQualityEvent(notification);
                break;
            case DATABASE_CREATED:
                handleDatabaseModified(notification, IDatabaseEvent.EventType.CREATED);
                break;
            case DATABASE_DELETED:
                handleDatabaseModified(notification, IDatabaseEvent.EventType.DELETED);
                break;
            case DATABASE_UPDATED:
                handleDatabaseModified(notification, IDatabaseEvent.EventType.UPDATED);
                break;
            // Tombstoning and untombstoning share one handler, differing only in event type, and
            // neither is audited.
            case DATABASE_TOMBSTONED:
                handleDatabaseTombstoned(notification, IDatabaseEvent.EventType.TOMBSTONED);
                break;
            case DATABASE_UNTOMBSTONED:
                handleDatabaseTombstoned(notification, IDatabaseEvent.EventType.UNTOMBSTONED);
                break;
            case PERMISSION_SET_CHANGED:
                handlePermissionSetChanged(notification);
                break;
            case SITE_IMPORT_COMPLETE:
                handleSiteImportComplete(notification);
                break;
            // Added and removed tags are handled alike: both mark the tagged databases UPDATED.
            case TAG_ADDED:
            case TAG_REMOVED:
                handleTagEvent(notification);
                break;
            default:
                // Nothing to do
        }
    }

    private void handleDataQualityEvent(final Object notification)
    {
        // checkArgument throws IllegalArgumentException when the notification is null or of
        // another type; the same check opens every handler.
        Preconditions.checkArgument(notification instanceof DataQualityEventParams);

        DataQualityEventParams dataQualityEventParams = (DataQualityEventParams) notification;
        // Quality changes on other content types are ignored; a change on a database becomes a
        // single UPDATED message.
        if (dataQualityEventParams.getContentItemType() == ContentType.DATABASE)
        {
            DatabaseEventParams message = new DatabaseEventParams(
                dataQualityEventParams.getContentItemId(),
                dataQualityEventParams.getSiteId(),
                IDatabaseEvent.EventType.UPDATED);
            m_vizportalQueueService.sendMessages(ImmutableMap.of(IDatabaseEvent.class, ImmutableList.of(message)));
        }
    }

    private void handleDatabaseModified(final Object notification, final IDatabaseEvent.EventType eventType)
    {
        Preconditions.checkArgument(notification instanceof DatabaseEventParams);
        DatabaseEventParams databaseEventParams = (DatabaseEventParams) notification;

        // A new message is built so only id, site and the topic's event type are queued; the full
        // notification, with name, actor and contact ids, goes to auditing instead.
        DatabaseEventParams message = new DatabaseEventParams(
            databaseEventParams.getDatabaseId(),
            databaseEventParams.getSiteId(),
            eventType);

        m_vizportalQueueService.sendMessages(ImmutableMap.of(IDatabaseEvent.class, ImmutableList.of(message)));

        // Runs after sending, so if sendMessages throws, no audit entry is written.
        handleAuditing(databaseEventParams, eventType);
    }

    private void handleAuditing(final DatabaseEventParams databaseEventParams, final IDatabaseEvent.EventType eventType)
    {
        Integer actorUserId = databaseEventParams.getActorUserId();
        Integer databaseId = databaseEventParams.getDatabaseId();

        // Only DELETED, UPDATED and CREATED are audited, and handleDatabaseModified passes no
        // other type; any other type would fall through with no action.
        switch (eventType)
        {
            case DELETED:
                m_auditService.auditDeleteDatabase(
                    databaseEventParams.getActorUserId(),
                    databaseEventParams.getSiteId(),
                    databaseEventParams.getDatabaseId(),
                    databaseEventParams.getName());
                break;
            case UPDATED:
                handleAuditUpdate(databaseEventParams);
                break;
            case CREATED:
                m_auditService.auditCreateDatabase(
                    actorUserId,
                    databaseEventParams.getSiteId(),
                    databaseId,
                    databaseEventParams.getName());
                break;
        }

    }

    private void handleAuditUpdate(final DatabaseEventParams databaseEventParams)
    {
        Integer actorUserId = databaseEventParams.getActorUserId();
        Integer databaseId = databaseEventParams.getDatabaseId();

        // Contact ids decide the kind of audit: both null means a general update, and either one
        // set means a contact change. Example: old null and new 7 records
        // auditSetDatabaseContact(actor, id, null, 7); the contact audit takes no site id.
        if (databaseEventParams.getOldContactId() == null && databaseEventParams.getNewContactId() == null)
        {
            m_auditService.auditUpdateDatabase(
                actorUserId,
                databaseEventParams.getSiteId(),
                databaseId);
        }
        else
        {
            m_auditService.auditSetDatabaseContact(
                actorUserId,
                databaseId,
                databaseEventParams.getOldContactId(),
                databaseEventParams.getNewContactId());
        }
    }

    private void handlePermissionSetChanged(final Object notification)
    {
        Preconditions.checkArgument(notification instanceof PermissionSetEventParams);

        PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams) notification;
        // Only permission changes on a Database target are queued, as one UPDATED message; other
        // target types are ignored.
        if (permissionSetEventParams.getTargetItemType() == AuthorizableType.Database)
        {
            DatabaseEventParams message = new DatabaseEventParams(
                permissionSetEventParams.getTargetItemId(),
                permissionSetEventParams.getSiteId(),
                IDatabaseEvent.EventType.UPDATED);
            m_vizportalQueueService.sendMessages(ImmutableMap.of(IDatabaseEvent.class, ImmutableList.of(message)));
        }
    }

    private void handleSiteImportComplete(final Object notification)
    {
        Preconditions.checkArgument(notification instanceof SiteImportEventParams);

        SiteImportEventParams siteImportEventParams = (SiteImportEventParams) notification;

        // Each imported database id becomes a CREATED message for the new site, so ids [3, 5] give
        // two messages. An empty id list still reaches sendMessages as an empty list, and imports
        // write no audit entries.
        List<Integer> importedDatabaseIds = siteImportEventParams.getIdMapping().getAllImportedIdsForTable(DATABASE_TABLE_NAME);
        List<Object> messages = importedDatabaseIds.stream()
            .map(dbId -> new DatabaseEventParams(dbId, siteImportEventParams.getNewSiteId(), IDatabaseEvent.EventType.CREATED))
            .collect(Collectors.toList());

        m_vizportalQueueService.sendMessages(ImmutableMap.of(IDatabaseEvent.class, messages));

    }

    private void handleDatabaseTombstoned(final Object notification, final IDatabaseEvent.EventType eventType)
    {
        Preconditions.checkArgument(notification instanceof DatabaseEventParams);
        DatabaseEventParams databaseEventParams = (DatabaseEventParams) notification;

        // Same reduction to id, site and type as handleDatabaseModified, without the auditing
        // step.
        DatabaseEventParams message = new DatabaseEventParams(
            databaseEventParams.getDatabaseId(),
            databaseEventParams.getSiteId(),
            eventType);

        m_vizportalQueueService.sendMessages(ImmutableMap.of(IDatabaseEvent.class, ImmutableList.of(message)));
    }

    private void handleTagEvent(final Object notification)
    {
        Preconditions.checkArgument(notification instanceof TagEventParams);

        TagEventParams tagEventParams = (TagEventParams) notification;
        // Skips tags on other content types and null or empty id lists, so here sendMessages is
        // never called with an empty list.
        if (tagEventParams.getTaggedItemType() == ContentType.DATABASE
            && tagEventParams.getTaggedItemIds() != null && tagEventParams.getTaggedItemIds().size() > 0)
        {
            // distinct keeps the first occurrence of each id, so tagging ids [4, 4, 9] queues two
            // UPDATED messages, for 4 and then 9.
            List<Object> messages = tagEventParams.getTaggedItemIds().stream()
                .distinct()
                .map(id -> new DatabaseEventParams(id, tagEventParams.getSiteId(), IDatabaseEvent.EventType.UPDATED))
                .collect(Collectors.toList());            
            m_vizportalQueueService.sendMessages(ImmutableMap.of(IDatabaseEvent.class, messages));
        }
    }

    /**
     * receive checks topics through this method on each call, so the set returned here decides
     * what is accepted.
     */
    public Set<Topic> getSubscribedTopics()
    {
        return SUBSCRIBED_TOPICS;
    }
}
