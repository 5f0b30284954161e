/*
 * Manages data-driven alerts on views and customized views: creating, editing, listing,
 * suspending, deleting and transferring them, and managing their user recipients. Editing calls
 * such as update, delete, resume and manual suspend first check that alerts are enabled on the
 * caller's active site. They then load the alert within the caller's site and require that the
 * caller can see its view. Only then do they require ownership or admin rights before writing
 * through the alert and recipient DAOs. Creating an alert or adding recipients queues a
 * CheckDataAlert background job. The job path returns through skipAndUpdateLastChecked,
 * checkDataAlert and updateDataAlertHistory, which hand evaluation to DataAlertRunner and keep the
 * failure count, last-checked time and suspend state that drive owner notifications and automatic
 * suspension.
 */
package com.elverel.domain.content.dataalerts;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.dao.IDataAlertsRecipientDao;
import com.elverel.domain.content.dataalerts.exceptions.DataDrivenAlertsDisabledException;
import com.elverel.domain.content.dataalerts.exceptions.errorcodes.DataDrivenAlertErrorCode;
import com.elverel.domain.content.dataalerts.util.IDataAlertSuspendThresholdHelper;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.DataAlertException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourcesNotConnectedException;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.UnicodeUtils;
import com.elverel.utils.logging.StructuredLogging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The delayed-instantiation annotation is there because this service and DataAlertRunner depend on
 * each other: the runner is injected here and is called back for evaluation and notifications.
 */
@Service
@UseDelayedInstantiationProxy(justification = "DataAlertRunner <--> DataAlertService")
public class DataAlertService implements IDataAlertService {
    private final Logger               m_logger                           = LoggerFactory.getLogger( DataAlertService.class );

    private final IAppConfig m_app;

    private final IDataAlertDao m_dataAlertDao;

    private final IDataAlertsRecipientDao m_dataAlertsRecipientDao;

    private final ISiteService m_siteService;

    private final ISiteSettingsService m_siteSettingsService;

    private final IWorkbookService m_workbookService;

    private final IUserService m_userService;

    private final IAuthorizationService m_authorizationService;

    /**
     * Turns a data condition and data specification into the specification string stored on the
     * alert; serializeDataAlert maps its failures to alert errors.
     */
    private final IDataAlertSerializer m_dataAlertSerializer;

    private final IBackgroundJobService m_backgroundJobService;

    /**
     * Flushed right after a new alert is persisted, so the generated id exists before recipients
     * and the check job refer to it.
     */
    private final IPersistenceContextDao m_persistenceContextDao;

    /**
     * Decides whether an alert's failures are enough to auto-suspend it. Its threshold also bounds
     * when a recovery is reported to the owner as fixed.
     */
    private final IDataAlertSuspendThresholdHelper m_suspendThresholdHelper;

    private final ICustomizedViewDataService m_customizedViewDataService;

    /**
     * Runs the actual evaluation of an alert and sends the failing, fixed and suspended
     * notifications.
     */
    private final DataAlertRunner m_dataAlertRunner;

    /**
     * A configuration key, not a number. The limit itself is read from the app config on each
     * paged call.
     */
    static final String MAX_PAGE_SIZE = "vizportal.max_page_size";

    /**
     * Upper bound on the trimmed title, counted in Unicode characters by normalizeAndVerifyTitle;
     * a title of exactly 256 passes.
     */
    static final int MAX_TITLE_LENGTH = 256;

    @Autowired
    public DataAlertService( IAppConfig app, IDataAlertDao dataAlertDao,
            ISiteService siteService, ISiteSettingsService siteSettingsService,
            IDataAlertsRecipientDao dataAlertsRecipientDao,
            IWorkbookService workbookService,
            IUserService userService,
            IAuthorizationService authorizationService,
            IDataAlertSerializer dataAlertSerializer,
            IBackgroundJobService backgroundJobService,
            IPersistenceContextDao persistenceContextDao,
            DataAlertRunner dataAlertRunner,
            IDataAlertSuspendThresholdHelper suspendThresholdHelper,
            ICustomizedViewDataService customizedViewDataService ) {
        m_app = app;
        m_dataAlertDao = dataAlertDao;
        m_dataAlertsRecipientDao = dataAlertsRecipientDao;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_workbookService = workbookService;
        m_userService = userService;
        m_authorizationService = authorizationService;
        m_dataAlertSerializer = dataAlertSerializer;
        m_backgroundJobService = backgroundJobService;
        m_persistenceContextDao = persistenceContextDao;
        m_dataAlertRunner = dataAlertRunner;
        m_suspendThresholdHelper = suspendThresholdHelper;
        m_customizedViewDataService = customizedViewDataService;
    }

    /**
     * Tells updateFailureCount whether a run clears the streak, extends it, or leaves the count as
     * stored.
     */
    enum FailureCountAction { Reset, Increment, DontChange }

    /**
     * Checks that the caller may create alerts and can see the view, then returns the first
     * problem that keeps the given user from receiving an alert on it, or null.
     */
    @Override
    @StructuredLogging ( "DataAlertService.getErrorCodeForUser" )
    public IErrorCode getErrorCodeForUser( IAuthenticatedUser authenticatedUser,
            int userId,
            int viewId,
            boolean isCustomizedView ) {
        // Caller-side checks come first, so a caller without the capability or without sight of
        // the view gets an exception rather than an error code for the target user.
        verifyDataAlertsEnabled( authenticatedUser );
        verifyCapability( authenticatedUser, Cap.create_data_alert );
        IView view = checkPermissionsAndGetView( authenticatedUser, viewId, isCustomizedView );
        // The target user is looked up as the caller sees them; a user the caller cannot resolve
        // yields SITE_USER_NOT_FOUND below.
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> _lambda$getErrorCodeForUser$0( authenticatedUser, userId ) );
        if ( user == null ) {
            return CommonErrorCode.SITE_USER_NOT_FOUND;
        }
        // The view id passed on is that of the base view, even for a customized view, so
        // capabilities are always checked on the underlying view.
        return getErrorCodeForUser( user, view.getId() );
    }

    /**
     * Fetch the error codes of the given users for a data alert
     *
     * @param authenticatedUser user executing the call this is the person who is requesting the task level errors
     * @param userIds User Ids for which the task errors needs to be fetched.
     * @param dataAlertId data alert for which the errors of the users need to be fetched.
     * @return Map which contains each user's error keyed by the user id.
     */
    @Override
    @StructuredLogging ( "DataAlertService.getErrorCodesForUsers" )
    public Map<Integer, IErrorCode> getErrorCodesForUsers( IAuthenticatedUser authenticatedUser,
                                                           Collection<Integer> userIds,
                                                           int dataAlertId ) {
        // Throws NotFoundException when the alert is missing from the caller's site, and fails
        // when the caller cannot see its view.
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail( authenticatedUser, dataAlertId );
        boolean isCustomized = dataAlert.getCustomizedViewId() != null;
        // An alert bound to a customized view is checked through that customized view; otherwise
        // its base view id is used.
        int viewId = isCustomized ? dataAlert.getCustomizedViewId() : dataAlert.getViewId();
        IView view = checkPermissionsAndGetView( authenticatedUser, viewId, isCustomized );
        Collection<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> _lambda$getErrorCodesForUsers$1( authenticatedUser, userIds ) );
        // Only users with a problem are entered, so an empty map means every visible user can
        // receive the alert.
        Map<Integer, IErrorCode> errorCodes = new HashMap<>();
        for ( IUser user : users ) {
            IErrorCode errorCode = getErrorCodeForUser( user, view.getId() );
            if ( errorCode != null ) {
                errorCodes.put( user.getId(), errorCode );
            }
        }
        return errorCodes;
    }

    @StructuredLogging ( "DataAlertService.checkPermissionsAndGetView" )
    private IView checkPermissionsAndGetView( IAuthenticatedUser authenticatedUser, int viewId, boolean isCustomized ) {
        // Both branches resolve to the base view object; the customized branch also checks that
        // the caller can reach the customized view.
        if ( isCustomized ) {
            return m_workbookService.getViewByCustomizedViewId( authenticatedUser, viewId );
        }
        return m_workbookService.getView( authenticatedUser, viewId );
    }

    /**
     * Gets the error code that keeps the specific user from receiving alerts on the view.
     *
     * @param user
     *            The user for which the {@link IErrorCode} needs to be fetched.
     * @param viewId
     *            View whose data alerts are checked.
     * @return the first problem found, or null if there is none.
     */
    @StructuredLogging ( "DataAlertService.getErrorCodeForUser" )
    private IErrorCode getErrorCodeForUser( IUser user, int viewId ) {
        // Checks run in a fixed order and the first failure wins. For example, a user with no
        // email who is also unlicensed gets USER_INVALID_EMAIL_ADDRESS, not UNLICENSED_USER.
        if ( Strings.isNullOrEmpty( user.getEmail() ) ) {
            return CommonErrorCode.USER_INVALID_EMAIL_ADDRESS;
        }
        if ( user.isUnlicensed() ) {
            return CommonErrorCode.UNLICENSED_USER;
        }
        // Both capability checks are made for the recipient, not the caller, against the base
        // view: reading it and exporting it as an image.
        if ( !m_authorizationService.userHasCapabilityForContent( user.getId(), AuthorizableType.VIEW, viewId,
                Cap.read ) ) {
            return DataDrivenAlertErrorCode.DDA_USER_CANNOT_VIEW;
        }
        if ( !m_authorizationService.userHasCapabilityForContent( user.getId(), AuthorizableType.VIEW, viewId,
                Cap.export_image ) ) {
            return DataDrivenAlertErrorCode.DDA_USER_CANNOT_EXPORT_IMAGE;
        }
        return null;
    }

    @Override
    @StructuredLogging ( "DataAlertService.createDataAlertForView" )
    public int createDataAlertForView( IAuthenticatedUser user, int viewId, DataAlertCreateParams createParams ) {
        // Site enablement and the create capability are checked before the view is loaded, so a
        // disabled site fails without touching the workbook service.
        verifyDataAlertsEnabled( user );
        verifyCapability( user, Cap.create_data_alert );
        IView view = m_workbookService.getView( user, viewId );
        m_logger.debug( String.format( "Creating new data alert for viewId: %d with title: \"%s\"",
                viewId, createParams.title ) );
        // Serializing before anything is persisted means an invalid condition or an unreachable
        // data source fails the call without leaving a half-created alert.
        String serializedDataAlert = serializeDataAlert( user, createParams.dataCondition, createParams.dataSpecification, view, null );
        return createDataAlertWithRecipients( user, createParams, null, view, serializedDataAlert );
    }

    @Override
    @StructuredLogging ( "DataAlertService.createDataAlertForCustomizedView" )
    public int createDataAlertForCustomizedView( IAuthenticatedUser user, int customizedViewId, DataAlertCreateParams createParams ) {
        verifyDataAlertsEnabled( user );
        verifyCapability( user, Cap.create_data_alert );
        // The customized view is loaded to store its id on the alert; the view behind it is loaded
        // for the workbook id, the view id and serialization.
        ICustomizedView cView = m_workbookService.getCustomizedView( user, customizedViewId );
        IView view = m_workbookService.getViewByCustomizedViewId( user, customizedViewId );
        m_logger.debug( String.format( "Creating new data alert for customizedViewId: %d, viewId: %d  with title: \"%s\"",
                customizedViewId, view.getId(), createParams.title ) );
        String serializedDataAlert = serializeDataAlert( user, createParams.dataCondition, createParams.dataSpecification, view, cView );
        return createDataAlertWithRecipients( user, createParams, cView, view, serializedDataAlert );
    }

    /**
     * The entity is created first because its id is needed before recipients can be attached. That
     * id is returned once the recipient step completes. The rollback setting covers checked
     * exceptions as well as unchecked ones.
     */
    @Transactional ( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    private int createDataAlertWithRecipients( IAuthenticatedUser user, DataAlertCreateParams createParams, ICustomizedView cView,
            IView view, String serializedDataAlert ) {
        // The entity step also validates the specification and interval, checks management rights,
        // normalizes the title and queues a first check job.
        int dataAlertId = createDataAlertEntity( user, createParams.title, view, cView, serializedDataAlert,
                createParams.notificationIntervalInMinutes, createParams.deviceType, createParams.isPublic ).getId();
        Set<Integer> userIds = createParams.userIds;
        // Recipients are added as a separate step from creating the entity.
        addUsersToDataAlert( user, dataAlertId, userIds );
        return dataAlertId;
    }

    @StructuredLogging ( "DataAlertService.getSuspendedFlag" )
    private Boolean getSuspendedFlag( FilterParams filterParams ) {
        // Null means no suspended filter, so both suspended and running alerts are returned.
        Boolean suspendedFilterFlag = null;
        if ( filterParams != null ) {
            String filterFlag = filterParams.getEqualsValue( "suspended" );
            // A SUSPENDED value other than true or false is ignored, not rejected.
            if ( "true".equalsIgnoreCase( filterFlag ) || "false".equalsIgnoreCase( filterFlag ) ) {
                suspendedFilterFlag = Boolean.valueOf( filterFlag );
            }
        }
        return suspendedFilterFlag;
    }

    /**
     * Filter out data alerts where the user cannot view the target view or
     * customized view.
     *
     * @param dataAlertsPage Original unfiltered page of data alerts
     * @return Filtered page
     */
    @Override
    public PageOfItems<IDataAlert> filterDataAlertsWithoutViewPermissions( IAuthenticatedUser user, PageOfItems<IDataAlert> dataAlertsPage ) {
        List<IDataAlert> dataAlerts = Lists.newArrayList();
        for ( IDataAlert dataAlert : dataAlertsPage.itemsInPage ) {
            // The target is the customized view id when the alert has a customized-view owner,
            // otherwise the base view id; the branch below picks the lookup to match.
            final int targetId = dataAlert.getTargetId();
            try {
                if ( dataAlert.getCustomizedViewOwnerId() == null ) {
                    m_workbookService.getView( user, targetId );
                } else {
                    m_workbookService.getViewByCustomizedViewId( user, targetId );
                }
            } catch ( NotFoundException notFoundException ) {
                // User cannot view the target view. Filter out that data alert.
                final String targetIdTypeString;
                if ( dataAlert.getCustomizedViewOwnerId() == null )
                    targetIdTypeString = "viewId";
                else
                    targetIdTypeString = "customViewId";

                m_logger.info( String.format( "Filtering out dataAlertId: %d because target %s: %d was not found",
                        dataAlert.getId(), targetIdTypeString, targetId ) );
                continue;
            }

            dataAlerts.add( dataAlert );
        }
        // Only the current page's dropped items are subtracted. For example, totalCount 50, a page
        // of 10 and 7 kept gives 50 - 10 + 7 = 47. moreItems is passed through unchanged.
        final int adjustedTotalCount = dataAlertsPage.totalCount - dataAlertsPage.itemsInPage.size() +
                dataAlerts.size();

        return new PageOfItems<>( dataAlerts, adjustedTotalCount, dataAlertsPage.moreItems );
    }

    /**
     * The site's alerts that match the filter ("id", "viewId", "customizedViewId", "suspended")
     * and that the user may see, one page of them.
     */
    @Override
    @StructuredLogging ( "DataAlertService.getDataAlerts" )
    public PageOfItems<IDataAlert> getDataAlerts( IAuthenticatedUser user,
                                                  FilterParams filterParams,
                                                  List<SortOrderClause> sortOrderClauses,
                                                  PagingParams pagingParams ) {
        // Null sort clauses and paging params are replaced with empty defaults so the validators
        // below always get objects.
        if ( sortOrderClauses == null ) {
            sortOrderClauses = new ArrayList<>();
        }
        SharedParameterValidator.validateSortOrderClauses( sortOrderClauses );
        if ( pagingParams == null ) {
            pagingParams = new PagingParams();
        }
        // The configured max page size bounds the requested page.
        SharedParameterValidator.setPagingParams( pagingParams, m_app.getInt( MAX_PAGE_SIZE ) );

        final FilterParams filters = filterParams == null ? FilterParams.empty() : filterParams;
        List<Integer> dataAlertIds = null;
        // A single id given as an equality filter takes precedence over a list of ids; with
        // neither, no id restriction is applied.
        final Integer idFilter = filters.getIdValue( "id" );
        final List<String> idsFilter = filters.getInValue( "id" );
        if ( idFilter != null ) {
            dataAlertIds = Lists.newArrayList( idFilter );
        } else if ( idsFilter != null ) {
            // Each listed id is trimmed and parsed; an entry that is not an integer raises
            // NumberFormatException from Integer.valueOf.
            dataAlertIds = idsFilter.stream().map( id -> Integer.valueOf( id.trim() ) ).collect( Collectors.toList() );
        }
        // The third constructor argument is null here, as in getDataAlertsForView; the suspended
        // flag from getSuspendedFlag is last.
        final IDataAlertDao.DataAlertQueryFilters queryFilters = new IDataAlertDao.DataAlertQueryFilters(
                filters.getIdValue( "viewId" ), filters.getIdValue( "customizedViewId" ), null, dataAlertIds,
                getSuspendedFlag( filters ) );
        final int siteId = filters.getSiteId( user );

        // Admins and service processes see every alert of the site; anyone else only those
        // canViewDataAlert allows.
        final boolean seesAll = isSystemOrSiteAdmin( user ) || m_authorizationService.isAuthenticatedServiceProcessUser( user );
        // The site's matching alerts are fetched without paging. The visibility filter and the
        // page cut happen in memory below, so totalCount counts only alerts this user may see.
        List<IDataAlert> dataAlerts = m_dataAlertDao.getDataAlerts( siteId, null, sortOrderClauses, 0, queryFilters );
        if ( !seesAll ) {
            dataAlerts = dataAlerts.stream().filter( a -> canViewDataAlert( user, a ) ).collect( Collectors.toList() );
        }

        // The window is clamped to the filtered list. For example, with 25 alerts, startIndex 20
        // and maxItems 10, the page is items 20 to 24 and moreItems is false. With startIndex 30
        // the page is empty but totalCount stays 25.
        final int startIndex = pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
        final int fromIndex = Math.min( startIndex, dataAlerts.size() );
        final int toIndex = pagingParams.maxItems == null
                ? dataAlerts.size() : Math.min( dataAlerts.size(), fromIndex + pagingParams.maxItems );
        // subList returns a view of the backing list, so it is copied into a new ArrayList before
        // being handed to the page object.
        return new PageOfItems<>( new ArrayList<>( dataAlerts.subList( fromIndex, toIndex ) ), dataAlerts.size(),
                toIndex < dataAlerts.size() );
    }

    @StructuredLogging ( "DataAlertService.hasPermissionsToView" )
    private boolean hasPermissionsToView( IAuthenticatedUser authenticatedUser, Integer siteId, Integer dataAlertId ) {
        Preconditions.checkNotNull( siteId );
        Preconditions.checkNotNull( dataAlertId );

        // An alert of another site is never visible.
        if ( authenticatedUser.getSiteId() != siteId ) {
            return false;
        }
        IDataAlert dataAlert = m_dataAlertDao.getDataAlertById( siteId, dataAlertId );
        // A missing alert denies access.
        if ( dataAlert == null ) {
            return false;
        }

        return canViewDataAlert( authenticatedUser, dataAlert );
    }

    @StructuredLogging ( "DataAlertService.checkUserPermissionsForView" )
    private void checkUserPermissionsForView(Integer viewId, int userId) {
        // A single-element list is passed to the plural capability check. A denial is reported as
        // VIEW_NOT_FOUND through UserCannotSeeException, so the caller cannot tell a hidden view
        // from a missing one.
        boolean canAccess = m_authorizationService.userHasCapabilityForContents(userId, AuthorizableType.VIEW, Lists.newArrayList(viewId), Cap.read);
        if (!canAccess) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with id [%s].", userId, viewId));
        }
    }

    @Override
    @StructuredLogging("DataAlertService.getDataAlertIdsForTimeCheck")
    public List<Integer> getDataAlertIdsForTimeCheck(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        // Only the service process may ask for due alerts, and only on a site where alerts are
        // enabled and the site is active.
        verifyDataAlertsEnabled(user);
        verifySystemProcessUser(user, "getDataAlertIdsForTimeCheck");

        // The check interval is read from configuration on every call, so a change takes effect on
        // the next batch.
        int checkIntervalInMinutes = m_app.getInt("dataAlerts.checkIntervalInMinutes");

        return m_dataAlertDao.getDataAlertIdsByLastCheckedTime(siteId, checkIntervalInMinutes, startId, maxItems);
    }

    @Override
    @StructuredLogging("DataAlertService.getDataAlertIdsForWorkbooks")
    public List<Integer> getDataAlertIdsForWorkbooks(IAuthenticatedUser user, int siteId, Set<Integer> workbookIds,
            int startId, int maxItems) {
        // The DAO takes maxItems before startId, the reverse of this method's parameter order.
        return m_dataAlertDao.getDataAlertIdsForWorkbooks(siteId, workbookIds, maxItems, startId);
    }

    @Override
    @Transactional
    @StructuredLogging("DataAlertService.getDataAlertsForView")
    public List<IDataAlert> getDataAlertsForView(IAuthenticatedUser user, int viewId) {
        verifyDataAlertsEnabled(user);

        // throws if the user cannot see the view
        m_workbookService.getView(user, viewId);

        // A customized view counts as accessible to admins, to its creator, and to anyone when it
        // is shared. The comparison boxes the user id because getCreatorId may return an Integer.
        Set<Integer> accessibleCustomizedViewIds = m_customizedViewDataService.getCustomizedViewsForViewId(user, viewId).stream()
                .filter(cv -> _lambda$getDataAlertsForView$2(user, cv))
                .map(cv -> cv.getId())
                .collect(Collectors.toSet());

        // all alerts on the view, in one query
        List<IDataAlert> alerts = m_dataAlertDao.getDataAlerts(
                user.getSiteId(),
                null,
                new ArrayList<>(),
                0,
                new IDataAlertDao.DataAlertQueryFilters(viewId, null, null, null, null));

        // Alerts on the base view are kept. Alerts on a customized view are kept only if that view
        // passed the check above or the user receives them. Each survivor must then pass the
        // per-alert visibility rules.
        return alerts.stream()
                .filter(a -> _lambda$getDataAlertsForView$4(accessibleCustomizedViewIds, user, a))
                .filter(a -> _lambda$getDataAlertsForView$5(user, a))
                .collect(Collectors.toList());
    }

    @StructuredLogging("DataAlertService.canViewDataAlert")
    boolean canViewDataAlert(final IAuthenticatedUser user, IDataAlert alert) {
        // The cheap in-memory checks come first. Because || short-circuits, the recipient lookup
        // in the database runs only when the caller is not an admin or the creator and the alert
        // is not public.
        return
                // site and system admins
                isSystemOrSiteAdmin(user) ||
                // the creator of the alert
                user.getUserId() == alert.getCreatorId() ||
                // any site user if the alert is public
                alert.isPublic() ||
                // any individual recipient
                isUserRecipient(user, alert.getId());
    }

    @StructuredLogging("DataAlertService.isUserRecipient")
    private boolean isUserRecipient(IAuthenticatedUser user, int dataAlertId) {
        // Only USER recipient rows are looked up. A non-null result for this user and alert makes
        // the user a recipient.
        return m_dataAlertsRecipientDao.findByAlertAndRecipient(
                com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER,
                user.getUserId(), dataAlertId) != null;
    }

    @Override
    @StructuredLogging("DataAlertService.updateDataAlert")
    public boolean updateDataAlert(IAuthenticatedUser user, DataAlertUpdateParams updateParams) {
        final String actionName = "updateDataAlert";
        // The permission checks run before the lambda, so updateDataAlertInternal is reached only
        // for an owner or admin of a visible alert.
        return performDataAlertEditWithPermissionChecks(user, updateParams.alertId, actionName,
                alert -> _lambda$updateDataAlert$6(user, updateParams, alert));
    }

    @StructuredLogging("DataAlertService.updateDataAlertInternal")
    boolean updateDataAlertInternal(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert alert, DataAlertUpdateParams updateParams) {
        // Condition and specification must change together. For example, a condition "x" with a
        // blank specification makes the XOR true and throws. When both are blank, the pair is
        // simply left unchanged.
        if (StringUtils.isBlank(updateParams.updatedDataCondition) ^ StringUtils.isBlank(updateParams.updatedDataSpecification)) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "Cannot specify only one of data condition or data specification.");
        }

        boolean updated = false;
        // A title counts as changed only when its normalized form differs, so "  Sales " over a
        // stored "Sales" is not an update.
        if (!StringUtils.isBlank(updateParams.updatedTitle)) {
            String normalizedTitle = normalizeAndVerifyTitle(updateParams.updatedTitle);
            if (!alert.getTitle().equals(normalizedTitle)) {
                alert.setTitle(normalizedTitle);
                m_logger.debug(String.format("Updating title to \"%s\" for dataAlertId: %d", updateParams.updatedTitle, updateParams.alertId));
                updated = true;
            }
        }

        if (updateParams.updatedNotificationIntervalInMinutes != null) {
            // The interval is validated only when it differs from the stored value. A negative
            // value equal to the stored one would therefore pass without a check.
            if (!updateParams.updatedNotificationIntervalInMinutes.equals(alert.getNotificationIntervalInMinutes())) {
                verifyUpdatedNotificationIntervalInMinutes(updateParams);
                alert.setNotificationIntervalInMinutes(updateParams.updatedNotificationIntervalInMinutes);
                m_logger.debug(String.format("Updating notification interval to %d for dataAlertId: %d",
                        updateParams.updatedNotificationIntervalInMinutes, updateParams.alertId));
                updated = true;
            }
        }

        // The new pair is serialized against the alert's own target, with the customized view when
        // the alert has one. The result is what gets compared and stored, not the raw input.
        if (!StringUtils.isBlank(updateParams.updatedDataCondition) && !StringUtils.isBlank(updateParams.updatedDataSpecification)) {
            // Retrieve the normalized data specification when both
            // data condition and specification (i.e. filters) are updated.
            String normalizedDataSpecification;
            Integer cViewId = alert.getCustomizedViewId();
            if (cViewId == null) {
                Integer viewId = alert.getViewId();
                IView view = m_workbookService.getView(user, viewId);
                normalizedDataSpecification = serializeDataAlert(user, updateParams.updatedDataCondition,
                        updateParams.updatedDataSpecification, view, null);
            } else {
                ICustomizedView cView = m_workbookService.getCustomizedView(user, cViewId);
                IView view = m_workbookService.getViewByCustomizedViewId(user, cViewId);
                normalizedDataSpecification = serializeDataAlert(user, updateParams.updatedDataCondition,
                        updateParams.updatedDataSpecification, view, cView);
            }

            // Only the serialized specification is stored; a re-serialization that yields the same
            // string is not counted as an update.
            if (!normalizedDataSpecification.equals(alert.getDataSpecification())) {
                alert.setDataSpecification(normalizedDataSpecification);
                m_logger.debug(String.format("Updating data spec/condition for dataAlertId: %d", updateParams.alertId));
                updated = true;
            }
        }

        // Recipient changes are written at once by their own calls and do not set updated. An edit
        // that only adds or removes users returns false and leaves lastEdited alone.
        if (updateParams.userIdsToAdd != null && !updateParams.userIdsToAdd.isEmpty()) {
            addUsersToDataAlert(user, updateParams.alertId, updateParams.userIdsToAdd);
        }

        if (updateParams.userIdsToRemove != null && !updateParams.userIdsToRemove.isEmpty()) {
            removeUsersFromDataAlert(user, updateParams.alertId, updateParams.userIdsToRemove);
        }

        // Boxed null means no change was asked for; the flag is compared by unboxing, so only a
        // real flip marks the alert updated.
        if (updateParams.updatedIsPublic != null && alert.isPublic() != updateParams.updatedIsPublic) {
            alert.setPublic(updateParams.updatedIsPublic);
            updated = true;
        }

        // lastEdited is stamped and the row written only when a field of the alert itself changed.
        if (updated) {
            updateDataAlertInternalTransaction(alert, user.getSiteId());
        }

        return updated;
    }

    private void verifyUpdatedNotificationIntervalInMinutes(final DataAlertUpdateParams updateParams) {
        // Zero is accepted; only negative intervals are rejected.
        if(updateParams.updatedNotificationIntervalInMinutes < 0) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateDataAlertInternalTransaction(com.elverel.domain.content.dataalerts.entity.DataAlert updatedAlert,
            int siteId) {
        // Every persisted edit through this path refreshes lastEdited before the DAO update.
        updatedAlert.setLastEdited(new Date());
        m_dataAlertDao.update(updatedAlert);
    }

    /**
     * Loads the alert the caller may see and allows only system or site admins or the alert's
     * owner. Only after these checks is editAction applied, and its result is returned unchanged.
     */
    @StructuredLogging("DataAlertService.performDataAlertEditWithPermissionChecks")
    <T> T performDataAlertEditWithPermissionChecks(
            IAuthenticatedUser user,
            int alertId,
            final String actionName,
            Function<com.elverel.domain.content.dataalerts.entity.DataAlert, T> editAction) {
        verifyDataAlertsEnabled(user);
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(user, alertId);
        verifyOwnerOrAdmin(user, dataAlert, actionName);

        return editAction.apply(dataAlert);
    }

    @Override
    @Transactional
    public void resumeDataAlert(IAuthenticatedUser callingUser, int dataAlertId)
    {
        final String actionName = "resumeDataAlert";
        Function<com.elverel.domain.content.dataalerts.entity.DataAlert, Void> resumeAction = dataAlert -> {
            // Resuming clears only the suspend state. The failure count is kept, so hasNewData
            // still treats the alert as having new data on its next check.
            dataAlert.setSuspendState(IDataAlert.SuspendState.NotSuspended);
            m_dataAlertDao.update(dataAlert);

            return null;
        };

        performDataAlertEditWithPermissionChecks(callingUser, dataAlertId, actionName, resumeAction);
    }

    // Clear out the lastChecked Date and DataAlertRecipient states and kick off a background run to evaluate the alert.
    protected void clearStateAndRunDataAlert(com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert, int siteId)
    {
        int dataAlertId = dataAlert.getId();

        m_logger.info(String.format("Clearing last checked for dataAlertId: %d", dataAlertId));
        // With lastChecked null, hasNewData reports new data as for a first check, so the queued
        // job evaluates the alert rather than skipping it.
        dataAlert.setLastChecked(null);

        m_logger.info(String.format("Clearing state of recipients for dataAlertId: %d", dataAlertId));
        // Recipient states are cleared together with lastChecked, so the re-run is not influenced
        // by what was sent before.
        m_dataAlertsRecipientDao.clearStateOfRecipients(dataAlertId);

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // The check job is queued as the site's service process user, not as the caller.
        createCheckDataAlertBackgroundJob(serviceProcessUser, dataAlertId);
    }

    @Override
    @Transactional
    public void setDataAlertOwner(IAuthenticatedUser callingUser, int dataAlertId, int newOwnerId)
        throws DataAlertException
    {
        String action = "setDataAlertOwner";
        verifyDataAlertsEnabled(callingUser);
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(callingUser, dataAlertId);

        // Assigning the current owner returns before the owner-or-admin check, so such a call
        // succeeds for any caller who can see the alert.
        if (newOwnerId == dataAlert.getCreatorId())
        {
            return;
        }

        verifyOwnerOrAdmin(callingUser, dataAlert, action);

        // The new owner is resolved as the caller sees users; a user invisible to the caller gives
        // an empty list and the not-found error below.
        List<IUser> userList = CheckedExceptionHandler
            .wrapUserVisibilityException(() -> _lambda$setDataAlertOwner$8(callingUser, newOwnerId));
        if (userList.isEmpty())
        {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "New owner with id " + newOwnerId + " could not be found.");
        }

        // The lookup was for one id, so the first entry is that user.
        IUser newOwnerUser = userList.get(0);

        verifyUserIsLicensed(newOwnerUser);

        if (Strings.isNullOrEmpty(newOwnerUser.getEmail()))
        {
            throw new ForbiddenOperationException(
                CommonErrorCode.USER_INVALID_EMAIL_ADDRESS,
                "New owner with id " + newOwnerUser.getId() + " does not have an email.");
        }

        // The new owner needs read access to the base view, even when the alert targets a
        // customized view.
        checkUserPermissionsForView(dataAlert.getViewId(), newOwnerUser.getId());

        m_logger.info(String.format(
            "Changing owner of dataAlertId: %d oldOwner: \"%d\" newOwner: \"%d\".",
            dataAlertId, dataAlert.getCreatorId(), newOwnerId));

        // Only creatorId and lastEdited change; recipients are left as they are.
        dataAlert.setCreatorId(newOwnerId);
        dataAlert.setLastEdited(new Date());
        m_dataAlertDao.update(dataAlert);
    }

    @StructuredLogging("DataAlertService.verifyUserIsLicensed")
    private void verifyUserIsLicensed(IUser user) {
        // Unlicensed users cannot own or receive alerts.
        if (user.isUnlicensed()) {
            throw new InvalidParameterException(CommonErrorCode.UNLICENSED_USER, "User " + user.getId() + " is unlicensed");
        }
    }

    /**
     * Maps serializer failures to exceptions. Data source connection failures become
     * DataAlertException with DDA_DATASOURCE_ERROR. Status-carrying or error-info-carrying
     * failures become DDA_UNKNOWN_ERROR with their status. Anything else becomes a runtime
     * exception with an unknown status.
     */
    @Transactional
    public String serializeDataAlert(IAuthenticatedUser callingUser, String dataCondition,
        String dataSpecification, IView view, ICustomizedView customizedView)
        throws DataAlertException
    {
        try
        {
            return m_dataAlertSerializer.serializeAlert(callingUser, dataCondition, dataSpecification, view, customizedView);
        }
        catch (DataSourceException dsex)
        {
            // The native error details are formatted for the log only; the thrown exception
            // carries the translated error info instead.
            String details = getDataSourceErrorInfo(dsex);
            m_logger.error("DataSourceException caught. details {}", details);

            throw new DataAlertException(
                DataDrivenAlertErrorCode.DDA_DATASOURCE_ERROR,
                "Unable to serialize alert, because of an error connecting to the data source",
                TableauExceptionUtils.translate(dsex.getErrorInfo()),
                dsex);
        }
        catch (DataSourcesNotConnectedException dsex)
        {
            String details = getDataSourceErrorInfo(dsex);
            m_logger.error("DataSourceNotConnectedException caught. details {}", details);

            throw new DataAlertException(
                DataDrivenAlertErrorCode.DDA_DATASOURCE_ERROR,
                "Unable to serialize alert, because of an error connecting to the data source",
                TableauExceptionUtils.translate(dsex.getErrorInfo()),
                dsex);
        }
        catch (Exception ex)
        {
            // The two data source exceptions are caught first, so only other failures reach this
            // generic branch.
            if (ex instanceof IStatusException)
            {
                IStatusException se = (IStatusException)ex;
                throw getDataAlertException("TableauException", ex, se.getServerStatusInfo());

            }
            else if (ex instanceof IErrorInfoSource)
            {
                IErrorInfoSource eis = (IErrorInfoSource)ex;
                throw getDataAlertException("TableauServerException", ex, TableauExceptionUtils.translate(eis.getErrorInfo()));
            }
            else
            {
                m_logger.error("Unable to serialize alert, because {}", ex.getMessage());
                // Failures without any status information are wrapped with a fixed error code, the
                // System source and an UNKNOWN status, keeping the original exception as the
                // cause.
                throw new TableauRuntimeException(
                    new ServerStatusInfo(
                        new TableauErrorCode(0x14905F6D),
                        TableauErrorSource.System,
                        TableauStatusCode.UNKNOWN),
                    ex);
            }
        }
    }

    /**
     * Logs why the alert could not be serialized and wraps the cause in a {@code DataAlertException}.
     */
    private DataAlertException getDataAlertException(String exceptionType, final Exception exception, final ServerStatusInfo serverStatusInfo) {
        String exceptionLogMessage = String.format("%s Caught. Unable to serialize alert, because %s", exceptionType,
                exception.getMessage());
            m_logger.error(exceptionLogMessage);

            return new DataAlertException(DataDrivenAlertErrorCode.DDA_UNKNOWN_ERROR, exceptionLogMessage, serverStatusInfo, exception);
    }

    /**
     * Formats the native error details of the exception; empty when it carries none.
     */
    private String getDataSourceErrorInfo(TableauException tableauException) {
        // Produces a pipe-separated line such as
        // tableau_error_source=...|tableau_status_code=...|tableau_error_code=0x..., formatted by
        // %x. When no error code is present, the code field prints null.
        String exceptionMsg = "";

        IErrorInfo errorInfo = tableauException.getErrorInfo();
        if(null != errorInfo) {
            exceptionMsg = String.format("tableau_error_source=%s|tableau_status_code=%s|tableau_error_code=0x%x",
                errorInfo.getErrorSource(),
                errorInfo.getStatusCode(),
                errorInfo.getErrorCode().isPresent() ? errorInfo.getErrorCode().get().getCode() : null);
        }
        return exceptionMsg;
    }

    @Override
    @Transactional
    public void deleteDataAlert(IAuthenticatedUser callingUser, int id)
        throws DataAlertException
    {
        // Deletion requires an enabled site, an alert visible to the caller and owner or admin
        // rights, checked in that order.
        verifyDataAlertsEnabled(callingUser);
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(callingUser, id);
        verifyOwnerOrAdmin(callingUser, dataAlert, "deleteDataAlert");

        m_logger.info(String.format("Deleting dataAlertId: %d", id));

        // The alert row is deleted before the customized view cleanup, so the cleanup runs once
        // the alert no longer exists.
        m_dataAlertDao.deleteById(id);

        try
        {
            // delete the customized view that belongs to hidden user
            if (dataAlert.getCustomizedViewId() != null)
            {
                // Only alerts bound to a customized view trigger the cleanup, which is scoped to
                // the alert's own site.
                m_customizedViewDataService.destroyHiddenCustomizedViewsIfOrphaned(
                    dataAlert.getSiteId(),
                    dataAlert.getCustomizedViewId()
                );
            }
        }
        catch (TableauServerException e)
        {
            // A server exception from the cleanup is logged at debug level and swallowed, so the
            // alert deletion still completes.
            m_logger.debug("Exception trying to delete custom view", e);
        }
    }

    @Override
    public PageOfItems<Integer> getUserIdsForDataAlert(IAuthenticatedUser callingUser, Integer dataAlertId,
        FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
        throws DataAlertException
    {
        // getDataAlertOrFail is called only for its checks: it throws when the alert is missing or
        // its view is hidden from the caller.
        verifyDataAlertsEnabled(callingUser);
        getDataAlertOrFail(callingUser, dataAlertId);
        SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);
        SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt(MAX_PAGE_SIZE));

        // Paging is validated and bounded by the configured max page size first; a null start
        // index means the first item.
        int startIndex = pagingParams.startIndex == null ? 0 : pagingParams.startIndex;

        // The optional displayName match filter narrows both the page query and the count query,
        // so the two stay consistent.
        String displayName = filterParams == null ? null : filterParams.getMatchValue("displayName");
        List<com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient> userDataAlertRecipients =
            m_dataAlertsRecipientDao.getUserRecipientsForDataAlert(
                startIndex,
                pagingParams.maxItems, sortOrderClauses, dataAlertId, displayName);

        // Lists.transform returns a lazy view that maps each recipient to its id on access.
        List<Integer> userIds = Lists.transform(userDataAlertRecipients, r -> r.getRecipientId());
        // The count is converted with Math.toIntExact, which throws ArithmeticException if it does
        // not fit in an int.
        int totalItems = Math.toIntExact(
            m_dataAlertsRecipientDao.getUserRecipientsCountForDataAlert(
                dataAlertId,
                displayName)
        );

        // For example, startIndex 20 with 10 ids returned and a total of 35 gives 30 < 35, so more
        // items exist.
        boolean additionalItemsExist = startIndex + userIds.size() < totalItems;

        return new PageOfItems<>(userIds, totalItems, additionalItemsExist);
    }

    @Override
    @StructuredLogging("DataAlertService.getUserRecipientsCountForDataAlert")
    public int getUserRecipientsCountForDataAlert(
        final IAuthenticatedUser user,
        final Integer dataAlertId) {

        // Do the alert security checks
        performDataAlertEditWithPermissionChecks(user, dataAlertId,
            "DataAlertService.GetUserRecipientsCountForDataAlert", Function.identity());

        // The identity function makes the permission helper only check: the caller must be the
        // owner or an admin of a visible alert before the count is read.
        return Math.toIntExact(m_dataAlertsRecipientDao.getUserRecipientsCountForDataAlert(dataAlertId, null));
    }

    @Override
    @Transactional
    public void addUsersToDataAlert(IAuthenticatedUser callingUser, int dataAlertId, Set<Integer> userIds)
        throws DataAlertException
    {
        String action = "addUsersToDataAlert";
        // The caller must be licensed before anything else, so an unlicensed caller cannot add
        // even themselves.
        verifyUserIsLicensed(callingUser.getUser());
        verifyDataAlertsEnabled(callingUser);
        // Every requested id must resolve to a visible user with an email, or the call fails
        // before the alert is loaded.
        verifyUserIdsAndEmails(callingUser, userIds);

        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(callingUser, dataAlertId);
        // The caller must be able to read the alert's base view.
        checkUserPermissionsForView(dataAlert.getViewId(), callingUser.getUserId());

        // Non-admins may always add just themselves. Adding anyone else is refused to an Explorer
        // who does not own the alert and to a caller whose site role lacks the create capability.
        // An empty set counts as adding others.
        if (!(isSystemOrSiteAdmin(callingUser)) && addingOthers(callingUser.getUserId(), userIds))
        {
            if (isExplorerNonOwner(callingUser, dataAlert) || !hasCreateDataAlertCapability(callingUser))
            {
                throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user " + callingUser.getUserId() + " does not have permissions to addUsersToDataAlert for alert " + dataAlertId);
            }
        }

        // The set is copied because removeAll below would otherwise change the caller's set.
        userIds = Sets.newHashSet(userIds);
        // Users flagged by getErrorCodesForUsers are dropped without an error, for example those
        // lacking read or export-image rights on the view.
        Map<Integer, ?> invalidUserIds = getErrorCodesForUsers(callingUser, userIds, dataAlertId);
        userIds.removeAll(invalidUserIds.keySet());

        m_logger.info(String.format("Adding recipients %s to dataAlertId: %d", userIds, dataAlertId));

        // createDataAlertsRecipient skips users who are already recipients, so re-adding someone
        // is harmless.
        userIds.forEach(userId -> _lambda$addUsersToDataAlert$9(dataAlertId, callingUser, userId));

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                callingUser.getSiteId());

        // A check job is queued as the site's service process user after each add, so new
        // recipients get an evaluation.
        createCheckDataAlertBackgroundJob(serviceProcessUser, dataAlertId);

        // Runs after the recipients are written; it acts only when the caller is an automatically
        // created system admin.
        addHiddenAdminToSite(callingUser.getUser());
    }

    @StructuredLogging("DataAlertService.isSystemOrSiteAdmin")
    private boolean isSystemOrSiteAdmin(IAuthenticatedUser user)
    {
        return user.isSystemAdmin() || user.isSiteAdmin();
    }

    @StructuredLogging("DataAlertService.isExplorerNonOwner")
    private boolean isExplorerNonOwner(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert alert)
    {
        IUser callingUser = user.getUser();
        // A caller whose user object is null is not treated as an Explorer.
        boolean isExplorer = callingUser != null && callingUser.getSiteRole() == SiteRole.EXPLORER;
        return isExplorer && !isAlertOwner(user, alert);
    }

    @StructuredLogging("DataAlertService.addingOthers")
    private boolean addingOthers(int userId, Set<Integer> userIds)
    {
        // True for any set other than exactly the caller's own id, including an empty set and sets
        // that contain the caller among others.
        return !addingSelf(userId, userIds);
    }

    @StructuredLogging("DataAlertService.addingSelf")
    private boolean addingSelf(int userId, Set<Integer> userIds)
    {
        // For example, {7} with caller 7 is self; {7, 8} is not, and neither is an empty set.
        return userIds.size() == 1 && userIds.iterator().next() == userId;
    }

    @StructuredLogging("DataAlertService.hasCreateDataAlertCapability")
    private boolean hasCreateDataAlertCapability(IAuthenticatedUser user)
    {
        // Checks the site role only, not permissions on any particular view.
        return m_authorizationService.userSiteRoleAllowsCapability(user, Cap.create_data_alert);
    }

    @StructuredLogging("DataAlertService.isUserActingOnSelf")
    private boolean isUserActingOnSelf(IAuthenticatedUser user, Set<Integer> userIds)
    {
        // Compares against user.getId(), where addingSelf is given getUserId(); the set must hold
        // exactly one id.
        return userIds.size() == 1 && userIds.iterator().next() == user.getId();
    }

    @StructuredLogging("DataAlertService.isAlertOwner")
    private boolean isAlertOwner(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert alert)
    {
        // The owner is the alert's creatorId, compared with user.getId().
        return alert.getCreatorId() == user.getId();
    }

    @Override
    @Transactional
    public void removeUsersFromDataAlert(IAuthenticatedUser callingUser, int dataAlertId, Set<Integer> userIds)
        throws DataAlertException
    {
        String action = "removeUsersFromDataAlert";
        verifyDataAlertsEnabled(callingUser);
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(callingUser, dataAlertId);

        // A caller removing only themselves skips the owner-or-admin check, so any recipient may
        // unsubscribe.
        if (!isUserActingOnSelf(callingUser, userIds))
        {
            verifyOwnerOrAdmin(callingUser, dataAlert, action);
        }

        // The ids are verified as the caller sees users before anything is deleted; the result is
        // not used.
        CheckedExceptionHandler.wrapUserVisibilityException(
            () -> _lambda$removeUsersFromDataAlert$10(callingUser, userIds));

        m_logger.info(String.format("Removing recipients %s from dataAlertId: %d", userIds, dataAlertId));
        // Only USER recipient rows for these ids are deleted.
        deleteDataAlertsRecipient(dataAlertId,
            com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER, userIds);
    }

    private void deleteDataAlertsRecipient( final int dataAlertId,
            final com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType recipientType,
            final Collection<Integer> recipientIds )
    {
        m_dataAlertsRecipientDao.deleteByAlertAndRecipients( dataAlertId, recipientType, recipientIds );
    }

    @Override
    @Transactional
    public void deleteDataAlertsRecipientByUser( final IAuthenticatedUser currentUser, final int userId )
    {
        // Only the service process may remove a user's recipient rows.
        verifySystemProcessUser( currentUser, "deleteDataAlertsRecipientByUser" );

        m_dataAlertsRecipientDao.deleteByUserId( userId );
    }

    /**
     * @return the recipient for {@code dataAlertId} for the currentUser or {@code null} if one does not exist
     *         for them.
     */
    @Override
    public IDataAlertsRecipient getUserRecipient( final IAuthenticatedUser currentUser, final int dataAlertId )
    {
        // Only the site's enablement is checked; the alert's view is not checked here.
        verifyDataAlertsEnabled( currentUser );
        final com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient recipient =
                m_dataAlertsRecipientDao.findByAlertAndRecipient( com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER, currentUser.getUserId(), dataAlertId );
        // The entity is copied into the domain DataAlertsRecipient. The two recipient type enums
        // are matched by constant name, so valueOf throws IllegalArgumentException if the names
        // ever diverge.
        return recipient == null ? null : new com.elverel.domain.content.dataalerts.DataAlertsRecipient( recipient.getId().intValue(),
                                                                                                                recipient.getDataAlertId(), recipient.getRecipientId(),
                                                                                                                IDataAlertsRecipient.RecipientType.valueOf( recipient.getRecipientType()
                                                                                                                        .toString() ),
                                                                                                                recipient.getLastSent(),
                                                                                                                recipient.getCreatedAt(), recipient.getUpdatedAt() );
    }

    @Override
    public boolean skipAndUpdateLastChecked(IAuthenticatedUser user, int dataAlertId, boolean isExtractRefreshTriggered)
    {
        try {
            // Returns false, meaning the alert should run, when an extract refresh triggered the
            // run or hasNewData finds new data. The refresh trigger is checked first, so
            // hasNewData is not called then.
            if (isExtractRefreshTriggered || hasNewData(user, dataAlertId)) {
                return false;
            } else {
                // Skipping records the check: lastChecked moves forward and the failure count is
                // kept.
                updateDataAlertHistory(user, dataAlertId, true, FailureCountAction.DontChange);
                m_logger.debug("No new data found for dataAlertId: " + dataAlertId + ". Skipping alert");
                return true;
            }
        } catch (Throwable throwable) {
            m_logger.error("Error caught in skipAndUpdateLastChecked. dataAlertId: {}, {}, {}",
                    new Object[]{dataAlertId, throwable.getMessage(), throwable.getStackTrace()});
            // Any failure counts as a failed evaluation. The count goes up, which can notify the
            // owner or auto-suspend the alert, but lastChecked does not move.
            updateDataAlertHistory(user, dataAlertId, false, FailureCountAction.Increment);
            // If data alert fails to check whether data is new or not, return true to skip.
            return true;
        }
    }

    /**
     * Evaluates the alert for one recipient, or for all of them when recipientId is -1, and
     * notifies those for whom its condition holds.
     */
    @Override
    @StructuredLogging("DataAlertService.checkDataAlert")
    public DataAlertCheckResults checkDataAlert(IAuthenticatedUser user, boolean dependentAlert, int dataAlertId,
            int recipientId, IJobProgressHandler jobProgressHandler)
    {
        // The alert is loaded within the caller's site with no view check, as this path runs for
        // the background job.
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = m_dataAlertDao.getDataAlert(user.getSiteId(), dataAlertId);
        if (dataAlert == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ALERT_NOT_FOUND,
                    "Data-driven alert not found : " + dataAlertId);
        }
        // A suspended alert is not evaluated; the run only reports its title.
        if (dataAlert.getSuspendState() != null && dataAlert.getSuspendState().isSuspended()) {
            m_logger.info("Skipping suspended dataAlertId: " + dataAlertId);
            DataAlertCheckResults results = new DataAlertCheckResults();
            results.title = dataAlert.getTitle();
            return results;
        }
        // Evaluation and notification are handed to the runner; recipientId -1 evaluates for all
        // recipients.
        return m_dataAlertRunner.checkDataAlert(dependentAlert, dataAlert, recipientId, jobProgressHandler);
    }

    @Override
    public void updateDataAlertHistory(IAuthenticatedUser user, int dataAlertId, int recipientId, boolean success) {
        // On success lastChecked always moves forward; on failure it moves only if the retry
        // setting is on.
        boolean updateLastChecked = needUpdateLastChecked(success);
        // Success ends a failure streak; failure extends it.
        FailureCountAction failureCountAction = success ? FailureCountAction.Reset : FailureCountAction.Increment;

        // Only alert-wide updates (no recipient given) touch the alert history
        if (recipientId == -1) {
            updateDataAlertHistory(user, dataAlertId, updateLastChecked, failureCountAction);
        }
    }

    /**
     * A failed alert still counts as having new data in hasNewData, since its failure count is
     * above zero, so it is retried on the next check even when lastChecked is kept.
     */
    private boolean needUpdateLastChecked(boolean success) {
        // if success then update last checked time
        // if failed then only update it when failed alerts are retried after the check interval
        return success || m_app.getBool("dataAlerts.retryFailedAlertsAfterCheckInterval");
    }

    /**
     * Example: with prevFailureCount 1 and Increment, the count becomes 2, no owner notice is
     * sent, and takeSuspendAction checks the threshold. With Reset after 2 failures and a
     * threshold of 5, the owner is told the alert works again.
     */
    @Transactional(noRollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    private boolean updateDataAlertHistory(IAuthenticatedUser user, int dataAlertId, boolean needUpdateLastChecked, FailureCountAction failureCountAction) {
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = m_dataAlertDao.getDataAlert(user.getSiteId(), dataAlertId);
        if (dataAlert == null) {
            m_logger.debug("No alert history to update for dataAlertId: " + dataAlertId);
            return false;
        }
        // A null stored count is read as zero, matching updateFailureCount.
        int prevFailureCount = dataAlert.getFailureCount() == null ? 0 : dataAlert.getFailureCount();
        // The new count is written here already, independent of whether lastChecked is updated
        // below.
        int failureCount = updateFailureCount(dataAlert, failureCountAction);
        // Notifications compare the old and new counts, so the order of reading the previous count
        // before updating matters.
        takeFailureCountAction(user, dataAlert, prevFailureCount, failureCount);
        // An automatic suspension is attempted only when the count grew; takeSuspendAction still
        // returns unless the threshold is met.
        if (failureCount > prevFailureCount) {
            takeSuspendAction(user, dataAlertId, false);
        }
        // The alert is written a second time only when lastChecked moves; the boolean result says
        // whether it did.
        if (needUpdateLastChecked) {
            dataAlert.setLastChecked(new Date());
            m_dataAlertDao.update(dataAlert);
            m_logger.debug("updated alert history for dataAlertId: " + dataAlertId + " failureCount: " + failureCount);
            return true;
        }
        return false;
    }

    /**
     * Suspends the alert. A manual suspension is asked for by its owner or an admin; an automatic
     * one happens only once the alert has failed often enough, and its owner and the admins are
     * told.
     */
    @Override
    @Transactional(noRollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    public void takeSuspendAction(IAuthenticatedUser user, int alertId, boolean manual) {
        com.elverel.domain.content.dataalerts.entity.DataAlert alert;
        // A manual suspension goes through the same enablement, visibility and owner-or-admin
        // checks as other edits.
        if (manual) {
            verifyDataAlertsEnabled(user);
            alert = getDataAlertOrFail(user, alertId);
            verifyOwnerOrAdmin(user, alert, "takeSuspendAction");
            // A manual suspension is set even if the alert is already suspended.
            alert.setSuspendState(IDataAlert.SuspendState.ManuallySuspended);
        } else {
            // The automatic path loads the alert without view checks, as it runs for the
            // background job.
            alert = m_dataAlertDao.getDataAlert(user.getSiteId(), alertId);
            // Only an alert that is running and has reached the failure threshold is suspended.
            if (alert == null || (alert.getSuspendState() != null && alert.getSuspendState().isSuspended())
                    || !m_suspendThresholdHelper.hasSuspendThresholdMet(alert)) {
                return;
            }
            // Only this path marks AutoSuspended; resumeDataAlert clears either suspended state.
            alert.setSuspendState(IDataAlert.SuspendState.AutoSuspended);
        }
        m_dataAlertDao.update(alert);
        m_logger.info(String.format("Suspended dataAlertId: %d (%s)", alertId, manual ? "manual" : "automatic"));

        // Owner and admins are notified only for automatic suspensions; the manual caller already
        // knows.
        if (!manual) {
            m_dataAlertRunner.notifyOwnerAndAdminsOfAlertSuspendStatus(user, alert);
        }
    }

    @StructuredLogging("DataAlertService.updateFailureCount")
    private int updateFailureCount(com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert,
            FailureCountAction failureCountAction) {
        // A null stored count starts from zero.
        int failureCount = dataAlert.getFailureCount() == null ? 0 : dataAlert.getFailureCount();
        switch (failureCountAction) {
            case Reset:
                failureCount = 0;
                break;
            case Increment:
                failureCount++;
                break;
            default:
                // DontChange leaves the count as it is
        }
        // The count is written even for DontChange, so a stored null becomes 0.
        dataAlert.setFailureCount(failureCount);
        m_dataAlertDao.update(dataAlert);
        return failureCount;
    }

    /**
     * Tells the owner that the alert is failing once its first failure is recorded, and that it
     * works again when it recovers before the suspend threshold was reached.
     */
    @StructuredLogging("DataAlertService.takeFailureCountAction")
    private void takeFailureCountAction(IAuthenticatedUser authenticatedCaller,
            com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert,
            int prevFailureCount, int failureCount) {
        // Only the first failure of a streak marks the alert failing. Counts of 2 and above fall
        // through, so the owner is told once per streak rather than on every failed run.
        switch (failureCount) {
        // For example, going from 0 to 1 sends a failing notice. DontChange with a stored count of
        // 1 also yields 1, but prevFailureCount is 1, so nothing is sent.
        case 1:
            if (prevFailureCount == 0) {
                m_dataAlertRunner.notifyOwnerOfAlertStatus(authenticatedCaller, dataAlert, true);
            }
            break;

        default:
            // This branch covers a reset to 0 and counts of 2 or more. Only a reset from an
            // unsuspended streak qualifies as fixed.
            if (isAlertEvaluationFixed(prevFailureCount, failureCount, m_suspendThresholdHelper.getSuspendThreshold())) {
                m_dataAlertRunner.notifyOwnerOfAlertStatus(authenticatedCaller, dataAlert, false);
            }
            break;
        }
    }

    /**
     * Determine if something has been fixed based on the current and previous failure counts.
     */
    @StructuredLogging("DataAlertService.isAlertEvaluationFixed")
    private boolean isAlertEvaluationFixed(int prevFailureCount, int failureCount, int failureCountToWarnUser) {
        // With a threshold of 5: prev 2 and now 0 is fixed; prev 5 and now 0 is not, as the alert
        // had reached the threshold; prev 0 and now 0 is not.
        return prevFailureCount > 0 && prevFailureCount < failureCountToWarnUser && failureCount == 0;
    }

    @Override
    public void cleanupOrphanCustomizedViews(final IAuthenticatedUser systemProcess) {
        // Only the service process may run the cleanup across sites.
        verifySystemProcessUser(systemProcess, "cleanupOrphanCustomizedViews");

        // Site ids are read 100 at a time; each page of sites becomes one batch below.
        final Iterable<List<Integer>> pagedSiteIds = DomainIterableUtil
                .newPageIterable( 100, (startId, size) -> _lambda$cleanupOrphanCustomizedViews$11(systemProcess, startId, size), Function.identity() );

        for (final List<Integer> siteIds : pagedSiteIds)
        {
            // Batch iterate over the customized views, committing per batch to avoid long-running transactions
            cleanupOrphanCustomizedViewsTransactionalBatch(systemProcess, siteIds);
        }
    }

    /**
     * Helper method of {@link #cleanupOrphanCustomizedViews(IAuthenticatedUser)}: destroys the
     * hidden customized views of the sites that nothing uses any more.
     *
     * @param authUser the authenticated user
     * @param siteIds cleanup should be performed on these sites
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void cleanupOrphanCustomizedViewsTransactionalBatch(IAuthenticatedUser authUser, List<Integer> siteIds) {
        // Each site's hidden customized views are walked one by one and each is destroyed only if
        // the service finds it orphaned.
        for (final Integer siteId : siteIds) {
            // Hidden customized views are read in pages of 100 by id.
            final Iterable<Integer> hiddenCustomizedViewIds = DomainIterableUtil.newFlattenedIterable(100,
                    (startId, size) -> _lambda$cleanupOrphanCustomizedViewsTransactionalBatch$12(authUser, siteId, startId, size),
                    Function.identity());
            for (final Integer customizedViewId : hiddenCustomizedViewIds) {
                m_customizedViewDataService.destroyHiddenCustomizedViewsIfOrphaned(siteId, customizedViewId);
            }
        }
    }

    /**
     * The customized view, when given, is stored on the alert while the base view supplies the
     * view and workbook ids.
     */
    private com.elverel.domain.content.dataalerts.entity.DataAlert createDataAlertEntity( final IAuthenticatedUser authUser,
            final String title, final IView view, final ICustomizedView customizedView, final String dataSpecification,
            final Integer notificationIntervalInMinutes, final IDataAlert.DeviceType deviceType, final boolean isPublic )
    {
        // Validation runs before any rights check or write, so an empty specification or a
        // negative interval fails first.
        verifyCreationParams( dataSpecification, notificationIntervalInMinutes );

        // The customized view, when given, is the resource the alert is checked against
        final int targetId = customizedView == null ? view.getId() : customizedView.getId();
        final int userId = authUser.getUserId();
        verifyUserCanManageAlert( authUser, targetId, userId );

        final String normalizedTitle = normalizeAndVerifyTitle( title );
        final int siteId = authUser.getSiteId();

        // A null interval leaves the entity's default in place rather than storing null.
        final com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert =
                new com.elverel.domain.content.dataalerts.entity.DataAlert( normalizedTitle, userId, siteId, view.getId(),
                                                                                   view.getWorkbookId(), deviceType );
        dataAlert.setPublic( isPublic );
        if ( customizedView != null )
        {
            dataAlert.setCustomizedViewId( customizedView.getId() );
        }
        dataAlert.setDataSpecification( dataSpecification );
        if ( notificationIntervalInMinutes != null )
        {
            dataAlert.setNotificationIntervalInMinutes( notificationIntervalInMinutes );
        }

        // persist, flush and refresh together make the new row's generated id and database-set
        // values visible on the entity before it is logged and used.
        m_dataAlertDao.persist( dataAlert );
        m_persistenceContextDao.flush();
        m_dataAlertDao.refresh( dataAlert );

        m_logger.info( String.format( "dataAlertId: %d created with: targetId: %d, creatorId: %d", dataAlert.getId(), targetId,
                                      authUser.getUserId() ) );

        // The first check job is queued as the site's service process user, once the id exists.
        createCheckDataAlertBackgroundJob( m_authorizationService.getAuthenticatedServiceProcessUser( siteId ), dataAlert.getId() );
        // If the creator is an automatically created system admin, their system user is made a
        // member of the site.
        addHiddenAdminToSite( authUser.getUser() );

        return dataAlert;
    }

    /**
     * Verifies the data-driven alert parameters. Throws an exception with the first
     * error found.
     *
     * @param dataSpecification the DSL string
     * @param notificationInterval notification interval in minutes, must not be negative
     */
    private void verifyCreationParams(String dataSpecification, Integer notificationInterval) {
        // An empty specification is rejected here; the serializer has already produced it from the
        // request.
        if (dataSpecification.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
        }
        // Zero passes; only a negative interval is rejected.
        if (notificationInterval != null && notificationInterval < 0) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
        }
    }

    /**
     * Creates a check dataalert background job for the given data-driven alert, for all its
     * recipients.
     *
     * @param authUser the user
     * @param dataAlertId the Data-Driven Alert id
     */
    @StructuredLogging("DataAlertService.createCheckDataAlertBackgroundJob")
    private void createCheckDataAlertBackgroundJob(IAuthenticatedUser authUser, int dataAlertId) {
        // Same arguments as the scheduled checks: not dependent, the alert id, all recipients.
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.CheckDataAlert)
                .withArgs(false, dataAlertId, -1)
                .withSiteId(authUser.getSiteId());
        // queueJob receives the built parameters; the job runs later through checkDataAlert with
        // recipient id -1.
        m_backgroundJobService.queueJob(builder.build());
    }

    /**
     * Confirms a title isn't blank and then normalizes it (trims whitespace)
     *
     * @param title title of the alert
     * @return normalized title
     */
    String normalizeAndVerifyTitle(String title) {
        // Blank covers null, empty and whitespace-only titles. For example, "  Sales  " passes and
        // is stored as "Sales".
        if (StringUtils.isBlank(title)) {
            throw new InvalidParameterException(DataDrivenAlertErrorCode.DDA_TITLE_BLANK, "Alert title cannot be blank");
        }

        String trimmedTitle = title.trim();

        // The length is taken after trimming and counted with UnicodeUtils rather than
        // String.length.
        if (UnicodeUtils.getUnicodeCharacterCount(trimmedTitle) > MAX_TITLE_LENGTH) {
            throw new InvalidParameterException(DataDrivenAlertErrorCode.DDA_TITLE_TOO_LONG,
                    "Title cannot have more than 256 characters : " + trimmedTitle);
        }

        return trimmedTitle;
    }

    @Override
    public boolean isUserOwnerOfAnyDataAlert(IAuthenticatedUser authenticatedCaller, int userId) {
        // Ensure the calling authenticated user is a system admin, service user process
        // or site admin
        if (!(authenticatedCaller.isSystemAdmin() || authenticatedCaller.isServiceProcessUser()
                || authenticatedCaller.isSiteAdmin())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // Make sure the user is visible to authenticatedCaller
        if (!authenticatedCaller.isSystemAdmin() && !authenticatedCaller.isServiceProcessUser()) {
            // A site admin who cannot see the user gets false instead of an error.
            List<?> userFound = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUsers(authenticatedCaller, Lists.newArrayList(userId)));
            if (userFound.isEmpty()) {
                return false;
            }
        } else {
            // System admins and service processes must be able to resolve the user, or
            // NotFoundException is thrown.
            IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForId(authenticatedCaller, userId));
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                        String.format("User not found, id = %d", userId));
            }
        }

        // Check if the user owns a data driven alert
        List<Integer> foundDataAlertIdsOwnedByUserId = m_dataAlertDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1,
                1);
        m_logger.debug(String.format("UserId: %d owns %d data alerts", userId, foundDataAlertIdsOwnedByUserId.size()));

        // The DAO is asked for at most one id, starting from -1, which is enough to tell whether
        // any alert is owned.
        return !foundDataAlertIdsOwnedByUserId.isEmpty();
    }

    /**
     * Determine if data alert has new data since it was last checked, returning TRUE if it has or FALSE if it doesn't.
     * If the extracts have not been refreshed since the alert was last checked then there
     * is no new data so we return FALSE.
     *
     * @return TRUE if the data alert has new data to consider for execution
     */
    @Override
    public boolean hasNewData(IAuthenticatedUser user, Integer dataAlertId) {
        // The alert is loaded with the usual site and view checks, so a hidden or missing alert
        // throws rather than returning false.
        final com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(user, dataAlertId);
        final Date lastChecked = dataAlert.getLastChecked();
        // if never checked, there's new data
        if (null == lastChecked) {
            m_logger.debug(String.format("New data: First time check for dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        // if last evaluation failed, there's new data
        if (dataAlert.getFailureCount() != null && dataAlert.getFailureCount() > 0) {
            m_logger.debug(String.format("Failed evaluation last time. Treating as new data. dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        m_logger.debug("Checking if there is new data for dataAlertId: " + dataAlertId);

        // the workbook's effective data connections and the time of their most recent refresh
        final Pair<List<IDataConnection>, Date> connectionsResult = m_workbookService.getEffectiveDataConnectionsForWorkbook(user, dataAlert.getWorkbookId());
        // The left side of the pair is the connection list; the right side is the latest refresh
        // time, read further down.
        final List<IDataConnection> dataConnections = connectionsResult.getLeft();

        // if there are no data connections, there's new data
        if (dataConnections == null || dataConnections.size() == 0) {
            m_logger.debug(String.format("New data: No connecions present for dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        // One live connection is enough to report new data, regardless of extract refresh times.
        for (final IDataConnection connection : dataConnections) {
            if (!connection.hasExtract()) {
                m_logger.debug(String.format("New data: Connection %s is not an extract and deemed live", connection.getCaption()));
                // a live connection is assumed to have new data
                return true;
            }
        }

        // Reached only when every connection is an extract.
        final Date mostRecentRefresh = connectionsResult.getRight();

        // if no refresh ever happened and we are here,
        // there were no new refreshes since the last time we checked
        if (null == mostRecentRefresh) {
            m_logger.debug(String.format("No New data: Non first time check for dataAlertId: %d but extract not refreshed", dataAlert.getId()));
            return false;
        }

        // if a refresh happened after the last time we checked for data
        if (lastChecked.before(mostRecentRefresh)) {
            m_logger.debug(String.format("New data: dataAlertId: %d  was last checked at %s before the last refresh at %s", dataAlert.getId(), lastChecked, mostRecentRefresh));
            return true;
        }

        // If execution ends up here, there were no refreshes after last_checked date
        m_logger.debug(String.format("No New data: dataAlertId: %d  was last checked at %s after the last refresh at %s", dataAlert.getId(), lastChecked, mostRecentRefresh));
        // For example, lastChecked 10:00 and a refresh at 10:05 gives new data above; a refresh at
        // 09:55, or exactly at 10:00, ends here with false because before() is strict.
        return false;
    }

    /**
     * Enable data alerts for sites. System admins only.
     */
    @Override
    public void enableDataAlertsForSites(IAuthenticatedUser user, List<Integer> siteIds) {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(siteIds);

        // Site admins are refused; only a system admin may enable alerts.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "must have an active system admin session bound to the request to execute this method.");
        }

        for (final Integer siteId : siteIds) {
            // A null entry is logged and skipped, so the rest of the list is still processed.
            if (siteId == null) {
                m_logger.error("Null site id passed in.");
                continue;
            }

            m_logger.info("Enabling DataAlerts for site [" + siteId + "].");
            m_siteSettingsService.setSiteDataAlertsEnabledFlag(user, siteId, true);
        }
    }

    /**
     * Loads and returns a DataAlert of the caller's site using the id passed in
     * @param authenticatedCaller : AuthenticatedCaller for the session
     * @param id : id of the data driven alert
     * @return the DataAlert
     */
    @StructuredLogging("DataAlertService.getDataAlertOrFail")
    private com.elverel.domain.content.dataalerts.entity.DataAlert getDataAlertOrFail(IAuthenticatedUser authenticatedCaller, int id) {
        // The lookup is scoped to the caller's site, so an id from another site is reported as not
        // found.
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = m_dataAlertDao.getDataAlert(authenticatedCaller.getSiteId(), id);
        if (dataAlert == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ALERT_NOT_FOUND,
                    "Data-driven alert not found : " + id);
        }
        // The caller must be able to see the alert's view before the alert is returned; service
        // processes act for the whole site.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(authenticatedCaller)) {
            m_workbookService.getView(authenticatedCaller, dataAlert.getViewId());
        }
        return dataAlert;
    }

    /**
     * Create a data alert recipient. If no such recipient
     * exists, the recipient is created anew. Else no action.
     */
    protected final void createDataAlertsRecipient(int dataAlertId, Integer collectionId,
            com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType dataAlertsRecipientType,
            int siteId) {
        // Creation is idempotent: an existing row for the same type, recipient and alert is left
        // untouched.
        com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient dataAlertsRecipient =
                m_dataAlertsRecipientDao.findByAlertAndRecipient(dataAlertsRecipientType, collectionId, dataAlertId);
        if (dataAlertsRecipient == null) {
            dataAlertsRecipient = new com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient(
                    dataAlertsRecipientType, collectionId.intValue(), dataAlertId, Integer.valueOf(siteId));

            m_dataAlertsRecipientDao.persist(dataAlertsRecipient);
        }
    }

    /**
     * Data alerts can be processed on the user's site when the site is active and has them
     * enabled.
     */
    @Override
    @StructuredLogging("DataAlertService.dataAlertsCanBeProcessedOnUserSite")
    public boolean dataAlertsCanBeProcessedOnUserSite(IAuthenticatedUser authUser) {
        ISite site = m_siteService.getSite(authUser, authUser.getSiteId());
        // All three must hold: the site exists, its status is active, and alerts are enabled on
        // it.
        return site != null && site.getStatus() == ISite.Status.active && site.isDataAlertsEnabled();
    }

    protected final void verifyDataAlertsEnabled(IAuthenticatedUser user) {
        // The message reports the site id, and it covers both the disabled and the inactive case.
        if (!dataAlertsCanBeProcessedOnUserSite(user)) {
            throw new DataDrivenAlertsDisabledException(String.format(
                    "This operation is forbidden because data alerts are disabled for Site-Id %d or the site is not active",
                    user.getSiteId()));
        }
    }

    /**
     * Adds an automatically created system admin user to the user's site.
     */
    protected final void addHiddenAdminToSite(IUser user) {
        // A null or false getSystemAdminAuto means nothing is done.
        if (Boolean.TRUE.equals(user.getSystemAdminAuto())) {
            m_userService.ensureSiteMembership(user.getSystemUser().getSystemUserId(), user.getSiteId());
        }
    }

    /**
     * Verifies that the calling user has permission to manage data alerts.
     *
     * @param authUser   The calling user; allowed if it is the owner or a system or site admin.
     *
     * @param resourceId The id of the data alert.
     *
     * @param ownerId    The id of the user who will own the data alert.
     */
    protected final void verifyUserCanManageAlert(IAuthenticatedUser authUser, int resourceId, int ownerId) {
        // When the caller is the future owner, no admin check is made.
        if (authUser.getUserId() == ownerId) {
            return;
        }

        if (!isSystemOrSiteAdmin(authUser)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "No permission to access, create or manage data alert for user " + authUser.getQualifiedName()
                );
        }
    }

    /**
     * Verifies that the calling user has the given capability.
     *
     * @param capability The capability to check for.
     */
    protected final void verifyCapability(IAuthenticatedUser user, Cap capability) {
        // Only the caller's site role is checked, not rights on any particular content.
        if (!m_authorizationService.userSiteRoleAllowsCapability(user, capability)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + ": has no capability " + capability.name());
        }
    }

    /**
     * Verifies that the calling user is either the dataAlert owner, a site admin or a system admin.
     *
     * @param action used in the error message
     */
    protected final void verifyOwnerOrAdmin(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert, String action) {
        // Site admin, system admin or owner passes, in that order.
        if (user.isSiteAdmin() || user.isSystemAdmin() || isAlertOwner(user, dataAlert)) {
            return;
        } else {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "UserId " + user.getUserId()  + ": no permission to " + action);
        }
    }

    /**
     * Verifies that the calling user is a service process user.
     *
     * @param action used in the error message
     */
    protected final void verifySystemProcessUser(IAuthenticatedUser user, String action) {
        // Uses the authorization service's check rather than the user's own isServiceProcessUser
        // flag.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "UserId " + user.getUserId()  + ": no permission to " + action);
        }
    }

    /**
     * Make sure that users exist and that they have valid emails.
     *
     * @param userIds    The users that need to be verified.
     */
    protected final void verifyUserIdsAndEmails(IAuthenticatedUser user, Collection<Integer> userIds) {
        // Users are fetched as the caller sees them, so an invisible user counts as missing.
        List<IUser> foundUsers = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return m_userService.getUsersByIds(user, userIds);
        });

        // Duplicate ids collapse in the set; each found user is removed from it.
        final Set<Integer> userIdsSet = Sets.newHashSet(userIds);
        final Set<Integer> ungoodEmailUsers = Sets.newHashSet();
        for (IUser foundUser : foundUsers) {
            userIdsSet.remove(foundUser.getId());

            if (Strings.isNullOrEmpty(foundUser.getEmail())) {
                ungoodEmailUsers.add(foundUser.getId());
            }
        }
        // Missing users are reported before missing emails. For example, with ids {1, 2, 3}, user
        // 2 missing and user 3 without email, the error names only 2.
        if (!userIdsSet.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    "The following user ids could not be found " + userIdsSet);
        }

        if (!ungoodEmailUsers.isEmpty()) {
            throw new ForbiddenOperationException(CommonErrorCode.USER_INVALID_EMAIL_ADDRESS,
                "The following users ids do not have emails " + ungoodEmailUsers);
        }
    }

    @Override
    public IDataAlert getIndividualDataAlert(IAuthenticatedUser authUser, String dataAlertLuid) {
        // The luid lookup is scoped to the caller's site; no view or ownership check is made.
        final IDataAlert dataAlert = m_dataAlertDao.getDataAlertByLuid(authUser.getSiteId(), dataAlertLuid);
        if (dataAlert == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ALERT_NOT_FOUND, "Data alert " + dataAlertLuid + " could not be found.");
        }
        return dataAlert;
    }

    @Override
    public List<IDataAlertsRecipient> getDataAlertRecipients(int dataAlertId, List<SortOrderClause> sortOrderClauses) {
        // The count is read first and used as the page size, so one query returns every user
        // recipient.
        final int totalRecipients = Math.toIntExact(m_dataAlertsRecipientDao.getUserRecipientsCountForDataAlert(dataAlertId, null));
        final List<com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient> dataAlertsRecipients =
                m_dataAlertsRecipientDao.getUserRecipientsForDataAlert(0, totalRecipients, sortOrderClauses, dataAlertId, null);
        final List<IDataAlertsRecipient> dataAlertsRecipientList = new ArrayList<>();
        for(com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient dataAlertsRecipient : dataAlertsRecipients) {
            // The entity type is matched to the domain enum by name, as in getUserRecipient.
            IDataAlertsRecipient.RecipientType dataalertRecipientType = IDataAlertsRecipient.RecipientType.valueOf(dataAlertsRecipient.getRecipientType().toString());
            dataAlertsRecipientList.add(new DataAlertsRecipient(dataAlertsRecipient.getId().intValue(), dataAlertsRecipient.getDataAlertId(), dataAlertsRecipient.getRecipientId(),
                    dataalertRecipientType, dataAlertsRecipient.getLastSent(), dataAlertsRecipient.getCreatedAt(), dataAlertsRecipient.getUpdatedAt()));
        }
        return dataAlertsRecipientList;
    }

    @Override
    public void transferOwnership(IAuthenticatedUser authUser, int oldOwnerId, int newOwnerId) {
        // Only admins and service process users may start a transfer; each alert is then checked
        // again by setDataAlertOwner.
        if (!isSystemOrSiteAdmin(authUser) && !authUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only service process users and admins are allowed to execute DataAlertService.transferOwnership."
                );
        }

        // ids of the old owner's data alerts, fetched in pages of 100
        final List<Integer> dataAlertIds = Lists.newArrayList(
            DomainIterableUtil.newFlattenedIterable(
            100,
            (startId, rows) -> _lambda$transferOwnership$16(oldOwnerId, startId, rows),
            Function.identity()
        ));

        // The count is logged before any alert changes owner.
        m_logger.info("Transferring ownership of {} data alerts from user {} to user {}.", dataAlertIds.size(), oldOwnerId, newOwnerId);

        // All ids are read in full before any owner is changed. Reassigning an alert removes it
        // from the old owner's result set, so paging while reassigning would skip some alerts.
        for (final int dataAlertId : dataAlertIds) {
            // Each alert goes through setDataAlertOwner, so the new owner is validated once per
            // alert and an alert already owned by them is skipped.
            setDataAlertOwner(authUser, dataAlertId, newOwnerId);
        }

    }

    /**
     * The old owner's alerts are paged by startId and batchSize, with the single owner id wrapped
     * in a list.
     */
    private List<Integer> _lambda$transferOwnership$16(int oldOwnerId, int startId, int batchSize) {
        // Wraps the single owner id in a list for the DAO, with startId and batchSize passed
        // through.
        return m_dataAlertDao.findIdsOwnedByUserIds(Lists.newArrayList(oldOwnerId), startId, batchSize);
    }

    private List<Integer> _lambda$cleanupOrphanCustomizedViewsTransactionalBatch$12(IAuthenticatedUser authUser, Integer siteId, int startId, int limit) {
        // Only hidden customized views created with the ByUserManually feature are fetched, a page
        // at a time from startId.
        return m_customizedViewDataService.getIdsOfHiddenCustomizedViews(authUser, siteId, startId, limit,
                EnumSet.of(ICustomizedView.CreatedByFeature.ByUserManually));
    }

    /**
     * Sites are paged by startId and limit, so callers can walk every site in batches.
     */
    private List<Integer> _lambda$cleanupOrphanCustomizedViews$11(IAuthenticatedUser authenticatedUser, int startId, int limit) {
        // Site ids are fetched as the given user sees them, from startId with at most limit
        // entries.
        return m_siteService.getSiteIds(authenticatedUser, startId, limit);
    }

    private Object _lambda$removeUsersFromDataAlert$10(IAuthenticatedUser authUser, Set<Integer> userIds) throws Exception {
        // verifyUserIds is called for its checks only; null is returned to satisfy the wrapper's
        // return type.
        m_userService.verifyUserIds(authUser, userIds);
        return null;
    }

    private void _lambda$addUsersToDataAlert$9(int dataAlertId, IAuthenticatedUser authUser, Integer userId) {
        // Each user becomes a USER recipient on the caller's site.
        createDataAlertsRecipient(dataAlertId, userId,
                com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER,
                authUser.getSiteId());
    }

    private List<IUser> _lambda$setDataAlertOwner$8(IAuthenticatedUser authUser, int newOwnerId) throws Exception {
        // Returns an empty list when the caller cannot see the new owner, which setDataAlertOwner
        // turns into NotFoundException.
        return m_userService.getUsers(authUser, Lists.newArrayList(newOwnerId));
    }

    private Boolean _lambda$updateDataAlert$6(IAuthenticatedUser authUser, DataAlertUpdateParams updateParams, com.elverel.domain.content.dataalerts.entity.DataAlert alert) {
        // The result is boxed so it can travel through the generic permission helper.
        return updateDataAlertInternal(authUser, alert, updateParams);
    }

    private boolean _lambda$getDataAlertsForView$5(IAuthenticatedUser authenticatedUser, IDataAlert a) {
        // Applies the same visibility rule as getDataAlerts after the customized view filter.
        return canViewDataAlert(authenticatedUser, a);
    }

    private boolean _lambda$getDataAlertsForView$4(Set<Integer> accessibleCustomizedViewIds, IAuthenticatedUser authenticatedUser, IDataAlert a) {
        // Base view alerts always pass. Customized view alerts pass when their target is among the
        // accessible customized views, or when the user is a recipient.
        return a.getCustomizedViewOwnerId() == null || accessibleCustomizedViewIds.contains(a.getTargetId())
                || isUserRecipient(authenticatedUser, a.getId());
    }

    private boolean _lambda$getDataAlertsForView$2(IAuthenticatedUser user, ICustomizedView cv) {
        // The user id is boxed before equals, so a null creator id simply fails the match.
        return isSystemOrSiteAdmin(user) || Integer.valueOf(user.getUserId()).equals(cv.getCreatorId()) || cv.isShared();
    }

    private Collection<IUser> _lambda$getErrorCodesForUsers$1(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds) throws Exception {
        // Users are resolved as the caller sees them; only those returned get error codes.
        return m_userService.getUsersForIds(authenticatedUser, userIds);
    }

    private IUser _lambda$getErrorCodeForUser$0(IAuthenticatedUser authenticatedUser, int userId) throws Exception {
        // A null result makes the public getErrorCodeForUser return SITE_USER_NOT_FOUND.
        return m_userService.getUserForId(authenticatedUser, userId);
    }
}
