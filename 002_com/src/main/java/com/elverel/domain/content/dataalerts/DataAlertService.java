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
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.utils.UnicodeUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.apache.commons.lang.StringUtils;
import com.google.common.base.Strings;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.utils.logging.StructuredLoggerAspect;
import java.util.EnumSet;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourcesNotConnectedException;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.domain.site.ISite;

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

    /**
     * Reset sets the count to 0, Increment adds 1, and DontChange keeps it.
     */
    enum FailureCountAction { Reset, Increment, DontChange }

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

    @Override
    @StructuredLogging("DataAlertService.transferOwnership")
    public void transferOwnership(IAuthenticatedUser authUser, final int oldOwnerId, final int newOwnerId) {
        // With three arguments, the values are passed as an explicit array.
        JoinPoint point = Factory.makeJP(ajc$tjp_80, this, this,
                new Object[]{authUser, Conversions.intObject(oldOwnerId), Conversions.intObject(newOwnerId)});
        StructuredLoggerAspect.aspectOf().runWithLogging(
                new DataAlertService$AjcClosure189(new Object[]{this, authUser, Conversions.intObject(oldOwnerId),
                        Conversions.intObject(newOwnerId), point})
                        .linkClosureAndJoinPoint(69648));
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

    static final Map<Integer, IErrorCode> getErrorCodesForUsers_aroundBody2(DataAlertService service,
            IAuthenticatedUser authenticatedUser, Collection<Integer> userIds, int dataAlertId, JoinPoint point) {
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert =
                service.getDataAlertOrFail(authenticatedUser, dataAlertId);
        // A customized view id takes precedence over the plain view id whenever the alert has one,
        // and isCustomized tells the lookup which kind of id it is getting.
        boolean isCustomized = dataAlert.getCustomizedViewId() != null;
        int viewId = isCustomized ? dataAlert.getCustomizedViewId() : dataAlert.getViewId();
        IView view = service.checkPermissionsAndGetView(authenticatedUser, viewId, isCustomized);
        Collection<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> service._lambda$getErrorCodesForUsers$1(authenticatedUser, userIds));
        // Only users with a problem get an entry, so an empty map means every returned user can
        // receive the alert. An id the user lookup does not return gets no entry at all.
        Map<Integer, IErrorCode> errorCodes = new HashMap<>();
        for (IUser user : users) {
            // Eligibility is judged against the underlying view's id, even when the alert targets
            // a customized view, so permissions come from the view that owns it.
            IErrorCode errorCode = service.getErrorCodeForUser(user, view.getId());
            if (errorCode != null) {
                errorCodes.put(user.getId(), errorCode);
            }
        }
        return errorCodes;
    }

    /**
     * The order is fixed: feature enabled, capability, view lookup, then serialization, then
     * creation. The serialized form is built before the entity exists.
     */
    static final int createDataAlertForView_aroundBody12(DataAlertService service, IAuthenticatedUser user, int viewId,
            IDataAlertService.DataAlertCreateParams createParams, JoinPoint point) {
        service.verifyDataAlertsEnabled(user);
        service.verifyCapability(user, Cap.create_data_alert);
        IView view = service.m_workbookService.getView(user, viewId);
        service.m_logger.debug(String.format("Creating new data alert for viewId: %d with title: \"%s\"",
                viewId, createParams.title));
        String dataCondition = createParams.dataCondition;
        String dataSpecification = createParams.dataSpecification;

        // Serialization and creation each run as a tracked long-running transaction
        JoinPoint serializePoint = Factory.makeJP(ajc$tjp_4, service, service,
                new Object[]{user, dataCondition, dataSpecification, view, null});
        String serializedDataAlert = (String) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure9(new Object[]{service, service, user, dataCondition,
                        dataSpecification, view, null, serializePoint})
                        .linkClosureAndJoinPoint(4112));

        JoinPoint createPoint = Factory.makeJP(ajc$tjp_5, service, service,
                new Object[]{user, createParams, null, view, serializedDataAlert});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure11(new Object[]{service, service, user, createParams, null, view,
                        serializedDataAlert, createPoint})
                        .linkClosureAndJoinPoint(4112)));
    }

    /**
     * Both the customized view and its underlying view are loaded, because serialization and
     * creation take both.
     */
    static final int createDataAlertForCustomizedView_aroundBody18(DataAlertService service, IAuthenticatedUser user,
            int customizedViewId, IDataAlertService.DataAlertCreateParams createParams, JoinPoint point) {
        service.verifyDataAlertsEnabled(user);
        service.verifyCapability(user, Cap.create_data_alert);
        ICustomizedView cView = service.m_workbookService.getCustomizedView(user, customizedViewId);
        IView view = service.m_workbookService.getViewByCustomizedViewId(user, customizedViewId);
        service.m_logger.debug(String.format("Creating new data alert for customizedViewId: %d, viewId: %d  with title: \"%s\"",
                customizedViewId, view.getId(), createParams.title));
        String dataCondition = createParams.dataCondition;
        String dataSpecification = createParams.dataSpecification;

        // Serialization and creation each run as a tracked long-running transaction
        JoinPoint serializePoint = Factory.makeJP(ajc$tjp_7, service, service,
                new Object[]{user, dataCondition, dataSpecification, view, cView});
        String serializedDataAlert = (String) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure15(new Object[]{service, service, user, dataCondition,
                        dataSpecification, view, cView, serializePoint})
                        .linkClosureAndJoinPoint(4112));

        JoinPoint createPoint = Factory.makeJP(ajc$tjp_8, service, service,
                new Object[]{user, createParams, cView, view, serializedDataAlert});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure17(new Object[]{service, service, user, createParams, cView, view,
                        serializedDataAlert, createPoint})
                        .linkClosureAndJoinPoint(4112)));
    }

    /**
     * The entity is created first because its id is needed before recipients can be attached. That
     * id is returned once the recipient step completes.
     */
    static final int createDataAlertWithRecipients_aroundBody22(DataAlertService service, IAuthenticatedUser user,
            IDataAlertService.DataAlertCreateParams createParams, ICustomizedView cView, IView view,
            String serializedDataAlert, JoinPoint point) {
        int dataAlertId = service.createDataAlertEntity(user, createParams.title, view, cView, serializedDataAlert,
                createParams.notificationIntervalInMinutes, createParams.deviceType, createParams.isPublic).getId();
        Set<Integer> userIds = createParams.userIds;

        JoinPoint addUsersPoint = Factory.makeJP(ajc$tjp_10, service, service,
                new Object[]{user, Conversions.intObject(dataAlertId), userIds});
        // Recipients are added through the tracked transaction wrapper, as a separate step from
        // creating the entity.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure21(new Object[]{service, service, user,
                        Conversions.intObject(dataAlertId), userIds, addUsersPoint})
                        .linkClosureAndJoinPoint(4112));
        return dataAlertId;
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

    // Join point descriptors used by the woven logging aspects
    private static JoinPoint.StaticPart ajc$tjp_4;

    private static JoinPoint.StaticPart ajc$tjp_5;

    private static JoinPoint.StaticPart ajc$tjp_7;

    private static JoinPoint.StaticPart ajc$tjp_8;

    private static JoinPoint.StaticPart ajc$tjp_10;

    private static JoinPoint.StaticPart ajc$tjp_80;

    /**
     * At every call site shown, the caller and target are the same service instance.
     */
    static final String serializeDataAlert_aroundBody8(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, String dataCondition, String dataSpecification, IView view,
            ICustomizedView cView, JoinPoint point) {
        return target.serializeDataAlert(user, dataCondition, dataSpecification, view, cView);
    }

    static final int createDataAlertWithRecipients_aroundBody10(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, IDataAlertService.DataAlertCreateParams createParams, ICustomizedView cView,
            IView view, String serializedDataAlert, JoinPoint point) {
        return target.createDataAlertWithRecipients(user, createParams, cView, view, serializedDataAlert);
    }

    static final String serializeDataAlert_aroundBody14(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, String dataCondition, String dataSpecification, IView view,
            ICustomizedView cView, JoinPoint point) {
        return target.serializeDataAlert(user, dataCondition, dataSpecification, view, cView);
    }

    static final int createDataAlertWithRecipients_aroundBody16(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, IDataAlertService.DataAlertCreateParams createParams, ICustomizedView cView,
            IView view, String serializedDataAlert, JoinPoint point) {
        return target.createDataAlertWithRecipients(user, createParams, cView, view, serializedDataAlert);
    }

    static final void addUsersToDataAlert_aroundBody20(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, int dataAlertId, Set<Integer> userIds, JoinPoint point) {
        target.addUsersToDataAlert(user, dataAlertId, userIds);
    }

    /**
     * Builds the static join point descriptors used by the woven advice.
     */
    private static void ajc$preClinit() {
        // The file name and class given here are reported as the source of every join point this
        // factory builds. Keep them matching the class that declares the advised methods.
        Factory factory = new Factory("DataAlertService.java", DataAlertService.class);
        // makeMethodSig takes, in order: modifiers, method name, declaring type, colon-separated
        // parameter types, colon-separated parameter names in the same order, declared exceptions,
        // and return type. The modifiers string follows java.lang.reflect.Modifier, where "1" is
        // public, "2" is private and "0" is package-private. The final int passed to makeSJP is
        // the source position reported with the join point.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getErrorCodeForUser",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int:boolean",
                "authenticatedUser:userId:viewId:isCustomizedView", "",
                "com.elverel.domain.exceptions.IErrorCode"), 168);
        // Parameter names pair up with the types by position, so
        // "authenticatedUser:userIds:dataAlertId" labels IAuthenticatedUser, Collection and int.
        // Collection and Map are recorded as raw types with no generic arguments.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getErrorCodesForUsers",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int",
                "authenticatedUser:userIds:dataAlertId", "", "java.util.Map"), 187);
        // A "method-call" descriptor marks a call site, not the method body. One method can
        // therefore have several call descriptors plus one execution descriptor.
        // addUsersToDataAlert is also described by ajc$tjp_24 (call) and ajc$tjp_38 (execution).
        ajc$tjp_10 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "addUsersToDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 282);
        // These strings are plain text, not references. Renaming a method, reordering its
        // parameters or changing a type leaves them as they are, and advice will then report the
        // old signature. Nested types use the binary name with '$', as in
        // IDataAlertService$DataAlertCreateParams.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createDataAlertWithRecipients",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams:com.elverel.domain.content.customizedviews.ICustomizedView:com.elverel.domain.content.views.IView:java.lang.String",
                "user:createParams:cView:view:serializedDataAlert", "", "int"), 279);
        // With modifiers "2", this records getSuspendedFlag as private, taking one FilterParams
        // and returning the boxed type Boolean rather than a primitive boolean.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSuspendedFlag",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.FilterParams", "filterParams", "", "java.lang.Boolean"), 288);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlerts",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams",
                "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 330);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "hasPermissionsToView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer",
                "user:siteId:dataAlertId", "", "boolean"), 381);
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkUserPermissionsForView",
                "com.elverel.domain.content.dataalerts.DataAlertService", "java.lang.Integer:int",
                "viewId:userId", "", "void"), 400);
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertIdsForTimeCheck",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "user:siteId:startId:maxItems", "",
                "java.util.List"), 411);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertIdsForWorkbooks",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set:int:int",
                "user:siteId:workbookIds:startId:maxItems", "", "java.util.List"), 424);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertsForView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:viewId", "", "java.util.List"), 434);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "canViewDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlert",
                "user:alert", "", "boolean"), 472);
        // Assignments are grouped by the string order of the suffix (0, 1, 10 to 19, 2, 20 and so
        // on), not numerically. Each assignment stands alone, so their order does not change the
        // result.
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkPermissionsAndGetView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean",
                "authenticatedUser:viewId:isCustomized", "", "com.elverel.domain.content.views.IView"), 209);
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isUserRecipient",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:dataAlertId", "", "boolean"), 479);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertUpdateParams",
                "user:updateParams", "", "boolean"), 486);
        // serializeDataAlert has four call descriptors (ajc$tjp_4, _7, _22 and _23) and one
        // execution descriptor (ajc$tjp_34). All five must carry identical signature strings so
        // that advice reports the same method for each.
        ajc$tjp_22 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 532);
        ajc$tjp_23 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 537);
        ajc$tjp_24 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "addUsersToDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 548);
        ajc$tjp_25 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "removeUsersFromDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 552);
        ajc$tjp_26 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "updateDataAlertInternalTransaction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.content.dataalerts.entity.DataAlert:int", "updatedAlert:siteId", "", "void"),
                562);
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "updateDataAlertInternal",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertUpdateParams",
                "user:alert:updateParams", "", "boolean"), 494);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDataAlertInternalTransaction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.content.dataalerts.entity.DataAlert:int", "updatedAlert:siteId", "", "void"),
                581);
        // The editAction parameter is recorded as a raw Function and the result as Object. Generic
        // type arguments do not appear in these signatures, so two methods that differ only in
        // their type arguments would look the same here.
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "performDataAlertEditWithPermissionChecks",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.util.function.Function",
                "user:alertId:actionName:editAction", "", "java.lang.Object"), 600);
        // Two getErrorCodeForUser overloads are described. This one is private and takes IUser and
        // int. The one in ajc$tjp_0 is public and takes IAuthenticatedUser, int, int and boolean.
        // Only the type list and modifiers tell them apart, so both must stay exact.
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getErrorCodeForUser",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IUser:int", "user:viewId", "",
                "com.elverel.domain.exceptions.IErrorCode"), 219);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "resumeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:alertId", "", "void"), 616);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "clearStateAndRunDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.content.dataalerts.entity.DataAlert:int", "alert:siteId", "", "void"), 630);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setDataAlertOwner",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:dataAlertId:newOwnerId", "", "void"),
                647);
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyUserIsLicensed",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IUser", "user", "", "void"), 687);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 704);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "void"), 759);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserIdsForDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams",
                "user:dataAlertId:filterParams:sortOrderClauses:pagingParams", "",
                "com.elverel.domain.PageOfItems"), 785);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserRecipientsCountForDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "user:dataAlertId", "", "int"),
                812);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addUsersToDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 822);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isSystemOrSiteAdmin",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "boolean"), 859);
        ajc$tjp_4 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 251);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isExplorerNonOwner",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert",
                "user:alert", "", "boolean"), 864);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addingOthers",
                "com.elverel.domain.content.dataalerts.DataAlertService", "int:java.util.Set", "userId:userIds",
                "", "boolean"), 869);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addingSelf",
                "com.elverel.domain.content.dataalerts.DataAlertService", "int:java.util.Set", "userId:userIds",
                "", "boolean"), 874);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "hasCreateDataAlertCapability",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "boolean"), 879);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isUserActingOnSelf",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Set", "user:userIds", "", "boolean"), 884);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isAlertOwner",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert",
                "user:alert", "", "boolean"), 889);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeUsersFromDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 896);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "deleteDataAlertsRecipient",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "int:com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient$RecipientType:java.util.Collection",
                "dataAlertId:targetType:targetIds", "", "void"), 920);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDataAlertsRecipientByUser",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:userId", "", "void"), 927);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserRecipient",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:dataAlertId", "",
                "com.elverel.domain.content.dataalerts.IDataAlertsRecipient"), 934);
        ajc$tjp_5 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createDataAlertWithRecipients",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams:com.elverel.domain.content.customizedviews.ICustomizedView:com.elverel.domain.content.views.IView:java.lang.String",
                "user:createParams:cView:view:serializedDataAlert", "", "int"), 253);
        // The last parameter type names the nested enum by its binary name,
        // DataAlertService$FailureCountAction. Renaming or moving that enum means changing this
        // string and the matching ones in ajc$tjp_51, _53, _55 and _57.
        ajc$tjp_50 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "updateDataAlertHistory",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "user:dataAlertId:updateLastChecked:action", "", "boolean"), 956);
        ajc$tjp_51 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "updateDataAlertHistory",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "user:dataAlertId:updateLastChecked:action", "", "boolean"), 962);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:boolean:int:int:com.elverel.domain.asyncjobs.IJobProgressHandler",
                "user:dependentAlert:dataAlertId:recipientId:jobProgressHandler", "",
                "com.elverel.domain.content.dataalerts.DataAlertCheckResults"), 972);
        ajc$tjp_53 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "updateDataAlertHistory",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "user:dataAlertId:updateLastChecked:action", "", "boolean"), 997);
        ajc$tjp_54 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "takeSuspendAction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:alertId:manual", "", "void"),
                1039);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "updateDataAlertHistory",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "user:dataAlertId:updateLastChecked:action", "", "boolean"), 1024);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "takeSuspendAction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:alertId:manual", "", "void"),
                1066);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "updateFailureCount",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.content.dataalerts.entity.DataAlert:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "dataAlert:action", "", "int"), 1089);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "takeFailureCountAction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert:int:int",
                "user:dataAlert:prevFailureCount:failureCount", "", "void"), 1112);
        // isAlertEvaluationFixed takes three ints: prevFailureCount, failureCount,
        // failureCountToWarnUser. The type string is just "int:int:int", so swapping two of these
        // parameters changes only the name string, and advice matching by type would not notice.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isAlertEvaluationFixed",
                "com.elverel.domain.content.dataalerts.DataAlertService", "int:int:int",
                "prevFailureCount:failureCount:failureCountToWarnUser", "", "boolean"), 1130);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createDataAlertForView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams",
                "user:viewId:createParams", "", "int"), 242);
        ajc$tjp_60 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "cleanupOrphanCustomizedViewsTransactionalBatch",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:siteIds", "", "void"), 1147);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "cleanupOrphanCustomizedViews",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "void"), 1138);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "cleanupOrphanCustomizedViewsTransactionalBatch",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:siteIds", "", "void"), 1162);
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createDataAlertEntity",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView:java.lang.String:java.lang.Integer:com.elverel.domain.content.dataalerts.IDataAlert$DeviceType:boolean",
                "authUser:title:view:customizedView:dataSpecification:notificationIntervalInMinutes:deviceType:isPublic",
                "", "com.elverel.domain.content.dataalerts.entity.DataAlert"), 1190);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createCheckDataAlertBackgroundJob",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:dataAlertId", "", "void"), 1235);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "hasNewData",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "user:dataAlertId", "",
                "boolean"), 1307);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enableDataAlertsForSites",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:siteIds", "", "void"), 1372);
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDataAlertOrFail",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "",
                "com.elverel.domain.content.dataalerts.entity.DataAlert"), 1393);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createDataAlertsRecipient",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "int:java.lang.Integer:com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient$RecipientType:int",
                "dataAlertId:id:recipientType:siteId", "", "void"), 1404);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "dataAlertsCanBeProcessedOnUserSite",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "boolean"), 1415);
        ajc$tjp_7 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 270);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyDataAlertsEnabled",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "void"), 1421);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addHiddenAdminToSite",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IUser", "user", "", "void"), 1429);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyUserCanManageAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int", "authUser:resourceId:ownerId", "", "void"),
                1456);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyCapability",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.authorization.Cap",
                "user:capability", "", "void"), 1469);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyOwnerOrAdmin",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert:java.lang.String",
                "user:dataAlert:action", "", "void"), 1477);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifySystemProcessUser",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:action", "", "void"), 1485);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyUserIdsAndEmails",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:userIds", "", "void"),
                1493);
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getIndividualDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "authUser:dataAlertLuid", "",
                "com.elverel.domain.content.dataalerts.IDataAlert"), 1520);
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertRecipients",
                "com.elverel.domain.content.dataalerts.DataAlertService", "int:java.util.List",
                "dataAlertId:sortOrderClauses", "", "java.util.List"), 1532);
        ajc$tjp_79 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "setDataAlertOwner",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:dataAlertId:newOwnerId", "", "void"),
                1568);
        ajc$tjp_8 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createDataAlertWithRecipients",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams:com.elverel.domain.content.customizedviews.ICustomizedView:com.elverel.domain.content.views.IView:java.lang.String",
                "user:createParams:cView:view:serializedDataAlert", "", "int"), 272);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "transferOwnership",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int", "authUser:oldOwnerId:newOwnerId", "",
                "void"), 1555);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createDataAlertForCustomizedView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams",
                "user:customizedViewId:createParams", "", "int"), 261);
    }

    private static JoinPoint.StaticPart ajc$tjp_76;

    private static JoinPoint.StaticPart ajc$tjp_77;

    private static JoinPoint.StaticPart ajc$tjp_78;

    /**
     * Each ajc$tjp_ field holds one static join point descriptor that is handed to advice around a
     * method execution or a call site. They are not final and are written only by ajc$preClinit,
     * so each stays null until that method has run. The numeric suffix is only an identifier and
     * follows neither declaration order nor source position.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    private static JoinPoint.StaticPart ajc$tjp_1;

    private static JoinPoint.StaticPart ajc$tjp_2;

    private static JoinPoint.StaticPart ajc$tjp_3;

    private static JoinPoint.StaticPart ajc$tjp_6;

    private static JoinPoint.StaticPart ajc$tjp_9;

    private static JoinPoint.StaticPart ajc$tjp_11;

    private static JoinPoint.StaticPart ajc$tjp_12;

    private static JoinPoint.StaticPart ajc$tjp_13;

    private static JoinPoint.StaticPart ajc$tjp_14;

    private static JoinPoint.StaticPart ajc$tjp_15;

    private static JoinPoint.StaticPart ajc$tjp_16;

    private static JoinPoint.StaticPart ajc$tjp_17;

    private static JoinPoint.StaticPart ajc$tjp_18;

    private static JoinPoint.StaticPart ajc$tjp_19;

    private static JoinPoint.StaticPart ajc$tjp_20;

    private static JoinPoint.StaticPart ajc$tjp_21;

    private static JoinPoint.StaticPart ajc$tjp_22;

    private static JoinPoint.StaticPart ajc$tjp_23;

    private static JoinPoint.StaticPart ajc$tjp_24;

    private static JoinPoint.StaticPart ajc$tjp_25;

    private static JoinPoint.StaticPart ajc$tjp_26;

    private static JoinPoint.StaticPart ajc$tjp_27;

    private static JoinPoint.StaticPart ajc$tjp_28;

    private static JoinPoint.StaticPart ajc$tjp_29;

    private static JoinPoint.StaticPart ajc$tjp_30;

    private static JoinPoint.StaticPart ajc$tjp_31;

    private static JoinPoint.StaticPart ajc$tjp_32;

    private static JoinPoint.StaticPart ajc$tjp_33;

    private static JoinPoint.StaticPart ajc$tjp_34;

    private static JoinPoint.StaticPart ajc$tjp_35;

    private static JoinPoint.StaticPart ajc$tjp_36;

    private static JoinPoint.StaticPart ajc$tjp_37;

    private static JoinPoint.StaticPart ajc$tjp_38;

    private static JoinPoint.StaticPart ajc$tjp_39;

    private static JoinPoint.StaticPart ajc$tjp_40;

    private static JoinPoint.StaticPart ajc$tjp_41;

    private static JoinPoint.StaticPart ajc$tjp_42;

    private static JoinPoint.StaticPart ajc$tjp_43;

    private static JoinPoint.StaticPart ajc$tjp_44;

    private static JoinPoint.StaticPart ajc$tjp_45;

    private static JoinPoint.StaticPart ajc$tjp_46;

    private static JoinPoint.StaticPart ajc$tjp_47;

    private static JoinPoint.StaticPart ajc$tjp_48;

    private static JoinPoint.StaticPart ajc$tjp_49;

    private static JoinPoint.StaticPart ajc$tjp_50;

    private static JoinPoint.StaticPart ajc$tjp_51;

    private static JoinPoint.StaticPart ajc$tjp_52;

    private static JoinPoint.StaticPart ajc$tjp_53;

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

    // join point descriptors the advised methods above refer to
    private static JoinPoint.StaticPart ajc$tjp_79;
}
