/*
 * Reads and deletes DatabaseAsset rows through the JPA entity manager and the query helpers
 * inherited from BaseSiteTombstoneDaoJpa. It builds JPQL in one of three ways: by hand, from
 * field/value pairs in find, or through FilterSortPageQueryBuilder with DatabaseFieldMapper. Each
 * transactional public method packs this, its arguments and a JoinPoint into a closure for
 * TransactionLoggerAspect. Its higher-numbered static body passes the same values to the Spring
 * AnnotationTransactionAspect around advice, and its lower-numbered body holds the actual work.
 * Where one method reuses another (findByLuid, findById, findIdsByLuids), the call goes through
 * the logger with its own static call join point. Static initializers fill every
 * JoinPoint.StaticPart field before a method can build a join point from it.
 */
package com.elverel.domain.content.databases.jpa;

import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.google.common.collect.ImmutableMap;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.BaseSiteTombstoneDaoJpa;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for catalog databases (database servers, files, web data connectors and cloud
 * files), also serving as the server content DAO for DATABASE content. Unless a method says
 * otherwise, tombstoned databases are left out. The find methods for each type match a database by
 * all of its identifying values; with safe, the first of several matches is returned, otherwise
 * several matches are an error.
 */
@Repository
public class DatabaseAssetDaoJpa extends BaseSiteTombstoneDaoJpa<DatabaseAsset> implements IDatabaseAssetDao, IServerContentDao {
    /**
     * Static join-point descriptions of the thirteen transactional public methods, all assigned in
     * ajc$preClinit. Each public method builds its runtime JoinPoint from its own entry, and its
     * transaction body passes the same entry to the transaction aspect.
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

    static {
        // Java runs static blocks and field initializers in textual order, so this call fills
        // tjp_0 to tjp_12 before any other static state is set up.
        ajc$preClinit();
    }


    /**
     * Public field-name keys that DatabaseFieldMapper below also uses, so callers can filter or
     * sort on these fields with exactly the names the mapper accepts.
     */
    public static final String FIELD_IS_EMBEDDED = "isEmbedded";
    public static final String FIELD_IS_TOMBSTONED = "isTombstoned";
    public static final String FIELD_TOMBSTONED_REASON = "tombstonedReason";
    public static final String FIELD_SOURCE_DISCONNECTED_AT = "sourceDisconnectedAt";

    /** Join points of the calls between the finders, handed to the transaction logger. */
    private static final JoinPoint.StaticPart ajc$tjp_findByLuidCall;
    private static final JoinPoint.StaticPart ajc$tjp_findByLuidsCall;
    private static final JoinPoint.StaticPart ajc$tjp_findBySiteIdAndIdCall;

    static {
        // Describes the three inner calls as method-call join points. Each signature gives the
        // declaring type, the colon-separated parameter types and names, and the return type.
        Factory factory = new Factory("DatabaseAssetDaoJpa.java", DatabaseAssetDaoJpa.class);
        ajc$tjp_findByLuidCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByLuid",
                "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "int:java.lang.String:boolean",
                "siteId:luid:includeTombstoned", "", "com.elverel.domain.content.databases.entity.DatabaseAsset"), 90);
        ajc$tjp_findByLuidsCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByLuids",
                "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "int:java.util.List", "siteId:luids", "",
                "java.util.List"), 91);
        // The declaring type is BaseSiteTombstoneDaoJpa rather than this class, because findById
        // reaches the inherited findBySiteIdAndId, whose recorded return type is Serializable.
        ajc$tjp_findBySiteIdAndIdCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "findBySiteIdAndId",
                "com.elverel.domain.content.BaseSiteTombstoneDaoJpa", "int:int", "siteId:id", "",
                "java.io.Serializable"), 92);
    }

    /**
     * Ties this DAO to the DatabaseAsset entity through the base class constructor.
     */
    public DatabaseAssetDaoJpa() {
        super(DatabaseAsset.class);
    }

    /**
     * Turns a LUID string into the UUID that luidUUID holds, or into null when the string is null
     * or not a UUID. A malformed string makes UUID.fromString throw IllegalArgumentException,
     * which is caught, so the caller skips its query and returns null instead of failing.
     */
    private static UUID parseLuid(String luid) {
        if (luid == null) {
            return null;
        }
        try {
            return UUID.fromString(luid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Matches one DatabaseAsset on every pair in fields, each pair being {entity field name,
     * value}. With safe it defers to the inherited findMatchByFields; otherwise it builds JPQL
     * with one condition per pair and passes it to queryForSingleResult.
     */
    private static DatabaseAsset find(DatabaseAssetDaoJpa dao, boolean safe, Object[][] fields) {
        if (safe) {
            return dao.findMatchByFields(fields);
        }
        // The always-true 1 = 1 lets every condition start with AND, so the loop needs no special
        // case for the first pair.
        final StringBuilder jpql = new StringBuilder("SELECT d FROM DatabaseAsset d WHERE 1 = 1");
        final List<Object> params = new ArrayList<>();
        for (Object[] field : fields) {
            // A null value becomes IS NULL, because an equality test against NULL never matches in
            // SQL. This way a null hostName or port still matches rows stored without one.
            if (field[1] == null) {
                jpql.append(" AND d.").append(field[0]).append(" IS NULL");
            } else {
                params.add(field[1]);
                // Positional numbers come from params.size() after the add, so they stay
                // consecutive when null pairs are skipped. For example, siteId=5,
                // type=DatabaseServer, name=null, port=42 gives d.siteId = ?1 AND d.type = ?2 AND
                // d.name IS NULL AND d.port = ?3 with params [5, DatabaseServer, 42].
                jpql.append(" AND d.").append(field[0]).append(" = ?").append(params.size());
            }
        }
        // params.toArray() keeps the order in which ?1, ?2 and so on were numbered.
        return dao.queryForSingleResult(jpql.toString(), params.toArray());
    }

    /** Row of the database id, for each database that exists. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        // Builds the runtime join point from tjp_0, with this as both this and target and the id
        // set as argument. It then hands a closure holding this, the ids and that join point to
        // the logger, and casts the Object it returns back to the list type.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, contentIds);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure3(new Object[] {this, contentIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Holds the query: one single-element row per id that exists, ordered by id. For {7, 3, 99}
     * with no row 99, the result is [[3], [7]].
     */
    static final List<Object[]> fetchStructureInfo_aroundBody0(DatabaseAssetDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        // A null or empty set returns a new empty list without querying, so no empty IN list is
        // ever sent.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The typed query yields Integer ids, and each one is wrapped in a one-element Object[] to
        // fit the List<Object[]> shape of the interface.
        return dao.m_entityManager.createQuery("SELECT d.id FROM DatabaseAsset d WHERE d.id IN (:ids) ORDER BY d.id", Integer.class)
                .setParameter("ids", contentIds)
                .getResultList()
                .stream()
                .map(id -> new Object[] {id})
                .collect(Collectors.toList());
    }

    /**
     * Passes a closure over the same values, together with tjp_0, to the transaction aspect's
     * around advice, so the read-only REQUIRED transaction declared on fetchStructureInfo
     * surrounds the query.
     */
    static final List<Object[]> fetchStructureInfo_aroundBody2(DatabaseAssetDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure1(new Object[] {dao, contentIds, joinPoint}), ajc$tjp_0);
    }

    /**
     * Looks up a database server whose site, name, connection type, grouping flag, host, port,
     * extended connection type and service all equal the arguments. Null arguments match null
     * columns.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public DatabaseAsset findDatabaseServer(boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent,
                                            String hostName, Integer port, String extendedConnectionType, String service) {
        // Boxes the primitives safe, siteId and isGroupedParent into the argument array in
        // declaration order, matching the parameter list recorded in tjp_1.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {safe, siteId, name, connectionType, isGroupedParent, hostName, port, extendedConnectionType, service});
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure7(new Object[] {this, safe, siteId, name, connectionType, isGroupedParent, hostName, port, extendedConnectionType, service, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Fixes type to DatabaseServer, so rows of other database types never match even when all
     * their other columns agree.
     */
    static final DatabaseAsset findDatabaseServer_aroundBody4(DatabaseAssetDaoJpa dao, boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent, String hostName, Integer port, String extendedConnectionType, String service, JoinPoint joinPoint) {
        return find(dao, safe, new Object[][] {
                {"siteId", siteId}, {"type", IDatabase.DatabaseType.DatabaseServer}, {"name", name},
                {"connectionType", connectionType}, {"isGroupedParent", isGroupedParent}, {"hostName", hostName},
                {"port", port}, {"extendedConnectionType", extendedConnectionType}, {"service", service}});
    }

    static final DatabaseAsset findDatabaseServer_aroundBody6(DatabaseAssetDaoJpa dao, boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent, String hostName, Integer port, String extendedConnectionType, String service, JoinPoint joinPoint) {
        return (DatabaseAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure5(new Object[] {dao, safe, siteId, name, connectionType, isGroupedParent, hostName, port, extendedConnectionType, service, joinPoint}), ajc$tjp_1);
    }

    /**
     * Looks up a file database by site, name, connection type, grouping flag, path, embedded flag,
     * source type, source id and internal identifier. Because sourceId is an Integer, passing null
     * matches rows with no source id.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public DatabaseAsset findFile(boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent,
                                  String filePath, boolean isEmbedded, SourceType sourceType, Integer sourceId, String internalIdentifier) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {safe, siteId, name, connectionType, isGroupedParent, filePath, isEmbedded, sourceType, sourceId, internalIdentifier});
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure11(new Object[] {this, safe, siteId, name, connectionType, isGroupedParent, filePath, isEmbedded, sourceType, sourceId, internalIdentifier, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Fixes type to File. isEmbedded and isGroupedParent are primitives, so they always produce
     * equality conditions and never IS NULL.
     */
    static final DatabaseAsset findFile_aroundBody8(DatabaseAssetDaoJpa dao, boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent, String filePath, boolean isEmbedded, SourceType sourceType, Integer sourceId, String internalIdentifier, JoinPoint joinPoint) {
        return find(dao, safe, new Object[][] {
                {"siteId", siteId}, {"type", IDatabase.DatabaseType.File}, {"name", name},
                {"connectionType", connectionType}, {"isGroupedParent", isGroupedParent}, {"filePath", filePath},
                {"isEmbedded", isEmbedded}, {"sourceType", sourceType}, {"sourceId", sourceId},
                {"internalIdentifier", internalIdentifier}});
    }

    static final DatabaseAsset findFile_aroundBody10(DatabaseAssetDaoJpa dao, boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent, String filePath, boolean isEmbedded, SourceType sourceType, Integer sourceId, String internalIdentifier, JoinPoint joinPoint) {
        return (DatabaseAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure9(new Object[] {dao, safe, siteId, name, connectionType, isGroupedParent, filePath, isEmbedded, sourceType, sourceId, internalIdentifier, joinPoint}), ajc$tjp_2);
    }

    /**
     * Looks up a web data connector by site, name, connection type, grouping flag, connector URL,
     * source type, source id and internal identifier. Here sourceId is a primitive int, so unlike
     * in findFile it never produces an IS NULL condition.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public DatabaseAsset findWebDataConnector(boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent,
                                              String connectorUrl, SourceType sourceType, int sourceId, String internalIdentifier) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {safe, siteId, name, connectionType, isGroupedParent, connectorUrl, sourceType, sourceId, internalIdentifier});
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure15(new Object[] {this, safe, siteId, name, connectionType, isGroupedParent, connectorUrl, sourceType, sourceId, internalIdentifier, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Fixes type to WebDataConnector. A null connectorUrl, sourceType or internalIdentifier
     * becomes an IS NULL condition.
     */
    static final DatabaseAsset findWebDataConnector_aroundBody12(DatabaseAssetDaoJpa dao, boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent, String connectorUrl, SourceType sourceType, int sourceId, String internalIdentifier, JoinPoint joinPoint) {
        return find(dao, safe, new Object[][] {
                {"siteId", siteId}, {"type", IDatabase.DatabaseType.WebDataConnector}, {"name", name},
                {"connectionType", connectionType}, {"isGroupedParent", isGroupedParent}, {"connectorUrl", connectorUrl},
                {"sourceType", sourceType}, {"sourceId", sourceId}, {"internalIdentifier", internalIdentifier}});
    }

    static final DatabaseAsset findWebDataConnector_aroundBody14(DatabaseAssetDaoJpa dao, boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent, String connectorUrl, SourceType sourceType, int sourceId, String internalIdentifier, JoinPoint joinPoint) {
        return (DatabaseAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure13(new Object[] {dao, safe, siteId, name, connectionType, isGroupedParent, connectorUrl, sourceType, sourceId, internalIdentifier, joinPoint}), ajc$tjp_3);
    }

    /**
     * Looks up a cloud file by site, name, connection type, grouping flag, provider, extension,
     * MIME type, file id and request URL. Each value is compared exactly, or as IS NULL when null.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public DatabaseAsset findCloudFile(boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent,
                                       String provider, String fileExtension, String mimeType, String fileId, String requestUrl) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] {safe, siteId, name, connectionType, isGroupedParent, provider, fileExtension, mimeType, fileId, requestUrl});
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure19(new Object[] {this, safe, siteId, name, connectionType, isGroupedParent, provider, fileExtension, mimeType, fileId, requestUrl, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Fixes type to CloudFile. This is the only finder that matches on fileExtension, mimeType,
     * fileId and requestUrl.
     */
    static final DatabaseAsset findCloudFile_aroundBody16(DatabaseAssetDaoJpa dao, boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent, String provider, String fileExtension, String mimeType, String fileId, String requestUrl, JoinPoint joinPoint) {
        return find(dao, safe, new Object[][] {
                {"siteId", siteId}, {"type", IDatabase.DatabaseType.CloudFile}, {"name", name},
                {"connectionType", connectionType}, {"isGroupedParent", isGroupedParent}, {"provider", provider},
                {"fileExtension", fileExtension}, {"mimeType", mimeType}, {"fileId", fileId}, {"requestUrl", requestUrl}});
    }

    static final DatabaseAsset findCloudFile_aroundBody18(DatabaseAssetDaoJpa dao, boolean safe, int siteId, String name, String connectionType, boolean isGroupedParent, String provider, String fileExtension, String mimeType, String fileId, String requestUrl, JoinPoint joinPoint) {
        return (DatabaseAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure17(new Object[] {dao, safe, siteId, name, connectionType, isGroupedParent, provider, fileExtension, mimeType, fileId, requestUrl, joinPoint}), ajc$tjp_4);
    }

    /**
     * Returns live databases, filtered, sorted and paged using the field names that
     * DatabaseFieldMapper accepts.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<DatabaseAsset> getDatabases(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] {filterParams, sortOrderClauses, pagingParams});
        return (List<DatabaseAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure23(new Object[] {this, filterParams, sortOrderClauses, pagingParams, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Passes false, so listDatabases adds the isTombstoned = false condition.
     */
    static final List<DatabaseAsset> getDatabases_aroundBody20(DatabaseAssetDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return listDatabases(dao, filterParams, sortOrderClauses, pagingParams, false);
    }

    static final List<DatabaseAsset> getDatabases_aroundBody22(DatabaseAssetDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return (List<DatabaseAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure21(new Object[] {dao, filterParams, sortOrderClauses, pagingParams, joinPoint}), ajc$tjp_5);
    }

    /**
     * Same as getDatabases but without the built-in tombstone condition. Callers can still filter
     * on the isTombstoned field name, which DatabaseFieldMapper maps.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<DatabaseAsset> getDatabasesIncludeTombstoned(FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
                                                             PagingParams pagingParams) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] {filterParams, sortOrderClauses, pagingParams});
        return (List<DatabaseAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure27(new Object[] {this, filterParams, sortOrderClauses, pagingParams, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Passes true, so no tombstone condition is added and the caller's filters alone decide.
     */
    static final List<DatabaseAsset> getDatabasesIncludeTombstoned_aroundBody24(DatabaseAssetDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return listDatabases(dao, filterParams, sortOrderClauses, pagingParams, true);
    }

    static final List<DatabaseAsset> getDatabasesIncludeTombstoned_aroundBody26(DatabaseAssetDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return (List<DatabaseAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure25(new Object[] {dao, filterParams, sortOrderClauses, pagingParams, joinPoint}), ajc$tjp_6);
    }

    /**
     * Builds a typed query selecting alias db from DatabaseAsset, with filter and sort field names
     * translated by a new DatabaseFieldMapper. It then runs the query on the DAO's entity manager
     * and returns the rows of the requested page.
     */
    private static List<DatabaseAsset> listDatabases(DatabaseAssetDaoJpa dao, FilterParams filterParams,
                                                     List<SortOrderClause> sortOrderClauses, PagingParams pagingParams,
                                                     boolean includeTombstoned) {
        final FilterSortPageQueryBuilder builder = new FilterSortPageQueryBuilder()
                .select("db")
                .fromEntity(DatabaseAsset.class.getName(), "db")
                .withFieldMapper(new DatabaseFieldMapper());
        // The tombstone condition is given to the builder as a fixed where clause, separate from
        // the caller's filterParams.
        if (!includeTombstoned) {
            builder.withWhere("db.isTombstoned = false");
        }
        // Filtering, sorting and paging are added to the builder in that order, and then the typed
        // query is built against m_entityManager.
        return builder.withFiltering(filterParams)
                .withSorting(sortOrderClauses)
                .withPaging(pagingParams)
                .buildTypedQuery(DatabaseAsset.class, dao.m_entityManager)
                .getResultList();
    }

    /** The call from findByLuid(int, String), run by its closure. */
    static final DatabaseAsset findByLuid_aroundBody28(DatabaseAssetDaoJpa ajc$this, DatabaseAssetDaoJpa target, int siteId,
                                                     String luid, boolean includeTombstoned, JoinPoint joinPoint) {
        return target.findByLuid(siteId, luid, includeTombstoned);
    }

    /**
     * Finds a live database by LUID within a site by delegating to the three-argument findByLuid
     * with includeTombstoned false.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public DatabaseAsset findByLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, siteId, luid);
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure33(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final DatabaseAsset findByLuid_aroundBody30(DatabaseAssetDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        // Rather than querying itself, builds a method-call join point from tjp_findByLuidCall
        // with the boxed siteId, the luid and false, and sends the call through the logger.
        // findByLuid_aroundBody28 then calls the public three-argument findByLuid, so that call
        // gets its own logging and transaction wrapping, and with REQUIRED propagation it joins
        // the transaction already open here.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_findByLuidCall, dao, dao,
                new Object[] {Conversions.intObject(siteId), luid, Conversions.booleanObject(false)});
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DatabaseAssetDaoJpa$AjcClosure29(new Object[] {dao, dao, siteId, luid, false, callJoinPoint})
                        .linkClosureAndJoinPoint(4112));
    }

    static final DatabaseAsset findByLuid_aroundBody32(DatabaseAssetDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (DatabaseAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure31(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_7);
    }

    /**
     * Finds a database by LUID within a site, optionally including tombstoned rows. It returns
     * null without a query when the LUID is null or not a UUID.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public DatabaseAsset findByLuid(int siteId, String luid, boolean includeTombstoned) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {siteId, luid, includeTombstoned});
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure37(new Object[] {this, siteId, luid, includeTombstoned, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final DatabaseAsset findByLuid_aroundBody34(DatabaseAssetDaoJpa dao, int siteId, String luid, boolean includeTombstoned, JoinPoint joinPoint) {
        final UUID luidUuid = parseLuid(luid);
        // A null result from parseLuid covers both a null and a malformed LUID; in either case no
        // query runs.
        if (luidUuid == null) {
            return null;
        }
        // The tombstone condition is appended only when includeTombstoned is false. luidUuid and
        // siteId are passed in the order of ?1 and ?2.
        return dao.queryForTop1Result(
                "SELECT d FROM DatabaseAsset d WHERE d.luidUUID = ?1 AND d.siteId = ?2"
                        + (includeTombstoned ? "" : " AND d.isTombstoned = false"), luidUuid, siteId);
    }

    static final DatabaseAsset findByLuid_aroundBody36(DatabaseAssetDaoJpa dao, int siteId, String luid, boolean includeTombstoned, JoinPoint joinPoint) {
        return (DatabaseAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure35(new Object[] {dao, siteId, luid, includeTombstoned, joinPoint}), ajc$tjp_8);
    }

    /**
     * Finds a database by id within a site through the inherited findBySiteIdAndId.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public DatabaseAsset findById(int siteId, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, siteId, id);
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure41(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final DatabaseAsset findById_aroundBody38(DatabaseAssetDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        // Builds a method-call join point from tjp_findBySiteIdAndIdCall with the boxed siteId and
        // id, and routes the inherited findBySiteIdAndId through the logger via
        // findBySiteIdAndId_aroundBody56. The Object the logger returns is cast to DatabaseAsset.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_findBySiteIdAndIdCall, dao, dao,
                Conversions.intObject(siteId), Conversions.intObject(id));
        return (DatabaseAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DatabaseAssetDaoJpa$AjcClosure57(new Object[] {dao, dao, siteId, id, callJoinPoint}).linkClosureAndJoinPoint(4112));
    }

    static final DatabaseAsset findById_aroundBody40(DatabaseAssetDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (DatabaseAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure39(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_9);
    }

    /** The call from findById(int, int), run by its closure. */
    static final DatabaseAsset findBySiteIdAndId_aroundBody56(DatabaseAssetDaoJpa ajc$this, DatabaseAssetDaoJpa target, int siteId,
                                                            int id, JoinPoint joinPoint) {
        return target.findBySiteIdAndId(siteId, id);
    }

    /** The live databases grouped under a parent database. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<DatabaseAsset> findByParentId(int siteId, int parentId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, siteId, parentId);
        return (List<DatabaseAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure45(new Object[] {this, siteId, parentId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Children are matched by groupedParentId within the site and ordered by id. siteId and
     * parentId bind to ?1 and ?2 in that order.
     */
    static final List<DatabaseAsset> findByParentId_aroundBody42(DatabaseAssetDaoJpa dao, int siteId, int parentId, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT d FROM DatabaseAsset d WHERE d.siteId = ?1 AND d.groupedParentId = ?2 AND d.isTombstoned = false ORDER BY d.id",
                siteId, parentId);
    }

    static final List<DatabaseAsset> findByParentId_aroundBody44(DatabaseAssetDaoJpa dao, int siteId, int parentId, JoinPoint joinPoint) {
        return (List<DatabaseAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure43(new Object[] {dao, siteId, parentId, joinPoint}), ajc$tjp_10);
    }

    /**
     * Finds the live databases in a site whose luidUUID is in the given list, ordered by id.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<DatabaseAsset> findByLuids(int siteId, List luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, siteId, luids);
        return (List<DatabaseAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure49(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<DatabaseAsset> findByLuids_aroundBody46(DatabaseAssetDaoJpa dao, int siteId, List luids, JoinPoint joinPoint) {
        // A null or empty list returns a new empty list without querying, so no empty IN list is
        // sent.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        // Binds the named parameters siteId and luids. Ordering by id gives callers a stable
        // result order.
        return dao.m_entityManager.createQuery(
                "SELECT d FROM DatabaseAsset d WHERE d.siteId = :siteId AND d.luidUUID IN (:luids) AND d.isTombstoned = false ORDER BY d.id",
                DatabaseAsset.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<DatabaseAsset> findByLuids_aroundBody48(DatabaseAssetDaoJpa dao, int siteId, List luids, JoinPoint joinPoint) {
        return (List<DatabaseAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure47(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_11);
    }

    /** The call from findIdsByLuids, run by its closure. */
    static final List<DatabaseAsset> findByLuids_aroundBody50(DatabaseAssetDaoJpa ajc$this, DatabaseAssetDaoJpa target, int siteId,
                                                            List luids, JoinPoint joinPoint) {
        return target.findByLuids(siteId, luids);
    }

    /**
     * Returns the ids of the live databases in a site that match the given LUIDs, in id order.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByLuids(int siteId, List luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, siteId, luids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatabaseAssetDaoJpa$AjcClosure55(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findIdsByLuids_aroundBody52(DatabaseAssetDaoJpa dao, int siteId, List luids, JoinPoint joinPoint) {
        // Routes the call to the public findByLuids through the logger with a method-call join
        // point from tjp_findByLuidsCall. That method's empty-list check, tombstone condition and
        // id ordering therefore apply here too.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_findByLuidsCall, dao, dao, Conversions.intObject(siteId), luids);
        final List<DatabaseAsset> databases = (List<DatabaseAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DatabaseAssetDaoJpa$AjcClosure51(new Object[] {dao, dao, siteId, luids, callJoinPoint}).linkClosureAndJoinPoint(4112));
        // Maps each database to its id and keeps the id order, so a LUID with no live match adds
        // nothing. For example, three LUIDs of which one belongs to a tombstoned database give two
        // ids.
        return databases.stream().map(DatabaseAsset::getId).collect(Collectors.toList());
    }

    static final List<Integer> findIdsByLuids_aroundBody54(DatabaseAssetDaoJpa dao, int siteId, List luids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatabaseAssetDaoJpa$AjcClosure53(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_12);
    }

    /** Deletes the databases (tombstoned or not); returns how many rows went. */
    @Override
    public int batchDelete(List<DatabaseAsset> databaseAssets) {
        // A null or empty list deletes nothing and returns 0 without touching the entity manager.
        if (databaseAssets == null || databaseAssets.isEmpty()) {
            return 0;
        }
        // Ids are taken from the entities first, because the bulk DELETE below matches rows by id
        // in the database, not managed instances.
        final List<Integer> ids = databaseAssets.stream().map(DatabaseAsset::getId).collect(Collectors.toList());
        // A bulk JPQL DELETE bypasses the persistence context, so pending changes are flushed
        // first to reach the database before the rows are removed.
        m_entityManager.flush();
        // Detaches each managed instance, so the persistence context no longer holds entities
        // whose rows the bulk DELETE removes, and a later flush does not try to write them.
        databaseAssets.forEach(database -> {
            if (m_entityManager.contains(database)) {
                m_entityManager.detach(database);
            }
        });
        // executeUpdate returns the row count the database reports. Ids with no row add nothing,
        // so the result can be smaller than the list size.
        return m_entityManager.createQuery("DELETE FROM DatabaseAsset d WHERE d.id IN (:ids)")
                .setParameter("ids", ids)
                .executeUpdate();
    }

    /**
     * With purge, the database goes whether it is tombstoned or not; otherwise only a live database
     * is deleted.
     */
    @Override
    public void deleteById(int id, boolean purge) {
        if (!purge) {
            delete(id, null);
            return;
        }
        // With purge, the row is loaded by primary key alone, with no site or tombstone condition,
        // and removed through the entity manager. An unknown id does nothing.
        final DatabaseAsset database = m_entityManager.find(DatabaseAsset.class, id);
        if (database != null) {
            m_entityManager.remove(database);
        }
    }

    /**
     * Reports Database as the authorizable type for the entities of this DAO.
     */
    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Database;
    }

    @Override
    public Class<DatabaseAsset> getEntityClass() {
        return m_type;
    }

    /**
     * Declares DATABASE as the content type this class serves in its IServerContentDao role.
     */
    @Override
    public ContentType handledContentType() {
        return ContentType.DATABASE;
    }

    /**
     * Returns, in id order, those ids from the set that belong to a live database with exactly the
     * given name. For example, ids {4, 9} where only 9 has that name give [9].
     */
    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // A null or empty id set returns a new empty list without querying.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d.id FROM DatabaseAsset d WHERE d.name = :name AND d.id IN (:ids) AND d.isTombstoned = false ORDER BY d.id",
                Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Maps API field names to JPQL paths under the "db" alias; unknown names map to null.
     */
    private static class DatabaseFieldMapper implements IFieldMapper {
        /**
         * Maps each of the nineteen accepted API field names to a FieldInfo. Fields such as
         * fileExtension, mimeType, fileId, requestUrl, connectorUrl, sourceType, sourceId and
         * internalIdentifier have no entry, so convert gives null for them.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            // Keys are API field names, and each value gives the JPQL path under alias db and the
            // field's Java type. Note that luid maps to the luidUUID path with type UUID.
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("db.id", Integer.class));
            map.put("luid", new FieldInfo("db.luidUUID", UUID.class));
            map.put("name", new FieldInfo("db.name", String.class));
            map.put("siteId", new FieldInfo("db.siteId", Integer.class));
            // The two enum fields, type and tombstonedReason, also get their enum's valueOf.
            // valueOf accepts only a constant's exact name and throws IllegalArgumentException for
            // any other text.
            map.put("type", new FieldInfo("db.type", IDatabase.DatabaseType.class, IDatabase.DatabaseType::valueOf));
            map.put("connectionType", new FieldInfo("db.connectionType", String.class));
            map.put("extendedConnectionType", new FieldInfo("db.extendedConnectionType", String.class));
            map.put("hostName", new FieldInfo("db.hostName", String.class));
            map.put("port", new FieldInfo("db.port", Integer.class));
            map.put("service", new FieldInfo("db.service", String.class));
            map.put("provider", new FieldInfo("db.provider", String.class));
            map.put("filePath", new FieldInfo("db.filePath", String.class));
            map.put("contactId", new FieldInfo("db.contactId", Integer.class));
            map.put("isGroupedParent", new FieldInfo("db.isGroupedParent", Boolean.class));
            map.put("groupedParentId", new FieldInfo("db.groupedParentId", Integer.class));
            map.put(FIELD_IS_EMBEDDED, new FieldInfo("db.isEmbedded", Boolean.class));
            map.put(FIELD_IS_TOMBSTONED, new FieldInfo("db.isTombstoned", Boolean.class));
            map.put(FIELD_TOMBSTONED_REASON, new FieldInfo("db.tombstonedReason", DatabaseAsset.TombstoneReason.class,
                    DatabaseAsset.TombstoneReason::valueOf));
            map.put(FIELD_SOURCE_DISCONNECTED_AT, new FieldInfo("db.sourceDisconnectedAt", Date.class));
            // ImmutableMap.copyOf makes the finished map unmodifiable, so the single static
            // instance can be shared by every DatabaseFieldMapper.
            MAP = ImmutableMap.copyOf(map);
        }

        /**
         * A plain, case-sensitive map lookup: "name" gives db.name, while "Name" returns null.
         */
        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    /**
     * Fills tjp_0 to tjp_12 with method-execution entries, one per transactional public method.
     * Each entry names the method, its declaring class, parameter types and names, and return
     * type; findByLuid appears twice, told apart by its parameter lists.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("DatabaseAssetDaoJpa.java", DatabaseAssetDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchStructureInfo", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "java.util.Set", "contentIds", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findDatabaseServer", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "boolean:int:java.lang.String:java.lang.String:boolean:java.lang.String:java.lang.Integer:java.lang.String:java.lang.String", "safe:siteId:name:connectionType:isGroupedParent:hostName:port:extendedConnectionType:service", "", "com.elverel.domain.content.databases.entity.DatabaseAsset"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findFile", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "boolean:int:java.lang.String:java.lang.String:boolean:java.lang.String:boolean:com.elverel.domain.content.databases.SourceType:java.lang.Integer:java.lang.String", "safe:siteId:name:connectionType:isGroupedParent:filePath:isEmbedded:sourceType:sourceId:internalIdentifier", "", "com.elverel.domain.content.databases.entity.DatabaseAsset"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findWebDataConnector", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "boolean:int:java.lang.String:java.lang.String:boolean:java.lang.String:com.elverel.domain.content.databases.SourceType:int:java.lang.String", "safe:siteId:name:connectionType:isGroupedParent:connectorUrl:sourceType:sourceId:internalIdentifier", "", "com.elverel.domain.content.databases.entity.DatabaseAsset"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findCloudFile", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "boolean:int:java.lang.String:java.lang.String:boolean:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "safe:siteId:name:connectionType:isGroupedParent:provider:fileExtension:mimeType:fileId:requestUrl", "", "com.elverel.domain.content.databases.entity.DatabaseAsset"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatabases", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "filterParams:sortOrderClauses:pagingParams", "", "java.util.List"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatabasesIncludeTombstoned", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "filterParams:sortOrderClauses:pagingParams", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.databases.entity.DatabaseAsset"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "int:java.lang.String:boolean", "siteId:luid:includeTombstoned", "", "com.elverel.domain.content.databases.entity.DatabaseAsset"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "int:int", "siteId:id", "", "com.elverel.domain.content.databases.entity.DatabaseAsset"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByParentId", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "int:int", "siteId:parentId", "", "java.util.List"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuids", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByLuids", "com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 112);
    }
}
