package com.elverel.domain.publishing.workbook;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.PublishingExtractEncryptionService;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;

/**
 * Spring component implementing IPublishWorkbookAction. Each sub-call in the publish path goes
 * through PublishingMonitoringAspect with its own join point.
 */
@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {

    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final ILockService m_lockService;
    private final IWorkbookService m_workbookService;
    private final PublishingHelperService m_publishingHelperService;
    private final IKeychainService m_keychainService;
    private final PublishingExtractEncryptionService m_publishingExtractEncryptionService;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final WorkbookFileStoringHandler m_workbookFileStoringHandler;
    private final PublishingExceptionFactory m_publishingExceptionFactory;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final ILocationService m_locationService;
    private final ExistingContentConsistencyChecks m_existingContentConsistencyChecks;
    /**
     * This field is public and not final, so tests can replace the refresh schedules activity. It
     * is read at the refresh step of each publish, so a replacement applies from the next publish
     * on.
     */
    @VisibleForTesting
    public ProcessWorkbookRefreshSchedulesActivity m_processWorkbookRefreshExtractSchedulesActivity;
    private final ProcessWorkbookViewsActivity m_processWorkbookViewsActivity;
    /**
     * Each static part below is used by exactly one call site in this method.
     */
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;
    private static JoinPoint.StaticPart ajc$tjp_89;
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_92;
    private static JoinPoint.StaticPart ajc$tjp_93;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
    private static JoinPoint.StaticPart ajc$tjp_96;
    private static JoinPoint.StaticPart ajc$tjp_97;
    private static JoinPoint.StaticPart ajc$tjp_98;
    private static JoinPoint.StaticPart ajc$tjp_99;
    private static JoinPoint.StaticPart ajc$tjp_100;
    private static JoinPoint.StaticPart ajc$tjp_101;
    private static JoinPoint.StaticPart ajc$tjp_102;
    private static JoinPoint.StaticPart ajc$tjp_103;
    private static JoinPoint.StaticPart ajc$tjp_104;
    private static JoinPoint.StaticPart ajc$tjp_105;
    private static JoinPoint.StaticPart ajc$tjp_106;
    private static JoinPoint.StaticPart ajc$tjp_107;
    private static JoinPoint.StaticPart ajc$tjp_108;
    private static JoinPoint.StaticPart ajc$tjp_109;
    private static JoinPoint.StaticPart ajc$tjp_110;
    private static JoinPoint.StaticPart ajc$tjp_111;
    private static JoinPoint.StaticPart ajc$tjp_112;
    private static JoinPoint.StaticPart ajc$tjp_113;
    private static JoinPoint.StaticPart ajc$tjp_114;

    /**
     * Around body of updateDatabaseForPublishWorkbook, run through the monitoring aspect. It looks
     * up a workbook with the same title in the container, checks it, creates or updates the
     * workbook and its views, and stores the file. It then sets the encrypted keychain attribute,
     * calls the location service, registers pending search updates and returns the workbook
     * wrapper.
     */
    static final IWorkbook updateDatabaseForPublishWorkbook_aroundBody250(PublishWorkbookAction ajc$this,
            IPublishWorkbookContext context, WorkbookExternalFileInfo externalFileInfo, Optional uploadResult,
            List viewParamsList, IMetric metric, JoinPoint point) {
        try {
            // Every sub-call below runs through the monitoring aspect by way of its own around closure.
            JoinPoint siteJoinPoint = Factory.makeJP(ajc$tjp_54, ajc$this, context);
            ISite site = (ISite) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure109(new Object[] { ajc$this, context, siteJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // This persistence context call runs before any lookup or check, and its result is not
            // used.
            IPersistenceContextDao persistenceContextDao = ajc$this.m_persistenceContextDao;
            JoinPoint persistenceJoinPoint = Factory.makeJP(ajc$tjp_55, ajc$this, persistenceContextDao);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure111(new Object[] { ajc$this, persistenceContextDao, persistenceJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint paramsJoinPoint = Factory.makeJP(ajc$tjp_56, ajc$this, context);
            PublishWorkbookParams workbookParams = (PublishWorkbookParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure113(new Object[] { ajc$this, context, paramsJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint userJoinPoint = Factory.makeJP(ajc$tjp_57, ajc$this, context);
            IAuthenticatedUser user = (IAuthenticatedUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure115(new Object[] { ajc$this, context, userJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint workbookNameJoinPoint = Factory.makeJP(ajc$tjp_58, ajc$this, workbookParams);
            String workbookName = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure117(new Object[] { ajc$this, workbookParams, workbookNameJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint containerJoinPoint = Factory.makeJP(ajc$tjp_59, ajc$this, context);
            // containerParams feeds the lock id, the existing-workbook lookup and the location
            // step. lockContainerParams is read separately and only feeds the lock check.
            IContainerParams containerParams = (IContainerParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure119(new Object[] { ajc$this, context, containerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint lockContainerJoinPoint = Factory.makeJP(ajc$tjp_60, ajc$this, context);
            IContainerParams lockContainerParams = (IContainerParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure121(new Object[] { ajc$this, context, lockContainerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint lockCheckJoinPoint = Factory.makeJP(ajc$tjp_61, ajc$this, lockContainerParams);
            // The lock is requested only when this check on the lock container params returns
            // true. When it returns false, the publish goes on without any lock on the site,
            // container and workbook name.
            if (Conversions.booleanValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure123(new Object[] { ajc$this, lockContainerParams, lockCheckJoinPoint })
                            .linkClosureAndJoinPoint(4112)))) {
                try {
                    ILockService lockService = ajc$this.m_lockService;

                    JoinPoint siteIdJoinPoint = Factory.makeJP(ajc$tjp_62, ajc$this, site);
                    int siteId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure125(new Object[] { ajc$this, site, siteIdJoinPoint })
                                    .linkClosureAndJoinPoint(4112)));

                    JoinPoint containerIdJoinPoint = Factory.makeJP(ajc$tjp_63, ajc$this, containerParams);
                    int containerId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure127(new Object[] { ajc$this, containerParams, containerIdJoinPoint })
                                    .linkClosureAndJoinPoint(4112)));

                    JoinPoint lockJoinPoint = Factory.makeJP(ajc$tjp_64, ajc$this, lockService,
                            new Object[] { Conversions.intObject(siteId), Conversions.intObject(containerId), workbookName });
                    // The lock key is the site id, the container id and the workbook name. The
                    // existing-workbook lookup further down uses the title getter of the same
                    // params instead.
                    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure129(new Object[] { ajc$this, lockService,
                                    Conversions.intObject(siteId), Conversions.intObject(containerId), workbookName,
                                    lockJoinPoint })
                                    .linkClosureAndJoinPoint(4112));
                } catch (ConcurrentUpdateException e) {
                    // Only ConcurrentUpdateException is translated here. Any other failure from
                    // the id reads or the lock call reaches the outer catch as it is.
                    PublishingExceptionFactory lockExceptionFactory = ajc$this.m_publishingExceptionFactory;
                    PublishingErrorCode errorCode = PublishingErrorCode.CONCURRENT_UPDATE;

                    JoinPoint lockMetricsJoinPoint = Factory.makeJP(ajc$tjp_65, ajc$this, workbookParams);
                    Metrics lockMetrics = (Metrics) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure131(new Object[] { ajc$this, workbookParams, lockMetricsJoinPoint })
                                    .linkClosureAndJoinPoint(4112));

                    JoinPoint lockLanguageJoinPoint = Factory.makeJP(ajc$tjp_66, ajc$this, context);
                    LanguageCode lockLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure133(new Object[] { ajc$this, context, lockLanguageJoinPoint })
                                    .linkClosureAndJoinPoint(4112));

                    // The concurrent update message gets no extra arguments.
                    Object[] messageArgs = new Object[0];
                    JoinPoint exceptionJoinPoint = Factory.makeJP(ajc$tjp_67, ajc$this, lockExceptionFactory,
                            new Object[] { errorCode, lockMetrics, lockLanguage, messageArgs });
                    // The factory returns the exception and this line throws it, so nothing after
                    // the lock block runs once the lock fails. The error carries
                    // CONCURRENT_UPDATE, the metrics and the request language.
                    throw (PublishingConcurrentUpdateException) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure135(new Object[] { ajc$this, lockExceptionFactory, errorCode,
                                    lockMetrics, lockLanguage, messageArgs, exceptionJoinPoint })
                                    .linkClosureAndJoinPoint(4112));
                }
            }

            IWorkbookService workbookService = ajc$this.m_workbookService;
            JoinPoint workbookTitleJoinPoint = Factory.makeJP(ajc$tjp_68, ajc$this, workbookParams);
            String workbookTitle = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure137(new Object[] { ajc$this, workbookParams, workbookTitleJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint findWorkbookJoinPoint = Factory.makeJP(ajc$tjp_69, ajc$this, workbookService,
                    new Object[] { user, containerParams, workbookTitle });
            // A null lookup result becomes an empty Optional. That empty value marks the publish
            // as a new workbook for every later step that receives existingWorkbook.
            Optional existingWorkbook = Optional.ofNullable((IWorkbook) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure139(new Object[] { ajc$this, workbookService, user, containerParams,
                            workbookTitle, findWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112)));

            ExistingContentConsistencyChecks consistencyChecks = ajc$this.m_existingContentConsistencyChecks;
            JoinPoint checkUserJoinPoint = Factory.makeJP(ajc$tjp_70, ajc$this, context);
            // The consistency check reads the user and container params from the context again
            // instead of reusing the values above. It also receives existingWorkbook, which is
            // empty when no workbook was found.
            IAuthenticatedUser checkUser = (IAuthenticatedUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure141(new Object[] { ajc$this, context, checkUserJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint checkContainerJoinPoint = Factory.makeJP(ajc$tjp_71, ajc$this, context);
            IContainerParams checkContainerParams = (IContainerParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure143(new Object[] { ajc$this, context, checkContainerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint consistencyJoinPoint = Factory.makeJP(ajc$tjp_72, ajc$this, consistencyChecks,
                    new Object[] { checkUser, context, existingWorkbook, checkContainerParams });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure145(new Object[] { ajc$this, consistencyChecks, checkUser, context,
                            existingWorkbook, checkContainerParams, consistencyJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint metricsJoinPoint = Factory.makeJP(ajc$tjp_73, ajc$this, workbookParams);
            Metrics metrics = (Metrics) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure147(new Object[] { ajc$this, workbookParams, metricsJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint languageJoinPoint = Factory.makeJP(ajc$tjp_74, ajc$this, context);
            LanguageCode language = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure149(new Object[] { ajc$this, context, languageJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // Static call, so the join point has no target.
            PublishingExceptionFactory exceptionFactory = ajc$this.m_publishingExceptionFactory;
            // The static check gets metrics, language and the exception factory along with
            // existingWorkbook. It runs before any keychain or entity step, so a failure here
            // leaves nothing created by this method.
            JoinPoint existingCheckJoinPoint = Factory.makeJP(ajc$tjp_75, ajc$this, null,
                    new Object[] { metrics, existingWorkbook, language, exceptionFactory });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure151(new Object[] { ajc$this, metrics, existingWorkbook, language,
                            exceptionFactory, existingCheckJoinPoint })
                            .linkClosureAndJoinPoint(4096));

            PublishingHelperService helperService = ajc$this.m_publishingHelperService;
            JoinPoint userIdJoinPoint = Factory.makeJP(ajc$tjp_76, ajc$this, user);
            int userId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure153(new Object[] { ajc$this, user, userIdJoinPoint })
                            .linkClosureAndJoinPoint(4112)));

            JoinPoint keychainJoinPoint = Factory.makeJP(ajc$tjp_77, ajc$this, context);
            IPublishingKeychain keychain = (IPublishingKeychain) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure155(new Object[] { ajc$this, context, keychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint keychainDataJoinPoint = Factory.makeJP(ajc$tjp_78, ajc$this, keychain);
            KeychainData keychainData = (KeychainData) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure157(new Object[] { ajc$this, keychain, keychainDataJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint localeCodeJoinPoint = Factory.makeJP(ajc$tjp_79, ajc$this, context);
            LocaleCode localeCode = (LocaleCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure159(new Object[] { ajc$this, context, localeCodeJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint localeJoinPoint = Factory.makeJP(ajc$tjp_80, ajc$this, localeCode);
            Locale locale = (Locale) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure161(new Object[] { ajc$this, localeCode, localeJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint keychainHelperJoinPoint = Factory.makeJP(ajc$tjp_81, ajc$this, helperService,
                    new Object[] { Conversions.intObject(userId), keychainData, locale, metric });
            // This is the first keychain helper pass, using the user id and the locale built from
            // the context's locale code. Both helper passes run before the workbook is created, so
            // a failure in either creates nothing.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure163(new Object[] { ajc$this, helperService,
                            Conversions.intObject(userId), keychainData, locale, metric, keychainHelperJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // Create parent entity - workbook and associated entities.
            Date publishDateUtc = new Date();

            PublishingHelperService connectorHelperService = ajc$this.m_publishingHelperService;
            JoinPoint connectorsJoinPoint = Factory.makeJP(ajc$tjp_82, ajc$this, context);
            List connectors = (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure165(new Object[] { ajc$this, context, connectorsJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint webDataConnectorsJoinPoint = Factory.makeJP(ajc$tjp_83, ajc$this, connectorHelperService, connectors);
            Set localWebdataconnectors = (Set) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure167(new Object[] { ajc$this, connectorHelperService, connectors,
                            webDataConnectorsJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint contextWorkbookJoinPoint = Factory.makeJP(ajc$tjp_84, ajc$this, context);
            // This branch reads the context workbook twice, once for isPresent and once for get.
            // The get below holds only if both reads return the same present value.
            if (((Optional) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure169(new Object[] { ajc$this, context, contextWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112))).isPresent()) {
                PublishingHelperService resourceHelperService = ajc$this.m_publishingHelperService;
                JoinPoint contextWorkbookGetJoinPoint = Factory.makeJP(ajc$tjp_85, ajc$this, context);
                IWorkbook contextWorkbook = (IWorkbook) ((Optional) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure171(new Object[] { ajc$this, context, contextWorkbookGetJoinPoint })
                                .linkClosureAndJoinPoint(4112))).get();

                JoinPoint contextWorkbookIdJoinPoint = Factory.makeJP(ajc$tjp_86, ajc$this, contextWorkbook);
                int contextWorkbookId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure173(new Object[] { ajc$this, contextWorkbook, contextWorkbookIdJoinPoint })
                                .linkClosureAndJoinPoint(4112)));

                IKeychainService.ResourceType resourceType = IKeychainService.ResourceType.WORKBOOK;
                JoinPoint resourceJoinPoint = Factory.makeJP(ajc$tjp_87, ajc$this, resourceHelperService,
                        Conversions.intObject(contextWorkbookId), resourceType);
                PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure175(new Object[] { ajc$this, resourceHelperService,
                                Conversions.intObject(contextWorkbookId), resourceType, resourceJoinPoint })
                                .linkClosureAndJoinPoint(4112));
            }

            PublishingHelperService updateHelperService = ajc$this.m_publishingHelperService;
            JoinPoint updateKeychainJoinPoint = Factory.makeJP(ajc$tjp_88, ajc$this, context);
            IPublishingKeychain updateKeychain = (IPublishingKeychain) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure177(new Object[] { ajc$this, context, updateKeychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint updateKeychainDataJoinPoint = Factory.makeJP(ajc$tjp_89, ajc$this, updateKeychain);
            KeychainData updateKeychainData = (KeychainData) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure179(new Object[] { ajc$this, updateKeychain, updateKeychainDataJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint updateHelperJoinPoint = Factory.makeJP(ajc$tjp_90, ajc$this, updateHelperService,
                    new Object[] { user, updateKeychainData, metric });
            // This is the second helper pass over the keychain data, this time with the user
            // object rather than the id.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure181(new Object[] { ajc$this, updateHelperService, user,
                            updateKeychainData, metric, updateHelperJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            PublishingHelperService encryptionHelperService = ajc$this.m_publishingHelperService;
            JoinPoint encryptFlagJoinPoint = Factory.makeJP(ajc$tjp_91, ajc$this, workbookParams);
            boolean encryptFlag = Conversions.booleanValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure183(new Object[] { ajc$this, workbookParams, encryptFlagJoinPoint })
                            .linkClosureAndJoinPoint(4112)));

            JoinPoint encryptionKeychainJoinPoint = Factory.makeJP(ajc$tjp_92, ajc$this, context);
            IPublishingKeychain encryptionKeychain = (IPublishingKeychain) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure185(new Object[] { ajc$this, context, encryptionKeychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint keychainValueJoinPoint = Factory.makeJP(ajc$tjp_93, ajc$this, encryptionKeychain);
            String keychainValue = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure187(new Object[] { ajc$this, encryptionKeychain, keychainValueJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint keychainStringJoinPoint = Factory.makeJP(ajc$tjp_94, ajc$this, encryptionHelperService,
                    Conversions.booleanObject(encryptFlag), keychainValue);
            // The keychain string handed to the create step is computed from the encrypt flag and
            // the raw keychain value.
            String keychainString = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure189(new Object[] { ajc$this, encryptionHelperService,
                            Conversions.booleanObject(encryptFlag), keychainValue, keychainStringJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint contentNameJoinPoint = Factory.makeJP(ajc$tjp_95, ajc$this, context);
            String contentName = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure191(new Object[] { ajc$this, context, contentNameJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint dataSourcesJoinPoint = Factory.makeJP(ajc$tjp_96, ajc$this, context);
            List dataSources = (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure193(new Object[] { ajc$this, context, dataSourcesJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint createLanguageJoinPoint = Factory.makeJP(ajc$tjp_97, ajc$this, context);
            // The workbook has to exist before the views step below, which receives it.
            // keychainString at this point is the value built from the encrypt flag and the
            // keychain value, before the user and web data connector passes further down.
            Workbook workbook = ajc$this.createOrUpdateWorkbookAndAssociatedEntities(metric, user, context, contentName,
                    dataSources, site, existingWorkbook, publishDateUtc, keychainString,
                    (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure195(new Object[] { ajc$this, context, createLanguageJoinPoint })
                                    .linkClosureAndJoinPoint(4112)));

            // This comes from the lookup made before the workbook was created or updated. It
            // describes the state before this publish, not the workbook returned above, so a first
            // publish still counts as new here.
            boolean isNewWorkbook = !existingWorkbook.isPresent();

            // Create child entities.
            ajc$this.m_processWorkbookViewsActivity.createOrUpdateViewsAndAssociatedEntities(context, workbook,
                    viewParamsList, publishDateUtc, existingWorkbook, metric);

            // File storing, the refresh schedules step and the later user call get this wrapper,
            // and the method returns it. The raw entity goes to the encryption, attribute,
            // location and search steps.
            IWorkbook iWorkbook = new com.elverel.domain.content.workbooks.Workbook(workbook);

            WorkbookFileStoringHandler fileStoringHandler = ajc$this.m_workbookFileStoringHandler;
            JoinPoint ownerJoinPoint = Factory.makeJP(ajc$tjp_98, ajc$this, user);
            IUser owner = (IUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure197(new Object[] { ajc$this, user, ownerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint storeFlagJoinPoint = Factory.makeJP(ajc$tjp_99, ajc$this, context);
            // The Boolean result is unboxed, so a null from this call throws NullPointerException
            // before the file is stored.
            boolean storeFlag = (Boolean) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure199(new Object[] { ajc$this, context, storeFlagJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint storeFileJoinPoint = Factory.makeJP(ajc$tjp_100, ajc$this, fileStoringHandler,
                    new Object[] { iWorkbook, workbookParams, externalFileInfo, owner, uploadResult,
                            localWebdataconnectors, Conversions.booleanObject(storeFlag) });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure201(new Object[] { ajc$this, fileStoringHandler, iWorkbook,
                            workbookParams, externalFileInfo, owner, uploadResult, localWebdataconnectors,
                            Conversions.booleanObject(storeFlag), storeFileJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint contextSiteJoinPoint = Factory.makeJP(ajc$tjp_101, ajc$this, context);
            ISite contextSite = (ISite) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure203(new Object[] { ajc$this, context, contextSiteJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // This call on this instance runs after the file is stored and gets the context site
            // with existingWorkbook.
            JoinPoint siteWorkbookJoinPoint = Factory.makeJP(ajc$tjp_102, ajc$this, ajc$this, contextSite, existingWorkbook);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure205(new Object[] { ajc$this, ajc$this, contextSite, existingWorkbook,
                            siteWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            PublishingExtractEncryptionService extractEncryptionService = ajc$this.m_publishingExtractEncryptionService;
            JoinPoint encryptionLanguageJoinPoint = Factory.makeJP(ajc$tjp_103, ajc$this, context);
            LanguageCode encryptionLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure207(new Object[] { ajc$this, context, encryptionLanguageJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // isNewWorkbook tells the extract encryption step whether the workbook was created by
            // this publish or already existed.
            JoinPoint extractEncryptionJoinPoint = Factory.makeJP(ajc$tjp_104, ajc$this, extractEncryptionService,
                    new Object[] { workbook, Conversions.booleanObject(isNewWorkbook), workbookParams, encryptionLanguage });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure209(new Object[] { ajc$this, extractEncryptionService, workbook,
                            Conversions.booleanObject(isNewWorkbook), workbookParams, encryptionLanguage,
                            extractEncryptionJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IKeychainService keychainService = ajc$this.m_keychainService;
            JoinPoint userKeychainJoinPoint = Factory.makeJP(ajc$tjp_105, ajc$this, keychainService, user, keychainString);
            // keychainString is overwritten here, so the create call above saw the earlier value.
            // This user pass must run before the web data connector pass below, which reads the
            // new value.
            keychainString = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure211(new Object[] { ajc$this, keychainService, user, keychainString,
                            userKeychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IKeychainService webDataKeychainService = ajc$this.m_keychainService;
            JoinPoint webDataKeychainJoinPoint = Factory.makeJP(ajc$tjp_106, ajc$this, webDataKeychainService,
                    keychainString, localWebdataconnectors);
            String keychainStr = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure213(new Object[] { ajc$this, webDataKeychainService, keychainString,
                            localWebdataconnectors, webDataKeychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // Only the string that has been through both the user and the web data connector
            // passes becomes the encrypted attribute set on the workbook.
            IEncryptedAttributesService encryptedAttributesService = ajc$this.m_encryptedAttributesService;
            JoinPoint attributeJoinPoint = Factory.makeJP(ajc$tjp_107, ajc$this, encryptedAttributesService, keychainStr);
            EncryptedAttribute attribute = (EncryptedAttribute) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure215(new Object[] { ajc$this, encryptedAttributesService, keychainStr,
                            attributeJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint setAttributeJoinPoint = Factory.makeJP(ajc$tjp_108, ajc$this, workbook, attribute);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure217(new Object[] { ajc$this, workbook, attribute, setAttributeJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            ProcessWorkbookRefreshSchedulesActivity refreshSchedulesActivity = ajc$this.m_processWorkbookRefreshExtractSchedulesActivity;
            JoinPoint refreshSchedulesJoinPoint = Factory.makeJP(ajc$tjp_109, ajc$this, refreshSchedulesActivity, iWorkbook, context);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure219(new Object[] { ajc$this, refreshSchedulesActivity, iWorkbook, context,
                            refreshSchedulesJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint paramsUserJoinPoint = Factory.makeJP(ajc$tjp_110, ajc$this, ajc$this,
                    new Object[] { workbookParams, user, workbook, context });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure221(new Object[] { ajc$this, ajc$this, workbookParams, user, workbook,
                            context, paramsUserJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint userWorkbookJoinPoint = Factory.makeJP(ajc$tjp_111, ajc$this, ajc$this, user, iWorkbook);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure223(new Object[] { ajc$this, ajc$this, user, iWorkbook,
                            userWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            ILocationService locationService = ajc$this.m_locationService;
            JoinPoint contentIdJoinPoint = Factory.makeJP(ajc$tjp_112, ajc$this, workbook);
            ContentParams contentParams = new ContentParams((Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure225(new Object[] { ajc$this, workbook, contentIdJoinPoint })
                            .linkClosureAndJoinPoint(4112)), ContentType.WORKBOOK);

            JoinPoint locationLanguageJoinPoint = Factory.makeJP(ajc$tjp_113, ajc$this, context);
            LanguageCode locationLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure227(new Object[] { ajc$this, context, locationLanguageJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint languageStringJoinPoint = Factory.makeJP(ajc$tjp_114, ajc$this, locationLanguage);
            String languageString = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure229(new Object[] { ajc$this, locationLanguage, languageStringJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // The location service gets the same containerParams as the lookup and the lock, the
            // content id of the workbook, a literal true and the language as a string.
            JoinPoint locationJoinPoint = Factory.makeJP(ajc$tjp_115, ajc$this, locationService,
                    new Object[] { user, containerParams, contentParams, Conversions.booleanObject(true), languageString });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure231(new Object[] { ajc$this, locationService, user, containerParams,
                            contentParams, Conversions.booleanObject(true), languageString, locationJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint metricWorkbookJoinPoint = Factory.makeJP(ajc$tjp_116, ajc$this, ajc$this,
                    new Object[] { metric, context, workbook, existingWorkbook });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure233(new Object[] { ajc$this, ajc$this, metric, context, workbook,
                            existingWorkbook, metricWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IPendingItemsTrackerFactory trackerFactory = ajc$this.m_trackerFactory;
            JoinPoint trackerJoinPoint = Factory.makeJP(ajc$tjp_117, ajc$this, trackerFactory);
            IPendingItemsTracker tracker = (IPendingItemsTracker) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure235(new Object[] { ajc$this, trackerFactory, trackerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // Two pending updates are registered, each with its own tracker from the factory. The
            // first is a WORKBOOK UPDATE_CHILDREN on the workbook id; the second is keyed by the
            // content type name and the same id read again.
            SearchIndexEntityType entityType = SearchIndexEntityType.WORKBOOK;
            IPendingSearchUpdate.IndexOperation operation = IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN;
            JoinPoint workbookIdJoinPoint = Factory.makeJP(ajc$tjp_118, ajc$this, workbook);
            // The Integer id is unboxed here, so a null id throws NullPointerException before the
            // search update is registered.
            int workbookId = (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure237(new Object[] { ajc$this, workbook, workbookIdJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint trackSearchJoinPoint = Factory.makeJP(ajc$tjp_119, ajc$this, tracker,
                    new Object[] { entityType, operation, Conversions.intObject(workbookId) });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure239(new Object[] { ajc$this, tracker, entityType, operation,
                            Conversions.intObject(workbookId), trackSearchJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IPendingItemsTrackerFactory contentTrackerFactory = ajc$this.m_trackerFactory;
            JoinPoint contentTrackerJoinPoint = Factory.makeJP(ajc$tjp_120, ajc$this, contentTrackerFactory);
            IPendingItemsTracker contentTracker = (IPendingItemsTracker) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure241(new Object[] { ajc$this, contentTrackerFactory, contentTrackerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            ContentType contentType = ContentType.WORKBOOK;
            JoinPoint contentTypeNameJoinPoint = Factory.makeJP(ajc$tjp_121, ajc$this, contentType);
            String contentTypeName = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure243(new Object[] { ajc$this, contentType, contentTypeNameJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint contentWorkbookIdJoinPoint = Factory.makeJP(ajc$tjp_122, ajc$this, workbook);
            // The id is read again and unboxed, so a null id throws NullPointerException here too.
            int contentWorkbookId = (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure245(new Object[] { ajc$this, workbook, contentWorkbookIdJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint trackContentJoinPoint = Factory.makeJP(ajc$tjp_123, ajc$this, contentTracker, contentTypeName,
                    Conversions.intObject(contentWorkbookId));
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure247(new Object[] { ajc$this, contentTracker, contentTypeName,
                            Conversions.intObject(contentWorkbookId), trackContentJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // This is the last step before return; it gets the workbook entity and the external
            // file info passed in.
            JoinPoint externalFileJoinPoint = Factory.makeJP(ajc$tjp_124, ajc$this, ajc$this, workbook, externalFileInfo);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure249(new Object[] { ajc$this, ajc$this, workbook, externalFileInfo,
                            externalFileJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            return iWorkbook;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, passes through rethrow$ on its way out.
            throw rethrow$(thrown);
        }
    }
}
