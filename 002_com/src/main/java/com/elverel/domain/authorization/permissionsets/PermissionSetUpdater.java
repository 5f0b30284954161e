/*
 * Keeps each authorizable's stored permission set rows in step with its explicit permissions. For
 * each permission set class of a type, it fetches the matching permissions and hashes them into a
 * key. It then reuses an equal stored set, first checking the one the authorizable already
 * references and then scanning the site's sets for that class, or it persists a new set. Finally
 * it points the authorizable's row at that set and publishes change events. Public entry points
 * pass through transaction advice, then instrumentation advice, via the closure classes and the
 * join points built at class load, before reaching the static Body methods.
 */
package com.elverel.domain.authorization.permissionsets;

import com.newrelic.api.agent.Trace;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.FeatureFlags;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.authorization.AuthorizationHelper;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermissionService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.PermissionNotificationEnabledResourceType;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.ResourceCapabilityHelper;
import com.elverel.domain.authorization.ServiceProcessUser;
import com.elverel.domain.authorization.permissions.notifications.PermissionChangeMetadata;
import com.elverel.domain.authorization.permissions.notifications.PermissionChangeObserverSupport;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetItem;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Implementation of IPermissionSetUpdater
 */
@Component("VizportalPermissionSetUpdater")
class PermissionSetUpdater implements IPermissionSetUpdater {
    private Logger m_logger = LoggerFactory.getLogger(PermissionSetUpdater.class);

    // Dependencies
    private final IAppConfig m_app;
    private final IPermissionSetDao m_permissionSetDao;
    private final IPermissionSetItemDao m_permissionSetItemDao;
    private final IAuthorizablePermissionSetDao m_authorizablePermissionSetDao;
    private final PermissionSetClassHelper m_permissionSetClassHelper;
    private final ResourceCapabilityHelper m_resourceCapabilityHelper;
    private final ExplicitPermissionService m_explicitPermissionService;
    /**
     * Filled once in the constructor and only read afterwards. It resolves an authorizable type to
     * the DAO that loads it.
     */
    private final Map<AuthorizableType, IAuthorizableDao<?>> m_authorizableDaoMap;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;
    private final ILockService m_lockService;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final PermissionChangeObserverSupport m_permissionChangeObserverSupport;
    private final ISiteService m_siteService;

    /**
     * Not final because it receives both field injection and the constructor assignment. It is
     * read by isPermissionSetFeatureEnabled and by the hash-calculation branch of
     * getExistingPermissionSetComparables.
     */
    @Autowired
    private IFeatureFlagService m_featureFlagService;

    // Join points and lazily resolved @Instrumented annotations of the woven methods
    private static JoinPoint.StaticPart updatePermissionSetJoinPoint;
    /**
     * Each annotation field stays null until its instrumented body first runs; the body then
     * resolves the annotation by reflection and keeps it here. Two racing first calls simply
     * resolve the same annotation twice.
     */
    private static Annotation updatePermissionSetAnnotation;
    private static JoinPoint.StaticPart updateSamePermissionSetJoinPoint;
    private static Annotation updateSamePermissionSetAnnotation;
    private static JoinPoint.StaticPart checkReferencedPermissionSetJoinPoint;
    private static Annotation checkReferencedPermissionSetAnnotation;
    /**
     * getIAuthorizables has only transaction advice, so it keeps a join point but no cached
     * annotation.
     */
    private static JoinPoint.StaticPart getIAuthorizablesJoinPoint;

    static {
        // The join point static parts must exist before any advised method runs, because every
        // entry point passes one of them straight to an aspect.
        initJoinPoints();
    }

    /**
     * Besides storing the dependencies, the constructor turns the injected DAO collection into the
     * type-keyed map that findAuthorizableDaoByType reads.
     */
    @Autowired
    PermissionSetUpdater(
            IAppConfig app,
            IPermissionSetDao permissionSetDao,
            IPermissionSetItemDao permissionSetItemDao,
            IAuthorizablePermissionSetDao authorizablePermissionSetDao,
            PermissionSetClassHelper permissionSetClassHelper,
            ResourceCapabilityHelper resourceCapabilityHelper,
            @Lazy ExplicitPermissionService explicitPermissionService,
            // Spring injects this collection with all instances of classes that inherit from the this interface.
            Collection<IAuthorizableDao<?>> authorizableDaos,
            IVizportalNotificationService vizportalNotificationService,
            @Lazy IProjectService projectService,
            IAuthorizationService authorizationService,
            ILockService lockService,
            IPersistenceContextDao persistenceContextDao,
            @Lazy PermissionChangeObserverSupport permissionChangeObserver,
            ISiteService siteService,
            IFeatureFlagService featureFlagService) {
        m_app = app;
        m_permissionSetDao = permissionSetDao;
        m_permissionSetItemDao = permissionSetItemDao;
        m_authorizablePermissionSetDao = authorizablePermissionSetDao;
        m_permissionSetClassHelper = permissionSetClassHelper;
        m_resourceCapabilityHelper = resourceCapabilityHelper;
        m_explicitPermissionService = explicitPermissionService;
        m_vizportalNotificationService = vizportalNotificationService;
        m_authorizationService = authorizationService;
        m_projectService = projectService;
        m_lockService = lockService;
        m_persistenceContextDao = persistenceContextDao;
        m_permissionChangeObserverSupport = permissionChangeObserver;

        // Flatten Collection<IAuthorizableDao<?>> into a Map<AuthorizableType, IAuthorizableDao<?>>
        m_authorizableDaoMap = new HashMap<>();
        // Each DAO is keyed by the type it reports. If two DAOs report the same type, the later
        // one in iteration order overwrites the earlier, because put replaces the value.
        authorizableDaos.forEach(dao -> {
            m_logger.info("Discovered type: " + dao.getAuthorizableType().toString());
            m_authorizableDaoMap.put(dao.getAuthorizableType(), dao);
        });

        m_siteService = siteService;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Update and generate authorizable permission sets for an authorizable
     * For each permission set class, check the permissions and
     * make sure it matches an existing permission set or make a new permission set.
     */
    @SuppressWarnings({"unused", "unchecked"})
    @Override
    @Instrumented("service.authorization.updatePermissionSetForAuthorizable")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Trace(dispatcher = true)
    public List<AuthorizablePermissionSet> updatePermissionSetForAuthorizable(int siteId, final AuthorizableType authorizableType, int authorizableId, boolean warnOnUpdate) {
        // Captures the boxed arguments in a runtime join point. The closure carries the same
        // values plus that join point, so both the transaction advice and, later, the
        // instrumentation advice can see them.
        JoinPoint point = Factory.makeJP(updatePermissionSetJoinPoint, this, this, new Object[] {
            Conversions.intObject(siteId), authorizableType, Conversions.intObject(authorizableId), Conversions.booleanObject(warnOnUpdate)
        });
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The advice returns Object, so the list from the innermost body is cast back here.
        // Exceptions from any layer propagate out of this call.
        return (List<AuthorizablePermissionSet>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new PermissionSetUpdater$UpdatePermissionSetTransactionClosure(new Object[] {
                    this, Conversions.intObject(siteId), authorizableType, Conversions.intObject(authorizableId), Conversions.booleanObject(warnOnUpdate), point
                }), updatePermissionSetJoinPoint);
    }

    /**
     * Update and generate authorizable permission sets for a list of authorizables of the same type.
     * This can be used when updating the permissions for several authorizables in a bulk add/delete.
     * For each permission set class, find permissions that is shared between the
     * list of authorizables and make sure it matches the same permission set for all passed in authorizables.
     * The difference between this method and the singular one is that we skip the comparison logic when updating the authorizable permission set; we only set the
     * permission from the existing permission set and directly update the authorizable_permission_sets table with an entry for each authorizable and that one permission set.
     */
    @Override
    @Instrumented("service.authorization.updateAuthorizablesWithSamePermissionSet")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Trace(dispatcher = true)
    public void updateAuthorizablesWithSamePermissionSet(int siteId, final AuthorizableType authorizableType, final List<Integer> authorizableIds) {
        // Follows the same route as the single-authorizable method: build a join point, then have
        // the transaction advice proceed into the instrumented bulk body. The advice's return
        // value is ignored because the bulk method is void.
        JoinPoint point = Factory.makeJP(updateSamePermissionSetJoinPoint, this, this, new Object[] {
            Conversions.intObject(siteId), authorizableType, authorizableIds
        });
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new PermissionSetUpdater$UpdateAuthorizablesWithSamePermissionSetTransactionClosure(new Object[] {
                    this, Conversions.intObject(siteId), authorizableType, authorizableIds, point
                }), updateSamePermissionSetJoinPoint);
    }

    /**
     * Get explicit permissions for resource and filter for relevant permissions for permission set class
     */
    private Collection<IPermission> fetchRelevantPermissions(IAuthorizable authorizable, Cap permissionSetClassCap, int siteId) {
        // Get all explicit permissions for content
        IAuthenticatedUser serviceProcessUser = new ServiceProcessUser(siteId);
        // Reads the permissions as the site's service process user rather than as any caller. It
        // then keeps only those whose capability's Cap equals the class's Cap, so each permission
        // set class sees only its own capability.
        Collection<IPermission> permissions = m_explicitPermissionService.fetchPermissionsForResource(
                serviceProcessUser,
                AuthorizationHelper.getDomainAuthZType(authorizable.getAuthorizableType()),
                authorizable.getId(),
                authorizable);

        // Filter for relevant permissions
        return permissions.stream()
                .filter(p -> p.getCapability().getCap() == permissionSetClassCap)
                .collect(Collectors.toList());
    }

    /**
     * Generate unique key for permissions
     */
    @Override
    public String constructPermissionSetKey(PermissionSetClass permissionSetClass, Collection<IPermission> permissions) {
        // The TreeSet sorts and de-duplicates the entries. This makes the key independent of the
        // order the permissions arrive in: the same two grants fetched in either order give the
        // same key, and an exact duplicate grant adds nothing.
        Set<String> permissionKeySet = new TreeSet<>();
        for (IPermission permission : permissions) {
            StringBuilder value = new StringBuilder();
            // Each entry has the form granteeId:granteeType:capabilityId:permissionValue. For
            // example, grantee 12 with capability 5 and permission value 1 gives "12:<type>:5:1".
            value.append(permission.getGranteeId())
                .append(":")
                .append(permission.getGranteeType())
                .append(":")
                .append(permission.getCapability().getId())
                .append(":")
                .append(permission.getPermission().getIntValue());
            permissionKeySet.add(value.toString());
        }
        return buildKey(permissionSetClass, permissionKeySet);
    }

    /**
     * Generate unique key for permission set items
     */
    @Override
    public String constructPermissionSetKeyByPermissionSetItems(PermissionSetClass permissionSetClass, Collection<PermissionSetItem> permissionSetItems) {
        // Must build entries with the same fields, order and separators as
        // constructPermissionSetKey. Otherwise a stored set and freshly fetched permissions with
        // equal content would hash to different keys, and the hash-filtered lookup would miss the
        // existing set.
        Set<String> permissionKeySet = new TreeSet<>();
        for (PermissionSetItem permissionSetItem : permissionSetItems) {
            StringBuilder value = new StringBuilder();
            value.append(permissionSetItem.getGranteeId())
                .append(":")
                .append(permissionSetItem.getGranteeType())
                .append(":")
                .append(permissionSetItem.getCapabilityId())
                .append(":")
                .append(permissionSetItem.getPermission());
            permissionKeySet.add(value.toString());
        }
        return buildKey(permissionSetClass, permissionKeySet);
    }

    // Builds key based on permissionSetClass and a set of Strings
    private String buildKey(PermissionSetClass permissionSetClass, Set<String> permissionKeySet) {
        // The input is the class's Cap name followed by the sorted set's toString, such as "[a,
        // b]". An empty permission list still yields Cap + "[]", so each class has its own key for
        // "no permissions". The result is a 64-character SHA3-256 hex string.
        String keyBuilder = permissionSetClass.getCap().toString() + permissionKeySet.toString();
        String digestKey = DigestUtils.sha3_256Hex(keyBuilder);
        return digestKey;
    }

    /**
     * Determine if an existing permission set matches this new set. If it does, return the id of the existing permission set.
     */
    private Integer getExistingPermissionSetId(int siteId, PermissionSetClass permissionSetClass, Collection<IPermission> relevantPermissions, String permissionSetKey,
                                               int authorizableId, AuthorizableType authorizableType) {
        // Works in two stages. The cheap check against the set this authorizable already
        // references runs first. If it gives no id, the code scans the stored sets for an equal
        // comparable. It returns null when neither stage finds a match, which tells the caller to
        // persist a new set.
        PermissionSetComparable newPermissionSetComparable = PermissionSetComparable.toPermissionSetComparable(permissionSetClass, relevantPermissions);

        // First check the permission set already referenced by this authorizable; errors fall back to the full lookup
        try {
            // Calls through the instrumentation wrapper. Any exception from that path is only
            // logged, so a failure there costs a slower lookup instead of failing the update.
            Integer refPS = checkReferencedPermissionSet(siteId, authorizableId, authorizableType, permissionSetClass, newPermissionSetComparable);
            if (refPS != null) {
                return refPS;
            }
        } catch (Exception ex) {
            m_logger.warn("checkReferencedPermissionSet error: ", ex);
        }


        // Check if permission set items to permission set mapping has been materialized yet
        Map<Integer, PermissionSetComparable> existingSetIdToPermissionSetComparables = getExistingPermissionSetComparables(siteId, permissionSetClass, permissionSetKey);
        // Scans a HashMap, so if several stored sets compare equal, the one returned depends on
        // map iteration order.
        for (int permissionSetId : existingSetIdToPermissionSetComparables.keySet()) {
            if (newPermissionSetComparable.equals(existingSetIdToPermissionSetComparables.get(permissionSetId))) {
                return permissionSetId;
            }
        }
        return null;
    }

    /**
     * This method allows for Permission Sets to be checked by first consulting AuthorizablePermissionSets (that is,
     * looking for an AuthorizablePermissionSet for the authorizable and getting its respective PermissionSet)
     * before looking at whether the same permissions have been applied to another authorizable.
     */
    @Instrumented("service.authorization.checkReferencedPermissionSet")
    private Integer checkReferencedPermissionSet(int siteId, int authorizableId, AuthorizableType authorizableType, PermissionSetClass permissionSetClass, PermissionSetComparable newPermissionSetComparable) {
        try {
            // Repeats the pattern of the public methods by hand for this private method: build a
            // join point, wrap the body in a closure linked to it, resolve the @Instrumented
            // annotation once, then let the instrumentation advice proceed.
            JoinPoint point = Factory.makeJP(checkReferencedPermissionSetJoinPoint, this, this, new Object[] {
                Conversions.intObject(siteId), Conversions.intObject(authorizableId), authorizableType, permissionSetClass, newPermissionSetComparable
            });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingPoint = new PermissionSetUpdater$CheckReferencedPermissionSetInstrumentedClosure(new Object[] {
                this, Conversions.intObject(siteId), Conversions.intObject(authorizableId), authorizableType, permissionSetClass, newPermissionSetComparable, point
            }).linkClosureAndJoinPoint(69648);
            Annotation annotation = checkReferencedPermissionSetAnnotation;
            if (annotation == null) {
                // Finds the method by name and exact parameter types. Changing
                // checkReferencedPermissionSet's signature without updating this lookup would make
                // getDeclaredMethod throw.
                annotation = PermissionSetUpdater.class.getDeclaredMethod("checkReferencedPermissionSet", int.class, int.class, AuthorizableType.class,
                        PermissionSetClass.class, PermissionSetComparable.class).getAnnotation(Instrumented.class);
                checkReferencedPermissionSetAnnotation = annotation;
            }
            return (Integer) aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            // Passes any Throwable from the advice or reflection back out unchanged, including
            // checked ones. The caller getExistingPermissionSetId then logs it and falls back.
            throw rethrow(thrown);
        }
    }

    /**
     * Get permission set items and group them by permission set, then construct PermissionSetComparables for each permission set
     */
    private Map<Integer, PermissionSetComparable> getExistingPermissionSetComparables(int siteId, PermissionSetClass permissionSetClass, String permissionSetKey) {
        // Returns a comparable for each candidate stored set in the site and class, keyed by set
        // id. getExistingPermissionSetId tests these for equality against the new permissions.
        PermissionSetClassEntity permissionSetClassEntity = m_permissionSetClassHelper.getEntity(permissionSetClass);

        // get all permission sets and permission set items
        List<PermissionSet> dbPermissionSets;
        List<PermissionSetItem> dbPermissionSetItems;
        // With the hash calculation feature flag on, fetch by key + site + class; otherwise by site + class
        if (m_featureFlagService.isEnabledForServer("PermissionSetsHashCalculation")) {
            dbPermissionSets = m_permissionSetDao.getByKeySiteAndClass(permissionSetKey, siteId, permissionSetClassEntity);
            dbPermissionSetItems = m_permissionSetItemDao.getItemsByKeySiteAndClass(permissionSetKey, siteId, permissionSetClassEntity);
        } else {
            dbPermissionSets = m_permissionSetDao.getBySiteAndClass(siteId, permissionSetClassEntity);
            dbPermissionSetItems = m_permissionSetItemDao.getPermissionSetItems(siteId, permissionSetClassEntity);
        }

        // store permission set id to a set of permission set items mapping. We need to include an entry in this map for all permission
        // sets even if they don't have any permission set items in them
        Map<Integer, Set<PermissionSetItemComparable>> permissionSetIdToPermissionSetItems = new HashMap<>();
        // Seeds an empty item set for every stored set. A set with no items then becomes an empty
        // comparable and can match an authorizable that has no relevant permissions.
        for (PermissionSet dbPermissionSet : dbPermissionSets) {
            permissionSetIdToPermissionSetItems.putIfAbsent(dbPermissionSet.getId(), new HashSet<>());
        }
        for (PermissionSetItem dbItem : dbPermissionSetItems) {
            PermissionSetItemComparable item = PermissionSetItemComparable.toPermissionSetItemComparable(dbItem);
            // putIfAbsent also covers items whose parent set was not among dbPermissionSets, so
            // grouping never hits a missing entry.
            permissionSetIdToPermissionSetItems.putIfAbsent(dbItem.getPermissionSet().getId(), new HashSet<>());
            permissionSetIdToPermissionSetItems.get(dbItem.getPermissionSet().getId()).add(item);
        }

        // Create and store all required permissionset comparable based on permissionsetitemcomparable
        Map<Integer, PermissionSetComparable> setIdToPermissionSetComparable = new HashMap<>();
        // Each comparable is built from the class and its set's items, so it can be compared for
        // equality with the comparable made from fetched permissions.
        for (int permissionSetId : permissionSetIdToPermissionSetItems.keySet()) {
            setIdToPermissionSetComparable.put(permissionSetId, new PermissionSetComparable(
                    permissionSetClass,
                    permissionSetIdToPermissionSetItems.get(permissionSetId)
            ));
        }

        return setIdToPermissionSetComparable;
    }

    /**
     * Find the IAuthorizableDao corresponding to a given authorizableType
     */
    @SuppressWarnings("unchecked")
    private IAuthorizableDao<IAuthorizable> findAuthorizableDaoByType(AuthorizableType authorizableType) {
        // An unknown type is counted on a meter whose name ends with the type, then rejected with
        // IllegalArgumentException. No null DAO ever reaches the callers.
        IAuthorizableDao<?> authorizableDao = m_authorizableDaoMap.get(authorizableType);
        if (authorizableDao == null) {
            Instrumentation.meter(String.join(".",
                    "service.authorization",
                    "getIAuthorizable",
                    "unexpectedAuthorizableType",
                    authorizableType.toString()));

            throw new IllegalArgumentException("Unsupported authorizableType: " + authorizableType.toString());
        }
        return (IAuthorizableDao<IAuthorizable>) authorizableDao;
    }

    /**
     * May return null when no authorizable has this id in the site. Both update bodies check for
     * that.
     */
    private IAuthorizable getIAuthorizable(int siteId, AuthorizableType authorizableType, int authorizableId) {
        return findAuthorizableDaoByType(authorizableType).findBySiteIdAndId(siteId, authorizableId);
    }

    /**
     * Returns list of authorizables created by the passed in list of ids. Authorizables are
     * returned in no particular order. If an id does not have a corresponding authorizable,
     * that entry is omitted from the result.
     */
    @SuppressWarnings({"unused", "unchecked"})
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private List<IAuthorizable> getIAuthorizables(final AuthorizableType authorizableType, final List<Integer> authorizableIds) {
        // Loads the authorizables inside a read-only transaction. Through the closure it reaches
        // getIAuthorizablesBody, which returns only the ids that exist.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IAuthorizable>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new PermissionSetUpdater$GetIAuthorizablesTransactionClosure(new Object[] {
                    this, authorizableType, authorizableIds
                }), getIAuthorizablesJoinPoint);
    }

    /**
     * Persist permission set and permission set items for new permission set
     */
    private PermissionSet persistPermissionSet(int siteId, PermissionSetClass permissionSetClass, Collection<IPermission> relevantPermissions, boolean warnOnUpdate,
                                               AuthorizableType authorizableType, int authorizableId, String permissionSetKey) {
        // When the caller expects the set to exist already, a missing set is logged and counted on
        // a meter whose name includes the type and id.
        if (warnOnUpdate) {
            m_logger.warn("Permission Set missing for "  + authorizableType + " " + authorizableId);
            Instrumentation.meter(String.join(".",
                    "service.authorization",
                    "updatePermissionSetForAuthorizable",
                    "permissionSetMissing",
                    authorizableType.toString(),
                    String.valueOf(authorizableId)));
        }
        PermissionSet permissionSet = new PermissionSet();
        permissionSet.setPermissionSetClass(m_permissionSetClassHelper.getEntity(permissionSetClass));
        permissionSet.setSiteId(siteId);
        permissionSet.setPermissionSetKey(permissionSetKey);

        // The set is persisted before its items, because each item below references it.
        m_permissionSetDao.persist(permissionSet);

        // Every item gets the same capability id, resolved from the class's Cap. This is the value
        // the item-based key uses in place of each permission's own capability id.
        int capabilityId = m_resourceCapabilityHelper.getCapability(permissionSetClass.getCap()).getId();

        for (IPermission p : relevantPermissions) {
            PermissionSetItem item = new PermissionSetItem();
            item.setCapabilityId(capabilityId);
            item.setGranteeId(p.getGranteeId());
            item.setGranteeType(p.getGranteeType());
            // Stores the same integer value that constructPermissionSetKey puts into its key
            // entries, so the stored items hash back to permissionSetKey.
            item.setPermission(p.getPermission().getIntValue());
            item.setPermissionSet(permissionSet);
            item.setSiteId(siteId);
            m_permissionSetItemDao.persist(item);
        }
        return permissionSet;
    }

    /**
     * Sets the permission set key on the permission set. Returns if an update was needed
     */
    private boolean setPermissionSetKey(PermissionSet permissionSetToUse, String permissionSetKey) {
        // A null or different stored key is overwritten. For example, a stored key of null becomes
        // the new key and the method returns true; an equal key leaves the set untouched and
        // returns false.
        if (permissionSetToUse.getPermissionSetKey() == null || !permissionSetToUse.getPermissionSetKey().equals(permissionSetKey)) {
            permissionSetToUse.setPermissionSetKey(permissionSetKey);
            return true;
        }
        return false;
    }

    /**
     * Update permission set time column to null to indicate it is in use
     * Sets the DeleteIfUnreferencedAfter time to null on the permission set. Returns if an update was needed
     */
    private boolean setDeleteIfUnreferencedAfterToNull(PermissionSet permissionSetToUse) {
        // A non-null DeleteIfUnreferencedAfter marks the set as a cleanup candidate. Clearing it
        // shows the set is referenced again; the return value tells the caller whether to persist.
        if (permissionSetToUse.getDeleteIfUnreferencedAfter() != null) {
            // Permission set is in use; then update the DeleteIfUnreferencedAfter time to null to indicate it is being used
            permissionSetToUse.setDeleteIfUnreferencedAfter(null);
            return true;
        }
        return false;
    }

    private void logStaleAuthorizablePermissionSet(AuthorizableType authorizableType, int authorizableId, boolean warnOnUpdate) {
        // Only warns and meters when the caller expected the data to be current already.
        if (warnOnUpdate) {
            m_logger.warn("Authorizable Permission Set stale for " + authorizableType + " " + authorizableId);
            Instrumentation.meter(String.join(".",
                    "service.authorization",
                    "createOrUpdateAuthorizablePermissionSet",
                    "authorizablePermissionSetStale",
                    authorizableType.toString(),
                    String.valueOf(authorizableId)));
        }
    }

    /**
     * Fire Permission Set event
     */
    private void raisePermissionSetEvent(int siteId, AuthorizableType authorizableType, int authorizableId, Set<Cap> permissionSetCaps) {
        // Grab lineage projects to pass along
        Set<Integer> projectsIdsInSubtree;
        // For a project, the event also carries the ids in that project's subtree, looked up as
        // the site's service process user. Other types send an empty set.
        if (authorizableType == AuthorizableType.Project) {
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            projectsIdsInSubtree = m_projectService.getAllProjectsIdsInSubtreeForInternalOperation(serviceProcessUser, siteId, authorizableId);
        } else {
            projectsIdsInSubtree = new HashSet<>();
        }

        m_vizportalNotificationService.publish(
                Topic.PERMISSION_SET_CHANGED,
                new PermissionSetEventParams(authorizableId, authorizableType, siteId, permissionSetCaps, projectsIdsInSubtree)
        );
    }

    /**
     * Fire permission change notification event if an observer is available;
     * if the authorizable is missing, log an error and return
     */
    private void publishPermissionSetChangedEvent(int siteId, AuthorizableType authorizableType, IAuthorizable authorizable,
                                                  Set<Cap> permissionSetCaps, boolean hasRoleChanged) {
        // When no observer support was injected, nothing is published. A null authorizable is
        // logged at error level and nothing is sent.
        if (m_permissionChangeObserverSupport != null) {
            if (authorizable == null) {
                m_logger.error("Invalid authorizable for {} and authorizableType type {}", siteId, authorizableType.toString());
                return;
            }
            Set<Capability> capabilities = new HashSet<>();
            for (Cap cap : permissionSetCaps) {
                capabilities.add(AuthorizationHelper.getCapabilityFromCap(cap));
            }
            // The site LUID is looked up before the authorizable's LUID. Any failure in that
            // lookup propagates to the caller.
            String siteLuid = m_siteService.getSite(siteId).getLuid();
            String authorizableLuid = null;
            // A NullPointerException while reading the LUID ends the method quietly, so this
            // notification is skipped instead of failing the permission update.
            try {
                authorizableLuid = authorizable.getAuthorizableLuid();
            } catch (NullPointerException ex) {
                // The LUID could not be fetched for this authorizable; the event is not published.
                return;
            }

            // An authorizable without a LUID gets no notification.
            if (authorizableLuid != null) {
                PermissionChangeMetadata metadata = new PermissionChangeMetadata(siteLuid, authorizableLuid,
                        PermissionNotificationEnabledResourceType.getResourceTypeFromAuthorizable(
                                                              AuthorizationHelper.getDomainAuthZType(authorizableType)),
                                                              authorizable.getId(), capabilities, hasRoleChanged);
                m_permissionChangeObserverSupport.publish(metadata);
            }
        }
    }

    /**
     * Fire a permission change notification event for resource owner change, if authorizable type is a top level
     * resource type listed here
     */
    @Override
    public void publishResourceOwnerChangedEvent(AuthorizableType authorizableType, List<Integer> authorizableIds) {
        // Only these top-level content types produce owner-change notifications.
        List<AuthorizableType> ownerChangeNotificationEnabledAuthorizables = Arrays.asList(
                AuthorizableType.Project,
                AuthorizableType.Workbook,
                AuthorizableType.View,
                AuthorizableType.Database,
                AuthorizableType.Table,
                AuthorizableType.Datasource,
                AuthorizableType.Flow
        );
        // Needs both the feature flag and a listed type. Each authorizable found, with missing ids
        // silently dropped, gets an event with no capabilities and hasRoleChanged set to true.
        if (FeatureFlags.isFeatureFlagSet(m_app, "ContentOwnerChangeNotifications")
                && ownerChangeNotificationEnabledAuthorizables.contains(authorizableType)) {
            List<IAuthorizable> authorizables = getIAuthorizables(authorizableType, authorizableIds);
            for (IAuthorizable authorizable : authorizables) {
                publishPermissionSetChangedEvent(authorizable.getSiteId(), authorizableType, authorizable, new HashSet<>(), true);
            }
        }
    }

    /**
     * When this server flag is off, both update bodies return before touching any data.
     */
    private boolean isPermissionSetFeatureEnabled() {
        return m_featureFlagService.isEnabledForServer("PermissionSets");
    }
    /**
     * The work behind updatePermissionSetForAuthorizable. For each permission set class it finds
     * or creates the matching set, then updates the authorizable's row under a lock. It returns
     * one row for each class, or an empty list when the flag is off, the type has no classes, or
     * the authorizable is missing.
     */
    static final List updatePermissionSetForAuthorizableBody(PermissionSetUpdater updater, int siteId, AuthorizableType authorizableType, int authorizableId, boolean warnOnUpdate, JoinPoint point)
    {
        if (!((PermissionSetUpdater) updater).isPermissionSetFeatureEnabled()) {
            return Collections.emptyList();
        }
        // These attributes tag the current monitoring transaction, so traces can be filtered by
        // site, type and id.
        Monitoring.setAttribute("permissionTransactionName", "component.authorization.updatePermissionSetForAuthorizable");
        Monitoring.setAttribute("siteId", siteId);
        Monitoring.setAttribute("authorizableType", authorizableType.toString());
        Monitoring.setAttribute("authorizableId", authorizableId);
        ((PermissionSetUpdater) updater).m_logger.info("service.authorization.updatePermissionSetForAuthorizable - siteId: {}, authorizableType: {}, authorizableId: {}", siteId, authorizableType.toString(), authorizableId);
        final List<PermissionSetClass> permissionSetClasses = ((PermissionSetUpdater) updater).m_permissionSetClassHelper.getPermissionSetClasses(authorizableType);
        if (permissionSetClasses.isEmpty()) {
            // If this authorizable type does not support authorizablePermissionSets (yet), return empty list
            return Collections.emptyList();
        }

        // If the authorizable is gone, its authorizable permission set rows are deleted so no
        // stale mapping remains, and an empty list is returned.
        final IAuthorizable authorizable = ((PermissionSetUpdater) updater).getIAuthorizable(siteId, authorizableType, authorizableId);
        if (authorizable == null) {
            ((PermissionSetUpdater) updater).m_logger.warn("Tried to update permission sets for authorizable of type {} and ID {}, but no authorizable was found.", authorizableType, authorizableId);

            // Without an authorizable, we cannot create a permission set. Deleting whatever was
            // already there (if anything).
            ((PermissionSetUpdater) updater).m_authorizablePermissionSetDao.deleteByAuthorizable(authorizableType, Collections.singletonList(authorizableId));
            return Collections.emptyList();
        }

        // Set when any class needed a new set or a changed row. It controls whether the events at
        // the end are sent.
        boolean needToRaiseEvent = false;
        List<AuthorizablePermissionSet> authorizablePermissionSets = new ArrayList<>();
        // Collects the Cap of each class that changed. This set becomes the payload of both
        // events.
        Set<Cap> permissionSetsCap = new HashSet<>();
        // Each class is handled on its own; a change in one class never forces a write for
        // another.
        for (PermissionSetClass permissionSetClass : permissionSetClasses) {
            final PermissionSetClassEntity permissionSetClassEntity = ((PermissionSetUpdater) updater).m_permissionSetClassHelper.getEntity(permissionSetClass);

            Collection<IPermission> relevantPermissions = ((PermissionSetUpdater) updater).fetchRelevantPermissions(authorizable, permissionSetClass.getCap(), siteId);

            // Construct identifying key for permission set items
            String permissionSetKey = ((PermissionSetUpdater) updater).constructPermissionSetKey(permissionSetClass, relevantPermissions);

            // Retrieve existing permission set, or create one if needed
            Integer existingPermissionSetId = ((PermissionSetUpdater) updater).getExistingPermissionSetId(siteId, permissionSetClass, relevantPermissions, permissionSetKey, authorizableId, authorizableType);
            PermissionSet permissionSetToUse;
            if (existingPermissionSetId == null) {
                // Create a perm set if there isn't already one that matches this set of perms
                needToRaiseEvent = true;
                // A brand-new set always counts as a change for this class, even before the row
                // comparison below.
                permissionSetsCap.add(permissionSetClass.getCap());
                permissionSetToUse = ((PermissionSetUpdater) updater).persistPermissionSet(siteId, permissionSetClass, relevantPermissions, warnOnUpdate, authorizableType,
                        authorizableId, permissionSetKey);
            } else {
                // The two setters are combined with a non-short-circuit "|", so both always run.
                // With "||", a changed key would skip clearing DeleteIfUnreferencedAfter. The set
                // is persisted only if either setter changed it.
                permissionSetToUse = (PermissionSet) ((PermissionSetUpdater) updater).m_permissionSetDao.findById(existingPermissionSetId);
                if (((PermissionSetUpdater) updater).setPermissionSetKey(permissionSetToUse, permissionSetKey)
                        | ((PermissionSetUpdater) updater).setDeleteIfUnreferencedAfterToNull(permissionSetToUse)) {
                    ((PermissionSetUpdater) updater).m_permissionSetDao.persist(permissionSetToUse);
                }
            }

            // Lock at the resource level
            // Key should be constructed with something unique to the content and the authorization type (eg., predefined project)
            ((PermissionSetUpdater) updater).m_lockService.lockOnStringsWithBlocking(
                    Integer.toString(authorizableId),
                    authorizableType.toString(),
                    Objects.toString(permissionSetClassEntity.getId()),
                    Integer.toString(siteId));
            // Find the existing authorizable permission set for this authorizable, class and site
            AuthorizablePermissionSet authorizablePermissionSet = ((PermissionSetUpdater) updater).m_authorizablePermissionSetDao.findByAuthorizableClassAndSite(authorizableId,
                    authorizableType,
                    permissionSetClassEntity, siteId);

            // The row is looked up only after the blocking lock on authorizable, type, class
            // entity and site, so concurrent updates of the same pair cannot both insert. A
            // missing row starts with authorizable, type and site; its set is assigned just below.
            if (authorizablePermissionSet == null) {
                authorizablePermissionSet = new AuthorizablePermissionSet();
                authorizablePermissionSet.setAuthorizableId(authorizableId);
                authorizablePermissionSet.setAuthorizableType(authorizableType);
                authorizablePermissionSet.setSiteId(siteId);
            }
            // The row is rewritten only when it has no set or points at another one. For example,
            // a row on set 40 with set 41 chosen is switched to 41, logged as stale and persisted,
            // and its Cap is added. A row already on 41 is left alone.
            if (authorizablePermissionSet.getPermissionSet() == null ||
                    authorizablePermissionSet.getPermissionSet().getId() != permissionSetToUse.getId()) {
                needToRaiseEvent = true;
                permissionSetsCap.add(permissionSetClass.getCap());
                // Log stale entry.
                ((PermissionSetUpdater) updater).logStaleAuthorizablePermissionSet(authorizableType, authorizableId, warnOnUpdate);
                authorizablePermissionSet.setPermissionSet(permissionSetToUse);
                ((PermissionSetUpdater) updater).m_authorizablePermissionSetDao.persist(authorizablePermissionSet);
            }
            // Every class's row goes into the result, whether it changed or not.
            authorizablePermissionSets.add(authorizablePermissionSet);
        }

        // Records whether events were raised and for which Caps, whatever the outcome.
        Monitoring.setAttribute("raisedEvent", Boolean.toString(needToRaiseEvent));
        Monitoring.setAttribute("capabilities", permissionSetsCap.toString());
        ((PermissionSetUpdater) updater).m_logger.info("service.authorization.updatePermissionSetForAuthorizable - raisedEvent: {}, capabilities: {}, ", needToRaiseEvent, permissionSetsCap.toString());
        // Both events are sent once per call, covering all changed classes, and not once per
        // class.
        if (needToRaiseEvent) {
            ((PermissionSetUpdater) updater).raisePermissionSetEvent(siteId, authorizableType, authorizableId, permissionSetsCap);
            ((PermissionSetUpdater) updater).publishPermissionSetChangedEvent(siteId, authorizableType, authorizable, permissionSetsCap, false);
        }

        return authorizablePermissionSets;
    }

    static final List updatePermissionSetForAuthorizableInstrumentedBody(PermissionSetUpdater updater, int siteId, AuthorizableType authorizableType, int authorizableId, boolean warnOnUpdate, JoinPoint point)
    {
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingPoint = new PermissionSetUpdater$UpdatePermissionSetInstrumentedClosure(new Object[] {
                updater, Conversions.intObject(siteId), authorizableType, Conversions.intObject(authorizableId), Conversions.booleanObject(warnOnUpdate), point
            }).linkClosureAndJoinPoint(69648);
            Annotation annotation = updatePermissionSetAnnotation;
            if (annotation == null) {
                // Must match updatePermissionSetForAuthorizable's parameter types exactly, or
                // getDeclaredMethod throws and the call fails through rethrow.
                annotation = PermissionSetUpdater.class.getDeclaredMethod("updatePermissionSetForAuthorizable", int.class, AuthorizableType.class,
                        int.class, boolean.class).getAnnotation(Instrumented.class);
                updatePermissionSetAnnotation = annotation;
            }
            return (List) aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The work behind updateAuthorizablesWithSamePermissionSet. It applies one authorizable's
     * permissions to every id in the list. A disabled flag, a null list or an empty list returns
     * at once without side effects.
     */
    static final void updateAuthorizablesWithSamePermissionSetBody(PermissionSetUpdater updater, int siteId, AuthorizableType authorizableType, final List authorizableIds, JoinPoint point)
    {
        if (!((PermissionSetUpdater) updater).isPermissionSetFeatureEnabled() || authorizableIds == null || authorizableIds.isEmpty()) {
            return;
        }

        Monitoring.setAttribute("permissionTransactionName", "component.authorization.updateAuthorizablesWithSamePermissionSet");
        Monitoring.setAttribute("siteId", siteId);
        Monitoring.setAttribute("authorizableType", authorizableType.toString());
        Monitoring.setAttribute("authorizableIdsSize", authorizableIds.size());
        ((PermissionSetUpdater) updater).m_logger.info("service.authorization.updateAuthorizablesWithSamePermissionSet - siteId: {}, authorizableType: {}, authorizableIdsSize: {}", siteId, authorizableType.toString(), authorizableIds.size());
        // Types without permission set classes are left untouched.
        final List<PermissionSetClass> permissionSetClasses = ((PermissionSetUpdater) updater).m_permissionSetClassHelper.getPermissionSetClasses(authorizableType);
        if (permissionSetClasses.isEmpty()) {
            // If this authorizable type does not support authorizablePermissionSets (yet), return
            return;
        }

        // We are using the first valid authorizable from the list to extract the common permission set
        IAuthorizable authorizable = null;
        // The first id in list order that resolves to an authorizable becomes the template. For
        // example, with ids [7, 8, 9] where 7 is missing, 8 supplies the permissions for all
        // three.
        for (int authorizableId : (List<Integer>) authorizableIds) {
            authorizable = ((PermissionSetUpdater) updater).getIAuthorizable(siteId, authorizableType, authorizableId);
            if (authorizable != null) {
                break;
            }
        }

        // When no id resolves, all rows for the listed ids are deleted and no event is sent.
        if (authorizable == null) {
            // Delete all authorizable permission sets for this list of authorizable ids since the authorizables
            // are no longer in the authorizable table.
            ((PermissionSetUpdater) updater).m_authorizablePermissionSetDao.deleteByAuthorizable(authorizableType, authorizableIds);
            ((PermissionSetUpdater) updater).m_logger.warn("Tried to update permission sets for authorizables of type {} and IDs {}, but no authorizables were found.", authorizableType, authorizableIds);
            return;
        }
        Set<Cap> permissionSetsCap = new HashSet<>();

        for (PermissionSetClass permissionSetClass : permissionSetClasses) {
            // Permissions are read only from the template. Each id in the list ends up on the set
            // chosen for the template's permissions, without its own permissions being compared.
            Collection<IPermission> relevantPermissions = ((PermissionSetUpdater) updater).fetchRelevantPermissions(authorizable, permissionSetClass.getCap(), siteId);

            String permissionSetKey = ((PermissionSetUpdater) updater).constructPermissionSetKey(permissionSetClass, relevantPermissions);

            // The referenced-set check uses the template's own id, not the first id in the list.
            Integer existingPermissionSetId = ((PermissionSetUpdater) updater).getExistingPermissionSetId(siteId, permissionSetClass, relevantPermissions, permissionSetKey, authorizable.getId(), authorizableType);

            PermissionSet permissionSetToUse;
            // warnOnUpdate is forced to true, and the log names the first listed id, which need
            // not be the template. The flush writes the new set row before the single bulk insert
            // below refers to it.
            if (existingPermissionSetId == null) {
                // Create a perm set if there isn't already one that matches this set of perms
                permissionSetToUse = ((PermissionSetUpdater) updater).persistPermissionSet(siteId, permissionSetClass, relevantPermissions, true, authorizableType, (Integer) authorizableIds.get(0),
                        permissionSetKey);
                ((PermissionSetUpdater) updater).m_persistenceContextDao.flush();
            } else {
                // The same non-short-circuit "|" as in the single path, so both the key and the
                // cleanup marker are updated before one persist.
                permissionSetToUse = (PermissionSet) ((PermissionSetUpdater) updater).m_permissionSetDao.findById(existingPermissionSetId);
                if (((PermissionSetUpdater) updater).setPermissionSetKey(permissionSetToUse, permissionSetKey)
                        | ((PermissionSetUpdater) updater).setDeleteIfUnreferencedAfterToNull(permissionSetToUse)) {
                    ((PermissionSetUpdater) updater).m_permissionSetDao.persist(permissionSetToUse);
                }
            }

            // Delete all of the authorizablepermissionsets referring to these authorizables once, before the
            // first class's rows go in (after its lookup, which reads them), then insert the new ones for
            // all authorizables in one query
            if (permissionSetsCap.isEmpty()) {
                ((PermissionSetUpdater) updater).m_authorizablePermissionSetDao.deleteByAuthorizable(authorizableType, authorizableIds);
            }
            ((PermissionSetUpdater) updater).m_authorizablePermissionSetDao.insertAuthorizablePermissionSets(siteId, authorizableType, authorizableIds, permissionSetToUse);
            // The Cap is added only after the insert. This keeps the set empty for the whole first
            // pass, so the delete above runs exactly once per call.
            permissionSetsCap.add(permissionSetClass.getCap());
        }

        // Reaching this point means at least one class was processed, so an event is always raised
        // here.
        Monitoring.setAttribute("raisedEvent", "true");
        Monitoring.setAttribute("capabilities", permissionSetsCap.toString());
        ((PermissionSetUpdater) updater).m_logger.info("service.authorization.updateAuthorizablesWithSamePermissionSet - raisedEvent: {}, capabilities: {}, ", true, permissionSetsCap.toString());
        // Authorizables are reloaded so each existing id gets its own events. Ids with no
        // authorizable get none, and unlike the single path the project subtree set is always
        // empty.
        List<IAuthorizable> authorizables = ((PermissionSetUpdater) updater).getIAuthorizables(authorizableType, authorizableIds);
        for (IAuthorizable iauthorizable : authorizables) {
            ((PermissionSetUpdater) updater).m_vizportalNotificationService.publish(
                    Topic.PERMISSION_SET_CHANGED,
                    new PermissionSetEventParams(iauthorizable.getId(), authorizableType, siteId, permissionSetsCap, Collections.emptySet())
            );
            ((PermissionSetUpdater) updater).publishPermissionSetChangedEvent(siteId, authorizableType, iauthorizable, permissionSetsCap, false);
        }

    }

    /**
     * The instrumentation layer for the bulk update. It has the same shape as the
     * single-authorizable one, but the advice's return value is discarded because the method is
     * void.
     */
    static final void updateAuthorizablesWithSamePermissionSetInstrumentedBody(PermissionSetUpdater updater, int siteId, AuthorizableType authorizableType, List authorizableIds, JoinPoint point)
    {
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingPoint = new PermissionSetUpdater$UpdateAuthorizablesWithSamePermissionSetInstrumentedClosure(new Object[] {
                updater, Conversions.intObject(siteId), authorizableType, authorizableIds, point
            }).linkClosureAndJoinPoint(69648);
            Annotation annotation = updateSamePermissionSetAnnotation;
            if (annotation == null) {
                // The parameter types must stay in step with
                // updateAuthorizablesWithSamePermissionSet's signature for this lookup to succeed.
                annotation = PermissionSetUpdater.class.getDeclaredMethod("updateAuthorizablesWithSamePermissionSet", int.class,
                        AuthorizableType.class, List.class).getAnnotation(Instrumented.class);
                updateSamePermissionSetAnnotation = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Tries to reuse the set the authorizable already references, avoiding a scan of all sets. It
     * returns that set's id, or null to send the caller to the full lookup. The config switch at
     * the top turns this check off entirely.
     */
    static final Integer checkReferencedPermissionSetBody(PermissionSetUpdater updater, int siteId, int authorizableId, AuthorizableType authorizableType, PermissionSetClass permissionSetClass, PermissionSetComparable newPermissionSetComparable, JoinPoint point)
    {
        // When the switch is false the method returns null at once, so every update uses the full
        // lookup in getExistingPermissionSetId.
        Boolean shortCircuit = updater.m_app.getBool("vizportal.permission_sets.short_circuit_update");

        if (!shortCircuit) {
            return null;
        }

        updater.m_logger.debug("checkReferencedPermissionSet: siteId = {}, authorizableId = {}, authorizableType = {} , permissionSetClass = {}, PermissionSetComparableItems = {}",
                siteId,
                authorizableId,
                authorizableType.name(),
                permissionSetClass.name(),
                newPermissionSetComparable.getPermissionSetItemComparables().size()
        );

        PermissionSetClassEntity permissionSetClassEntity = updater.m_permissionSetClassHelper.getEntity(permissionSetClass);

        Set<PermissionSetItemComparable> permissionSetItemComparables = newPermissionSetComparable.getPermissionSetItemComparables();
        // These are the items of the set this authorizable currently references for the class,
        // which can be an empty list.
        List<PermissionSetItem> items = updater.m_permissionSetItemDao.getForClassAuthorizableIdTypeAndSite(siteId, authorizableId, authorizableType, permissionSetClassEntity);

        // With new items, compare them against the items currently referenced by the authorizable
        if (permissionSetItemComparables.size() > 0) {
            // With new permissions present, the currently referenced items are rebuilt into a
            // comparable and checked for equality with the new one.
            PermissionSetComparable psComp = new PermissionSetComparable(
                    permissionSetClass,
                    items.stream().map(PermissionSetItemComparable::toPermissionSetItemComparable).collect(Collectors.toSet())
            );
            if (psComp.equals(newPermissionSetComparable)) {
                updater.m_logger.debug("checkReferencedPermissionSet: Found existing PS for authorizable id {} of type {} and PS Items size {}",
                        authorizableId,
                        authorizableType.name(),
                        permissionSetItemComparables.size()
                );
                // On a match, the id comes from the first item's parent set. The items here are
                // the ones the authorizable references for the class, so this is its current set.
                return items.get(0).getPermissionSet().getId();
            } else {
                updater.m_logger.debug("checkReferencedPermissionSet: No existing PS for authorizable id {} of type {} and PS Items size {}",
                        authorizableId,
                        authorizableType.name(),
                        permissionSetItemComparables.size()
                );
                return null;
            }
        } else {
            // With no new permissions, the only reusable set is an empty one. That holds when the
            // authorizable's row has a set and no items are referenced. For example, a row on set
            // 40 with zero items returns 40; any referenced item returns null.
            AuthorizablePermissionSet aps = updater.m_authorizablePermissionSetDao.findByAuthorizableClassAndSite(authorizableId, authorizableType,
                    permissionSetClassEntity, siteId);
            if (aps != null && items.size() == 0 && aps.getPermissionSet() != null) {
                Integer id = aps.getPermissionSet().getId();
                updater.m_logger.debug("checkReferencedPermissionSet: Found existing PS for authorizable id {} of type {} and PS Items size {}",
                        authorizableId,
                        authorizableType.name(),
                        permissionSetItemComparables.size()
                );
                return id;
            } else {
                updater.m_logger.debug("checkReferencedPermissionSet: No existing PS for authorizable id {} of type {} and PS Items size {}",
                        authorizableId,
                        authorizableType.name(),
                        permissionSetItemComparables.size()
                );
                return null;
            }
        }
    }

    static final List getIAuthorizablesBody(PermissionSetUpdater updater, final AuthorizableType authorizableType, final List authorizableIds)
    {
        // An unknown type throws IllegalArgumentException from findAuthorizableDaoByType before
        // any query runs.
        final IAuthorizableDao<IAuthorizable> authorizableDao = (IAuthorizableDao<IAuthorizable>) updater.findAuthorizableDaoByType(authorizableType);
        return authorizableDao.findByIds(authorizableIds);
    }

    private static void initJoinPoints()
    {
        // Builds one static join point for each advised method from its name, declaring class,
        // parameter types and names, and return type. These descriptions must keep matching the
        // methods' actual signatures.
        Factory factory = new Factory("PermissionSetUpdater.java", PermissionSetUpdater.class);
        updatePermissionSetJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updatePermissionSetForAuthorizable", "com.elverel.domain.authorization.permissionsets.PermissionSetUpdater", "int:com.elverel.domain.content.AuthorizableType:int:boolean", "siteId:authorizableType:authorizableId:warnOnUpdate", "", "java.util.List"), 152);
        updateSamePermissionSetJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateAuthorizablesWithSamePermissionSet", "com.elverel.domain.authorization.permissionsets.PermissionSetUpdater", "int:com.elverel.domain.content.AuthorizableType:java.util.List", "siteId:authorizableType:authorizableIds", "", "void"), 276);
        checkReferencedPermissionSetJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkReferencedPermissionSet", "com.elverel.domain.authorization.permissionsets.PermissionSetUpdater", "int:int:com.elverel.domain.content.AuthorizableType:com.elverel.domain.authorization.PermissionSetClass:com.elverel.domain.authorization.permissionsets.PermissionSetComparable", "siteId:authorizableId:authorizableType:permissionSetClass:newPermissionSetComparable", "", "java.lang.Integer"), 484);
        getIAuthorizablesJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getIAuthorizables", "com.elverel.domain.authorization.permissionsets.PermissionSetUpdater", "com.elverel.domain.content.AuthorizableType:java.util.List", "authorizableType:authorizableIds", "", "java.util.List"), 591);
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets any Throwable, checked or not, be thrown as it is, with no
        // wrapping. Callers write "throw rethrow(...)" so Java treats the catch block as ending
        // there.
        throw (T) thrown;
    }

}
