/*
 * Builds the Datasource entity for a data source publish. If a row already exists it is reloaded
 * and its version and revision are bumped; otherwise a new entity is created. Either way it is
 * filled from the publish parameters, the extract info and the site. The transaction aspect wraps
 * constructDataSource in a read-only transaction, and the publishing monitoring aspect wraps it
 * again. Its body, constructDataSource_aroundBody28, sends each sub-call through the monitoring
 * aspect as a closure. The site must be stored on the context before createOrUpdateDatasource
 * reads it back. init must also have run first, so that new datasources can get a repository URL.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IStoppable;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.DatasourceExtractInfo;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.shared.GenerateRepositoryUrl;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class ConstructDataSourceActivity {
    /**
     * An instance field, not a static one. It writes the overwrite info line and the
     * content-version debug lines.
     */
    protected Logger m_logger = LoggerFactory.getLogger(ConstructDataSourceActivity.class);

    @Autowired IAppConfig m_app;
    @Autowired IDatasourceDao m_datasourceDao;
    @Autowired IEncryptedAttributesService m_encryptedAttributesService;
    @Autowired IKeychainService m_keychainService;
    @Autowired ISiteService m_siteService;
    @Autowired IUserService m_userService;
    @Autowired VqlServerService m_vqlServerService;
    @Autowired PublishingHelperService m_publishingHelperService;
    /**
     * Null until init_aroundBody0 assigns it. createOrUpdateDatasource calls it for every new
     * datasource to derive a repository URL from the datasource name and the site id.
     */
    private GenerateRepositoryUrl m_generateRepositoryUrlFunction;

    /**
     * Static join point descriptors, one for each intercepted call or execution, filled once by
     * ajc$preClinit. Each step that builds a join point passes the matching descriptor to
     * Factory.makeJP or to an aspect.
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

    static {
        // Runs at class initialization, so every descriptor is set before any instance method
        // builds a join point from it.
        ajc$preClinit();
    }

    /**
     * Runs once after injection. Its work goes through the transaction aspect's around advice, in
     * a read-only REQUIRED transaction that is not rolled back on exceptions. The actual setup is
     * init_aroundBody0, reached through AjcClosure1, with ajc$tjp_0 describing the execution.
     */
    @PostConstruct
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void init() {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ConstructDataSourceActivity$AjcClosure1(new Object[] { this }), ajc$tjp_0);
    }

    /**
     * The entry point. The transaction aspect runs AjcClosure31, which calls
     * constructDataSource_aroundBody30; that hands AjcClosure29 to the monitoring aspect, whose
     * run executes the body. So every monitored sub-call runs inside one transaction.
     * existingDatasource must be a non-null Optional, because the body calls isPresent on it; an
     * empty Optional means a first publish.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Datasource constructDataSource(IMetric metric, PublishDataSourceContext context, Optional<IDatasource> existingDatasource) {
        // The execution join point carries this activity as both this and target, plus the three
        // arguments. It travels in the closure state down to the monitoring layer, while the
        // transaction aspect receives the static part ajc$tjp_14.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, new Object[] { metric, context, existingDatasource });
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Datasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ConstructDataSourceActivity$AjcClosure31(new Object[] { this, metric, context, existingDatasource, joinPoint }),
                ajc$tjp_14);
    }

    /**
     * Records whether an existing datasource was passed: non-null gives existing_datasource=TRUE
     * and null gives FALSE. It returns the same test, which decides whether
     * verifyRepublishPermissions runs.
     */
    private boolean isOverwritingExistingDatasource(IMetric metric, IDatasource existingDatasource) {
        metric.annotate("existing_datasource", Boolean.toString(existingDatasource != null).toUpperCase());
        return existingDatasource != null;
    }

    /**
     * Called only on the overwrite path, so existingDatasource is non-null. The context's input
     * must be PublishDatasourceParams. The publishing helper receives the noOverwrite flag and the
     * language code and makes the decision; this method only times and logs around it.
     */
    private void verifyRepublishPermissions(IMetric metric, PublishDataSourceContext context, IDatasource existingDatasource) {
        final PublishDatasourceParams datasourceParams = (PublishDatasourceParams)context.getInput();
        final LanguageCode languageCode = (LanguageCode)context.getLanguageCode();

        final IUser userEntity = ((IAuthenticatedUser)context.getAuthenticatedUser()).getUser();
        IStoppable validationTimer = metric.start("validate 2");
        // Overwrite allowed is logged as the inverse of isNoOverwrite; for example,
        // noOverwrite=false logs overwrite allowed=true.
        m_logger.info(String.format("Found existing datasource to overwrite: id=%d, overwrite allowed=%b",
                existingDatasource.getId(), !datasourceParams.isNoOverwrite()));
        m_publishingHelperService.verifyDatasourcePublishPermissions(existingDatasource, (IAuthenticatedUser)context.getAuthenticatedUser(),
                userEntity, datasourceParams.isNoOverwrite(), languageCode);
        // Reached only if the helper returns normally. If the helper throws, the timer stays
        // running and the exception leaves constructDataSource.
        validationTimer.stop();
    }

    /**
     * Records the user's system-admin-auto flag as TRUE or FALSE on the metric before returning
     * it (a user row that holds none counts as FALSE).
     */
    private boolean isSystemAdminAuto(IMetric metric, PublishDataSourceContext context) {
        IAuthenticatedUser authenticatedUser = (IAuthenticatedUser)context.getAuthenticatedUser();
        boolean isSystemAdminAuto = Boolean.TRUE.equals(authenticatedUser.getUser().getSystemAdminAuto());
        metric.annotate("is_system_admin_auto", Boolean.toString(isSystemAdminAuto).toUpperCase());
        return isSystemAdminAuto;
    }

    /**
     * Sets fields on the entity but never saves it. Preconditions: the context's project, site and
     * extract info each hold a value, and the site is set by the body just before this call. With
     * an existing datasource, the row is reloaded by project id and name, so the Optional serves
     * only as a present or absent flag. Fields set after the branch are written on both paths.
     */
    private Datasource createOrUpdateDatasource(IMetric metric, PublishDataSourceContext context, Optional<IDatasource> existingDatasource) {
        final Integer projectId = ((IProject)context.getProject().get()).getId();
        final PublishDatasourceParams datasourceParams = (PublishDatasourceParams)context.getInput();
        final IUser userEntity = ((IAuthenticatedUser)context.getAuthenticatedUser()).getUser();
        final ISite site = (ISite)context.getSite().get();
        final DatasourceInfo dsInfo = ((DatasourceExtractInfo)context.getDatasourceExtractInfo().get()).getDatasourceInfo();

        // One timestamp is shared, so updatedAt, lastPublishedAt and, for a new datasource,
        // firstPublishedAt hold the same instant.
        Date publishDateUtc = new Date();
        Datasource datasource;

        // Times the whole build as create_or_update_ds. The stop call at the end is skipped if a
        // step throws.
        IStoppable createUpdateDsTimer = metric.start("create_or_update_ds");

        if (existingDatasource.isPresent())
        {
            // The lookup uses the name being published, not the passed object, and must find a
            // row, because the result is dereferenced at once.
            datasource = (Datasource)m_datasourceDao.findByProjectIdAndName(projectId, datasourceParams.getDatasourceName());
            // The content version moves only when the site keeps version history, whereas the
            // revision is bumped either way.
            if (site.getVersionHistoryEnabled())
            {
                Integer prevVersion = datasource.getContentVersion();
                // A row with no content version counts as version 1 and jumps to 2. Otherwise the
                // version goes up by one; for example, 4 becomes 5.
                if (prevVersion == null)
                {
                    m_logger.debug("No content version on datasource record, we will set it to 2 for datasource Id " +
                            datasource.getId());
                    datasource.setContentVersion(2);
                }
                else
                {
                    prevVersion++;
                    m_logger.debug(String.format("Incrementing content version to %d for datasource Id %s", prevVersion,
                            datasource.getId()));
                    datasource.setContentVersion(prevVersion);
                }
            }
            // The publishing helper decides the revision format and the step size. A new
            // datasource starts at 1.0.
            datasource.setRevision(m_publishingHelperService.incrementRevision(datasource.getRevision()));
        }
        else
        {
            // Needs init to have run. The generator's predicate reports a URL as taken when the
            // DAO finds a datasource with that URL on the same site.
            String repositoryUrl = m_generateRepositoryUrlFunction.apply(datasourceParams.getDatasourceName(), site.getId());
            datasource = new Datasource();

            // A random LUID, revision 1.0 and content version 1 are the starting values.
            // firstPublishedAt is set only on this path, so a republish keeps the original value.
            datasource.setLuidUUID(UUID.randomUUID());
            datasource.setRevision("1.0");
            datasource.setContentVersion(1);
            datasource.setFirstPublishedAt(publishDateUtc);
            datasource.setRepositoryUrl(repositoryUrl);
        }

        // Both paths set the owner and the modifier to the publishing user, so republishing an
        // existing datasource also makes the publisher its owner.
        datasource.setUpdatedAt(publishDateUtc);
        datasource.setLastPublishedAt(publishDateUtc);
        datasource.setOwnerId(userEntity.getId());
        datasource.setModifiedByUserId(userEntity.getId());
        datasource.setSiteId(site.getId());
        // The visible name comes from the publish parameters; the hidden name comes from the
        // extract's datasource info.
        datasource.setName(datasourceParams.getDatasourceName());
        datasource.setHiddenName(dsInfo.getName());
        datasource.setDescription(datasourceParams.getDescription());
        datasource.setIsHierarchical(dsInfo.isHierarchical());
        datasource.setConnectable(true);
        datasource.setDocumentVersion(dsInfo.getVersion());
        datasource.setIncrementableExtracts(dsInfo.isExtractIncrementable());
        datasource.setRefreshableExtracts(dsInfo.hasActiveExtract());
        // Only a non-negative update time is stored, read as epoch milliseconds by java.util.Date.
        // A full refresh sets extractsRefreshedAt and anything else sets extractsIncrementedAt;
        // the other field keeps its previous value.
        if (dsInfo.getExtractUpdateTime() >= 0) {
            Date extractUpdateTime = new Date(dsInfo.getExtractUpdateTime());
            if (dsInfo.isExtractFullRefresh()) {
                datasource.setExtractsRefreshedAt(extractUpdateTime);
            } else {
                datasource.setExtractsIncrementedAt(extractUpdateTime);
            }
        }

        // Tags and parent type are set only when given, so a republish without them keeps what the
        // reloaded row already holds.
        if (datasourceParams.getTags() != null) {
            datasource.setTagNames(datasourceParams.getTags());
        }

        datasource.setDbClass(dsInfo.getDbClass());
        // Reads the encrypted keychain from the context's publishing keychain, which must be
        // present.
        datasource.setEmbeddedAndAssetKey(context.getPublishingKeychain().getEncryptedKeychain());
        datasource.setUsingRemoteQueryAgent(datasourceParams.isUseRemoteQueryAgent());
        if (datasourceParams.getParentType() != null) {
            datasource.setParentType(datasourceParams.getParentType());
        }

        createUpdateDsTimer.stop();

        return datasource;
    }

    /**
     * The predicate is true when a datasource with the given URL already exists on the given site.
     * The lambda captures the activity, so the DAO field is read at call time rather than when
     * init runs.
     */
    static final void init_aroundBody0(ConstructDataSourceActivity activity) {
        activity.m_generateRepositoryUrlFunction = new GenerateRepositoryUrl(
                (repositoryUrl, siteId) -> activity.m_datasourceDao.findByRepositoryUrl(repositoryUrl, siteId) != null);
    }

    /**
     * These static bodies are what the closures' run methods call. Each one performs only the
     * single call described by its matching descriptor.
     */
    static final Object getAuthenticatedUser_aroundBody2(ConstructDataSourceActivity activity,
            PublishDataSourceContext context, JoinPoint joinPoint) {
        return context.getAuthenticatedUser();
    }

    static final IUser getUser_aroundBody4(ConstructDataSourceActivity activity, IAuthenticatedUser authenticatedUser,
            JoinPoint joinPoint) {
        return authenticatedUser.getUser();
    }

    /**
     * The target is this activity again, because the body passes it both as this and as target;
     * the private methods are reached through it.
     */
    static final boolean isOverwritingExistingDatasource_aroundBody6(ConstructDataSourceActivity activity,
            ConstructDataSourceActivity target, IMetric metric, IDatasource existingDatasource, JoinPoint joinPoint) {
        return target.isOverwritingExistingDatasource(metric, existingDatasource);
    }

    static final void verifyRepublishPermissions_aroundBody8(ConstructDataSourceActivity activity,
            ConstructDataSourceActivity target, IMetric metric, PublishDataSourceContext context,
            IDatasource existingDatasource, JoinPoint joinPoint) {
        target.verifyRepublishPermissions(metric, context, existingDatasource);
    }

    static final boolean isSystemAdminAuto_aroundBody10(ConstructDataSourceActivity activity,
            ConstructDataSourceActivity target, IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        return target.isSystemAdminAuto(metric, context);
    }

    static final ISystemUser getSystemUser_aroundBody12(ConstructDataSourceActivity activity, IUser userEntity,
            JoinPoint joinPoint) {
        return userEntity.getSystemUser();
    }

    static final SystemUserId getSystemUserId_aroundBody14(ConstructDataSourceActivity activity, ISystemUser systemUser,
            JoinPoint joinPoint) {
        return systemUser.getSystemUserId();
    }

    static final int getSiteId_aroundBody16(ConstructDataSourceActivity activity, IAuthenticatedUser authenticatedUser,
            JoinPoint joinPoint) {
        return authenticatedUser.getSiteId();
    }

    static final void ensureSiteMembership_aroundBody18(ConstructDataSourceActivity activity, IUserService userService,
            SystemUserId systemUserId, int siteId, JoinPoint joinPoint) {
        userService.ensureSiteMembership(systemUserId, siteId);
    }

    /**
     * Same call as getSiteId_aroundBody16, but kept separate so that each call site has its own
     * descriptor, ajc$tjp_8 versus ajc$tjp_10.
     */
    static final int getSiteId_aroundBody20(ConstructDataSourceActivity activity, IAuthenticatedUser authenticatedUser,
            JoinPoint joinPoint) {
        return authenticatedUser.getSiteId();
    }

    static final ISite getSite_aroundBody22(ConstructDataSourceActivity activity, ISiteService siteService,
            IAuthenticatedUser authenticatedUser, int siteId, JoinPoint joinPoint) {
        return siteService.getSite(authenticatedUser, siteId);
    }

    static final PublishDataSourceContext setSite_aroundBody24(ConstructDataSourceActivity activity,
            PublishDataSourceContext context, ISite site, JoinPoint joinPoint) {
        return context.setSite(site);
    }

    static final Datasource createOrUpdateDatasource_aroundBody26(ConstructDataSourceActivity activity,
            ConstructDataSourceActivity target, IMetric metric, PublishDataSourceContext context, Optional existingDatasource,
            JoinPoint joinPoint) {
        return target.createOrUpdateDatasource(metric, context, existingDatasource);
    }

    // Body of constructDataSource; every sub call is routed through the publishing monitoring aspect.
    static final Datasource constructDataSource_aroundBody28(ConstructDataSourceActivity activity, IMetric metric,
            PublishDataSourceContext context, Optional existingDatasource, JoinPoint joinPoint) {
        // Every step follows one pattern. It builds a call join point from its descriptor, wraps
        // the call in a closure holding the arguments plus that join point, links the two, and
        // lets the monitoring aspect run it. The result comes back as an Object that is cast or
        // unboxed.
        JoinPoint authenticatedUserPoint = Factory.makeJP(ajc$tjp_1, activity, context);
        final IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) PublishingMonitoringAspect.aspectOf()
                .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure3(
                        new Object[] { activity, context, authenticatedUserPoint }).linkClosureAndJoinPoint(4112));

        JoinPoint userPoint = Factory.makeJP(ajc$tjp_2, activity, authenticatedUser);
        final IUser userEntity = (IUser) PublishingMonitoringAspect.aspectOf()
                .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure5(
                        new Object[] { activity, authenticatedUser, userPoint }).linkClosureAndJoinPoint(4112));

        // The Optional is unwrapped to a nullable value for the overwrite and permission checks,
        // which take IDatasource. createOrUpdateDatasource still receives the Optional itself.
        IDatasource existingIDatasource = existingDatasource.isPresent() ? (IDatasource) existingDatasource.get() : null;

        JoinPoint overwritingPoint = Factory.makeJP(ajc$tjp_3, activity, activity, metric, existingIDatasource);
        final boolean isOverwritingExistingDatasource = Conversions.booleanValue(PublishingMonitoringAspect.aspectOf()
                .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure7(
                        new Object[] { activity, activity, metric, existingIDatasource, overwritingPoint })
                        .linkClosureAndJoinPoint(4112)));

        // Permissions are checked only when overwriting; a first publish goes straight on to the
        // system-admin-auto step.
        if (isOverwritingExistingDatasource) {
            JoinPoint verifyPoint = Factory.makeJP(ajc$tjp_4, activity, activity,
                    new Object[] { metric, context, existingIDatasource });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new ConstructDataSourceActivity$AjcClosure9(
                            new Object[] { activity, activity, metric, context, existingIDatasource, verifyPoint })
                            .linkClosureAndJoinPoint(4112));
        }

        JoinPoint systemAdminAutoPoint = Factory.makeJP(ajc$tjp_5, activity, activity, metric, context);
        final boolean isSystemAdminAuto = Conversions.booleanValue(PublishingMonitoringAspect.aspectOf()
                .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure11(
                        new Object[] { activity, activity, metric, context, systemAdminAutoPoint })
                        .linkClosureAndJoinPoint(4112)));

        // Only for system-admin-auto users: their system user id and the authenticated user's site
        // id are passed to ensureSiteMembership before the site is loaded.
        if (isSystemAdminAuto) {
            IUserService userService = activity.m_userService;

            JoinPoint systemUserPoint = Factory.makeJP(ajc$tjp_6, activity, userEntity);
            final ISystemUser systemUser = (ISystemUser) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure13(
                            new Object[] { activity, userEntity, systemUserPoint }).linkClosureAndJoinPoint(4112));

            JoinPoint systemUserIdPoint = Factory.makeJP(ajc$tjp_7, activity, systemUser);
            SystemUserId systemUserId = (SystemUserId) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure15(
                            new Object[] { activity, systemUser, systemUserIdPoint }).linkClosureAndJoinPoint(4112));

            JoinPoint siteIdPoint = Factory.makeJP(ajc$tjp_8, activity, authenticatedUser);
            int siteId = Conversions.intValue(PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure17(
                            new Object[] { activity, authenticatedUser, siteIdPoint }).linkClosureAndJoinPoint(4112)));

            JoinPoint membershipPoint = Factory.makeJP(ajc$tjp_9, activity, userService, systemUserId,
                    Conversions.intObject(siteId));
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new ConstructDataSourceActivity$AjcClosure19(
                            new Object[] { activity, userService, systemUserId, Conversions.intObject(siteId), membershipPoint })
                            .linkClosureAndJoinPoint(4112));
        }

        // Runs on every path. The site id is read again, because the earlier read exists only on
        // the admin path; then the site is loaded and stored on the context.
        ISiteService siteService = activity.m_siteService;

        JoinPoint siteIdPoint = Factory.makeJP(ajc$tjp_10, activity, authenticatedUser);
        int siteId = Conversions.intValue(PublishingMonitoringAspect.aspectOf()
                .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure21(
                        new Object[] { activity, authenticatedUser, siteIdPoint }).linkClosureAndJoinPoint(4112)));

        JoinPoint sitePoint = Factory.makeJP(ajc$tjp_11, activity, siteService, authenticatedUser,
                Conversions.intObject(siteId));
        ISite site = (ISite) PublishingMonitoringAspect.aspectOf()
                .instrumentSubCallsWithinAnnotatedMethod(new ConstructDataSourceActivity$AjcClosure23(
                        new Object[] { activity, siteService, authenticatedUser, Conversions.intObject(siteId), sitePoint })
                        .linkClosureAndJoinPoint(4112));

        // Must stay before createOrUpdateDatasource, which reads the site back through
        // context.getSite().get(). The context returned by setSite is not used.
        JoinPoint setSitePoint = Factory.makeJP(ajc$tjp_12, activity, context, site);
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ConstructDataSourceActivity$AjcClosure25(new Object[] { activity, context, site, setSitePoint })
                        .linkClosureAndJoinPoint(4112));

        // The Optional is passed on unchanged, and the Datasource returned here is the result of
        // the whole constructDataSource call.
        JoinPoint createOrUpdatePoint = Factory.makeJP(ajc$tjp_13, activity, activity,
                new Object[] { metric, context, existingDatasource });
        return (Datasource) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ConstructDataSourceActivity$AjcClosure27(
                        new Object[] { activity, activity, metric, context, existingDatasource, createOrUpdatePoint })
                        .linkClosureAndJoinPoint(4112));
    }

    /**
     * The middle layer, run by AjcClosure31 inside the transaction. It hands AjcClosure29 to the
     * monitoring aspect's instrumentAnnotatedMethods, which runs the body, and forwards the
     * incoming join point in the closure state.
     */
    static final Datasource constructDataSource_aroundBody30(ConstructDataSourceActivity activity, IMetric metric,
            PublishDataSourceContext context, Optional existingDatasource, JoinPoint joinPoint) {
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        return (Datasource) aspect.instrumentAnnotatedMethods(new ConstructDataSourceActivity$AjcClosure29(
                new Object[] { activity, metric, context, existingDatasource, joinPoint }).linkClosureAndJoinPoint(69648));
    }

    /**
     * Builds each descriptor once. Each records the join point kind (method-execution for init and
     * constructDataSource, method-call for the monitored sub-calls), a modifier code and the
     * method name. It also records the declaring type, the colon-separated parameter types and
     * names, and the return type.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ConstructDataSourceActivity.java", ConstructDataSourceActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "init",
                "com.elverel.domain.publishing.datasource.activities.ConstructDataSourceActivity", "", "", "",
                "void"), 77);
        // getAuthenticatedUser is described with the return type java.lang.Object, which matches
        // the cast to IAuthenticatedUser in the body.
        ajc$tjp_1 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getAuthenticatedUser",
                "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "",
                "java.lang.Object"), 90);
        // ajc$tjp_10 and ajc$tjp_8 describe the same getSiteId method; they are separate because
        // the body calls it from two places.
        ajc$tjp_10 = factory.makeSJP("method-call",
                factory.makeMethodSig("401", "getSiteId", "com.elverel.domain.user.IAuthenticatedUser", "", "",
                "", "int"), 105);
        ajc$tjp_11 = factory.makeSJP("method-call",
                factory.makeMethodSig("401", "getSite", "com.elverel.domain.site.ISiteService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "arg0:arg1", "",
                "com.elverel.domain.site.ISite"), 105);
        ajc$tjp_12 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "setSite",
                "com.elverel.domain.publishing.datasource.PublishDataSourceContext",
                "com.elverel.domain.site.ISite", "site", "",
                "com.elverel.domain.publishing.datasource.PublishDataSourceContext"), 106);
        ajc$tjp_13 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createOrUpdateDatasource",
                "com.elverel.domain.publishing.datasource.activities.ConstructDataSourceActivity",
                "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:java.util.Optional",
                "metric:context:existingDatasource", "",
                "com.elverel.domain.content.datasources.entity.Datasource"), 108);
        // The only execution descriptor besides ajc$tjp_0. The transaction aspect receives it for
        // constructDataSource, and it is also the static part of the join point carried down to
        // the monitoring layer.
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "constructDataSource",
                "com.elverel.domain.publishing.datasource.activities.ConstructDataSourceActivity",
                "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:java.util.Optional",
                "metric:context:existingDatasource", "",
                "com.elverel.domain.content.datasources.entity.Datasource"), 90);
        ajc$tjp_2 = factory.makeSJP("method-call",
                factory.makeMethodSig("401", "getUser", "com.elverel.domain.user.IAuthenticatedUser", "", "",
                "", "com.elverel.domain.user.IUser"), 91);
        ajc$tjp_3 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "isOverwritingExistingDatasource",
                "com.elverel.domain.publishing.datasource.activities.ConstructDataSourceActivity",
                "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.content.datasources.IDatasource",
                "metric:existingDatasource", "", "boolean"), 94);
        ajc$tjp_4 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "verifyRepublishPermissions",
                "com.elverel.domain.publishing.datasource.activities.ConstructDataSourceActivity",
                "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:com.elverel.domain.content.datasources.IDatasource",
                "metric:context:existingDatasource", "", "void"), 95);
        ajc$tjp_5 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "isSystemAdminAuto",
                "com.elverel.domain.publishing.datasource.activities.ConstructDataSourceActivity",
                "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext",
                "metric:context", "", "boolean"), 101);
        ajc$tjp_6 = factory.makeSJP("method-call",
                factory.makeMethodSig("401", "getSystemUser", "com.elverel.domain.user.IUser", "", "", "",
                "com.elverel.domain.user.ISystemUser"), 102);
        ajc$tjp_7 = factory.makeSJP("method-call",
                factory.makeMethodSig("401", "getSystemUserId", "com.elverel.domain.user.ISystemUser", "", "",
                "", "com.elverel.domain.user.SystemUserId"), 102);
        ajc$tjp_8 = factory.makeSJP("method-call",
                factory.makeMethodSig("401", "getSiteId", "com.elverel.domain.user.IAuthenticatedUser", "", "",
                "", "int"), 102);
        ajc$tjp_9 = factory.makeSJP("method-call",
                factory.makeMethodSig("401", "ensureSiteMembership", "com.elverel.domain.user.IUserService",
                "com.elverel.domain.user.SystemUserId:int", "arg0:arg1", "", "void"), 102);
    }
}
