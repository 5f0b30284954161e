/*
 * Turns column topic notifications into audit records. receive first rejects any topic outside the
 * subscribed set, then unpacks either a single ColumnEventParams or a ColumnEventParamsBatch. A
 * single event is audited inside a single-site query for its own site, choosing create, update or
 * delete by topic. A batch is mapped to ColumnParams and audited in one cross-site call, after an
 * empty batch has already returned with no audit.
 */
package com.elverel.domain.content.columns.observers;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.Topic;
import com.elverel.model.auditing.ColumnParams;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns column create, update and delete notifications into audit records, written under the
 * single-site query handler for the column's site, or the cross-site one for a batch delete.
 */
@Component
public class ColumnModifiedSubscriber implements ITopicSubscriber {

    /**
     * The same set serves getSubscribedTopics and the gate in receive. A topic added here but not
     * given a case in the switch falls to the default branch and writes no audit record.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
            Topic.COLUMN_CREATED,
            Topic.COLUMN_UPDATED,
            Topic.COLUMN_DELETED,
            Topic.COLUMNS_BATCH_DELETED);

    private final IAuditService m_auditService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public ColumnModifiedSubscriber(
            final IAuditService auditService,
            final ISingleSiteQueryHandler singleSiteQueryHandler,
            final ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_auditService = auditService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    @Override
    public void receive(final Topic topic, final Object notification) {

        // The topic is checked before the payload type, so an unsubscribed topic fails with
        // TableauRuntimeException even when the notification itself is well formed.
        if (!getSubscribedTopics().contains(topic)) {
            throw new TableauRuntimeException("Received unexpected topic " + topic,
                    new ServerStatusInfo(new TableauErrorCode(-1396819482), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // Each branch fills only its own fields. A single event leaves columnsParams null, and a
        // batch leaves columnId, siteId and name null.
        Integer columnId = null;
        Integer siteId = null;
        String name = null;
        Collection<ColumnParams> columnsParams = null;
        // Left unassigned on purpose: every branch that neither returns nor throws assigns it
        // once, so it stays effectively final and the lambdas below may capture it.
        Integer actorUserId;

        if (notification instanceof ColumnEventParams) {
            ColumnEventParams columnEventParams = (ColumnEventParams) notification;
            // grab the individual params
            actorUserId = columnEventParams.getActorUserId();
            columnId = columnEventParams.getColumnId();
            siteId = columnEventParams.getSiteId();
            name = columnEventParams.getName();
        } else if (notification instanceof  ColumnEventParamsBatch) {
            ColumnEventParamsBatch columnEventParamsBatch = (ColumnEventParamsBatch) notification;
            // An empty batch ends with no audit. The return also has to come before the
            // iterator().next() call below, which would throw NoSuchElementException on an empty
            // collection.
            if (columnEventParamsBatch.getColumnEventParamsCollection().isEmpty()) {
                return;
            }
            // Each entry keeps its own site id inside ColumnParams, so one bulk audit call can
            // describe columns from different sites.
            columnsParams = columnEventParamsBatch.getColumnEventParamsCollection().stream()
                    .map(c -> new ColumnParams(c.getSiteId(), c.getColumnId(), c.getName()))
                    .collect(Collectors.toList());
            // The actor of the first entry is used for the whole batch; actor ids on later entries
            // are never read.
            actorUserId = columnEventParamsBatch.getColumnEventParamsCollection().iterator().next().getActorUserId();
        } else {
            throw new IllegalArgumentException(
                    "Received object instance is not of type ColumnEventParams or ColumnsEventParams");
        }

        // siteId, columnId, name and columnsParams are assigned in branches, so lambdas cannot
        // capture them directly; these final copies are what the callbacks read.
        final Integer finalSiteId = siteId;
        final Integer finalColumnId = columnId;
        final String finalName = name;
        final Collection<ColumnParams> finalColumnsParams = columnsParams;
        // Batch deletes are audited in one cross-site call, as their columns may span sites.
        if (!topic.equals(Topic.COLUMNS_BATCH_DELETED)) {
            // Scoped to the event's siteId. The lambda returns null because it is used as a
            // value-returning callback, and the audit calls give it nothing to return.
            m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
                    () -> {
                        switch (topic) {
                        case COLUMN_CREATED:
                            m_auditService.auditCreateColumn(actorUserId, finalSiteId, finalColumnId, finalName);
                            break;
                        case COLUMN_UPDATED:
                            m_auditService.auditUpdateColumn(actorUserId, finalSiteId, finalColumnId);
                            break;
                        case COLUMN_DELETED:
                            m_auditService.auditDeleteColumn(actorUserId, finalSiteId, finalColumnId, finalName);
                            break;
                        default:
                            break;
                        }
                        return null;
                    }
            );
        } else {
            // The reason string is passed along with the cross-site call, which covers every site
            // in finalColumnsParams at once.
            m_crossSiteQueryHandler.makeCrossSiteQuery("Batch deleted columns may belong to several sites",
                    () -> m_auditService.auditBulkDeleteColumns(actorUserId, finalColumnsParams));
        }
    }

    /**
     * The same static set instance is returned on every call.
     */
    @Override
    public Set<Topic> getSubscribedTopics() {
        return SUBSCRIBED_TOPICS;
    }
}
