/*
 * Builds fully wired ExtractSessionAction objects on demand. Spring injects twenty-one
 * collaborators once into this component, each kept in a final field, and every create call passes
 * all of them, in a fixed order, to a new action. Callers then get that action initialized in one
 * of three ways: for a site id, for an authenticated user, or for a user with a session id taken
 * from a cookie. Each call yields a new action, so whatever init sets lives only on that one
 * instance.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.reducedresource.IReducedWorkbookService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.extracts.storage.IExtractStorageConfigurationService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.sos.IRegistry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring registers this class as a bean. The VisibleForTesting marker only records that the class
 * is more widely visible than production code needs.
 */
@Component
@VisibleForTesting
public class ExtractSessionActionFactory {

    /**
     * These collaborator fields are set once in the constructor and only read afterwards, by the
     * private create method, which forwards them unchanged to each new action.
     */
    private final IAppConfig m_appConfig;
    private final ITransientSessionFactory m_transientSessionFactory;
    private final ILocalizedStrings m_localizedStrings;
    private final IRegistry m_registry;
    private final VqlServerService m_vqlServerService;
    private final HyperEngineWrapperFactory m_hyperEngineWrapperFactory;
    private final ExtractActionUtil m_extractActionUtil;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final ISiteService m_siteService;
    private final IReducedWorkbookService m_reducedWorkbookService;
    private final IAuditService m_auditService;
    private final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IUserService m_userService;
    private final IDataConnectionService m_dataConnectionService;
    private final ExtractChangeObservationSupport m_extractChangeObservationSupport;
    private final IFeatureActivationService m_featureActivationService;
    private final IExtractStorageService m_extractStorageService;
    private final IExtractStorageConfigurationService m_extractStorageConfigurationService;

    /**
     * Spring calls this package-private constructor with every collaborator. It only stores them,
     * so no collaborator is used or checked for null at this point.
     */
    @Autowired
    ExtractSessionActionFactory(IAppConfig appConfig,
                                ITransientSessionFactory transientSessionFactory,
                                ILocalizedStrings localizedStrings,
                                IRegistry registry,
                                VqlServerService vqlServerService,
                                HyperEngineWrapperFactory hyperFactory,
                                ExtractActionUtil extractActionUtil,
                                IAuthorizationService authorizationService,
                                IWorkbookService workbookService,
                                IDatasourceService datasourceService,
                                ISiteService siteService,
                                IReducedWorkbookService reducedWorkbookService,
                                IAuditService auditService,
                                ISeparatedDatasourcePublishingService separatedDatasourcePublishingService,
                                IPendingItemsTrackerFactory trackerFactory,
                                IUserService userService,
                                IDataConnectionService dataConnectionService,
                                ExtractChangeObservationSupport extractChangeObservationSupport,
                                IFeatureActivationService featureActivationService,
                                IExtractStorageService extractStorageService,
                                IExtractStorageConfigurationService extractStorageConfigurationService)
    {
        // Each assignment copies one argument into its field; hyperFactory is the only argument
        // whose name differs from its field's name.
        this.m_appConfig = appConfig;
        this.m_transientSessionFactory = transientSessionFactory;
        this.m_localizedStrings = localizedStrings;
        this.m_registry = registry;
        this.m_vqlServerService = vqlServerService;
        this.m_hyperEngineWrapperFactory = hyperFactory;
        this.m_extractActionUtil = extractActionUtil;
        this.m_authorizationService = authorizationService;
        this.m_workbookService = workbookService;
        this.m_datasourceService = datasourceService;
        this.m_siteService = siteService;
        this.m_reducedWorkbookService = reducedWorkbookService;
        this.m_auditService = auditService;
        this.m_separatedDatasourcePublishingService = separatedDatasourcePublishingService;
        this.m_trackerFactory = trackerFactory;
        this.m_userService = userService;
        this.m_dataConnectionService = dataConnectionService;
        this.m_extractChangeObservationSupport = extractChangeObservationSupport;
        this.m_featureActivationService = featureActivationService;
        this.m_extractStorageService = extractStorageService;
        this.m_extractStorageConfigurationService = extractStorageConfigurationService;
    }

    /**
     * Returns an action that init has not yet been called on, which is why it stays private and is
     * reached only through the overloads below. The arguments are positional and must match the
     * ExtractSessionAction constructor's order. Adding a collaborator therefore means changing
     * this list, the fields and the factory constructor together.
     */
    private ExtractSessionAction create() {
        return new ExtractSessionAction(m_appConfig,
                m_transientSessionFactory,
                m_localizedStrings,
                m_registry,
                m_vqlServerService,
                m_hyperEngineWrapperFactory,
                m_extractActionUtil,
                m_authorizationService,
                m_workbookService,
                m_datasourceService,
                m_siteService,
                m_reducedWorkbookService,
                m_auditService,
                m_separatedDatasourcePublishingService,
                m_trackerFactory,
                m_userService,
                m_dataConnectionService,
                m_extractChangeObservationSupport,
                m_featureActivationService,
                m_extractStorageService,
                m_extractStorageConfigurationService);
    }

    /**
     * Initializes the new action from a site id alone, with no user supplied.
     */
    ExtractSessionAction create(int siteId) {
        // The action is built first and returned only after init finishes, so callers never see an
        // uninitialized action; if init throws, the half-built action is simply dropped.
        ExtractSessionAction action = create();
        action.init(siteId);
        return action;
    }

    /**
     * Initializes the action for an already authenticated user. The factory does no checking of
     * its own and hands the user to init as given.
     */
    ExtractSessionAction create(IAuthenticatedUser authUser) {
        ExtractSessionAction action = create();
        action.init(authUser);
        return action;
    }

    /**
     * Initializes the action for a user plus a workgroup session id read from a cookie; both
     * values go to init unchanged.
     */
    ExtractSessionAction create(IUser user, String cookieWorkgroupSessionId) {
        ExtractSessionAction action = create();
        action.init(user, cookieWorkgroupSessionId);
        return action;
    }
}
