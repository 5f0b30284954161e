/*
 * Listens to ten topics and turns each notification about tables into TableEventParams messages,
 * sent through the queue service under the ITableEvent class, auditing some table changes along
 * the way. receive rejects any topic outside SUBSCRIBED_TOPICS and then routes by topic to a
 * handle...SingleSite method, which checks the notification's class and runs the matching worker
 * inside makeSingleSiteQuery for the notification's site id. Data quality, permission and tag
 * notifications become UPDATED messages only when they target tables, and a finished site import
 * becomes one CREATED message per imported table. Direct table topics are forwarded with their
 * mapped event type and then handed to handleAuditing.
 */
package com.elverel.domain.content.tables.observers;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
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

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Generates a TableEvent when a table has been modified. Also has an auditing portion for certain actions on an table.
 */
@Component
public class TableModifiedSubscriber implements ITopicSubscriber {
    /**
     * Name under which the site import's id mapping is asked for the ids of imported tables.
     */
    private static final String TABLE_TABLE_NAME = "table_assets";
    /**
     * receive throws for any topic missing from this set; a topic added here without a case in the
     * switch would be accepted and then silently ignored.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(Topic.DATA_QUALITY_INDICATOR_CHANGED,
                                                                    Topic.PERMISSION_SET_CHANGED,
                                                                    Topic.SITE_IMPORT_COMPLETE,
                                                                    Topic.TABLE_CREATED,
                                                                    Topic.TABLE_DELETED,
                                                                    Topic.TABLE_UPDATED,
                                                                    Topic.TABLE_TOMBSTONED,
                                                                    Topic.TABLE_UNTOMBSTONED,
                                                                    Topic.TAG_ADDED,
                                                                    Topic.TAG_REMOVED);

    private final IVizportalQueueService m_vizportalQueueService;
    private final IAuditService m_auditService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public TableModifiedSubscriber(IVizportalQueueService vizportalQueueService,
                                   IAuditService auditService,
                                   ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_vizportalQueueService = vizportalQueueService;
        m_auditService = auditService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void receive(Topic topic, Object notification) {
        // An unsubscribed topic is an error, not a no-op: it throws a runtime exception whose
        // message names the topic.
        if (!getSubscribedTopics().contains(topic)) {
            throw new TableauRuntimeException(
                    String.format("Received unexpected topic %s", topic),
                    new ServerStatusInfo(
                            new TableauErrorCode(143046652),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ));
        }
        // For direct table topics the case decides the event type, for example TABLE_TOMBSTONED
        // becomes TOMBSTONE; tag added and tag removed share one handler because both only mark
        // tables as updated.
        switch (topic) {
            case DATA_QUALITY_INDICATOR_CHANGED:
                handleDataQualityEventSingleSite(notification);
                break;
            case PERMISSION_SET_CHANGED:
                handlePermissionSetChangedSingleSite(notification);
                break;
            case SITE_IMPORT_COMPLETE:
                handleSiteImportCompleteSingleSite(notification);
                break;
            case TABLE_CREATED:
                handleTableModifiedSingleSite(notification, ITableEvent.EventType.CREATED);
                break;
            case TABLE_DELETED:
                handleTableModifiedSingleSite(notification, ITableEvent.EventType.DELETED);
                break;
            case TABLE_UPDATED:
                handleTableModifiedSingleSite(notification, ITableEvent.EventType.UPDATED);
                break;
            case TABLE_TOMBSTONED:
                handleTableTombstonedSingleSite(notification, ITableEvent.EventType.TOMBSTONE);
                break;
            case TABLE_UNTOMBSTONED:
                handleTableTombstonedSingleSite(notification, ITableEvent.EventType.UNTOMBSTONE);
                break;
            case TAG_ADDED:
            case TAG_REMOVED:
                handleTagEventSingleSite(notification);
                break;
            default:
                break;
        }
    }

    private void handleDataQualityEventSingleSite(Object notification) {
        // checkArgument throws IllegalArgumentException for a notification of the wrong class
        // before any site-scoped work starts; every handle...SingleSite method follows this same
        // pattern.
        Preconditions.checkArgument(notification instanceof DataQualityEventParams);
        DataQualityEventParams dataQualityEventParams = (DataQualityEventParams)notification;
        // The notification's site id scopes the query handler call; the message send happens
        // inside that call.
        m_singleSiteQueryHandler.makeSingleSiteQuery(dataQualityEventParams.getSiteId(), () -> {
            handleDataQualityEvent(dataQualityEventParams);
        });
    }

    private void handleDataQualityEvent(DataQualityEventParams dataQualityEventParams) {
        // If data quality is changed on a table we'll consider it updated.
        if (dataQualityEventParams.getContentItemType() == ContentType.TABLE) {
            // Only reached for tables; data quality changes on any other content type send
            // nothing.
            TableEventParams message = new TableEventParams(dataQualityEventParams.getContentItemId(),
                                                            dataQualityEventParams.getSiteId(),
                                                            ITableEvent.EventType.UPDATED);
            // sendMessages takes a map from message class to message list, here a single-element
            // list.
            m_vizportalQueueService.sendMessages(ImmutableMap.of(ITableEvent.class, ImmutableList.of(message)));
        }
    }

    private void handlePermissionSetChangedSingleSite(Object notification) {
        Preconditions.checkArgument(notification instanceof PermissionSetEventParams);
        PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams)notification;
        m_singleSiteQueryHandler.makeSingleSiteQuery(permissionSetEventParams.getSiteId(), () -> {
            handlePermissionSetChanged(permissionSetEventParams);
        });
    }

    private void handlePermissionSetChanged(PermissionSetEventParams permissionSetEventParams) {
        // The check here uses AuthorizableType.Table, not ContentType.TABLE; permission changes on
        // any other target send nothing.
        if (permissionSetEventParams.getTargetItemType() == AuthorizableType.Table) {
            TableEventParams message = new TableEventParams(permissionSetEventParams.getTargetItemId(),
                                                            permissionSetEventParams.getSiteId(),
                                                            ITableEvent.EventType.UPDATED);
            m_vizportalQueueService.sendMessages(ImmutableMap.of(ITableEvent.class, ImmutableList.of(message)));
        }
    }

    private void handleSiteImportCompleteSingleSite(Object notification) {
        Preconditions.checkArgument(notification instanceof SiteImportEventParams);
        SiteImportEventParams siteImportEventParams = (SiteImportEventParams)notification;
        // The import's new site id scopes the query and is also stamped on every message built
        // below.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteImportEventParams.getNewSiteId(), () -> {
            handleSiteImportComplete(siteImportEventParams);
        });
    }

    private void handleSiteImportComplete(SiteImportEventParams siteImportEventParams) {
        // Each imported table id becomes one CREATED message, e.g. three ids give three messages
        // in a single send.
        List<Integer> importedTableIds = siteImportEventParams.getIdMapping().getAllImportedIdsForTable(TABLE_TABLE_NAME);

        List<Object> messages = importedTableIds.stream()
                .map(tableId -> new TableEventParams(tableId,
                                                     siteImportEventParams.getNewSiteId(),
                                                     ITableEvent.EventType.CREATED))
                .collect(Collectors.toList());

        // sendMessages is still called when the import held no tables, with an empty message list.
        m_vizportalQueueService.sendMessages(ImmutableMap.of(ITableEvent.class, messages));
    }

    private void handleTableModifiedSingleSite(Object notification, ITableEvent.EventType eventType) {
        Preconditions.checkArgument(notification instanceof TableEventParams);
        TableEventParams tableEventParams = (TableEventParams)notification;
        m_singleSiteQueryHandler.makeSingleSiteQuery(tableEventParams.getSiteId(), () -> {
            handleTableModified(tableEventParams, eventType);
        });
    }

    private void handleTableModified(TableEventParams tableEventParams, ITableEvent.EventType eventType) {
        // The queued message keeps only the table id, site id and mapped event type; actor, name,
        // contact ids and change types from the incoming params reach only the audit below.
        TableEventParams message = new TableEventParams(tableEventParams.getTableId(),
                                                        tableEventParams.getSiteId(),
                                                        eventType);
        m_vizportalQueueService.sendMessages(ImmutableMap.of(ITableEvent.class, ImmutableList.of(message)));
        // Auditing runs after the send and reads the original notification, not the rebuilt
        // message.
        handleAuditing(tableEventParams, eventType);
    }

    private void handleTableTombstonedSingleSite(Object notification, ITableEvent.EventType eventType) {
        Preconditions.checkArgument(notification instanceof TableEventParams);
        TableEventParams tableEventParams = (TableEventParams)notification;
        m_singleSiteQueryHandler.makeSingleSiteQuery(tableEventParams.getSiteId(), () -> {
            handleTableTombstoned(tableEventParams, eventType);
        });
    }

    private void handleTableTombstoned(TableEventParams tableEventParams, ITableEvent.EventType eventType) {
        TableEventParams message = new TableEventParams(tableEventParams.getTableId(),
                                                        tableEventParams.getSiteId(),
                                                        eventType);
        m_vizportalQueueService.sendMessages(ImmutableMap.of(ITableEvent.class, ImmutableList.of(message)));
        // handleAuditing has no case for TOMBSTONE or UNTOMBSTONE, so tombstoning and
        // untombstoning are queued but not audited.
        handleAuditing(tableEventParams, eventType);
    }

    @Override
    public Set<Topic> getSubscribedTopics() {
        return SUBSCRIBED_TOPICS;
    }

    // Tables audit
    private void handleAuditing(TableEventParams tableEventParams, ITableEvent.EventType eventType) {
        // Only DELETED, UPDATED and CREATED write an audit record; any other event type leaves the
        // switch with nothing recorded.
        Integer actorUserId = tableEventParams.getActorUserId();
        Integer tableId = tableEventParams.getTableId();
        switch (eventType) {
            case DELETED:
                // Delete and create audits pass the table name from the notification along with
                // the actor, site and table ids.
                m_auditService.auditDeleteTable(
                        tableEventParams.getActorUserId(),
                        tableEventParams.getSiteId(),
                        tableEventParams.getTableId(),
                        tableEventParams.getName()
                );
                return;
            case UPDATED:
                handleAuditUpdate(tableEventParams);
                return;
            case CREATED:
                m_auditService.auditCreateTable(actorUserId, tableEventParams.getSiteId(), tableId, tableEventParams.getName());
                return;
        }
    }

    /**
     * Every change type except CHILD_COLUMN_CHANGED, built once when the class loads from the
     * enum's values.
     */
    private static final Set<TableEventParams.ChangeType> AUDITABLE_CHANGE_TYPES =
            Arrays.stream(TableEventParams.ChangeType.values())
                    .filter(et -> et != TableEventParams.ChangeType.CHILD_COLUMN_CHANGED)
                    .collect(Collectors.toSet());

    private void handleAuditUpdate(TableEventParams tableEventParams) {
        // Examples: null change types audit as usual; a set holding only CHILD_COLUMN_CHANGED
        // returns with no audit; that type plus any other type is audited; an empty non-null set
        // also returns, since its intersection is empty.
        if (tableEventParams.getChangeTypes() != null &&
            Sets.intersection(tableEventParams.getChangeTypes(), AUDITABLE_CHANGE_TYPES).isEmpty()) {
            // Only return out of here if there is a change type
            // and it is not auditable. If there is no change type set then we
            // go down the regular path and perform an auditUpdateTable
            return;
        }

        Integer actorUserId = tableEventParams.getActorUserId();
        Integer tableId = tableEventParams.getTableId();

        // A change of the table contact is audited separately.
        if (tableEventParams.getOldContactId() != null || tableEventParams.getNewContactId() != null) {
        // Either contact id being non-null sends the contact audit, which takes no site id; only
        // when both are null is the general update audit written, so a single notification never
        // produces both.
        m_auditService.auditSetTableContact(
                actorUserId,
                tableId,
                tableEventParams.getOldContactId(),
                tableEventParams.getNewContactId()
        );
        } else {
            m_auditService.auditUpdateTable(actorUserId, tableEventParams.getSiteId(), tableId);
        }
    }

    private void handleTagEventSingleSite(Object notification) {
        Preconditions.checkArgument(notification instanceof TagEventParams);
        TagEventParams tagEventParams = (TagEventParams)notification;
        m_singleSiteQueryHandler.makeSingleSiteQuery(tagEventParams.getSiteId(), () -> {
            handleTagEvent(tagEventParams);
        });
    }

    private void handleTagEvent(TagEventParams tagEventParams) {
        // A null or empty id list sends nothing, and so does a tag on any content type other than
        // TABLE.
        if (tagEventParams.getTaggedItemType() == ContentType.TABLE &&
                tagEventParams.getTaggedItemIds() != null && tagEventParams.getTaggedItemIds().size() > 0) {
            // distinct means a table id listed twice in one notification yields one UPDATED
            // message, e.g. ids 4, 4, 9 give two messages.
            List<Object> messages = tagEventParams.getTaggedItemIds().stream()
                    .distinct()
                    .map(id -> new TableEventParams(id,
                                                    tagEventParams.getSiteId(),
                                                    ITableEvent.EventType.UPDATED))
                    .collect(Collectors.toList());
            m_vizportalQueueService.sendMessages(ImmutableMap.of(ITableEvent.class, messages));
        }
    }
}
