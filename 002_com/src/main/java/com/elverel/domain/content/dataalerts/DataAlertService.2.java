package com.elverel.domain.content.dataalerts;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.dataalerts.exceptions.errorcodes.DataDrivenAlertErrorCode;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.DataAlertException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.ResourceNotFoundException;
import com.elverel.domain.exceptions.SharePermissionException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.utils.logging.StructuredLogging;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The justification names a dependency cycle between DataAlertRunner and this service.
 */
@Service
@UseDelayedInstantiationProxy(justification = "DataAlertRunner <--> DataAlertService")
public class DataAlertService implements IDataAlertService {

	private final Logger m_logger = LoggerFactory.getLogger(DataAlertService.class);

	@StructuredLogging("DataAlertService.checkUserPermissionsForView")
	private void checkUserPermissionsForView(Integer viewId, int userId) {
		// Alerts without a view need no view permission check
		if (viewId != null) {
			if (!m_authzHelper.canReadView(userId, viewId)) {
				throw new SharePermissionException(DataDrivenAlertErrorCode.DDA_USER_DOES_NOT_HAVE_PERMISSION_TO_ACCESS_VIEW);
			}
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

	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public void resumeDataAlert(final IAuthenticatedUser user, int alertId) {
		com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = performDataAlertEditWithPermissionChecks(
			user,
			alertId,
			"DataAlertService.ResumeDataAlert",
			(x) -> x);

		// Read before resumeAlert runs, so the decision uses the alert as loaded. A hidden alert
		// or one disabled by its owner is still resumed, but it is not reset or scheduled to run
		// now.
		boolean shouldRun = !dataAlert.hidden && !dataAlert.disabled_by_owner;
		m_dataAlertDao.resumeAlert(dataAlert, user.getSiteId());
		if (shouldRun) {
			m_dataAlertRunner.resetAlert(dataAlert, user.getSiteId());
			m_dataAlertRunner.scheduleAlertsNow(Collections.singletonList(dataAlert.id));
		}
	}

	@StructuredLogging("DataAlertService.clearStateAndRunDataAlert")
	void clearStateAndRunDataAlert(com.elverel.domain.content.dataalerts.entity.DataAlert alert, int siteId) {
		// The alert is reset before it is scheduled, the same order resumeDataAlert uses.
		m_dataAlertRunner.resetAlert(alert, siteId);
		m_dataAlertRunner.scheduleAlertsNow(Collections.singletonList(alert.id));
	}


	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public void setDataAlertOwner(IAuthenticatedUser user, int dataAlertId, int newOwnerId) {
		performDataAlertEditWithPermissionChecks(
			user,
			dataAlertId,
			"DataAlertService.SetDataAlertOwner",
			alert -> {
				// The new owner is checked before owner_id changes, so a failed check leaves the
				// alert as it was.
				verifyUserIsLicensed(m_userSyncLogic.getUser(newOwnerId, user.getSiteId()));
				alert.owner_id = newOwnerId;
				// Passes false for subjectChanged because the name is not touched here.
				m_dataAlertDao.updateDataAlert(alert, false, null, user.getSiteId(), user.getId());
				return null;
			});
	}

	@StructuredLogging("DataAlertService.verifyUserIsLicensed")
	private void verifyUserIsLicensed(IUser user) {
		// Both unlicensed and inactive users are rejected. The display name goes into the error.
		if (user.isUnlicensed() || user.isInactive()) {
			throw new InvalidParameterException(DataDrivenAlertErrorCode.DDA_USER_DOESNT_HAVE_LICENSE_IN_SITE, user.getDisplayName());
		}
	}

	/**
	 * NEVER makes Spring throw if this is called inside an active transaction.
	 */
	@Transactional(propagation = Propagation.NEVER)
	public String serializeDataAlert(IAuthenticatedUser user, String dataCondition, String dataSpecification,
		IView view, ICustomizedView cView) {
		try {
			return m_viewSerializer.serializeViewForAlert(user, dataCondition, dataSpecification, view, cView);
		} catch (TableauException tableauException) { 
			String exceptionMsg =
				String.format("tableau_userid=%s|%s", user.getUniqueId(), getDataSourceErrorInfo(tableauException));
			m_logger.error(exceptionMsg);

			// Both failure kinds become DDA_UNKNOWN_ERROR with an empty status info. The original
			// exception is kept as the cause.
			throw getDataAlertException("TableauException", tableauException, ServerStatusInfo.empty());

		} catch (IOException ioException) {
			throw getDataAlertException("IOException", ioException, ServerStatusInfo.empty());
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

	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public void deleteDataAlert(final IAuthenticatedUser user, final int id) {
		performDataAlertEditWithPermissionChecks(
			user,
			id,
			"DataAlertService.DeleteDataAlert",
			alert -> {
				this.m_dataAlertDao.deleteDataAlert(id, user.getSiteId(), -1);
				return null;
			});
	}

	@StructuredLogging("DataAlertService.getUserIdsForDataAlert")
	public PageOfItems<Integer> getUserIdsForDataAlert(
		final IAuthenticatedUser user,
		final Integer dataAlertId,
		final FilterParams filterParams,
		final List<SortOrderClause> sortOrderClauses,
		final PagingParams pagingParams) {

		// Do the alert security checks
		performDataAlertEditWithPermissionChecks(user, dataAlertId,
			"DataAlertService.GetUserIdsForDataAlert", Function.identity());

		final PageOfItems<Integer> pgOfUserIdsForDataAlert = m_dataAlertDao.getUserRecipientIdsForDataAlertId(
			dataAlertId,
			user.getSiteId(),
			filterParams,
			sortOrderClauses,
			pagingParams);

		return pgOfUserIdsForDataAlert;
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
}
