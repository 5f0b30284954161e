package com.elverel.domain.publishing.workbook;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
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
import com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks;
import com.elverel.domain.publishing.shared.IPublishingValidationExistingContext;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.springframework.stereotype.Component;

/**
 * Bodies of the advised calls made while publishing a workbook; each one performs
 * the original call on its target.
 */
@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {

    /**
     * The advised call's original arguments arrive as explicit parameters. Each body forwards them
     * to the named target unchanged. The action and join point are accepted so every body has the
     * same shape.
     */
    static final ISite getSite_aroundBody108(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getSite();
    }

    static final void deferConstraints_aroundBody110(PublishWorkbookAction action, IPersistenceContextDao dao,
            JoinPoint point) {
        dao.deferConstraints();
    }

    static final PublishWorkbookParams getInput_aroundBody112(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getInput();
    }

    static final IAuthenticatedUser getAuthenticatedUser_aroundBody114(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getAuthenticatedUser();
    }

    static final String getWorkbookName_aroundBody116(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.getWorkbookName();
    }

    static final IContainerParams getContainerParams_aroundBody118(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getContainerParams();
    }

    /**
     * Same call as the other getContainerParams bodies. Each advised call has its own method, so
     * these are not merged.
     */
    static final IContainerParams getContainerParams_aroundBody120(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getContainerParams();
    }

    static final boolean isContainerProject_aroundBody122(PublishWorkbookAction action, IContainerParams params,
            JoinPoint point) {
        return params.isContainerProject();
    }

    static final int getId_aroundBody124(PublishWorkbookAction action, ISite site, JoinPoint point) {
        return site.getId();
    }

    static final int getNumericalContainerId_aroundBody126(PublishWorkbookAction action, IContainerParams params,
            JoinPoint point) {
        return params.getNumericalContainerId();
    }

    /**
     * Argument order is site id, container id, then workbook name. The two ints share a type, so
     * swapping them still compiles.
     */
    static final void lockOnWorkbookWithoutBlocking_aroundBody128(PublishWorkbookAction action, ILockService service,
            int siteId, int containerId, String workbookName, JoinPoint point) {
        service.lockOnWorkbookWithoutBlocking(siteId, containerId, workbookName);
    }

    static final Metrics getMetrics_aroundBody130(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.getMetrics();
    }

    static final LanguageCode getLanguageCode_aroundBody132(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    /**
     * Builds and returns the exception without throwing it. The args array is passed through to
     * the factory as given.
     */
    static final PublishingConcurrentUpdateException buildPublishingConcurrentUpdateException_aroundBody134(PublishWorkbookAction action,
            PublishingExceptionFactory factory, PublishingErrorCode errorCode, Metrics metrics, LanguageCode languageCode,
            Object[] args, JoinPoint point) {
        return factory.buildPublishingConcurrentUpdateException(errorCode, metrics, languageCode, args);
    }

    static final String getWorkbookName_aroundBody136(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.getWorkbookName();
    }

    static final IWorkbook findWorkbookByContainerParamsAndName_aroundBody138(PublishWorkbookAction action,
            IWorkbookService service, IAuthenticatedUser user, IContainerParams params, String workbookName,
            JoinPoint point) {
        return service.findWorkbookByContainerParamsAndName(user, params, workbookName);
    }

    static final IAuthenticatedUser getAuthenticatedUser_aroundBody140(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getAuthenticatedUser();
    }

    static final IContainerParams getContainerParams_aroundBody142(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getContainerParams();
    }

    /**
     * The raw Optional of the existing workbook is forwarded without unwrapping, so an empty
     * Optional is passed to the checks as well.
     */
    static final void checksForWorkbook_aroundBody144(PublishWorkbookAction action,
            ExistingContentConsistencyChecks checks, IAuthenticatedUser user,
            IPublishingValidationExistingContext validationContext, Optional existingWorkbook,
            IContainerParams params, JoinPoint point) {
        checks.checksForWorkbook(user, validationContext, existingWorkbook, params);
    }

    static final Metrics getMetrics_aroundBody146(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.getMetrics();
    }

    static final LanguageCode getLanguageCode_aroundBody148(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    /**
     * No instance target: this body calls the static checker directly, passing the factory it
     * should use to build any failure.
     */
    static final void verifyNoActiveExtractCreationJob_aroundBody150(PublishWorkbookAction action, Metrics metrics,
            Optional existingWorkbook, LanguageCode languageCode, PublishingExceptionFactory factory, JoinPoint point) {
        ConcurrentExtractTaskChecker.verifyNoActiveExtractCreationJob(metrics, existingWorkbook, languageCode, factory);
    }

    static final int getSiteId_aroundBody152(PublishWorkbookAction action, IAuthenticatedUser user, JoinPoint point) {
        return user.getSiteId();
    }

    static final IPublishingKeychain getPublishingKeychain_aroundBody154(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getPublishingKeychain();
    }

    static final KeychainData getKeychainData_aroundBody156(PublishWorkbookAction action, IPublishingKeychain keychain,
            JoinPoint point) {
        return keychain.getKeychainData();
    }

    /**
     * Returns the LocaleCode wrapper. The getLocale body that follows converts it to the
     * java.util.Locale taken by processManagedKeychain.
     */
    static final LocaleCode getLocale_aroundBody158(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getLocale();
    }

    static final Locale getLocale_aroundBody160(PublishWorkbookAction action, LocaleCode localeCode, JoinPoint point) {
        return localeCode.getLocale();
    }

    static final void processManagedKeychain_aroundBody162(PublishWorkbookAction action,
            PublishingHelperService service, int siteId, KeychainData data, Locale locale, IMetric metric,
            JoinPoint point) {
        // The forwarded call can throw exceptions this body does not declare. Any Throwable is
        // handed to rethrow$, and whatever that returns is thrown, so no failure is swallowed
        // here.
        try {
            service.processManagedKeychain(siteId, data, locale, metric);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final List getDatasourceInfoList_aroundBody164(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getDatasourceInfoList();
    }

    /**
     * The datasource info list is raw. The returned raw Set is what saveWorkbookFile later
     * receives as localWebdataconnectors.
     */
    static final Set getLocalWebdataconnectors_aroundBody166(PublishWorkbookAction action,
            PublishingHelperService service, List datasourceInfoList, JoinPoint point) {
        return service.getLocalWebdataconnectors(datasourceInfoList);
    }

    static final Optional getExistingWorkbook_aroundBody168(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getExistingWorkbook();
    }

    /**
     * Same call as the body above. Each advised call keeps its own method even when the forwarded
     * call is identical.
     */
    static final Optional getExistingWorkbook_aroundBody170(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getExistingWorkbook();
    }

    /**
     * IWorkbook.getId returns a primitive int, which is what removeKeychainEntryUsage takes as the
     * workbook id.
     */
    static final int getId_aroundBody172(PublishWorkbookAction action, IWorkbook workbook, JoinPoint point) {
        return workbook.getId();
    }

    static final void removeKeychainEntryUsage_aroundBody174(PublishWorkbookAction action,
            PublishingHelperService service, int workbookId, IKeychainService.ResourceType type, JoinPoint point) {
        service.removeKeychainEntryUsage(workbookId, type);
    }

    static final IPublishingKeychain getPublishingKeychain_aroundBody176(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getPublishingKeychain();
    }

    static final KeychainData getKeychainData_aroundBody178(PublishWorkbookAction action, IPublishingKeychain keychain,
            JoinPoint point) {
        return keychain.getKeychainData();
    }

    static final void processAndAddSavedCredentials_aroundBody180(PublishWorkbookAction action,
            PublishingHelperService service, IAuthenticatedUser user, KeychainData data, IMetric metric,
            JoinPoint point) {
        // Same rethrow pattern as the managed keychain body: undeclared throwables from saving
        // credentials go through rethrow$ rather than being caught and dropped.
        try {
            service.processAndAddSavedCredentials(user, data, metric);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final boolean isDiscardKeychain_aroundBody182(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.isDiscardKeychain();
    }

    static final IPublishingKeychain getPublishingKeychain_aroundBody184(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getPublishingKeychain();
    }

    static final String getKeychain_aroundBody186(PublishWorkbookAction action, IPublishingKeychain keychain,
            JoinPoint point) {
        return keychain.getKeychain();
    }

    /**
     * Java strings are immutable, so the keychain with passwords removed exists only in the
     * returned value. The argument is left as it was.
     */
    static final String deletePasswords_aroundBody188(PublishWorkbookAction action, PublishingHelperService service,
            boolean discardKeychain, String keychain, JoinPoint point) {
        return service.deletePasswords(discardKeychain, keychain);
    }

    static final String getWorkbookVersion_aroundBody190(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getWorkbookVersion();
    }

    static final List getDatasourceInfoList_aroundBody192(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getDatasourceInfoList();
    }

    static final LanguageCode getLanguageCode_aroundBody194(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    static final IUser getUser_aroundBody196(PublishWorkbookAction action, IAuthenticatedUser user, JoinPoint point) {
        return user.getUser();
    }

    /**
     * Returns a boxed Boolean, but saveWorkbookFile takes a primitive boolean. A null value here
     * throws NullPointerException where it is unboxed.
     */
    static final Boolean getCalculateChecksum_aroundBody198(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getCalculateChecksum();
    }

    /**
     * Forwards all seven arguments in order. existingWorkbook and localWebdataconnectors are raw
     * types, so a swapped Optional or Set argument would not be caught at compile time.
     */
    static final void saveWorkbookFile_aroundBody200(PublishWorkbookAction action, WorkbookFileStoringHandler handler,
            IWorkbook workbook, PublishWorkbookParams params, WorkbookExternalFileInfo info, IUser user,
            Optional existingWorkbook, Set localWebdataconnectors, boolean calculateChecksum, JoinPoint point) {
        handler.saveWorkbookFile(workbook, params, info, user, existingWorkbook, localWebdataconnectors,
                calculateChecksum);
    }

    static final ISite getSite_aroundBody202(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getSite();
    }

    /**
     * Calls go to target, not to action. The two are separate parameters, so a change that swaps
     * them would run the method on a different instance.
     */
    static final void updateRevisionMetadata_aroundBody204(PublishWorkbookAction action, PublishWorkbookAction target,
            ISite site, Optional existingWorkbook, JoinPoint point) {
        target.updateRevisionMetadata(site, existingWorkbook);
    }

    static final LanguageCode getLanguageCode_aroundBody206(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    /**
     * The encrypted flag is a primitive boolean. Params and language code are forwarded for the
     * service to use as it needs.
     */
    static final void setPublishedWorkbookEncryptionState_aroundBody208(PublishWorkbookAction action,
            PublishingExtractEncryptionService service, Workbook workbook, boolean encrypted,
            PublishWorkbookParams params, LanguageCode languageCode, JoinPoint point) {
        service.setPublishedWorkbookEncryptionState(workbook, encrypted, params, languageCode);
    }

    /**
     * The converted keychain is only in the return value. The string passed in is not altered.
     */
    static final String convertDataserverConnectionsToLocal_aroundBody210(PublishWorkbookAction action,
            IKeychainService service, IAuthenticatedUser user, String keychain, JoinPoint point) {
        return service.convertDataserverConnectionsToLocal(user, keychain);
    }

    /**
     * Like the dataserver conversion, the result must be taken from the return value. The set of
     * web data connectors is forwarded unchanged.
     */
    static final String convertWebDataConnectionsToLocal_aroundBody212(PublishWorkbookAction action,
            IKeychainService service, String keychain, Set webDataConnectors, JoinPoint point) {
        return service.convertWebDataConnectionsToLocal(keychain, webDataConnectors);
    }

    /**
     * Produces the encrypted form of the value. setEmbeddedAndAssetKey takes this
     * EncryptedAttribute, not the plain string.
     */
    static final EncryptedAttribute encryptAttribute_aroundBody214(PublishWorkbookAction action,
            IEncryptedAttributesService service, String value, JoinPoint point) {
        return service.encryptAttribute(value);
    }

    static final void setEmbeddedAndAssetKey_aroundBody216(PublishWorkbookAction action, Workbook workbook,
            EncryptedAttribute attribute, JoinPoint point) {
        workbook.setEmbeddedAndAssetKey(attribute);
    }

    static final void accept_aroundBody218(PublishWorkbookAction action,
            ProcessWorkbookRefreshSchedulesActivity activity, IWorkbook workbook, IPublishWorkbookContext context,
            JoinPoint point) {
        activity.accept(workbook, context);
    }

    /**
     * As with the revision metadata body, the call is made on target. The Workbook entity and the
     * whole context are passed through as given.
     */
    static final void processTabCmdCustomOAuthParams_aroundBody220(PublishWorkbookAction action,
            PublishWorkbookAction target, PublishWorkbookParams params, IAuthenticatedUser user, Workbook workbook,
            IPublishWorkbookContext context, JoinPoint point) {
        target.processTabCmdCustomOAuthParams(params, user, workbook, context);
    }

    /**
     * Runs on target. The workbook is the interface type here, unlike the entity passed to the
     * OAuth and permissions bodies.
     */
    static final void auditPublishWorkbook_aroundBody222(PublishWorkbookAction action, PublishWorkbookAction target,
            IAuthenticatedUser user, IWorkbook workbook, JoinPoint point) {
        target.auditPublishWorkbook(user, workbook);
    }

    /**
     * Workbook.getId returns an Integer, while IWorkbook.getId returns an int. Passing a null id
     * where an int is expected, such as scheduleForIndexing's entityId, throws
     * NullPointerException on unboxing.
     */
    static final Integer getId_aroundBody224(PublishWorkbookAction action, Workbook workbook, JoinPoint point) {
        return workbook.getId();
    }

    static final LanguageCode getLanguageCode_aroundBody226(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    /**
     * Turns the LanguageCode into the string form that addContentToContainer takes as its language
     * argument.
     */
    static final String getCode_aroundBody228(PublishWorkbookAction action, LanguageCode languageCode,
            JoinPoint point) {
        return languageCode.getCode();
    }

    /**
     * The boolean flag and language string are forwarded in this order after the content params.
     */
    static final void addContentToContainer_aroundBody230(PublishWorkbookAction action, ILocationService service,
            IAuthenticatedUser user, IContainerParams params, ContentParams contentParams, boolean flag,
            String language, JoinPoint point) {
        service.addContentToContainer(user, params, contentParams, flag, language);
    }

    static final void addPermissionsForWorkbook_aroundBody232(PublishWorkbookAction action,
            PublishWorkbookAction target, IMetric metric, IPublishWorkbookContext context, Workbook workbook,
            Optional existingWorkbook, JoinPoint point) {
        // Runs on target. The existing workbook Optional is forwarded as is, so an empty Optional
        // reaches addPermissionsForWorkbook unchanged.
        target.addPermissionsForWorkbook(metric, context, workbook, existingWorkbook);
    }

    /**
     * The tracker is fetched from the factory separately for indexing and for the owner change
     * notification. The two calls are independent bodies.
     */
    static final IPendingItemsTracker getPendingItemsTracker_aroundBody234(PublishWorkbookAction action,
            IPendingItemsTrackerFactory factory, JoinPoint point) {
        return factory.getPendingItemsTracker();
    }

    static final Integer getId_aroundBody236(PublishWorkbookAction action, Workbook workbook, JoinPoint point) {
        return workbook.getId();
    }

    static final void scheduleForIndexing_aroundBody238(PublishWorkbookAction action, IPendingItemsTracker tracker,
            SearchIndexEntityType type, IPendingSearchUpdate.IndexOperation operation, int entityId,
            JoinPoint point) {
        tracker.scheduleForIndexing(type, operation, entityId);
    }

    static final IPendingItemsTracker getPendingItemsTracker_aroundBody240(PublishWorkbookAction action,
            IPendingItemsTrackerFactory factory, JoinPoint point) {
        return factory.getPendingItemsTracker();
    }

    /**
     * Enum.name() gives the constant's declared name, regardless of any toString override. That
     * string is what scheduleOwnerChangeNotification receives as the content type.
     */
    static final String name_aroundBody242(PublishWorkbookAction action, ContentType type, JoinPoint point) {
        return type.name();
    }

    static final Integer getId_aroundBody244(PublishWorkbookAction action, Workbook workbook, JoinPoint point) {
        return workbook.getId();
    }

    static final void scheduleOwnerChangeNotification_aroundBody246(PublishWorkbookAction action,
            IPendingItemsTracker tracker, String contentType, int contentId, JoinPoint point) {
        tracker.scheduleOwnerChangeNotification(contentType, contentId);
    }

    static final void handleGeocodingMetadata_aroundBody248(PublishWorkbookAction action, PublishWorkbookAction target,
            Workbook workbook, WorkbookExternalFileInfo info, JoinPoint point) {
        // Runs on target with the same file info object that is passed when the workbook file is
        // saved.
        target.handleGeocodingMetadata(workbook, info);
    }
}
