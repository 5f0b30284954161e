package com.elverel.domain.content.databases;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.content.tables.TableUpdateParams;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.NonUniqueResultException;

import org.apache.commons.lang3.BooleanUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Data service for databases and tables
 */
@Component
public class DatabaseService implements IDatabaseService, IContentPermissionProvider, IContentProvider {
    protected Logger m_logger = LoggerFactory.getLogger(DatabaseService.class);

    private final IDatabaseAssetDao m_databaseDao;
    private final IVizportalNotificationService m_vizportalNotificationService;

    private final ILockService m_lockService;
    private final CanonicalizationHelper m_canonicalizationHelper;

    private final ContactSetter<DatabaseAsset, ContactableAuthCheckerDatabaseAsset> m_contactSetterDatabaseAsset;

    private static JoinPoint.StaticPart ajc$tjp_1;
    private static Annotation ajc$anno$1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static Annotation ajc$anno$3;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;

    static final IDatabase getDatabaseByParam_aroundBody0(DatabaseService service, IAuthenticatedUser user,
                                                          DatabaseParams databaseParams, JoinPoint joinPoint) {
        // The feature-flag check runs before the null check on user, so a disabled feature fails
        // first whatever the arguments.
        service.checkExternalContentFeatureFlag();

        Preconditions.checkNotNull(user);

        // The lookup uses canonicalized params, so differently spelled params that canonicalize
        // alike resolve to the same database.
        DatabaseAsset database = service.getCanonicalizedDatabaseEntity(databaseParams);

        // The id argument is null because the lookup was by params, not by an id the caller
        // supplied.
        service.throwNotFoundIfNull(database, ContentType.DATABASE, null);

        // Check that the database is viewable
        FilterParams filterParams = new FilterParams(
            ImmutableList.of(new FilterClause("luid", FilterClause.Operator.EQUALS, String.valueOf(database.getLuid())))
        );

        // Default paging is enough here because the filter matches a single luid.
        PagingParams pagingParams = new PagingParams();
        PageOfItems<IDatabase> pageOfDatabases = service.getDatabasesFromContentSearch(user, filterParams, Collections.emptyList(), pagingParams);

        // More than one hit for one luid is only logged; the luid match below still picks the
        // right item.
        if (pageOfDatabases.itemsInPage.size() > 1) {
            service.m_logger.info("Crass returned {} databases for database luid = {}", pageOfDatabases.itemsInPage.size(), database.getLuid());
        }

        // Whether the user may view the database depends on whether the content search returns its
        // luid for this user. Comparing luids keeps unrelated extra hits from counting as
        // permission.
        Optional<IDatabase> authorizedDatabase = pageOfDatabases.itemsInPage.stream()
            .filter(iDatabase -> iDatabase.getLuid().equals(database.getLuid()))
            .findAny();

        // A missing database throws, but an existing one the user cannot view yields null, so
        // callers must handle null as "not viewable".
        if (!authorizedDatabase.isPresent()) {
            service.m_logger.info("Insufficient permission to get Database {} for userId {}", database.getId(), user.getUserId());
            return null;
        }

        return service.createDatabaseImpl(database, Collections.emptySet());
    }

    static final IDatabase createOrUpdateDatabase_aroundBody2(DatabaseService service, IAuthenticatedUser user,
                                                              DatabaseParams databaseParams, JoinPoint joinPoint) {
        service.checkExternalContentFeatureFlag();

        // Creation requires a service process user; no cataloging check is made on this path.
        service.checkServiceProcessUserPermissions(user);

        return service.createDatabaseIfNotExists(databaseParams);
    }

    // Runs createOrUpdateDatabase under the instrumentation advice
    static final IDatabase createOrUpdateDatabase_aroundBody4(DatabaseService service, IAuthenticatedUser user,
                                                              DatabaseParams databaseParams, JoinPoint joinPoint) {
        try {
            InstrumentationAspect instrumentationAspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { service, user, databaseParams, joinPoint };
            AroundClosure closure = new DatabaseService$AjcClosure3(closureArgs);
            // The unlink in the finally block below releases this linked closure even when the
            // advice throws.
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);

            // Look up the @Instrumented annotation once and cache it
            Annotation annotation = ajc$anno$1;
            // The annotation is looked up reflectively once and cached in a static field. Two
            // threads racing here both look up the same annotation, so whichever store wins is
            // equivalent.
            if (annotation == null) {
                annotation = DatabaseService.class
                    .getDeclaredMethod("createOrUpdateDatabase", IAuthenticatedUser.class, DatabaseParams.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$1 = annotation;
            }

            Object result;
            try {
                result = instrumentationAspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
            } finally {
                closure.unlink();
            }
            return (IDatabase) result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Runs createOrUpdateDatabase inside a transaction
    static final IDatabase createOrUpdateDatabase_aroundBody6(DatabaseService service, IAuthenticatedUser user,
                                                              DatabaseParams databaseParams, JoinPoint joinPoint) {
        // The array order mirrors this method's parameters.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, databaseParams, joinPoint };
        return (IDatabase) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            service, new DatabaseService$AjcClosure5(closureArgs), ajc$tjp_1);
    }

    static final IDatabase updateDatabase_aroundBody8(DatabaseService service, DatabaseService target,
                                                      IAuthenticatedUser user, String databaseLuid, DatabaseUpdateParams params,
                                                      boolean isGroupUngroupOperation, boolean isTombstoned, JoinPoint joinPoint) {
        // Delegates to the five-argument updateDatabase on the target instance.
        return target.updateDatabase(user, databaseLuid, params, isGroupUngroupOperation, isTombstoned);
    }

    // Calls updateDatabase(user, luid, params, false, false) while tracking it as a long-running transaction
    static final IDatabase updateDatabase_aroundBody10(DatabaseService service, IAuthenticatedUser user,
                                                       String databaseLuid, DatabaseUpdateParams params, JoinPoint joinPoint) {
        // The short overload always uses false for both flags. This means a normal update that
        // publishes an event, with isTombstoned passed to findByLuid as false.
        boolean isTombstoned = false;
        boolean isGroupUngroupOperation = false;
        DatabaseService target = service;

        Object[] callArgs = new Object[] {
            user,
            databaseLuid,
            params,
            Conversions.booleanObject(isGroupUngroupOperation),
            Conversions.booleanObject(isTombstoned)
        };
        // The join point describes the delegated five-argument call, so the logging aspect sees
        // the full argument list.
        JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_2, service, target, callArgs);

        TransactionLoggerAspect transactionLoggerAspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[] {
            service,
            target,
            user,
            databaseLuid,
            params,
            Conversions.booleanObject(isGroupUngroupOperation),
            Conversions.booleanObject(isTombstoned),
            callJoinPoint
        };
        AroundClosure closure = new DatabaseService$AjcClosure9(closureArgs);
        return (IDatabase) transactionLoggerAspect.trackLongRunningTransaction(closure.linkClosureAndJoinPoint(4112));
    }

    // Runs updateDatabase inside a transaction
    static final IDatabase updateDatabase_aroundBody12(DatabaseService service, IAuthenticatedUser user, String databaseLuid,
                                                       DatabaseUpdateParams params, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, databaseLuid, params, joinPoint };
        return (IDatabase) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            service, new DatabaseService$AjcClosure11(closureArgs), ajc$tjp_3);
    }

    /**
     * Only non-null fields of params are applied; a null field leaves that attribute unchanged.
     */
    static final IDatabase updateDatabase_aroundBody14(DatabaseService service, IAuthenticatedUser user,
                                                       String databaseId, DatabaseUpdateParams params,
                                                       boolean isGroupUngroupOperation, boolean isTombstoned,
                                                       JoinPoint joinPoint) {
        service.checkExternalContentFeatureFlag();
        service.checkCatalogingEnabled(user);

        // isTombstoned is passed straight to findByLuid, so tombstoned databases are only found
        // when the caller asks for them.
        DatabaseAsset database = service.m_databaseDao.findByLuid(user.getSiteId(), databaseId, isTombstoned);

        service.throwNotFoundIfNull(database, ContentType.DATABASE, databaseId);

        // Write capability on the database is required before any field is changed.
        service.verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.DATABASE, database.getId(), Cap.write);

        // Both contact ids stay null when the contact is not changed, and the event then carries
        // nulls.
        Integer oldContactId = null;
        Integer newContactId = null;
        if (params.getContactLuid() != null) {
            ContactSetter.ContactChange contactChange = service.m_contactSetterDatabaseAsset.setContact(user, database, params.getContactLuid(), params.getContactType(), isGroupUngroupOperation);
            oldContactId = contactChange.getOldContactId();
            newContactId = contactChange.getNewContactId();
        }
        if (params.getDescription() != null) {
            service.setDatabaseDescriptionOnEntity(user, database, params.getDescription());
        }

        if (params.isControlledPermissionsEnabled() != null) {
            service.setDatabaseControlledPermissionsEnabledOnEntity(user, database, params.isControlledPermissionsEnabled());
        }
        if (params.getIsTombstoned() != null) {
            service.setDatabaseIsTombstonedOnEntity(user, database, params.getIsTombstoned());
        }
        if (params.getGroupedParentId() != null) {
            service.setDatabaseParentId(user, database, params.getGroupedParentId());
        }

        // BooleanUtils.isTrue treats null as false. Only an explicit true goes through
        // persistTombstone; false or null uses the normal persist.
        if (BooleanUtils.isTrue(params.getIsTombstoned())) {
            service.m_databaseDao.persistTombstone(database);
        } else {
            service.m_databaseDao.persist(database);
        }

        // Notify any observers
        // Don't notify if we're updating the database as part of a group/ungroup operation
        if (!isGroupUngroupOperation) {
            // The event carries the old and new contact ids so observers can react to a contact
            // change.
            service.m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED,
                new DatabaseEventParams.Builder()
                    .setDatabaseId(database.getId())
                    .setSiteId(user.getSiteId())
                    .setActorUserId(user.getUserId())
                    .setOldContactId(oldContactId)
                    .setNewContactId(newContactId)
                    .build());
        }

        return service.createDatabaseImpl(database);
    }

    // Runs updateDatabase(user, luid, params, isGroupUngroupOperation, isTombstoned) inside a transaction
    static final IDatabase updateDatabase_aroundBody16(DatabaseService service, IAuthenticatedUser user, String databaseLuid,
                                                       DatabaseUpdateParams params, boolean isGroupUngroupOperation,
                                                       boolean isTombstoned, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] {
            service,
            user,
            databaseLuid,
            params,
            Conversions.booleanObject(isGroupUngroupOperation),
            Conversions.booleanObject(isTombstoned),
            joinPoint
        };
        return (IDatabase) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            service, new DatabaseService$AjcClosure15(closureArgs), ajc$tjp_4);
    }

    static final List<ITable> getTablesByParams_aroundBody18(DatabaseService service, IAuthenticatedUser user,
                                                             List<TableParams> tableParamsList, JoinPoint joinPoint) {
        // Only tables that exist and that this user can view are returned, in the order of the
        // input list.
        service.checkExternalContentFeatureFlag();

        Preconditions.checkNotNull(user);

        tableParamsList = tableParamsList.stream()
            .map(tableParams -> service._lambda$getTablesByParams$15(tableParams))
            .collect(Collectors.toList());

        // Check pre-existence of tables
        List<ITable> databaseTables = new ArrayList<>();
        for (TableParams tableParams : tableParamsList) {
            try {
                TableAsset table = service.getTableEntity(tableParams);
                if (table != null) {
                    databaseTables.add(service.createTableImpl(table, Collections.emptySet()));
                }
            } catch (final NonUniqueResultException e) {
                service.m_logger.warn("Found more than one result for table params {}", tableParams);
            } catch (final Exception e) {
                service.m_logger.error(String.format("Error Message: %s. Error getting table for table params %s.", e.getMessage(), tableParams), e);
            }
        }

        // Check that the tables are viewable
        Collection<String> nonAuthorizedTableIds =
            databaseTables.stream()
                .map(t -> t.getLuid())
                .map(String::valueOf)
                .collect(Collectors.toSet());

        FilterParams filterParams = new FilterParams(
            ImmutableList.of(
                new FilterClause("luid", FilterClause.Operator.IN, new ArrayList<>(nonAuthorizedTableIds))
            )
        );

        PagingParams pagingParams = new PagingParams();
        PageOfItems<ITable> pageOfTables = service.getTablesFromContentSearch(user, filterParams, Collections.emptyList(), pagingParams);
        Set<?> authorizedTableLuids =
            pageOfTables.itemsInPage.stream()
            .map(iTable -> iTable.getLuid())
            .collect(Collectors.toSet());

        // Filtering databaseTables keeps the input order. Tables absent from the search results
        // are dropped silently.
        List<ITable> authorizedTables = databaseTables.stream()
            .filter(t -> authorizedTableLuids.contains(t.getLuid()))
            .collect(Collectors.toList());

        return authorizedTables;
    }

    static final ITable createOrUpdateTable_aroundBody20(DatabaseService service, DatabaseService target,
                                                         IAuthenticatedUser user, TableParams tableParams,
                                                         boolean isGroupUngroupOperation, JoinPoint joinPoint) {
        return target.createOrUpdateTable(user, tableParams, isGroupUngroupOperation);
    }

    static final ITable createOrUpdateTable_aroundBody22(DatabaseService service, IAuthenticatedUser user,
                                                         TableParams tabledetails, boolean isGroupUngroupOperation,
                                                         JoinPoint joinPoint) {
        service.checkExternalContentFeatureFlag();

        service.checkServiceProcessUserPermissions(user);

        // Group/ungroup operations skip the source lookup, so source is null for them. Other calls
        // fail here when the source cannot be found.
        IContentItem source = isGroupUngroupOperation ? null : service.getSourceOrFail(user, tabledetails.getSourceType(), tabledetails.getSourceId());

        // Canonicalize table details before saving
        tabledetails = service.m_canonicalizationHelper.canonicalizeTableParams(tabledetails);

        // Serialize concurrent creation/update of the same table in the same database and site
        service.m_lockService.lockOnStringsWithBlocking(
            Integer.toString(tabledetails.getSiteId().intValue()),
            new String[] {
                tabledetails.getFullName(),
                Integer.toString(tabledetails.getDatabaseId())
            }
        );

        List columns = tabledetails.getColumParamsList();
        TableAsset newTableEntity =
            service.createOrUpdateWithGroupOption(user, tabledetails, isGroupUngroupOperation, source, columns, null)
                .getTableAsset();

        // The tombstone check runs on the saved entity, after createOrUpdateWithGroupOption has
        // returned.
        service.checkCreateOrUpdateTombstonedTable(newTableEntity);

        // Return as ITable
        return service.createTableImpl(newTableEntity);
    }

    // Runs createOrUpdateTable under the instrumentation advice
    static final ITable createOrUpdateTable_aroundBody24(DatabaseService service, IAuthenticatedUser user,
                                                         TableParams tableParams, boolean isGroupUngroupOperation,
                                                         JoinPoint joinPoint) {
        try {
            InstrumentationAspect instrumentationAspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {
                service,
                user,
                tableParams,
                Conversions.booleanObject(isGroupUngroupOperation),
                joinPoint
            };
            AroundClosure closure = new DatabaseService$AjcClosure23(closureArgs);
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);

            // Look up the @Instrumented annotation once and cache it
            Annotation annotation = ajc$anno$3;
            if (annotation == null) {
                annotation = DatabaseService.class
                    .getDeclaredMethod("createOrUpdateTable", IAuthenticatedUser.class, TableParams.class, boolean.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$3 = annotation;
            }

            Object result;
            try {
                result = instrumentationAspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
            } finally {
                closure.unlink();
            }
            return (ITable) result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Runs createOrUpdateTable inside a transaction
    static final ITable createOrUpdateTable_aroundBody26(DatabaseService service, IAuthenticatedUser user,
                                                         TableParams tableParams, boolean isGroupUngroupOperation,
                                                         JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] {
            service,
            user,
            tableParams,
            Conversions.booleanObject(isGroupUngroupOperation),
            joinPoint
        };
        return (ITable) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            service, new DatabaseService$AjcClosure25(closureArgs), ajc$tjp_7);
    }

    static final ITable updateTable_aroundBody28(DatabaseService service, IAuthenticatedUser user, String tableId,
                                                 TableUpdateParams tableUpdateParams, JoinPoint joinPoint) {
        // Like the short updateDatabase, this overload always passes false for both flags.
        return service.updateTable(user, tableId, tableUpdateParams, false, false);
    }

    // Runs updateTable inside a transaction
    static final ITable updateTable_aroundBody30(DatabaseService service, IAuthenticatedUser user, String tableId,
                                                 TableUpdateParams tableUpdateParams, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, tableId, tableUpdateParams, joinPoint };
        return (ITable) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            service, new DatabaseService$AjcClosure29(closureArgs), ajc$tjp_8);
    }

    /**
     * Unlike updateDatabase, this looks the database up by numeric id rather than by luid, and
     * tombstoned status plays no part in the lookup.
     */
    static final void setDatabaseDescription_aroundBody32(DatabaseService service, IAuthenticatedUser user,
                                                          int databaseId, String description, JoinPoint joinPoint) {
        service.checkExternalContentFeatureFlag();
        service.checkCatalogingEnabled(user);

        DatabaseAsset databaseEntity = service.m_databaseDao.findBySiteIdAndId(user.getSiteId(), databaseId);

        service.throwNotFoundIfNull(databaseEntity, ContentType.DATABASE, databaseId);

        service.setDatabaseDescriptionOnEntity(user, databaseEntity, description);

        // This event has no contact ids, because only the description changes.
        service.m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED,
            new DatabaseEventParams.Builder()
                .setDatabaseId(databaseId)
                .setSiteId(user.getSiteId())
                .setActorUserId(user.getUserId())
                .build());
    }

    // Runs setDatabaseDescription inside a transaction
    static final void setDatabaseDescription_aroundBody34(DatabaseService service, IAuthenticatedUser user, int databaseId,
                                                          String description, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        // databaseId is boxed with Conversions.intObject so it fits in the Object array.
        Object[] closureArgs = new Object[] {
            service,
            user,
            Conversions.intObject(databaseId),
            description,
            joinPoint
        };
        // The advice's return value is discarded because setDatabaseDescription returns nothing.
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            service, new DatabaseService$AjcClosure33(closureArgs), ajc$tjp_9);
    }
}
