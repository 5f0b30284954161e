package com.elverel.domain.content.dataalerts;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.dao.IDataAlertsRecipientDao;
import com.elverel.domain.content.dataalerts.util.IDataAlertSuspendThresholdHelper;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.utils.logging.StructuredLogging;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The justification names the mutual dependency with DataAlertRunner, which this class also takes
 * as a constructor argument below.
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
    private final IDataAlertSerializer m_dataAlertSerializer;
    private final IBackgroundJobService m_backgroundJobService;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final IDataAlertSuspendThresholdHelper m_suspendThresholdHelper;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final DataAlertRunner m_dataAlertRunner;

    static final String MAX_PAGE_SIZE = "vizportal.max_page_size";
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
     * Checks that the caller can see the view, then returns the first error among the given user's
     * ad hoc alerts on it.
     */
    @StructuredLogging ( "DataAlertService.getErrorCodeForUser" )
    public IErrorCode getErrorCodeForUser( IAuthenticatedUser authenticatedUser,
            int userId,
            int viewId,
            boolean isCustomizedView ) {
        // Ensures the caller can see the target view before looking up errors
        checkPermissionsAndGetView( authenticatedUser, viewId, isCustomizedView );

        IUser user = m_userService.getUser( authenticatedUser, userId );
        return getErrorCodeForUser( user, viewId );
    }

    /**
     * Fetch the error codes of the given users for a data alert
     *
     * @param authenticatedUser user executing the call this is the person who is requesting the task level errors
     * @param userIds User Ids for which the task errors needs to be fetched.
     * @param dataAlertId data alert for which the errors of the users need to be fetched.
     * @return Map which contains each user's error keyed by the user id.
     */
    @StructuredLogging ( "DataAlertService.getErrorCodesForUsers" )
    public Map<Integer, IErrorCode> getErrorCodesForUsers( IAuthenticatedUser authenticatedUser,
                                                           Collection<Integer> userIds,
                                                           int dataAlertId ) {

        // The alert is loaded first because its target id and customized view owner decide which
        // view lookup is used.
        IDataAlert dataAlert = getDataAlert( authenticatedUser, dataAlertId );
        // A non-null customized view owner means the alert's target id is a customized view id,
        // not a view id.
        IView view = checkPermissionsAndGetView( authenticatedUser, dataAlert.getTargetId(), dataAlert.getCustomizedViewOwnerId() != null );
        String targetName = view.getName();

        // The result holds one entry for each user id in the runner's map. Requested ids missing
        // from that map get no entry.
        Map<Integer, String> errorMessages = m_dataAlertRunner.checkAndRequestDataRefreshes( authenticatedUser, view, userIds );

        Map<Integer, IErrorCode> errorCodes = new HashMap<Integer, IErrorCode>();
        for ( Map.Entry<Integer, String> message : errorMessages.entrySet() ) {
            DataAlertTaskErrorCode dataAlertErrorCode = DataAlertTaskErrorCode.parseErrorCode( message.getValue(), targetName );
            // Messages that cannot be parsed are still returned, mapped to the generic code
            // instead of being dropped.
            if ( dataAlertErrorCode == null ) {
                m_logger.error( "Unable to parse DataAlert error for recipientUserId= {} errorMessage= {}. Will map it to generic error.", message.getKey(), message.getValue() );
                dataAlertErrorCode = DataAlertTaskErrorCode.DA_MISCELLANEOUS_ERROR;
            }
            errorCodes.put( message.getKey(), dataAlertErrorCode );
        }

        return errorCodes;
    }

    @StructuredLogging ( "DataAlertService.checkPermissionsAndGetView" )
    private IView checkPermissionsAndGetView( IAuthenticatedUser authenticatedUser, int targetId, boolean isCustomizedView ) {
        IView view;
        try {
            view = isCustomizedView ? m_workbookService.getViewByCustomizedViewId( authenticatedUser, targetId ) : m_workbookService
                    .getView( authenticatedUser, targetId );
        } catch ( NotFoundException nfe ) {
            // A target the caller cannot see is reported as forbidden rather than not found. The
            // error code tells a customized view apart from a plain view.
            throw new ForbiddenException( isCustomizedView ? CoreErrorCode.DA_CUSTOM_VIEW_NOT_VISIBLE : CoreErrorCode.DA_VIEW_NOT_VISIBLE, targetId );
        }
        // This is a separate case from the lookup throwing: the service returned no view at all.
        if ( view == null ) {
            throw new NotFoundException( "view is null" );
        }
        return view;
    }

    /**
     * Gets the Error code for the specific user, based on the latest instance of the user's data alerts
     *
     * @param user
     *            The user for which the {@link IErrorCode} needs to be fetched.
     * @param viewId
     *            View whose data alerts are checked.
     * @return {@link DataAlertTaskErrorCode} if there is an error or {@link DataAlertTaskErrorCode#DA_NO_ERROR}
     *         if there was not an error.
     */
    @StructuredLogging ( "DataAlertService.getErrorCodeForUser" )
    private IErrorCode getErrorCodeForUser( IUser user, int viewId ) {
        // With no ad hoc alerts for this user and view, the result stays DA_NO_ERROR.
        DataAlertTaskErrorCode taskErrorCode = DataAlertTaskErrorCode.DA_NO_ERROR;

        // A user can have several data alerts, so check each of them
        Collection<IDataAlert> dataAlertsForUser = m_dataAlertDao.getAdhocDataAlerts( user, viewId );
        if ( !dataAlertsForUser.isEmpty() ) {
            for ( IDataAlert dataAlertForUser : dataAlertsForUser ) {
                taskErrorCode = getErrorCode( user.getId(), dataAlertForUser.getId(), viewId );

                // The first alert with an error wins and the rest are not checked, so the result
                // follows the DAO's iteration order.
                if ( taskErrorCode != DataAlertTaskErrorCode.DA_NO_ERROR ) {
                    return taskErrorCode;
                }
            }
        }
        return taskErrorCode;
    }

    /**
     * The id is a plain view id here. The customized view variant below passes true instead.
     */
    @StructuredLogging ( "DataAlertService.createDataAlertForView" )
    public int createDataAlertForView( IAuthenticatedUser user, int viewId, DataAlertCreateParams createParams ) {
        return createDataAlert( user, viewId, createParams, false );
    }

    @StructuredLogging ( "DataAlertService.createDataAlertForCustomizedView" )
    public int createDataAlertForCustomizedView( IAuthenticatedUser user, int customizedViewId, DataAlertCreateParams createParams ) {
        return createDataAlert( user, customizedViewId, createParams, true );
    }

    /**
     * Creates the alert, then its filtered recipients, then requests refreshes. The rollback
     * setting covers checked exceptions as well as unchecked ones.
     */
    @Transactional ( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    private int createDataAlertWithRecipients( IAuthenticatedUser user, DataAlertCreateParams dataAlertParams, ICustomizedView cViewForDataAlert,
            IView viewForDataAlert, String serializedDataAlert ) {
        int dataAlertId;
        try {
            // DAO failures become API errors. A duplicate alert is forbidden for this user, and an
            // unknown user is reported as downgraded under the license.
            dataAlertId = m_dataAlertDao.createEntityUsing( serializedDataAlert, false, false );
        } catch ( BaseModelDao.DuplicateEntityException e ) {
            throw new ForbiddenException( CoreErrorCode.DATAALERTS_RECIPIENTS_USER, user.getId() );
        } catch ( BaseModelDao.UserNotFoundException e ) {
            throw new NotFoundException( CoreErrorCode.DA_USER_DOWNGRADED_UNDER_LICENSE );
        }

        // try and create all the recipients after saving the data alert
        Set<Integer> recipients = new HashSet<Integer>( dataAlertParams.getRecipients() );
        Set<Integer> recipientsRemainingAfterFiltering = null;

        // When a customized view is supplied, recipients are filtered against it and the plain
        // view is ignored.
        if ( cViewForDataAlert != null ) {
            recipientsRemainingAfterFiltering = filterRecipients( user, cViewForDataAlert, recipients );
        } else {
            recipientsRemainingAfterFiltering = filterRecipients( user, viewForDataAlert, recipients );
        }

        // Only recipients that survive filtering are stored. An empty result leaves the alert with
        // no recipient rows.
        for ( final int recipientId : recipientsRemainingAfterFiltering ) {
            final IDataAlertsRecipients recipient =
                    new DataAlertsRecipients( dataAlertId, recipientId );

            m_dataAlertsRecipientDao.createEntityUsing( m_dataAlertSerializer.serializeRecipient( recipient ),
                    false );
        }

        // Refreshes are requested only after the alert and all of its recipients have been
        // written.
        final IDataAlert createdDataAlert = getDataAlert( user, dataAlertId );
        m_dataAlertRunner.requestRefreshes( user, createdDataAlert );
        return dataAlertId;
    }

    @StructuredLogging ( "DataAlertService.getSuspendedFlag" )
    private Boolean getSuspendedFlag( FilterParams filterParams ) {
        Boolean suspendedFilterFlag = null;
        if ( filterParams != null && !filterParams.isEmpty() ) {
            if ( !filterParams.getDataFilters().isEmpty() ) {
                Object filterFlag = filterParams.getFilterValue( FilterInput.Tag.SUSPENDED );
                // A SUSPENDED value of any other type is ignored, not rejected.
                if ( ( filterFlag != null ) && ( filterFlag instanceof Boolean ) ) {
                    suspendedFilterFlag = (Boolean) filterFlag;
                }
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
    public PageOfItems<IDataAlert> filterDataAlertsWithoutViewPermissions( IAuthenticatedUser user, PageOfItems<IDataAlert> dataAlertsPage ) {
        List<IDataAlert> dataAlerts = Lists.newArrayList();
        // Each alert needs its own view lookup. A NotFoundException from that lookup is the only
        // signal that the user cannot see the target.
        for ( IDataAlert dataAlert : dataAlertsPage.itemsInPage ) {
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
        // Only the items dropped from this page are taken off the total; other pages are not
        // checked. For example, totalCount 50 with 10 items in the page, 3 of them filtered out,
        // gives 50 - 10 + 7 = 47.
        final int adjustedTotalCount = dataAlertsPage.totalCount - dataAlertsPage.itemsInPage.size() +
                dataAlerts.size();

        // moreItems is passed through unchanged, because filtering can only shrink the current
        // page.
        return new PageOfItems<>( dataAlerts, adjustedTotalCount, dataAlertsPage.moreItems );
    }

    @Override
    @StructuredLogging ( "DataAlertService.getDataAlerts" )
    public PageOfItems<IDataAlert> getDataAlerts( IAuthenticatedUser user,
                                                  FilterParams filterParams,
                                                  List<SortOrderClause> sortOrderClauses,
                                                  PagingParams pagingParams ) {
        // Without explicit sort clauses, the default order for listings without a user is used.
        if ( sortOrderClauses == null ) {
            List<SortOrderClause> defaultSortClauses = DataAlertSorter.defaultSortClausesForDataAlertsWithoutUser();
            sortOrderClauses = defaultSortClauses;
        }

        DataAlertParams dataAlertParams = new DataAlertParams();
        dataAlertParams.setOwnerId( null );
        this.setUpFilterParams( filterParams, dataAlertParams );

        // The configured max page size is passed in so the DAO can bound the requested page.
        return m_dataAlertDao.getDataAlerts( user, dataAlertParams,
                sortOrderClauses, ListableClause.none(), pagingParams, this.m_app.getInt( MAX_PAGE_SIZE ) );
    }

    @StructuredLogging ( "DataAlertService.hasPermissionsToView" )
    private boolean hasPermissionsToView( IAuthenticatedUser authenticatedUser, Integer siteId, Integer dataAlertId ) {
        // Both ids must be non-null; this is enforced before any lookup.
        Ensure.iotaMethodParameterNotNull( siteId );
        Ensure.iotaMethodParameterNotNull( dataAlertId );

        // Site permission is checked first. Without it, no alert or recipient data is read.
        if ( !HasPermissions.site().hasPermissions( authenticatedUser, siteId ) ) {
            return false;
        }
        DataAlert dataAlertDto = m_dataAlertDao.getDataAlertUsingId( siteId, dataAlertId );
        Collection<IDataAlertsRecipients> dataAlertsRecipients = m_dataAlertsRecipientDao.getRecipientsUsingSiteAndId( siteId, dataAlertId );
        // Every recipient must pass the site-and-user check. A single failure denies access, while
        // an empty recipient list passes.
        for ( IDataAlertsRecipients dataAlertsRecipient : dataAlertsRecipients ) {
            final int userId = dataAlertsRecipient.getUserId();
            if ( !HasPermissions.siteAndUser().hasPermissions( authenticatedUser, siteId, userId ) ) {
                return false;
            }
        }
        // A missing alert denies access. This is only reached after the recipient check has
        // passed.
        if ( dataAlertDto == null ) {
            return false;
        }

        return m_authorizationService.userCanViewExistingDataAlert( authenticatedUser, dataAlertDto );
    }
}
