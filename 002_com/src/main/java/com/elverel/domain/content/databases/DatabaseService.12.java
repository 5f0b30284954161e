package com.elverel.domain.content.databases;

import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring registers this as a component. It is reachable through IDatabaseService,
 * IContentPermissionProvider and IContentProvider.
 */
@Component
public class DatabaseService
    implements IDatabaseService, IContentPermissionProvider, IContentProvider
{

    /**
     * Immutable pair of a table asset and the isNew flag chosen by whoever builds it. The
     * constructor and getters are package-private, so only code in this package can create or read
     * one.
     */
    public static class CreatedOrFetchedTable
    {
        CreatedOrFetchedTable( TableAsset tableAsset, boolean isNew )
        {
            m_isNew = isNew;
            m_tableAsset = tableAsset;
        }

        boolean isNew()
        {
            return m_isNew;
        }

        TableAsset getTableAsset()
        {
            return m_tableAsset;
        }

        private final boolean m_isNew;
        private final TableAsset m_tableAsset;
    }

    /**
     * Group and ungroup work goes through this object. The field is final, so one instance serves
     * the whole lifetime of the service.
     */
    private final GroupDatabase m_groupDatabase;

    /**
     * Static join point descriptors, one per advised method execution or call site. They stay null
     * until ajc$preClinit runs. Each is assigned exactly once there.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;

    // Runs removeColumnTags inside the transaction advice.
    static final void removeColumnTags_aroundBody130( DatabaseService databaseService, IAuthenticatedUser user, int columnId, Set tags,
                                                      JoinPoint joinPoint )
    {
        // The advice gets a closure over an Object array holding the service, the arguments in
        // declaration order and the join point. columnId is boxed because the array holds only
        // Objects. ajc$tjp_34 describes the execution of removeColumnTags, so the advice applies
        // that method's transactional settings.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            databaseService, new DatabaseService$AjcClosure129( new Object[] {
            databaseService, user, Conversions.intObject( columnId ), tags, joinPoint } ), ajc$tjp_34 );
    }

    /**
     * Plain body of groupDatabases with no transaction of its own. It forwards to m_groupDatabase,
     * passing this service as the first argument and the set and primary luid unchanged.
     * groupDatabases_aroundBody134 is what puts it inside the transaction advice.
     */
    static final IDatabase groupDatabases_aroundBody132( DatabaseService databaseService, IAuthenticatedUser user, Set dbLuids,
                                                         String primaryDbLuid, JoinPoint joinPoint )
    {
        return databaseService.m_groupDatabase.groupDatabases( databaseService, user, dbLuids, primaryDbLuid );
    }

    // Runs groupDatabases inside the transaction advice.
    static final IDatabase groupDatabases_aroundBody134( DatabaseService databaseService, IAuthenticatedUser user, Set dbLuids,
                                                         String primaryDbLuid, JoinPoint joinPoint )
    {
        // The advice returns Object, and the cast restores IDatabase. Any other value coming back
        // fails here with ClassCastException. ajc$tjp_35 is the execution descriptor of
        // groupDatabases.
        return (IDatabase)AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            databaseService, new DatabaseService$AjcClosure133( new Object[] {
            databaseService, user, dbLuids, primaryDbLuid, joinPoint } ), ajc$tjp_35 );
    }

    /**
     * Plain body of ungroupDatabase. It returns the Set from m_groupDatabase as is and passes
     * copyMetadata through unchanged. Transaction wrapping comes from
     * ungroupDatabase_aroundBody138.
     */
    static final Set ungroupDatabase_aroundBody136( DatabaseService databaseService, IAuthenticatedUser user, String ungroupedDatabaseLuid,
                                                    boolean copyMetadata, JoinPoint joinPoint )
    {
        return databaseService.m_groupDatabase.ungroupDatabase( databaseService, user, ungroupedDatabaseLuid, copyMetadata );
    }

    // Runs ungroupDatabase inside the transaction advice.
    static final Set ungroupDatabase_aroundBody138( DatabaseService databaseService, IAuthenticatedUser user, String ungroupedDatabaseLuid,
                                                    boolean copyMetadata, JoinPoint joinPoint )
    {
        // copyMetadata is boxed to fit the Object array. The raw Set cast matches the declared
        // return type, and ajc$tjp_36 is the execution descriptor of ungroupDatabase.
        return (Set)AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            databaseService, new DatabaseService$AjcClosure137( new Object[] {
            databaseService, user, ungroupedDatabaseLuid, Conversions.booleanObject( copyMetadata ), joinPoint } ), ajc$tjp_36 );
    }

    /**
     * Acts on the TombstoneAsset handed in by the caller rather than on state held by the service.
     * It passes user, asset and reason through unchanged.
     */
    static final void tombstoneDatabase_aroundBody140( DatabaseService databaseService,
                                                       TombstoneAsset tombstone,
                                                       IAuthenticatedUser user, DatabaseAsset databaseAsset, DatabaseAsset.TombstoneReason tombstoneReason,
                                                       JoinPoint joinPoint )
    {
        tombstone.tombstoneDatabase( user, databaseAsset, tombstoneReason );
    }

    /**
     * Forwards the collection unchanged. What an empty or null collection does is decided by
     * TombstoneAsset.tombstoneTables.
     */
    static final void tombstoneTables_aroundBody142( DatabaseService databaseService, TombstoneAsset tombstone, IAuthenticatedUser user,
                                                     Collection tables, JoinPoint joinPoint )
    {
        tombstone.tombstoneTables( user, tables );
    }

    /**
     * Builds every descriptor against this class and file name. Each signature lists modifiers,
     * method name, declaring type, colon-separated parameter types, colon-separated parameter
     * names, declared exceptions (none here) and return type. Modifier strings follow
     * java.lang.reflect.Modifier: "1" is public and "0" is no modifier, i.e. package-private. The
     * assignments are independent, so their order does not matter.
     */
    private static void ajc$preClinit()
    {
        Factory factory = new Factory( "DatabaseService.java", DatabaseService.class );
        ajc$tjp_0 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "getDatabaseByParam", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.databases.DatabaseParams", "user:databaseParams", "",
                    "com.elverel.domain.content.databases.IDatabase" ), 259 );
        ajc$tjp_1 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "createOrUpdateDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.databases.DatabaseParams", "user:params", "",
                    "com.elverel.domain.content.databases.IDatabase" ), 676 );
        ajc$tjp_10 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "setDatabaseContact", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.String", "user:databaseId:contactId:contactTypeString", "", "void" ), 1441 );
        ajc$tjp_11 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "removeDatabaseContact", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int", "user:databaseId", "", "void" ), 1474 );
        ajc$tjp_12 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean", "user:databaseLuid:deleteTombstonedChildren", "", "void" ),
                1496 );
        // A "method-call" descriptor matches calls to the three-argument deleteDatabase made from
        // this class. It is kept apart from ajc$tjp_12, which describes that method's execution.
        ajc$tjp_13 =
            factory.makeSJP( "method-call",
                factory.makeMethodSig( "1", "deleteDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean", "user:databaseLuid:deleteTombstonedChildren", "", "void" ),
                1510 );
        // deleteDatabase has three overloads: (String, boolean), (String) and (int). Each overload
        // needs its own descriptor because the parameter type strings differ.
        ajc$tjp_14 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:databaseLuid", "", "void" ), 1510 );
        ajc$tjp_15 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int", "user:databaseId", "", "void" ), 1516 );
        ajc$tjp_16 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "setTableDescription", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:tableId:description", "", "void" ), 1558 );
        ajc$tjp_17 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "setTableContact", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.String", "user:tableId:contactId:contactTypeString", "", "void" ), 1604 );
        ajc$tjp_18 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "removeTableContact", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int", "user:tableId", "", "void" ), 1638 );
        ajc$tjp_19 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteTable", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:tableLuid", "", "void" ), 1661 );
        // Call descriptor for the package-private five-argument updateDatabase. ajc$tjp_4
        // describes its execution and ajc$tjp_3 the public three-argument overload.
        ajc$tjp_2 =
            factory.makeSJP( "method-call",
                factory.makeMethodSig( "0", "updateDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.content.databases.DatabaseUpdateParams:boolean:boolean",
                    "user:databaseLuid:params:isGroupUngroupOperation:isTombstoned", "", "com.elverel.domain.content.databases.IDatabase" ), 747 );
        ajc$tjp_20 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteTable", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int", "user:tableId", "", "void" ), 1673 );
        ajc$tjp_21 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "updateColumn", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.content.columns.ColumnUpdateParams",
                    "user:columnLuid:params", "", "com.elverel.domain.content.columns.IColumn" ), 1695 );
        // setColumnDescription has both a call descriptor and an execution descriptor
        // (ajc$tjp_23), with identical signatures.
        ajc$tjp_22 =
            factory.makeSJP( "method-call",
                factory.makeMethodSig( "1", "setColumnDescription", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:boolean", "user:columnId:description:groupUngroup", "", "void" ), 1783 );
        ajc$tjp_23 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "setColumnDescription", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:boolean", "user:columnId:description:groupUngroup", "", "void" ), 1789 );
        ajc$tjp_24 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteColumn", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int", "user:columnId", "", "void" ), 1844 );
        ajc$tjp_25 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteColumn", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:columnLuid", "", "void" ), 1856 );
        ajc$tjp_26 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "setDatabaseControlledPermissionsEnabled", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.util.List:boolean", "user:databaseIds:controlledPermissionsEnabled", "", "void" ),
                1893 );
        ajc$tjp_27 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteTableSourcesForSource", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.databases.SourceType", "svcProcessUser:sourceId:sourceType",
                    "", "void" ), 1978 );
        ajc$tjp_28 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "deleteTableSourceB4ContentRepublish", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.databases.SourceType",
                    "svcCatalogProcessor:sourceId:sourceType", "", "void" ), 1986 );
        ajc$tjp_29 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "addDatabaseTags", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:databaseId:tags", "", "void" ), 2531 );
        ajc$tjp_3 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "updateDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.content.databases.DatabaseUpdateParams",
                    "user:databaseLuid:params", "", "com.elverel.domain.content.databases.IDatabase" ), 747 );
        ajc$tjp_30 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "addTableTags", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:tableId:tags", "", "void" ), 2551 );
        ajc$tjp_31 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "addColumnTags", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:columnId:tags", "", "void" ), 2571 );
        ajc$tjp_32 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "removeDatabaseTags", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:databaseId:tags", "", "void" ), 2597 );
        ajc$tjp_33 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "removeTableTags", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:tableId:tags", "", "void" ), 2617 );
        ajc$tjp_34 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "removeColumnTags", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:columnId:tags", "", "void" ), 2637 );
        ajc$tjp_35 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "groupDatabases", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.util.Set:java.lang.String",
                    "user:databaseLuids:primaryDatabaseLuid", "", "com.elverel.domain.content.databases.IDatabase" ), 2872 );
        ajc$tjp_36 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "ungroupDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean", "user:ungroupedDatabaseLuid:copyMetadata", "", "java.util.Set" ),
                2878 );
        // These two describe calls this class makes into TombstoneAsset, not methods of this
        // class. That is why the declaring type differs from the rest.
        ajc$tjp_37 =
            factory.makeSJP( "method-call",
                factory.makeMethodSig( "1", "tombstoneDatabase", "com.elverel.domain.content.databases.TombstoneAsset",
                    "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.databases.entity.DatabaseAsset:com.elverel.domain.content.databases.entity.DatabaseAsset$TombstoneReason",
                    "user:databaseAsset:tombstoneReason", "", "void" ), 2013 );
        ajc$tjp_38 =
            factory.makeSJP( "method-call",
                factory.makeMethodSig( "1", "tombstoneTables", "com.elverel.domain.content.databases.TombstoneAsset",
                    "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:tables", "", "void" ), 2017 );
        ajc$tjp_4 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "0", "updateDatabase", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.content.databases.DatabaseUpdateParams:boolean:boolean",
                    "user:databaseLuid:params:isGroupUngroupOperation:isTombstoned", "", "com.elverel.domain.content.databases.IDatabase" ), 754 );
        ajc$tjp_5 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "getTablesByParams", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:tableParamsList", "", "java.util.List" ), 823 );
        // Calls to createOrUpdateTable from inside this class get this call descriptor. ajc$tjp_7
        // covers its execution.
        ajc$tjp_6 =
            factory.makeSJP( "method-call",
                factory.makeMethodSig( "1", "createOrUpdateTable", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.tables.TableParams:boolean",
                    "user:params:isGroupUngroupOperation", "", "com.elverel.domain.content.tables.ITable" ), 1024 );
        ajc$tjp_7 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "createOrUpdateTable", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.tables.TableParams:boolean",
                    "user:params:isGroupUngroupOperation", "", "com.elverel.domain.content.tables.ITable" ), 1033 );
        ajc$tjp_8 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "updateTable", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.content.tables.TableUpdateParams", "user:tableLuid:params",
                    "", "com.elverel.domain.content.tables.ITable" ), 1196 );
        ajc$tjp_9 =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "setDatabaseDescription", "com.elverel.domain.content.databases.DatabaseService",
                    "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:databaseId:description", "", "void" ), 1396 );
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$( Throwable ex )
        throws T
    {
        // The cast to T is erased at runtime, so any Throwable, checked or not, leaves here
        // without a throws clause at the call site. The method never returns normally. The
        // RuntimeException return type only lets a caller write "throw rethrow$(ex)" so the
        // compiler sees the path end.
        throw (T)ex;
    }
}
