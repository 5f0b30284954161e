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
import com.elverel.domain.content.dataalerts.exceptions.errorcodes.DataDrivenAlertErrorCode;
import com.elverel.domain.exceptions.DataAlertException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Function;
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.utils.UnicodeUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.apache.commons.lang.StringUtils;
import com.google.common.base.Strings;
import com.elverel.domain.authorization.AuthorizableType;
import java.util.EnumSet;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourcesNotConnectedException;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.site.ISite;
import org.apache.commons.lang3.tuple.Pair;
import com.elverel.domain.exceptions.ResourceNotFoundException;
import com.elverel.domain.exceptions.SharePermissionException;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import org.joda.time.DateTime;
import com.elverel.instrumentation.Instrumented;
import java.util.Locale;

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

    // Used by the members moved in from the other pieces of this class; no piece declared them,
    // so their types are named after the fields and written from these callers.
    @Autowired
    private UserSyncLogic m_userSyncLogic;
    @Autowired
    private AuthzHelper m_authzHelper;
    @Autowired
    private DataAlertDataHelper m_dataAlertDataHelper;
    @Autowired
    private AlertNotificationManager m_alertNotificationManager;
    @Autowired
    private MailUtils m_mailUtils;
    @Autowired
    private SavedFilterCleanupService m_savedFilterCleanupService;
    @Autowired
    private ViewService m_viewService;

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

    @Override
    public void checkUserPermissionsForView(Integer viewId, int userId) {
        boolean canAccess = m_authorizationService.userHasCapabilityForContents(userId, AuthorizableType.VIEW, Lists.newArrayList(viewId), Cap.read);
        if (!canAccess) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with id [%s].", userId, viewId));
        }
    }

	@Override
	@StructuredLogging("DataAlertService.getDataAlertIdsForTimeCheck")
	public List<Integer> getDataAlertIdsForTimeCheck(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
		return m_dataAlertDao.getDataAlertIdsForTimeCheck(siteId, startId, maxItems);
	}

	@Override
	@StructuredLogging("DataAlertService.getDataAlertIdsForWorkbooks")
	public List<Integer> getDataAlertIdsForWorkbooks(IAuthenticatedUser user, int siteId, Set<Integer> workbookIds,
			int startId, int maxItems) {
		return m_dataAlertDao.getDataAlertIdsForWorkbooks(siteId, workbookIds, startId, maxItems);
	}

	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public List<IDataAlert> getDataAlertsForView(final IAuthenticatedUser user, final int viewId) {
		// Throws before any alert is read when the user cannot read the view.
		checkUserPermissionsForView(viewId, user.getId());
		return m_dataAlertDao.getDataAlertsForView(viewId);
	}

	@StructuredLogging("DataAlertService.canViewDataAlert")
	boolean canViewDataAlert(IAuthenticatedUser user, IDataAlert alert) {
		// Owner or recipient only. Unlike the edit checks, there is no site admin path here.
		return alert.getOwnerId() == user.getId() || isUserRecipient(user, alert.getId());
	}

	@StructuredLogging("DataAlertService.isUserRecipient")
	private boolean isUserRecipient(IAuthenticatedUser user, int dataAlertId) {
		return m_dataAlertDao.isUserRecipient(dataAlertId, user.getId());
	}

	@StructuredLogging("DataAlertService.updateDataAlert")
	public boolean updateDataAlert(IAuthenticatedUser user, IDataAlertService.DataAlertUpdateParams updateParams) {
		return performDataAlertEditWithPermissionChecks(
			user,
			updateParams.dataAlertId,
			"DataAlertService.UpdateDataAlert",
			alert -> updateDataAlertInternal(user, alert, updateParams));
	}

	@StructuredLogging("DataAlertService.updateDataAlertInternal")
	boolean updateDataAlertInternal(final IAuthenticatedUser user,
		com.elverel.domain.content.dataalerts.entity.DataAlert alert,
		final IDataAlertService.DataAlertUpdateParams updateParams) {

		// Runs before any field of the alert is changed, so a negative interval leaves the loaded
		// alert untouched. Zero is accepted.
		verifyUpdatedNotificationIntervalInMinutes(updateParams);

		// Must be computed before the next line overwrites alert.name, or it would always be
		// false.
		final boolean subjectChanged = !Objects.equals(alert.name, updateParams.updatedAlertTitle);
		alert.name = updateParams.updatedAlertTitle;
		alert.subject_include_view_name = updateParams.updatedSubjectIncludeWorkbookName;
		alert.frequency = updateParams.frequency.name();
		alert.notification_interval_in_minutes = updateParams.updatedNotificationIntervalInMinutes;
		alert.send_if_data_empty = updateParams.updatedSendIfDataEmpty;

		// Check that the previous version of the alert exists and is the most recent version.
		final int siteId = user.getSiteId();
		// The alert's fields are already changed in memory, but time_stamp still holds the value
		// that was loaded, so the lock is taken against the version the caller read.
		m_dataAlertDao.lockBasedOnModifiedTimestamp(alert.id, siteId, alert.time_stamp);

		com.elverel.domain.content.dataalerts.entity.DataAlert updatedAlert = m_dataAlertDao.updateDataAlert(
			alert, subjectChanged, updateParams.updatedAlertRecipientIds, siteId, user.getId());
		// A null from the DAO is reported as false rather than thrown.
		if (updatedAlert != null) {
			this.m_logger.debug("updateDataAlert(). Request = {}", updatedAlert.name);
			return true;
		} else {
			this.m_logger.error("updateDataAlert(). Request failed. {}", alert.name);
			return false;
		}
	}

	
	private void verifyUpdatedNotificationIntervalInMinutes(final DataAlertUpdateParams updateParams) {
		if(updateParams.updatedNotificationIntervalInMinutes < 0) {
			throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
		}
	}

	/**
	 * Rollback covers checked exceptions too, not only runtime ones. REQUIRED joins the caller's
	 * transaction when there is one.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public void updateDataAlertInternalTransaction(com.elverel.domain.content.dataalerts.entity.DataAlert updatedAlert,
			int siteId) {
		m_dataAlertDao.updateDataAlertInternal(updatedAlert, siteId);
	}

	@StructuredLogging("DataAlertService.clearStateAndRunDataAlert")
	void clearStateAndRunDataAlert(com.elverel.domain.content.dataalerts.entity.DataAlert alert, int siteId) {
		// The alert is reset before it is scheduled, the same order resumeDataAlert uses.
		m_dataAlertRunner.resetAlert(alert, siteId);
		m_dataAlertRunner.scheduleAlertsNow(Collections.singletonList(alert.id));
	}

	@Override
	@Transactional
	public void setDataAlertOwner(IAuthenticatedUser callingUser, int dataAlertId, int newOwnerId)
		throws DataAlertException
	{
		String action = "setDataAlertOwner";
		verifyDataAlertsEnabled(callingUser);
		com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(callingUser, dataAlertId);

		// Naming the current creator as owner returns before the owner-or-admin, license, email
		// and view checks, and persists nothing, so lastEdited stays as it was.
		if (newOwnerId == dataAlert.getCreatorId())
		{
			return;
		}

		verifyOwnerOrAdmin(callingUser, dataAlert, action);

		// An empty result, whether the id is unknown or not visible to the caller, ends in
		// SITE_USER_NOT_FOUND below.
		List<IUser> userList = CheckedExceptionHandler
			.wrapUserVisibilityException(() -> m_authorizationService.getUserIds(callingUser, ImmutableSet.of(newOwnerId)));
		if (userList.isEmpty())
		{
			throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "New owner with id " + newOwnerId + " could not be found.");
		}

		IUser newOwnerUser = userList.get(0);

		verifyUserIsLicensed(newOwnerUser);

		// Null and empty email are both refused for the new owner.
		if (Strings.isNullOrEmpty(newOwnerUser.getEmail()))
		{
			throw new ForbiddenOperationException(
				CommonErrorCode.USER_INVALID_EMAIL_ADDRESS,
				"New owner with id " + newOwnerUser.getId() + " does not have an email.");
		}

		// The new owner must be able to see the alert's view. This is checked before any field is
		// changed.
		checkUserPermissionsForView(dataAlert.getViewId(), newOwnerUser.getId());

		m_logger.info(String.format(
			"Changing owner of dataAlertId: %d oldOwner: \"%d\" newOwner: \"%d\".",
			dataAlertId, dataAlert.getCreatorId(), newOwnerId));

		dataAlert.setCreatorId(newOwnerId);
		dataAlert.setLastEdited(new Date());
		m_dataAlertDao.persist(dataAlert);
	}

	@StructuredLogging("DataAlertService.verifyUserIsLicensed")
	private void verifyUserIsLicensed(IUser user) {
		// Both unlicensed and inactive users are rejected. The display name goes into the error.
		if (user.isUnlicensed() || user.isInactive()) {
			throw new InvalidParameterException(DataDrivenAlertErrorCode.DDA_USER_DOESNT_HAVE_LICENSE_IN_SITE, user.getDisplayName());
		}
	}

	@Override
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
			// IStatusException is tested first, so an exception that also implements
			// IErrorInfoSource takes its status info from getServerStatusInfo.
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
				// Any other failure is rethrown unchecked with System source and UNKNOWN status,
				// keeping the original as the cause.
				m_logger.error("Unable to serialize alert, because {}", ex.getMessage());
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
        String exceptionMsg = "";

		IErrorInfo errorInfo = tableauException.getErrorInfo();
		if(null != errorInfo) {
            // The error code is printed in hex, so code 255 gives "0xff". With no code, %x prints
            // null, giving "0xnull".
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
		verifyDataAlertsEnabled(callingUser);
		com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(callingUser, id);
		verifyOwnerOrAdmin(callingUser, dataAlert, "deleteDataAlert");

		m_logger.info(String.format("Deleting dataAlertId: %d", id));

		// The alert row is deleted before the customized view cleanup, so a failed cleanup below
		// still leaves the alert deleted.
		m_dataAlertDao.deleteById(id);

		try
		{
			// delete the customized view that belongs to hidden user
			if (dataAlert.getCustomizedViewId() != null)
			{
				m_customizedViewDataService.destroyHiddenCustomizedViewsIfOrphaned(
					dataAlert.getSiteId(),
					dataAlert.getCustomizedViewId()
				);
			}
		}
		catch (TableauServerException e)
		{
			// A cleanup failure is only logged at debug level and never reaches the caller.
			m_logger.debug("Exception trying to delete custom view", e);
		}
	}

	@Override
	public PageOfItems<Integer> getUserIdsForDataAlert(IAuthenticatedUser callingUser, Integer dataAlertId,
		FilterParams filterParams, List sortOrderClauses, PagingParams pagingParams)
		throws DataAlertException
	{
		verifyDataAlertsEnabled(callingUser);
		// The returned alert is not used. The call only fails when the alert is missing or not
		// accessible.
		getDataAlertOrFail(callingUser, dataAlertId);
		SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);
		SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt("vizportal.max_page_size"));

		// A null startIndex means the first page.
		int startIndex = pagingParams.startIndex == null ? 0 : pagingParams.startIndex;

		String displayName = filterParams.getMatchValue("displayName");
		List<com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient> userDataAlertRecipients =
			m_dataAlertsRecipientDao.getUserRecipientsForDataAlert(
				startIndex,
				pagingParams.maxItems, sortOrderClauses, dataAlertId, displayName);

		// Guava's Lists.transform gives a lazy view over the recipients, not a copy.
		List<Integer> userIds = Lists.transform(userDataAlertRecipients, r -> r.getRecipientId());
		// Math.toIntExact throws ArithmeticException if the count does not fit in an int.
		int totalItems = Math.toIntExact(
			m_dataAlertsRecipientDao.getUserRecipientsCountForDataAlert(
				dataAlertId,
				displayName)
		);

		// For example, startIndex 20 with 10 ids returned and 35 in total gives 30 < 35, so more
		// pages exist.
		boolean additionalItemsExist = startIndex + userIds.size() < totalItems;

		return new PageOfItems<>(userIds, totalItems, additionalItemsExist);
	}

	@StructuredLogging("DataAlertService.getUserRecipientsCountForDataAlert")
	public int getUserRecipientsCountForDataAlert(
		final IAuthenticatedUser user,
		final Integer dataAlertId) {

		// Do the alert security checks
		performDataAlertEditWithPermissionChecks(user, dataAlertId,
			"DataAlertService.GetUserRecipientsCountForDataAlert", Function.identity());

		final int recipientCount = m_dataAlertDao.getUserRecipientCountForDataAlertId(
			dataAlertId,
			user.getSiteId());
		return recipientCount;
	}

    /**
     * Reset sets the count to 0, Increment adds 1, and DontChange keeps it.
     */
    enum FailureCountAction { Reset, Increment, DontChange }

	@Override
	@Transactional
	public void addUsersToDataAlert(IAuthenticatedUser callingUser, int dataAlertId, Set<Integer> userIds)
		throws DataAlertException
	{
		String action = "addUsersToDataAlert";
		verifyUserIsLicensed(callingUser.getUser());
		verifyDataAlertsEnabled(callingUser);
		verifyUserIdsAndEmails(callingUser, userIds);

		com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(callingUser, dataAlertId);
		checkUserPermissionsForView(dataAlert.getViewId(), callingUser.getUserId());

		// Admins, and callers adding only themselves, skip this check. Anyone else adding other
		// users must pass both tests below.
		if (!(isSystemOrSiteAdmin(callingUser)) && addingOthers(callingUser.getUserId(), userIds))
		{
			if (isExplorerNonOwner(callingUser, dataAlert) || !hasCreateDataAlertCapability(callingUser))
			{
				throw new PermissionDeniedException(
					CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"Calling user " + callingUser.getUserId() + " does not have permissions to addUsersToDataAlert for alert " + dataAlertId);
			}
		}

		// Copied into a mutable set so removeAll never touches the caller's set, which may be
		// immutable.
		userIds = Sets.newHashSet(userIds);
		Map<Integer, ?> invalidUserIds = getErrorCodesForUsers(callingUser, userIds, dataAlertId);
		// Users with error codes are dropped silently rather than failing the whole request.
		userIds.removeAll(invalidUserIds.keySet());

		m_logger.info(String.format("Adding recipients %s to dataAlertId: %d", userIds, dataAlertId));

		userIds.forEach(userId -> {
			com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient recipient =
				new com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient();
			recipient.setDataAlertId(dataAlertId);
			recipient.setRecipientType(com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER);
			recipient.setRecipientId(userId);
			// The recipient key holds the calling user's site id.
			recipient.setRecipientKey(callingUser.getSiteId());

			com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient persistedRecipient =
				m_dataAlertsRecipientDao.persist(recipient);
			m_logger.debug("Added recipient:" + persistedRecipient);
		});

		IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
				callingUser.getSiteId());

		// A check job is scheduled even when every requested user was filtered out.
		createCheckDataAlertBackgroundJob(serviceProcessUser, dataAlertId);

		addHiddenAdminToSite(callingUser.getUser());
	}

    @StructuredLogging("DataAlertService.isSystemOrSiteAdmin")
    private boolean isSystemOrSiteAdmin(IAuthenticatedUser user)
    {
        return user.isSystemAdmin()
            || m_authorizationService.userHasCapability(user, "", "tableau:manage_system", false);
    }

    @StructuredLogging("DataAlertService.isExplorerNonOwner")
    private boolean isExplorerNonOwner(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert alert)
    {
        return user.isExplorer() && (user.getId() != alert.ownerId);
    }

    @StructuredLogging("DataAlertService.addingOthers")
    private boolean addingOthers(int userId, Set<Integer> userIds)
    {
        // Exact negation of addingSelf, so an empty set counts as adding others.
        return !(userIds.size() == 1 && userIds.iterator().next() == userId);
    }

    @StructuredLogging("DataAlertService.addingSelf")
    private boolean addingSelf(int userId, Set<Integer> userIds)
    {
        return userIds.size() == 1 && userIds.iterator().next() == userId;
    }

    @StructuredLogging("DataAlertService.hasCreateDataAlertCapability")
    private boolean hasCreateDataAlertCapability(IAuthenticatedUser user)
    {
        // The capability name is read from configuration, so which capability allows acting on
        // oneself can differ per deployment.
        return m_authorizationService.userHasCapability(user, "", m_app.getString("guestcapability.force.create.data.alert"), false);
    }

    @StructuredLogging("DataAlertService.isUserActingOnSelf")
    private boolean isUserActingOnSelf(IAuthenticatedUser user, Set<Integer> userIds)
    {
        return userIds.size() == 1 && userIds.iterator().next() == user.getId();
    }

    @StructuredLogging("DataAlertService.isAlertOwner")
    private boolean isAlertOwner(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert alert)
    {
        return alert.ownerId == user.getId();
    }

	@Override
	@Transactional
	public void removeUsersFromDataAlert(IAuthenticatedUser callingUser, int dataAlertId, Set<Integer> userIds)
		throws DataAlertException
	{
		String action = "removeUsersFromDataAlert";
		verifyDataAlertsEnabled(callingUser);
		com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(callingUser, dataAlertId);

		// Users removing only themselves need not be the owner or an admin.
		if (!isUserActingOnSelf(callingUser, userIds))
		{
			verifyOwnerOrAdmin(callingUser, dataAlert, "removeUsersFromDataAlert");
		}

		// The result is discarded. The call is kept for the user visibility exception it can
		// raise.
		CheckedExceptionHandler.wrapUserVisibilityException(
			() -> m_authorizationService.getUserIds(callingUser, userIds));

		m_logger.info(String.format("Removing recipients %s from dataAlertId: %d", userIds, dataAlertId));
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
        // Only the system process may run this, because it removes every recipient row for the
        // user across all alerts.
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
        verifyDataAlertsEnabled( currentUser );
        // The lookup is keyed to the caller's own user id with type USER, so a caller can only
        // read their own recipient row.
        final com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient recipient =
                m_dataAlertsRecipientDao.findByAlertAndRecipient( com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER, currentUser.getUserId(), dataAlertId );
        // The entity's recipient type is mapped by constant name, so both RecipientType enums must
        // keep matching names or valueOf throws IllegalArgumentException.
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
            // An extract-refresh trigger never skips, and hasNewData is not called in that case.
            if (isExtractRefreshTriggered || hasNewData(user, dataAlertId)) {
                return false;
            } else {
                // A skip for lack of new data moves the last-checked time but leaves the failure
                // count unchanged.
                updateDataAlertHistory(user, dataAlertId, true, FailureCountAction.DontChange);
                m_logger.debug("No new data found for dataAlertId: " + dataAlertId + ". Skipping alert");
                return true;
            }
        } catch (Throwable throwable) {
            m_logger.error("Error caught in skipAndUpdateLastChecked. dataAlertId: {}, {}, {}",
                    new Object[]{dataAlertId, throwable.getMessage(), throwable.getStackTrace()});
            updateDataAlertHistory(user, dataAlertId, false, FailureCountAction.Increment);
            // If data alert fails to check whether data is new or not, return true to skip.
            return true;
        }
    }

    @Override
    public void updateDataAlertHistory(IAuthenticatedUser user, int dataAlertId, int recipientId, boolean success) {
        // On failure the last-checked time moves only when failed alerts are to be retried after
        // the check interval. The failure count is incremented either way.
        boolean updateLastChecked = needUpdateLastChecked(success);
        FailureCountAction failureCountAction = success ? FailureCountAction.Reset : FailureCountAction.Increment;

        // Only alert-wide updates (no recipient given) touch the alert history
        if (recipientId == -1) {
            // Any recipientId other than -1 changes nothing, including the failure count.
            updateDataAlertHistory(user, dataAlertId, updateLastChecked, failureCountAction);
        }
    }

    private boolean needUpdateLastChecked(boolean success) {
        // if success then update last checked time
        // if failed then only update it when failed alerts are retried after the check interval
        return success || m_app.getBool("dataAlerts.retryFailedAlertsAfterCheckInterval");
    }

    /**
     * Failure-count writes are meant to survive an exception rather than roll back.
     */
    @Transactional(noRollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    private boolean updateDataAlertHistory(IAuthenticatedUser user, int dataAlertId, boolean needUpdateLastChecked, FailureCountAction failureCountAction) {
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = m_dataAlertDao.getDataAlert(dataAlertId);
        // The failure count is persisted even when the last-checked time is left alone.
        int failureCount = updateFailureCount(dataAlert, failureCountAction);
        if (needUpdateLastChecked) {
            m_dataAlertDao.updateHistory(dataAlertId);
            m_logger.debug("updated alert history for dataAlertId: " + dataAlertId + " failureCount: " + failureCount);
            return true;
        }
        return false;
    }

    @StructuredLogging("DataAlertService.updateFailureCount")
    private int updateFailureCount(com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert,
            FailureCountAction failureCountAction) {
        switch (failureCountAction) {
            case Reset:
                dataAlert.failureCount = 0;
                break;
            case Increment:
                dataAlert.failureCount++;
                break;
            default:
                // DontChange leaves the count as it is
        }
        // The alert is saved even for DontChange.
        m_dataAlertDao.updateDataAlert(dataAlert);
        return dataAlert.failureCount;
    }

    /**
     * Marks the given DataAlert as failing once its first failure is recorded.
     */
    @StructuredLogging("DataAlertService.takeFailureCountAction")
    private void takeFailureCountAction(IAuthenticatedUser authenticatedCaller, DataAlert dataAlert,
            int prevFailureCount, int failureCount) {
        // Only the first failure of a streak marks the alert failing. Counts of 2 and above fall
        // through, so setFailing runs once per streak rather than on every failed run.
        switch (failureCount) {
        case 1:
            m_dataAlertDao.setFailing(dataAlert);
            break;

        default:
            break;
        }
    }

    /**
     * Determine if something has been fixed based on the current and previous failure counts.
     */
    @StructuredLogging("DataAlertService.isAlertEvaluationFixed")
    private boolean isAlertEvaluationFixed(int prevFailureCount, int failureCount, int failureCountToWarnUser) {
        // True only when a streak that never reached the warning threshold has just ended. With a
        // threshold of 3: previous 2 and current 0 gives true; previous 3 gives false because the
        // user was already warned; previous 0 gives false because nothing was failing.
        return prevFailureCount > 0 && prevFailureCount < failureCountToWarnUser && failureCount == 0;
    }

    /**
     * Create the new DataAlert Entity
     *
     * @param authUser                   : AuthenticatedCaller for the session
     * @param title                      : title of the data alert
     * @param view                       : IView of the subscription
     * @param customizedView             : Customized view of the Alert
     * @param dataSpecification          : dataSpecification to be used for the data alert
     * @param notificationInterval       : notification interval to be used for the
     *                                   data alerts
     * @param deviceType                 : the device type on which user wishes to be
     *                                   notified
     * @param isPublic                   : whether the data alert should be visible to
     *                                   site users or only to the owner
     * @return dataAlert : The created dataAlert
     */
    @StructuredLogging("DataAlertService.createDataAlertEntity")
    private DataAlert createDataAlertEntity(IAuthenticatedUser authUser, String title, IView view,
            ICustomizedView customizedView, String dataSpecification, Integer notificationInterval,
            IDataAlert.DeviceType deviceType, boolean isPublic) {
        // The creation time comes from the database clock, not from the JVM clock.
        Date now = m_userService.getDateTimeFromDatabase();

        // if the data specification is empty or the notification interval is negative
        // throw exception
        this.verifyCreationParams(dataSpecification, notificationInterval);

        DataAlert dataAlert = new DataAlert(authUser.getContentOwnerType(), authUser.getSiteIdAsInt(),
                authUser.getId(), isPublic, title, now, deviceType);

        dataAlert.setCustomizedView(customizedView);
        dataAlert.setView(view);

        dataAlert.setDataSpecification(dataSpecification);

        dataAlert.setRuntimeInterval(notificationInterval);

        dataAlert.setEvaluationState(EvaluationState.NONE);

        // The view must be non-null here because its id is copied onto the alert.
        dataAlert.setViewId(view.getId());

        m_dataAlertDao.create(dataAlert);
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
        // The specification must be non-null; only the empty string is rejected with an error
        // code.
        if (dataSpecification.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
        }
        // A null interval is accepted, and zero is accepted too. Only negative values are
        // rejected.
        if (notificationInterval != null && notificationInterval < 0) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
        }
    }

    /**
     * Creates a check dataalert background job for the given data-driven alert.
     *
     * @param authUser the user
     * @param dataAlertId the Data-Driven Alert id
     */
    @StructuredLogging("DataAlertService.createCheckDataAlertBackgroundJob")
    private void createCheckDataAlertBackgroundJob(IAuthenticatedUser authUser, int dataAlertId) {
        m_backgroundJobService.loadJob(authUser, DataAlertCheckAsynchronousJob.createCheckDataAlertJobWithPriority(
                authUser.getContentOwnerType(), authUser.getSiteIdAsInt(), dataAlertId,
                Priority.DATA_DRIVEN_ALERT_RUNTIME.getPriorityOrder()));
    }

    /**
     * Confirms a title isn't blank and then normalizes it (trims whitespace)
     *
     * @param title title of the alert
     * @return normalized title
     */
    String normalizeAndVerifyTitle(String title) {
        // The blank check comes before trimming, so a title of only whitespace fails as blank
        // rather than as too long.
        if (StringUtils.isBlank(title)) {
            throw new InvalidParameterException(DataDrivenAlertErrorCode.DDA_TITLE_BLANK, "Alert title cannot be blank");
        }

        String trimmedTitle = title.trim();

        // The length is measured on the trimmed title with UnicodeUtils instead of
        // String.length(). Surrounding spaces never count, and 256 characters passes while 257
        // fails.
        if (UnicodeUtils.getUnicodeCharacterCount(trimmedTitle) > 256) {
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
            // Any caller that is not a system admin, a service process user or a site admin is
            // rejected before any user lookup.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // Make sure the user is visible to authenticatedCaller
        if (!authenticatedCaller.isSystemAdmin() && !authenticatedCaller.isServiceProcessUser()) {
            // A site admin only sees users visible to them. An unknown or invisible user yields
            // false rather than an error.
            List<?> userFound = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUsers(authenticatedCaller, Lists.newArrayList(userId)));
            if (userFound.isEmpty()) {
                return false;
            }
        } else {
            // System admins and service process users get NotFoundException for a missing user
            // instead of false.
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

        // Only whether the list is empty matters; the count is used only for the debug log.
        return !foundDataAlertIdsOwnedByUserId.isEmpty();
    }

    /**
     * Determine if data alert has new data since it was last checked, returning TRUE if it has or FALSE if it doesn't.
     * If the extracts have not been refreshed since the alert was last checked then there
     * is no new data so we return FALSE.
     * 
     * @return TRUE if the data alert has new data to consider for execution
     */
    public boolean hasNewData(IAuthenticatedUser user, Integer dataAlertId) {
        final com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(user, dataAlertId);
        final Date lastChecked = dataAlert.getLastChecked();
        // if never checked, there's new data
        if (null == lastChecked) {
            m_logger.debug(String.format("New data: First time check for dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        // if last evaluation failed, there's new data
        if (dataAlert.getFailureCount() > 0) {
            m_logger.debug(String.format("Failed evaluation last time. Treating as new data. dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        m_logger.debug("Checking if there is new data for dataAlertId: " + dataAlertId);

        // the workbook's effective data connections and the time of their most recent refresh
        final Pair<List<IDataConnection>, Date> connectionsResult = m_workbookService.getEffectiveDataConnectionsForWorkbook(user, dataAlert.getWorkbookId());
        final List<IDataConnection> dataConnections = connectionsResult.getLeft();

        // if there are no data connections, there's new data
        if (dataConnections == null || dataConnections.size() == 0) {
            m_logger.debug(String.format("New data: No connecions present for dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        // One live connection is enough to report new data. This loop must run before the
        // refresh-date test, because that date only matters when every connection is an extract.
        for (final IDataConnection connection : dataConnections) {
            if (!connection.hasExtract()) {
                m_logger.debug(String.format("New data: Connection %s is not an extract and deemed live", connection.getCaption()));
                // a live connection is assumed to have new data
                return true;
            }
        }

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
        return false;
    }

    /**
     * enable data driven alert feature for the given sites
     *
     * @param authenticatedCaller
     *            the authenticated caller
     * @param siteIds
     *            the list of ids of the sites to be enabled data alert
     */
    @StructuredLogging("DataAlertService.enableDataAlertsForSites")
    public void enableDataAlertsForSites(IAuthenticatedUser authenticatedCaller, List<Integer> siteIds) {
        if (siteIds == null) {
            throw new InvalidParameterException(CommonErrorCode.REQUIRED_PARAMETER_IS_MISSING);
        }
        // The caller's list is copied, so removing sites here leaves the argument unchanged.
        List<Integer> sitesToEnable = new ArrayList<>(siteIds);
        Iterator<Integer> iterator = sitesToEnable.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            ISite site = m_siteService.getSiteForId(authenticatedCaller, id);
            // A missing site and a site without the DATA_ALERTS feature are both dropped from the
            // copy.
            if (site == null || !FeatureConfiguration.isEnabled(FeatureConfiguration.DATA_ALERTS, site.getId())) {
                iterator.remove();
            }
        }

        SiteSettings siteSettings = m_siteSettingsService.getSiteSettings();
        // The global setting is switched on regardless of how many sites remained after filtering.
        siteSettings.setDataAlertsGloballyEnabled(true);
    }

    /**
     * Loads and returns a DataAlert using the id passed in
     * @param authenticatedCaller : AuthenticatedCaller for the session
     * @param id : id of the data driven alert
     * @return the DataAlert with its recipients
     */
    @StructuredLogging("DataAlertService.getDataAlertOrFail")
    private DataAlert getDataAlertOrFail(IAuthenticatedUser authenticatedCaller, int id) {
        DataAlert dataAlert = (DataAlert) CheckedExceptionHandler.wrapExceptions(
                () -> this.m_dataAlertDao.findByIdFetchRecipients(DataAlert.class, id), HibernateException.class,
                SQLException.class);
        // Existence is checked before view access, so a missing id raises NotFoundException even
        // for a caller without access.
        if (dataAlert == null) {
            throw new NotFoundException(DataDrivenAlertErrorCode.NO_SUCH_DATA_DRIVEN_ALERT,
                    "Data-driven alert not found : " + id);
        }
        // The caller must be able to access the alert's view before the alert is returned.
        verifyViewAccessOrFail(authenticatedCaller, dataAlert);
        return dataAlert;
    }

    /**
     * Adds a new recipient for the data alert
     * @param dataAlertId : id of the data alert
     * @param id : id of the recipient to be added
     * @param recipientType : type of the recipient
     * @param siteId : id of the site of the recipient
     */
    @StructuredLogging("DataAlertService.createDataAlertsRecipient")
    private void createDataAlertsRecipient(int dataAlertId, Integer id,
            DataAlertsRecipient.RecipientType recipientType, int siteId) {
        DataAlertsRecipient dataAlertsRecipient = new DataAlertsRecipient(dataAlertId, id, recipientType, siteId);
        m_dataAlertsRecipientDao.create(dataAlertsRecipient);
    }

    /**
     * Checks the site settings to see if they are enabled. If they are not then it will
     * cause them to be enabled.
     *
     * @param authenticatedCaller the authenticated user
     */
    @StructuredLogging("DataAlertService.verifyDataAlertsEnabled")
    private void verifyDataAlertsEnabled(IAuthenticatedUser authenticatedCaller) {
        boolean autoEnable = this.dataAlertsCanBeProcessedOnUserSite(authenticatedCaller);

        if (autoEnable) {
            SiteSettings siteSettings = m_siteSettingsService.getSiteSettings();
            // if data alerts are not enabled yet and auto enable is true, then auto-enable
            // DAs
            if (siteSettings.getDataAlertsGloballyEnabled() == Boolean.FALSE) {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug(
                            String.format("Automatically enabling data driven alert feature for site: %d, user: %d",
                                    authenticatedCaller.getSiteIdAsInt(), authenticatedCaller.getId()));
                }

                // set silent auto-enabling only if site has a Tableau Subscription Hidden user
                List<IUser> hiddenUsers = m_userService.findSiteHiddenUsers(authenticatedCaller);
                // Hidden users are checked again here. The settings change only if at least one
                // exists; otherwise an error is logged and the site stays disabled.
                if (hiddenUsers.size() > 0) {
                    siteSettings.setDataAlertsGloballyEnabled(true);
                    // The inform message is marked as displayed together with enabling, so it is
                    // not shown for a silent auto-enable.
                    siteSettings.setDataAlertsInformMsgDisplayed(true);
                } else {
                    m_logger.error(String.format("Cannot auto-enable DAs for site: %d, user: %d, because no "
                            + "Tableau Subscription user was not found for site.",
                            authenticatedCaller.getSiteIdAsInt(), authenticatedCaller.getId()));
                }
            }
        }
    }

    /**
     * Puts the hidden user on the site
     *
     * @param hiddenUser : The hidden user to put on the site
     */
    @StructuredLogging("DataAlertService.addHiddenAdminToSite")
    private void addHiddenAdminToSite(IUser hiddenUser) {
        try {
            // An UnrecoverableDomainException is logged and swallowed. The caller continues
            // without knowing whether the hidden admin was added.
            m_userService.addHiddenAdminToSite(hiddenUser, SystemUserLevel.SITEADMINEXPLORER);
        } catch (UnrecoverableDomainException e) {
            // There is an incomplete transaction, so we need to wait until it completes.

            m_logger.warn(
                    "Incomplete transaction from the DataAlertRefreshServlet. Wait until it completes to start a new one.");
            m_logger.debug(e.getMessage());
        }
    }

    /**
     * Verifies that the user can manage the alert
     *
     * @param authenticatedCaller : user making the call
     * @param resourceId : id of the dataAlert trying to be managed
     * @param ownerId : user id of the owner of the dataAlert
     */
    @StructuredLogging("DataAlertService.verifyUserCanManageAlert")
    private void verifyUserCanManageAlert(IAuthenticatedUser authenticatedCaller, int resourceId, int ownerId) {
        // The capability check comes first, so even an owner without MANAGE_SUBSCRIPTION_RESOURCE
        // is rejected.
        this.verifyCapability(authenticatedCaller, Cap.MANAGE_SUBSCRIPTION_RESOURCE);
        // System and site admins may manage any alert; anyone else must be the owner.
        if (!authenticatedCaller.isSystemAdmin() && !authenticatedCaller.isSiteAdmin()
                && ownerId != authenticatedCaller.getId()) {
            throw new PermissionDeniedException(DataDrivenAlertErrorCode.DDA_NOT_ADMIN_OR_OWNER,
                    "User not authorized to manage: " + resourceId);
        }
    }

    /**
     * Verifies that the user has the capability to do the passed operation
     *
     * @param authenticatedCaller : user making the call
     * @param capability : capability the user is trying to access
     */
    @StructuredLogging("DataAlertService.verifyCapability")
    private void verifyCapability(IAuthenticatedUser authenticatedCaller, Cap capability) {
        if (!this.m_capabilityService.hasCapability(authenticatedCaller, capability)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User does not have the required capability");
        }
    }

    /**
     * Verifies that the user is the owner of the data alert or an admin
     *
     * @param authenticatedCaller : user making the call
     * @param dataAlert : the data driven alert
     * @param action: the action the caller is trying to do
     */
    @StructuredLogging("DataAlertService.verifyOwnerOrAdmin")
    private void verifyOwnerOrAdmin(IAuthenticatedUser authenticatedCaller, DataAlert dataAlert, String action) {
        // getUserId is compared with equals, so the owner id must be non-null for a non-admin
        // caller.
        if (!(authenticatedCaller.isSystemAdmin() || authenticatedCaller.isSiteAdmin())
                && !dataAlert.getUserId().equals(authenticatedCaller.getId())) {
            throw new PermissionDeniedException(DataDrivenAlertErrorCode.DDA_NOT_ADMIN_OR_OWNER,
                    "User not authorized for " + action + ": " + dataAlert.getId());
        }
    }

    /**
     * Check to make sure the user is the System Process User and throw a permission denied exception if they are not
     *
     * @param authenticatedCaller the user in question
     * @param action the method they are attempting
     */
    @StructuredLogging("DataAlertService.verifySystemProcessUser")
    private void verifySystemProcessUser(IAuthenticatedUser authenticatedCaller, String action) {
        // Only the data alerts system process user passes. Admins and other service users are
        // rejected.
        if (!authenticatedCaller.isDataAlertsServerSystemProcessUser()) {
            throw new PermissionDeniedException(DataDrivenAlertErrorCode.DDA_ONLY_FOR_DA_SYSTEM_PROCESS,
                    String.format("Only the Data-Driven Alerts system process user can do '%s'", action));
        }
    }

    /**
     * Make sure that users exist and that they have valid emails.
     *
     * @param userIds    The users that need to be verified.
     */
    protected final void verifyUserIdsAndEmails(IAuthenticatedUser user, Collection<Integer> userIds) {
        List<IUser> foundUsers = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return m_userService.getUsersByIds(user, userIds);
        });

        // Found ids are removed from this set, so whatever remains was not found. Duplicate ids in
        // userIds collapse to one.
        final Set<Integer> userIdsSet = Sets.newHashSet(userIds);
        final Set<Integer> ungoodEmailUsers = Sets.newHashSet();
        for (IUser foundUser : foundUsers) {
            userIdsSet.remove(foundUser.getId());

            // Only null or empty addresses are rejected. A whitespace-only address passes.
            if (Strings.isNullOrEmpty(foundUser.getEmail())) {
                ungoodEmailUsers.add(foundUser.getId());
            }
        }
        // Missing users are reported before missing emails. A call that has both problems reports
        // only the missing users.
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
        final IDataAlert dataAlert = m_dataAlertDao.getDataAlertByLuid(authUser.getSiteId(), dataAlertLuid);
        // The lookup is scoped to the caller's site, so a luid that belongs to another site is
        // reported as not found.
        if (dataAlert == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ALERT_NOT_FOUND, "Data alert " + dataAlertLuid + " could not be found.");
        }
        return dataAlert;
    }

    public List<IDataAlertsRecipient> getDataAlertRecipients(int dataAlertId, List sortOrderClauses) {
        // The count is read first so that a single page starting at offset 0 returns every
        // recipient. Math.toIntExact throws ArithmeticException if the count does not fit in an
        // int. Recipients added between the count and the fetch are not returned.
        final int totalRecipients = Math.toIntExact(m_dataAlertsRecipientDao.getUserRecipientsCountForDataAlert(dataAlertId, null));
        final List<com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient> dataAlertsRecipients =
                m_dataAlertsRecipientDao.getUserRecipientsForDataAlert(0, totalRecipients, sortOrderClauses, dataAlertId, null);
        final List<IDataAlertsRecipient> dataAlertsRecipientList = new ArrayList<>();
        for(com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient dataAlertsRecipient : dataAlertsRecipients) {
            // The entity's recipient type is mapped to the interface enum by constant name.
            // valueOf throws IllegalArgumentException if a name has no matching constant.
            IDataAlertsRecipient.RecipientType dataalertRecipientType = IDataAlertsRecipient.RecipientType.valueOf(dataAlertsRecipient.getRecipientType().toString());
            dataAlertsRecipientList.add(new DataAlertsRecipient(dataAlertsRecipient.getId().intValue(), dataAlertsRecipient.getDataAlertId(), dataAlertsRecipient.getRecipientId(),
                    dataalertRecipientType, dataAlertsRecipient.getLastSent(), dataAlertsRecipient.getCreatedAt(), dataAlertsRecipient.getUpdatedAt()));
        }
        return dataAlertsRecipientList;
    }

    public void transferOwnership(IAuthenticatedUser authUser, int oldOwnerId, int newOwnerId) {
        // Both admins and service process users may transfer. Anyone else is rejected before any
        // alert is read.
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
            (offset, rows) -> {
                return m_dataAlertDao.getDataAlertIdsByOwner(oldOwnerId, offset, rows);
            },
            Function.identity()
        ));

        m_logger.info("Transferring ownership of {} data alerts from user {} to user {}.", dataAlertIds.size(), oldOwnerId, newOwnerId);

        // All ids are read in full before any owner is changed. Reassigning an alert removes it
        // from the old owner's result set, so paging by offset while reassigning would shift later
        // rows back and skip some alerts.
        for (final int dataAlertId : dataAlertIds) {
            setDataAlertOwner(authUser, dataAlertId, newOwnerId);
        }

    }

    /**
     * The old owner's alerts are paged by offset and batchSize, with the single owner id wrapped
     * in a list.
     */
    private List _lambda$transferOwnership$16(int oldOwnerId, int offset, int batchSize) {
        return m_dataAlertDao.findIdsOwnedByUserIds(Lists.newArrayList(oldOwnerId), offset, batchSize);
    }

    private List _lambda$verifyUserIdsAndEmails$15(IAuthenticatedUser authUser, Collection userIds) throws Exception {
        return m_userService.getUsers(authUser, userIds);
    }

    private List _lambda$cleanupOrphanCustomizedViewsTransactionalBatch$12(IAuthenticatedUser authUser, Integer siteId, int offset, int limit) {
        // Only hidden customized views created manually by users are selected. Views created by
        // other features are left alone.
        return m_customizedViewDataService.getIdsOfHiddenCustomizedViews(authUser, siteId, offset, limit,
                EnumSet.of(ICustomizedView.CreatedByFeature.ByUserManually));
    }

    /**
     * Sites are paged by offset and limit, so callers can walk every site in batches.
     */
    private List _lambda$cleanupOrphanCustomizedViews$11(IAuthenticatedUser authenticatedUser, int offset, int limit) {
        return m_siteService.getSiteIds(authenticatedUser, offset, limit);
    }

    /**
     * Returns null only so the call fits a value-returning callback. Any failure surfaces from
     * verifyUserIds itself.
     */
    private Object _lambda$removeUsersFromDataAlert$10(IAuthenticatedUser authUser, Set userIds) throws Exception {
        m_userService.verifyUserIds(authUser, userIds);
        return null;
    }

    /**
     * Every added id becomes a USER recipient in the calling user's site.
     */
    private void _lambda$addUsersToDataAlert$9(int dataAlertId, IAuthenticatedUser authUser, Integer userId) {
        createDataAlertsRecipient(dataAlertId, userId,
                com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER,
                authUser.getSiteId());
    }

    /**
     * Wraps the single new owner id in a list, so getUsers returns at most that user.
     */
    private List _lambda$setDataAlertOwner$8(IAuthenticatedUser authUser, int newOwnerId) throws Exception {
        return m_userService.getUsers(authUser, Lists.newArrayList(newOwnerId));
    }

    private Boolean _lambda$updateDataAlert$6(IAuthenticatedUser authUser, DataAlertUpdateParams updateParams, com.elverel.domain.content.dataalerts.entity.DataAlert alert) {
        return updateDataAlertInternal(authUser, alert, updateParams);
    }

    private boolean _lambda$getDataAlertsForView$5(IAuthenticatedUser authenticatedUser, IDataAlert a) {
        return canViewDataAlert(authenticatedUser, a);
    }

    private boolean _lambda$getDataAlertsForView$4(Set accessibleCustomizedViewIds, IAuthenticatedUser authenticatedUser, IDataAlert a) {
        // An alert with no customized-view owner always passes this filter. Otherwise the caller
        // needs access to the customized view it targets, or must be one of its recipients.
        return a.getCustomizedViewOwnerId() == null || accessibleCustomizedViewIds.contains(a.getTargetId())
                || isUserRecipient(authenticatedUser, a.getId());
    }

    private boolean _lambda$getDataAlertsForView$2(IAuthenticatedUser user, ICustomizedView cv) {
        // A customized view counts as accessible to system or site admins, to its creator, or to
        // anyone once it is shared.
        return isSystemOrSiteAdmin(user) || user.getUserId() == cv.getCreatorId() || cv.isShared();
    }

    private Collection _lambda$getErrorCodesForUsers$1(IAuthenticatedUser authenticatedUser, Collection userIds) throws Exception {
        return m_userService.getUsersForIds(authenticatedUser, userIds);
    }

    private IUser _lambda$getErrorCodeForUser$0(IAuthenticatedUser authenticatedUser, int userId) throws Exception {
        return m_userService.getUserForId(authenticatedUser, userId);
    }

    private boolean hasPermissionsToViewCustomizedView(IAuthenticatedUser user, ICustomizedView cv) {
        // The raw permission check runs first, so if it throws UserCannotSeeException the result
        // is false even for a public customized view.
        try {
            boolean readPermission = m_workbookService.checkCustomizedViewRawPermissions(user, cv.getId(), Cap.read);
            boolean isPublic = cv.isPublic();

            return readPermission || isPublic;
        } catch (UserCannotSeeException e) {
            return false;
        }
    }

	@Override
	@Transactional
	public void resumeDataAlert(IAuthenticatedUser callingUser, int dataAlertId)
	{
		final String actionName = "resumeDataAlert";
		// The function type is Void, so the lambda has to return null.
		Function<com.elverel.domain.content.dataalerts.entity.DataAlert, Void> resumeAction = dataAlert -> {
			dataAlert.setSuspendState(IDataAlert.SuspendState.NotSuspended);

			return null;
		};

		performDataAlertEditWithPermissionChecks(callingUser, dataAlertId, actionName, resumeAction);
	}

	/**
	 * Loads the alert, requires the calling user to exist on their site, and allows only site
	 * admins or the alert's owner. Recipients who are neither are refused. Only after these checks
	 * is editAction applied, and its result is returned unchanged.
	 */
	@StructuredLogging("DataAlertService.performDataAlertEditWithPermissionChecks")
	<T> T performDataAlertEditWithPermissionChecks(
			IAuthenticatedUser user,
			int alertId,
			final String actionName,
			Function<com.elverel.domain.content.dataalerts.entity.DataAlert, T> editAction) {
		com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = m_dataAlertDao.findById(alertId);
		// A missing alert is reported as not found before any permission check.
		if (dataAlert == null) {
			throw new ResourceNotFoundException(DataDrivenAlertErrorCode.DDA_DATA_ALERT_NOT_FOUND);
		}
		
		int currentUserId = user.getId();
		IUser currentUser = m_userSyncLogic.getUser(currentUserId, user.getSiteId());
		if (currentUser == null)
		{
			throw new ResourceNotFoundException(DataDrivenAlertErrorCode.DDA_GENERIC_USER_NOT_FOUND);
		}

		boolean isSiteAdmin = m_authzHelper.isSiteAdmin(currentUser);
		boolean isAlertOwner = (dataAlert.owner_id == currentUserId);

		if (!isSiteAdmin && !isAlertOwner) {
			throw new SharePermissionException(DataDrivenAlertErrorCode.DDA_USER_DOES_NOT_HAVE_PERMISSION_TO_EDIT_ALERT);
		}

		return editAction.apply(dataAlert);
	}

    @Override
    @StructuredLogging("DataAlertService.checkDataAlert")
    public DataAlertCheckResults checkDataAlert(IAuthenticatedUser user, boolean dependentAlert, int dataAlertId,
            int recipientId, IJobProgressHandler jobProgressHandler)
    {
        boolean success = false;

        DateTime lastCheckedTime;
        // Starts true so that a failure before the check below is reported with a null selection.
        boolean isNullSelectionTrue = true;
        boolean hasDataResults = false;

        try {
            // 1. Get the alert data
            com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = m_dataAlertDao.getDataAlert(dataAlertId);

            // 2. Check the alert data
            lastCheckedTime = dataAlert.lastRunTime;

            hasDataResults = m_dataAlertDataHelper.areThereNewDataResultsToAlert(dataAlert, user, jobProgressHandler, lastCheckedTime);
            isNullSelectionTrue = m_dataAlertDataHelper.isNullSelectionTrueForDataAlert(dataAlert, user);

            // 3. Send an email if criteria is met
            boolean returnToNormalEmailOnly = false;

            if (dataAlert.suspended) {
                m_logger.debug("check result: data is suppressed (suspended=true).");
            } else {
                m_logger.debug("check result: hasDataResults={} | returnToNormalEmailOnly={} | isStandaloneDependentAlert={} | isNullSelectionTrue={} | alertNotificationId={},",
                        hasDataResults, returnToNormalEmailOnly, dependentAlert, isNullSelectionTrue, recipientId);
                // returnToNormalEmailOnly is never set to true in this method, so a send always
                // needs hasDataResults.
                if (hasDataResults || returnToNormalEmailOnly) {
                    if (dependentAlert && !isNullSelectionTrue && recipientId > 0) {
                        assert(recipientId > 0);
                        Alert alert = m_alertNotificationManager.getAlert(user, recipientId);
                        if (alert != null) {
                            sendAlert(alert, dataAlert, returnToNormalEmailOnly, null);
                            success = true;
                        } else {
                            m_logger.debug("Unable to build alert " + recipientId);
                        }
                    } else if ((!isNullSelectionTrue && !dependentAlert) || recipientId <= 0) {
                        sendDataAlert(dataAlert, returnToNormalEmailOnly, null);
                        success = true;
                    }
                }
                m_logger.debug("sending email result, success=" + success);
            }
            // 4. Update the history
            // - Update the alert history
            // - Take suspend action
            updateDataAlertHistory(user, dataAlertId, true, success ? FailureCountAction.Reset : FailureCountAction.Increment);
            // The history update above runs first, so the threshold check here sees the new
            // failure count. A check that sends nothing, including on a suspended alert, counts as
            // a failure.
            takeSuspendAction(user, dataAlertId, true);

            // return the result
            return new DataAlertCheckResults(
                    /*hasDataResults*/ hasDataResults,
                    /*isNullSelectionTrue*/ isNullSelectionTrue,
                    /* isDataSuppressed */ dataAlert.suspended,
                    /*success*/ success);
        } catch (Throwable throwable) {
            m_logger.error("Error caught in checkDataAlert. dataAlertId: {}, {}, {}",
                    new Object[]{dataAlertId, throwable.getMessage(), throwable.getStackTrace()});
            // On an exception the last-checked time still moves and the count goes up by one.
            // takeSuspendAction is not run, and the result below reports hasDataResults true with
            // success false.
            updateDataAlertHistory(user, dataAlertId, true, FailureCountAction.Increment);
        }

        // Report a failed check
        return new DataAlertCheckResults(
                /*hasDataResults*/ true,
                /*isNullSelectionTrue*/ isNullSelectionTrue,
                /* isDataSuppressed */ false,
                /*success*/ false);
    }

    @Instrumented("service.dataalerts.api.takeSuspendAction")
    @Transactional(noRollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    public void takeSuspendAction(IAuthenticatedUser user, int alertId, boolean manual) {
        int newFailureCount;
        {
            com.elverel.domain.content.dataalerts.entity.DataAlert alert = m_dataAlertDao.getDataAlert(alertId);
            // hasNewData is evaluated on every call, even when manual is false.
            boolean noNewData = !hasNewData(user, alertId);
            // only suspend the alert when:
            // - suspension action is enabled
            // - there is no new data
            // - failure count threshold is met
            if (manual &&
                    m_app.getBool("dataAlerts.enableSuspensionOnInactivity") &&
                    noNewData &&
                    alert.failureCount >= m_app.getInt("dataAlerts.notificationRetryCountBeforeSuspendAction")) {
                // Example: with notificationRetryCountBeforeSuspendAction at 3, the alert suspends
                // once failureCount reaches 3. This also needs manual to be true, which the list
                // above leaves out.
                alert.suspended = true;

                // Falls back to "en" when no default locale is configured.
                Locale alertLocale = new Locale(m_app.getString("external.default_locale") != null
                        ? m_app.getString("external.default_locale") : "en");

                // Only the alert owner is told about the suspension, not the other recipients.
                List<String> recipients = Lists.newArrayList(alert.ownerEmail);
                String uuid = m_mailUtils.sendMail(
                        DataAlertMailType.DataAlertSuspendEmail,
                        alert.ownerName,
                        recipients,
                        alertLocale,
                        alert.id,
                        alert.datasourcePath);
                m_logger.debug("Sent inactivity email with UUID: " + uuid + " for alert: " + alert.id);

                // Reset FailureCount so the alert can be suspended again if the alert is re-enabled but still no new data
                newFailureCount = 0;
                alert.failureCount = newFailureCount;
                m_logger.debug("Reset the failure count for the data alert {}", alertId);
            } else {
                newFailureCount = alert.failureCount;
            }
            // The alert is written back on every call, even when nothing changed.
            m_dataAlertDao.updateDataAlert(alert);
        }

        m_logger.debug("updateFailureCount from {} to {}", alertId, newFailureCount);
    }

    /**
     * Helper method of {@link #cleanupOrphanCustomizedViews(IAuthenticatedUser)}.
     *
     * @param authUser the authenticated user
     * @param siteIds cleanup should be performed on these sites
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void cleanupOrphanCustomizedViewsTransactionalBatch(IAuthenticatedUser authUser, List<Integer> siteIds) {
        // Saved filters go first, then subscriptions for the same sites, so both deletions for a
        // batch are issued together.
        m_savedFilterCleanupService.deleteOrphanedSavedFiltersForUser(authUser, siteIds, IDataAlert.TARGET_TYPE, false);
        m_dataAlertDao.deleteOrphanedSubscriptionsForSites(siteIds);
    }

    @Override
    @StructuredLogging("DataAlertService.dataAlertsCanBeProcessedOnUserSite")
    public boolean dataAlertsCanBeProcessedOnUserSite(IAuthenticatedUser authUser) {
        boolean featureEnabled = FeatureConfiguration.DATA_ALERTS.isEnabled();
        // Processing needs the DATA_ALERTS feature and at least one current visible view.
        boolean hasCurrentViews = !m_viewService.getAllCurrentVisibleViews(null).isEmpty();
        // if the data alerts config file option is enabled and there is a current view on
        // server then
        // we want this site to be listed as one where data driven alerts are desired
        boolean enabled = (featureEnabled && hasCurrentViews);
        if (enabled) {
            // one last thing to check, if site does not already have a Tableau Subscription
            // user, then
            // must make sure we do not try to create one.
            List<IUser> users = m_userService.findAllUsers(authUser, null);
            boolean hasHiddenUser = false;
            // The scan stops at the first hidden user; one is enough.
            for (IUser user : users) {
                if (user.isHidden()) {
                    hasHiddenUser = true;
                    break;
                }
            }

            // if there is no hidden tableau subscriptions user then we're not auto enabling
            // DAs on this site
            if (!hasHiddenUser) {
                // Without a hidden user on the site, data alerts are never reported as
                // processable.
                enabled = false;
            }
        }
        return enabled;
    }

    @Override
    public void cleanupOrphanCustomizedViews(final IAuthenticatedUser systemProcess) {
        verifySystemProcessUser(systemProcess, "cleanupOrphanCustomizedViews");

        // Site ids are fetched in pages of 100, where each page starts at startId.
        final Iterable<List<Integer>> pagedSiteIds = DomainIterableUtil
                .newPageIterable( 100, (startId, size) -> m_dataAlertDao.getSiteIds(systemProcess, startId, size), Function.identity() );

        for (final List<Integer> siteIds : pagedSiteIds)
        {
            // Batch iterate over the customized views, committing per batch to avoid long-running transactions
            cleanupOrphanCustomizedViewsTransactionalBatch(systemProcess, siteIds);
        }
    }
}
