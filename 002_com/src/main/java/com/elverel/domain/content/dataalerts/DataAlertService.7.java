package com.elverel.domain.content.dataalerts;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.dao.IDataAlertsRecipientDao;
import com.elverel.domain.content.dataalerts.exceptions.errorcodes.DataDrivenAlertErrorCode;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.DataAlertException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourcesNotConnectedException;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@UseDelayedInstantiationProxy(justification = "DataAlertRunner <--> DataAlertService")
public class DataAlertService implements IDataAlertService
{
	private final Logger m_logger = LoggerFactory.getLogger(DataAlertService.class);

	private final IAppConfig m_app;
	private final IDataAlertDao m_dataAlertDao;
	private final IDataAlertsRecipientDao m_dataAlertsRecipientDao;
	private final IAuthorizationService m_authorizationService;
	private final IDataAlertSerializer m_dataAlertSerializer;
	private final ICustomizedViewDataService m_customizedViewDataService;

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

	// Clear out the lastChecked Date and DataAlertRecipient states and kick off a background run to evaluate the alert.
	protected void clearStateAndRunDataAlert(com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert, int siteId)
	{
		int dataAlertId = dataAlert.getId();

		m_logger.info(String.format("Clearing last checked for dataAlertId: %d", dataAlertId));
		dataAlert.setLastChecked(null);

		m_logger.info(String.format("Clearing state of recipients for dataAlertId: %d", dataAlertId));
		m_dataAlertsRecipientDao.clearStateOfRecipients(dataAlertId);

		// The job runs as the service process user of the given site, not as whoever triggered the
		// reset.
		IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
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
}
