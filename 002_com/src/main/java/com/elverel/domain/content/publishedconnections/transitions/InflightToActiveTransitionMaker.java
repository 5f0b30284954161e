/*
 * Promotes an in-progress revision to the live revision of its published connection. execute runs
 * its checks first: revision type, a non-blank connection name, a finished extract and a published
 * data policy. Only then does it change anything, so a check that throws leaves the entities
 * unchanged by this class. It then compares the connection's tables with the revision's tables by
 * LUID, and removes, adds or renames connection tables to match. Finally it stamps both with one
 * shared timestamp and returns an ActivationResult with the removed LUIDs and IDs and the added
 * LUIDs.
 */
package com.elverel.domain.content.publishedconnections.transitions;

import com.google.common.collect.Sets;
import com.vallalor.utils.preconditions.StringPreconditions;
import com.elverel.domain.content.publishedconnections.clients.querypolicy.IQueryPolicyServiceClient;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.domain.content.publishedconnections.exceptions.InflightExtractNotCompleteException;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionDataPolicyNotPublishedException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Transitions an existing INFLIGHT revision to ACTIVE. This involves a check for validity (e.g. is the extract still
 * building? is the data policy published?) and an update to the Pconn's table set.
 */
@Service
public class InflightToActiveTransitionMaker {
    /**
     * Used only by the data-policy check, which asks whether the revision's policy is published,
     * on behalf of the acting user.
     */
    private final IQueryPolicyServiceClient m_queryPolicyService;

    @Autowired
    public InflightToActiveTransitionMaker(IQueryPolicyServiceClient queryPolicyService) {
        m_queryPolicyService = queryPolicyService;
    }


    /**
     * Transitions an INFLIGHT revision to be the new ACTIVE revision. This transition includes a check for validity,
     * and updates the Pconn's table set accordingly.
     *
     * @param actor The acting user, required for the data policy check.
     * @param revision The INFLIGHT revision that will be transitioned to ACTIVE.
     * @return A tally of tables that were deleted from the Pconn and tables that were added to the Pconn.
     */
    public ActivationResult execute(IAuthenticatedUser actor, Revision revision) {
        revision.validateRevisionTypeIs(RevisionType.INFLIGHT);
        // Validation comes before every change, so a check that throws leaves extract properties,
        // tables and names as they were.
        validatePconnReady(revision.getPublishedConnection());
        validateExtractReady(revision);
        validatePolicyReady(actor, revision);

        // Runs after validateExtractReady, which looks only at enabled extracts, so this clearing
        // cannot affect the checks.
        clearExtractPropertiesIfExtractDisabled(revision);
        // Resets the extract-immutable flag, which the active-to-inflight clone sets whenever the
        // copied system properties carry an extract ID.
        revision.setExtractImmutable(false);
        PublishedConnection pconn = revision.getPublishedConnection();
        // Both LUID sets are collected into new local sets, so the Guava views built from them
        // below do not shift when tables are later removed from or added to the connection.
        final Set<UUID> pconnTableLuids = pconn.getTables().stream().map(Table::getLuid).collect(Collectors.toSet());
        final Set<UUID> revisionTableLuids = revision.getTables().stream().map(RevisionTable::getPublishedConnectionTableLuid).collect(Collectors.toSet());

        // Example: connection tables {A, B} and revision tables {B, C} give delete {A}, add {C}
        // and in common {B}.
        final Set<UUID> pconnTablesLuidsToDelete = Sets.difference(pconnTableLuids, revisionTableLuids);
        // The IDs are gathered before deletePconnTables runs, because the removed tables are no
        // longer in the connection's collection afterwards.
        final Set<Integer> pconnTablesIdsToDelete = pconn.getTables().stream().filter(t -> pconnTablesLuidsToDelete.contains(t.getLuid())).map(Table::getId).collect(Collectors.toSet());
        final Set<UUID> pconnTablesLuidsToAdd = Sets.difference(revisionTableLuids, pconnTableLuids);
        final Set<UUID> pconnTablesLuidsInCommon = Sets.intersection(pconnTableLuids, revisionTableLuids);

        // Deletion, addition and renaming work on disjoint LUID sets, so each table is affected by
        // at most one of the three steps.
        deletePconnTables(pconnTablesLuidsToDelete, pconn);
        addPconnTables(pconnTablesLuidsToAdd, pconn, revision);
        maybeUpdatePconnTablesFromRevision(pconnTablesLuidsInCommon, pconn, revision);

        revision.setRevisionType(RevisionType.ACTIVE);
        // One timestamp is shared, so the revision and the connection record the same update time.
        Date newDate = new Date();
        revision.setUpdatedAt(newDate);
        pconn.setUpdatedAt(newDate);
        pconn.setActivated(true);
        pconn.setName(revision.getName());

        // Added tables are reported by LUID only. Removed tables also carry the IDs captured
        // before they were removed.
        return new ActivationResult(pconnTablesLuidsToDelete, pconnTablesIdsToDelete, pconnTablesLuidsToAdd);
    }

    private void validatePconnReady(PublishedConnection pconn) {
        // A null or blank connection name fails activation before the extract and policy checks
        // run.
        StringPreconditions.requireNotNullOrBlank(pconn.getName(), "PublishedConnection.name");
    }

    private void clearExtractPropertiesIfExtractDisabled(Revision revision) {
        // disabled extracts are disabled at all levels; make sure that isn't violated.
        if (!revision.isExtractEnabled()) {
            // Clears extract properties on the revision and on each of its tables, so no table
            // keeps extract data while the revision has extracts disabled.
            revision.getSystemProperties().clearExtractProperties();
            for (RevisionTable table : revision.getTables()) {
                table.getSystemProperties().clearExtractProperties();
            }
        }
    }

    private void validateExtractReady(Revision revision) {
        // When extracts are disabled, none of these checks runs. Otherwise the first unmet
        // condition throws, checked in this order: an extract ID is present, a result version is
        // present, no command is pending, and every table is marked valid.
        if (revision.isExtractEnabled()) {
            if (revision.getSystemProperties().getExtractId() == null) {
                throw new InflightExtractNotCompleteException(revision.getLuid(), "missing extract ID in revision " + revision.getLuid());
            }
            if (revision.getSystemProperties().getExtractResultVersion() == null) {
                throw new InflightExtractNotCompleteException(revision.getLuid(), "missing extract result version in revision " + revision.getLuid());
            }
            if (revision.getSystemProperties().getExtractPendingCommandId() != null) {
                throw new InflightExtractNotCompleteException(revision.getLuid(), "still has pending extract command ID in revision " + revision.getLuid());
            }
            for (RevisionTable table : revision.getTables()) {
                if (!table.getSystemProperties().isExtractValid()) {
                    throw new InflightExtractNotCompleteException(revision.getLuid(), "revision table " + table.getPublishedConnectionTableLuid() + " is still marked as invalid for the current extract");
                }
            }
        }
    }

    private void validatePolicyReady(IAuthenticatedUser actor, Revision revision) {
        // A revision without a policy LUID skips the service call entirely.
        revision.getPolicyLuid().ifPresent(policyLuid -> {
            if (!m_queryPolicyService.isPublished(actor, policyLuid)) {
                throw new PublishedConnectionDataPolicyNotPublishedException(revision.getLuid(), policyLuid);
            }
        });
    }

    private void deletePconnTables(Set<UUID> pconnTablesToDelete, PublishedConnection pconn) {
        // removeIf changes the connection's own table collection in place.
        pconn.getTables().removeIf(t -> pconnTablesToDelete.contains(t.getLuid()));
    }

    private void addPconnTables(Set<UUID> pconnTablesToAdd, PublishedConnection pconn, Revision revision) {
        Collection<Table> tables = pconnTablesToAdd
            .stream()
            .map(luid -> {
                // A LUID with no matching revision table throws NoSuchElementException from
                // orElseThrow.
                RevisionTable revTable = revision.getTableForLuid(luid).orElseThrow();
                Table pconnTable = new Table(revTable.getName(), pconn.getSiteId());
                // The new table takes the revision table's published-connection-table LUID, so the
                // next activation's comparison finds it in common.
                pconnTable.setLuid(luid);
                return pconnTable;
            })
            .collect(Collectors.toList());
        pconn.addTables(tables);
    }

    private void maybeUpdatePconnTablesFromRevision(Set<UUID> pconnTablesLuidsInCommon, PublishedConnection pconn, Revision revision) {
        for (UUID luid : pconnTablesLuidsInCommon) {
            RevisionTable inflightRevisionTable = revision.getTableForLuid(luid).orElseThrow();
            Table pconnTable = pconn.getTableForLuid(luid).orElseThrow();

            // For tables present on both sides, only the name is synced. No other revision table
            // property is copied onto the connection table.
            pconnTable.setName(inflightRevisionTable.getName());
        }
    }

    /**
     * Tallies results of the activation.
     */
    public static final class ActivationResult {
        /**
         * These hold Guava set views computed in execute, not copies. Their backing sets are local
         * to execute and are not changed afterwards.
         */
        private final Set<UUID> m_deletedTableLuids;
        private final Set<Integer> m_deletedTableIds;
        private final Set<UUID> m_addedTableLuids;

        /**
         * Private, so instances come only from execute.
         */
        private ActivationResult(Set<UUID> deletedTableLuids, Set<Integer> deletedTableIds, Set<UUID> addedTableLuids) {
            m_deletedTableLuids = deletedTableLuids;
            m_deletedTableIds = deletedTableIds;
            m_addedTableLuids = addedTableLuids;
        }

        public Set<UUID> getDeletedTableLuids() {
            return m_deletedTableLuids;
        }

        public Set<Integer> getDeletedTableIds() {
            return m_deletedTableIds;
        }

        public Set<UUID> getAddedTableLuids() {
            return m_addedTableLuids;
        }
    }
}
