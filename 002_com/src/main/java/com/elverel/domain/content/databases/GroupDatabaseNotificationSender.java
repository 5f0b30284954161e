/*
 * Publishes notification events through the notification service once a group or ungroup of
 * databases has run, reading what changed from a GroupDatabaseResult or UngroupDatabaseResult.
 * Grouping publishes events in this order: tombstone the ungrouped databases, tombstone the
 * ungrouped tables, create the grouped database, create the grouped tables, and finally ask
 * DatabaseServiceHelper to send messages for the affected table sources. Ungrouping runs roughly
 * in reverse: untombstone tables, untombstone databases, delete the grouped database, delete
 * grouped and marked tables, then send messages for the combined grouped and ungrouped sources.
 * The only state is the two injected collaborators and a logger.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.tables.entity.TableSource;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GroupDatabaseNotificationSender {

    /**
     * The group path logs at debug level through logDebug, while the ungroup path logs at info
     * level directly.
     */
    private final Logger m_logger = LoggerFactory.getLogger(GroupDatabaseNotificationSender.class);

    private final DatabaseServiceHelper m_databaseServiceHelper;
    private final IVizportalNotificationService m_vizportalNotificationService;

    public GroupDatabaseNotificationSender( final IVizportalNotificationService vizportalNotificationService,
                                            final DatabaseServiceHelper databaseServiceHelper ) {
        m_vizportalNotificationService = vizportalNotificationService;
        m_databaseServiceHelper = databaseServiceHelper;
    }

    /**
     * The site luid comes from the caller, but the tombstone site id is read from each database
     * asset rather than from the user. The primary luid is used only in log text.
     */
    void sendGroupNotifications( final IAuthenticatedUser user, final String primaryDatabaseLuid,
                                 final GroupDatabaseResult groupDatabaseHelperResult,
                                 final String siteLuid ) {

        logDebug( String.format( "Sending tombstone notifications from grouping primary = %s, site luid = %s", primaryDatabaseLuid, siteLuid ) );

        // Tombstone the ungrouped databases
        for ( final DatabaseAsset database : groupDatabaseHelperResult.getUngroupedDatabases() ) {
            // Each ungrouped database gets one DATABASE_TOMBSTONED event carrying its id, luid,
            // own site id, the passed site luid and the acting user id. An empty set publishes
            // nothing.
            m_vizportalNotificationService.publish( Topic.DATABASE_TOMBSTONED,
                    new DatabaseEventParams.Builder()
                            .setDatabaseId( database.getId() )
                            .setDatabaseLuid( database.getLuid() )
                            .setSiteId( database.getSiteId() )
                            .setSiteLuid( siteLuid )
                            .setName( database.getName() )
                            .setActorUserId( user.getUserId() )
                            .build() );
        }

        // Tombstone the ungrouped tables
        sendTombstoneTablesNotification( user, groupDatabaseHelperResult.groupTableResults().getUngroupedTableIdsToLuids(), siteLuid );

        // The grouped database is dereferenced directly below, so the result must carry one.
        DatabaseAsset groupedDatabaseAsset = groupDatabaseHelperResult.getGroupedDatabase();

        // Unlike the tombstone events, the DATABASE_CREATED event below carries only the id, site
        // id and name, with no luid, site luid or actor.
        logDebug( String.format( "Sending notification created grouped tables and grouped database = %s, site luid = %s", groupedDatabaseAsset.getLuid(), siteLuid ) );

        // Send event for the grouped database
        m_vizportalNotificationService.publish( Topic.DATABASE_CREATED,
                new DatabaseEventParams.Builder()
                        .setDatabaseId( groupedDatabaseAsset.getId() )
                        .setSiteId( groupedDatabaseAsset.getSiteId() )
                        .setName( groupedDatabaseAsset.getName() )
                        .build() );

        sendCreateTablesNotification( user, groupDatabaseHelperResult.groupTableResults() );

        // Source messages go out only after every database and table event of the grouping has
        // been published.
        logDebug( String.format( "Sending raise source events from grouping primary = %s, site luid = %s", primaryDatabaseLuid, siteLuid ) );
        // raise all Source events as a last step
        m_databaseServiceHelper.sendMessagesForUpdatedSources( groupDatabaseHelperResult.groupTableResults().getTableSources() );

        logDebug( String.format( "Done Sending notifications for primary = %s, site luid = %s", primaryDatabaseLuid, siteLuid ) );

    }

    /**
     * Tables are untombstoned before databases, and the grouped database is deleted before its
     * tables. Site ids here come from the user rather than from each database asset.
     */
    void sendUngroupNotifications( final IAuthenticatedUser user, final String groupedDatabaseLuid,
                                   final UngroupDatabaseResult ungroupDatabaseResult,
                                   final String siteLuid ) {

        // Untombstone the tables
        m_logger.info( String.format( "Sending untombstone tables notifications database luid = %s, site luid = %s", groupedDatabaseLuid, siteLuid ) );

        // Merges the ungrouped id-to-luid maps of all table results into one map, keeping the
        // first luid when an id repeats, so each table is untombstoned once. For example, {5→"a"}
        // and {5→"b", 6→"c"} give {5→"a", 6→"c"}. Collectors.toMap throws NullPointerException on
        // a null luid.
        final Map<Integer, String> untombstonedTableIdAndLuids = ungroupDatabaseResult.getUngroupTableResults()
                .stream()
                .flatMap( u -> u.getUngroupedTableIdsAndLuids().entrySet().stream() )
                .collect( Collectors.toMap( Map.Entry::getKey, Map.Entry::getValue, ( s1, s2 ) -> s1 ) );

        sendUnTombstoneTablesNotification( user, untombstonedTableIdAndLuids, siteLuid );

        m_logger.info( "Sending untombstone database notifications" );

        // Untombstone the ungrouped databases
        for ( final DatabaseAsset database : ungroupDatabaseResult.getUngroupedDatabases() ) {
            // One DATABASE_UNTOMBSTONED event per ungrouped database, using the user's site id and
            // the passed site luid.
            m_vizportalNotificationService.publish( Topic.DATABASE_UNTOMBSTONED,
                    new DatabaseEventParams.Builder()
                            .setDatabaseId( database.getId() )
                            .setDatabaseLuid( database.getLuid() )
                            .setSiteId( user.getSiteId() )
                            .setSiteLuid( siteLuid )
                            .setName( database.getName() )
                            .setActorUserId( user.getUserId() )
                            .build() );
        }

        m_logger.info( String.format( "Sending delete grouped database notifications database luid = %s, site luid = %s", groupedDatabaseLuid, siteLuid ) );

        // delete the grouped database
        final DatabaseAsset groupedDatabase = ungroupDatabaseResult.getGroupedDatabase();
        // The delete event takes its luid from the groupedDatabaseLuid parameter rather than from
        // the asset, and it carries no actor id.
        m_vizportalNotificationService.publish( Topic.DATABASE_DELETED,
                new DatabaseEventParams.Builder()
                        .setDatabaseId( groupedDatabase.getId() )
                        .setDatabaseLuid( groupedDatabaseLuid )
                        .setSiteId( user.getSiteId() )
                        .setSiteLuid( siteLuid )
                        .setName( groupedDatabase.getName() )
                        .build() );

        m_logger.info( String.format( "Sending delete grouped database notifications database luid = %s, site luid = %s", groupedDatabaseLuid, siteLuid ) );

        // delete grouped tables
        sendDeleteTablesNotification( user, ungroupDatabaseResult.getUngroupTableResults(), siteLuid );

        m_logger.info( String.format( "Sending ingest events for ungroup database luid = %s, site luid = %s", groupedDatabaseLuid, siteLuid ) );
        // raise events for all sources that should be re-ingested;
        // the same source can appear in several results, so collect them into sets to raise each only once
        final Set<TableSource> ungroupedTableSources = ungroupDatabaseResult.getUngroupTableResults().stream()
                .flatMap( r -> r.getTableSources().stream() )
                .collect( Collectors.toSet() );

        // remove dups
        final Set<TableSource> groupedAndUngroupedTableSources = new HashSet<>( ungroupDatabaseResult.groupedTableSource() );
        // Adding the ungrouped set to a HashSet seeded with the grouped sources drops any
        // TableSource equal to one already present. For example, grouped {s1, s2} plus ungrouped
        // {s2, s3} raises s1, s2 and s3 once each.
        groupedAndUngroupedTableSources.addAll( ungroupedTableSources );
        m_databaseServiceHelper.sendMessagesForUpdatedSources( groupedAndUngroupedTableSources );
        m_logger.info( String.format( "Done sending ingest events for ungroup database luid = %s, site luid = %s", groupedDatabaseLuid, siteLuid ) );
    }

    /**
     * Publishes one TABLE_CREATED event per grouped table id, carrying only the id, the user's
     * site id and the user id, with no luid or site luid.
     */
    private void sendCreateTablesNotification( final IAuthenticatedUser user, final GroupTableResults groupTableResults ) {
        for ( final Integer groupedTableId : groupTableResults.getGroupedTableIds() ) {
            m_vizportalNotificationService.publish( Topic.TABLE_CREATED,
                    new TableEventParams.Builder()
                            .setTableId( groupedTableId )
                            .setSiteId( user.getSiteId() )
                            .setActorUserId( user.getUserId() )
                            .build() );
        }

    }

    /**
     * Publishes one TABLE_UNTOMBSTONED event per map entry, where the key is the table id and the
     * value is its luid. An empty map sends nothing.
     */
    private void sendUnTombstoneTablesNotification( final IAuthenticatedUser user, final Map<Integer, String> tableIdsAndLuids,
                                                    final String siteLuid ) {
        for ( final Map.Entry<Integer, String> entry : tableIdsAndLuids.entrySet() ) {
            final Integer tableId = entry.getKey();
            final String tableLuid = entry.getValue();
            m_vizportalNotificationService.publish( Topic.TABLE_UNTOMBSTONED,
                    new TableEventParams.Builder()
                            .setTableId( tableId )
                            .setTableLuid( tableLuid )
                            .setSiteId( user.getSiteId() )
                            .setSiteLuid( siteLuid )
                            .setActorUserId( user.getUserId() )
                            .build() );
        }
    }

    /**
     * Same shape as the untombstone sender, but publishes TABLE_TOMBSTONED. During grouping it
     * receives the ungrouped table ids-to-luids map of the table results.
     */
    private void sendTombstoneTablesNotification( final IAuthenticatedUser user, final Map<Integer, String> tableIdsAndLuids, final String siteLuid ) {
        for ( final Map.Entry<Integer, String> entry : tableIdsAndLuids.entrySet() ) {
            final Integer tableId = entry.getKey();
            final String tableLuid = entry.getValue();
            m_vizportalNotificationService.publish( Topic.TABLE_TOMBSTONED,
                    new TableEventParams.Builder()
                            .setTableId( tableId )
                            .setTableLuid( tableLuid )
                            .setSiteId( user.getSiteId() )
                            .setSiteLuid( siteLuid )
                            .setActorUserId( user.getUserId() )
                            .build() );
        }
    }

    /**
     * Builds two maps across all ungroup results, grouped tables and tables marked for deletion,
     * and deduplicates each by id while keeping the first luid. Grouped tables are deleted first.
     * Because the maps are deduplicated separately, an id present in both gets two TABLE_DELETED
     * events.
     */
    private void sendDeleteTablesNotification( final IAuthenticatedUser user, final Collection<UngroupTableResults> ungroupDatabaseHelperResult,
                                               final String siteLuid ) {

        // grouped tables
        final Map<Integer, String> ungroupedTableIdsAndLuids = ungroupDatabaseHelperResult.stream()
                .flatMap( u -> u.getGroupedTableIdsAndLuids().entrySet().stream() )
                .collect( Collectors.toMap( Map.Entry::getKey, Map.Entry::getValue, ( s1, s2 ) -> s1 ) );

        // tables marked for deletion
        final Map<Integer, String> deletedTableIdsAndLuids = ungroupDatabaseHelperResult.stream()
                .flatMap( u -> u.getDeleteTableIdsToLuids().entrySet().stream() )
                .collect( Collectors.toMap( Map.Entry::getKey, Map.Entry::getValue, ( s1, s2 ) -> s1 ) );

        sendDeleteTablesNotification( user, ungroupedTableIdsAndLuids, siteLuid );
        sendDeleteTablesNotification( user, deletedTableIdsAndLuids, siteLuid );
    }

    /**
     * Publishes one TABLE_DELETED event per entry, with the entry key as table id and the value as
     * luid.
     */
    private void sendDeleteTablesNotification( final IAuthenticatedUser user, final Map<Integer, String> tableIdsAndLuids, final String siteLuid ) {
        for ( final Map.Entry<Integer, String> entry : tableIdsAndLuids.entrySet() ) {
            final Integer tableId = entry.getKey();
            final String tableLuid = entry.getValue();
            m_vizportalNotificationService.publish( Topic.TABLE_DELETED,
                    new TableEventParams.Builder()
                            .setTableId( tableId )
                            .setTableLuid( tableLuid )
                            .setSiteId( user.getSiteId() )
                            .setSiteLuid( siteLuid )
                            .setActorUserId( user.getUserId() )
                            .build() );
        }
    }

    /**
     * Callers format the message with String.format before calling, so the formatting runs even
     * when debug logging is off.
     */
    private void logDebug( final String debugString ) {
        m_logger.debug( debugString );
    }
}
