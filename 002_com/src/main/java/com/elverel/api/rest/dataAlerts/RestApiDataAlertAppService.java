/*
 * Implements the REST API's data-alert operations: listing alerts, reading one alert, deleting it,
 * adding or removing a recipient, and updating one alert or a batch. Each operation finds alerts
 * through the data alert service, acting as the calling user. It then turns domain exceptions into
 * REST exceptions that carry an error code and a message key. The list and read paths gather the
 * related creators, views, workbooks and projects into lookup maps or objects and pass them to
 * ViewModelObjectFactory to build the TsResponse. Views are fetched by numeric id as the site's
 * service-process user. Single and batch updates share updateDataAlertInternal, which reports
 * whether anything changed so the caller knows whether to re-read the alert.
 */
package com.elverel.api.rest.dataAlerts;

import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.users.RestApiUserHelpers;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataAlertListType;
import com.elverel.api.rest.viewmodels.DataAlertType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.dataalerts.IDataAlertsRecipient;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component; every collaborator is injected through the constructor into a final field, and
 * no per-request state is kept between calls.
 */
@Component
public class RestApiDataAlertAppService implements IRestApiDataAlertAppService {

	private final Logger m_logger = LoggerFactory.getLogger(RestApiDataAlertAppService.class);
	private final IAuthorizationService m_authorizationService;
	private final IDataAlertService m_dataAlertService;
	private final RestApiUserHelpers m_userHelpers;
	private final RestApiHelper m_restApiHelper;
	private final IWorkbookService m_workbookService;
	private final IUserService m_userService;
	private final IProjectService m_projectService;
	private final IAppConfig m_app;
	/**
	 * Filter-query key for the view filter. It arrives holding a view LUID and is rewritten to the
	 * view's numeric id before the query runs.
	 */
	public static final String VIEW_ID = "viewId";
	/**
	 * Filter-query key for suspension state. It is only honoured from API version 3.4 onward.
	 */
	public static final String SUSPENDED = "suspended";

	@Autowired
	public RestApiDataAlertAppService(IAuthorizationService authorizationService,
									  IDataAlertService dataAlertService,
									  RestApiUserHelpers userHelpers,
									  RestApiHelper restApiHelper,
									  IWorkbookService workbookService,
									  IUserService userService,
									  IProjectService projectService,
									  IAppConfig app) {
		m_authorizationService = authorizationService;
		m_dataAlertService = dataAlertService;
		m_userHelpers = userHelpers;
		m_restApiHelper = restApiHelper;
		m_workbookService = workbookService;
		m_userService = userService;
		m_projectService = projectService;
		m_app = app;
	}

	/**
	 * Builds the filter for the alert list. When filterQuery is null, the default
	 * FilterParams(true, empty list) is kept and only the site restriction is added. Otherwise the
	 * caller's FilterRestApiQuery object is edited in place before being converted.
	 */
	private FilterParams createFilterParamsForGetDataAlerts(RestApiVersion apiVersion, IAuthenticatedUser authUser, RestApiFilterQuery filterQuery) {

		FilterParams filterParams = new FilterParams(true, new ArrayList<>());

		if (filterQuery != null) {
			// Convert VIEWID filter to equivalent ID of view
			if (filterQuery.get(VIEW_ID) != null) {
				// The view lookup runs as the caller, so an unknown or hidden LUID throws here,
				// and getDataAlerts reports it as VIEW_NOT_FOUND. If it throws, the clause is
				// never rewritten, so the catch there still reads the caller's LUID.
				int viewId = m_workbookService.getViewByLuid(authUser, filterQuery.get(VIEW_ID).value).getId();
				// Replaces the LUID clause with an EQUALS clause on the numeric id. For example,
				// viewId=<luid> whose view has id 42 becomes viewId EQUALS "42".
				filterQuery.put(VIEW_ID, new FilterClause(VIEW_ID, FilterClause.Operator.EQUALS, Integer.toString(viewId)));
			}

			// Older API versions silently lose any suspended filter rather than rejecting it.
			if (apiVersion.isBefore(RestApiVersion.V3_4)) {
				filterQuery.remove(SUSPENDED);
			}
			filterParams = filterQuery.getFilterParams();
		}

		// Make sure filtering by site
		RestApiUtils.addSiteToFilterParams(filterParams, authUser.getSiteId());
		return filterParams;
	}

	/**
	 * Lists one page of alerts. It fetches the page, drops alerts the caller cannot see, then
	 * batch-loads the creators and views and loads each workbook and its project once, before
	 * building the list response.
	 */
	@Override
	public TsResponse getDataAlerts(RestApiVersion apiVersion, IAuthenticatedUser authUser,
									PagingParams pagingParams, RestApiFilterQuery filterQuery) {

		try {
			FilterParams filterParams = createFilterParamsForGetDataAlerts(apiVersion, authUser, filterQuery);
			// No sort order is requested, so the service's default ordering applies.
			List<SortOrderClause> sortOrderClauses = new ArrayList<SortOrderClause>();
			PageOfItems<IDataAlert> dataAlertPage = m_dataAlertService.getDataAlerts(authUser, filterParams, sortOrderClauses, pagingParams);

			// Permission filtering happens after the page is fetched, so the returned page can
			// hold fewer items than the page size.
			dataAlertPage = m_dataAlertService.filterDataAlertsWithoutViewPermissions(authUser, dataAlertPage);

			// The paging check uses totalCount from the filtered page result, so a page number
			// past the end fails.
			RestApiUtils.verifyPagingParamsIsInBound(pagingParams, dataAlertPage.totalCount);

			Set<Integer> userIds = new HashSet<Integer>();
			Set<Integer> viewIds = new HashSet<Integer>();
			Map<Integer, IProject> workbookIdToProjects = new HashMap<Integer, IProject>();
			Map<Integer, IWorkbook> workbooks = new HashMap<Integer, IWorkbook>();
			Map<Integer, IView> views = new HashMap<Integer, IView>();
			Map<Integer, IView> customViews = new HashMap<Integer, IView>();

			// Go through dataAlert list. Any field that does not need further information will be added
			// to dataAlertList. Any field requiring further information (retrieving a custom view)
			// gets added to dataAlertListForCustomViews.
			List<IDataAlert> dataAlertList = new ArrayList<IDataAlert>();
			List<IDataAlert> dataAlertListForCustomViews = new ArrayList<IDataAlert>();
			// Sorts each alert by target kind while collecting creator ids for one batched user
			// lookup.
			for (IDataAlert da : dataAlertPage.itemsInPage) {
				userIds.add(da.getCreatorId());

				// A null customized-view owner means the target id is a plain view id, which is
				// gathered for one batch fetch. Otherwise the target id is a customized-view id,
				// resolved right away with one call per alert.
				if (da.getCustomizedViewOwnerId() == null) {
					// data alerts on views
					viewIds.add(da.getTargetId());
					dataAlertList.add(da);
				} else {
					// data alerts on customized views
					customViews.put(da.getTargetId(), m_workbookService.getViewByCustomizedViewId(authUser, da.getTargetId()));
					dataAlertListForCustomViews.add(da);
				}
			}

			// The service-process user is used only for the batch view fetch below. Workbook and
			// project lookups still run as the caller.
			IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
			// Creators are deduplicated by the Set, so an author of several alerts is fetched
			// once.
			Map<Integer, IUser> users = m_userHelpers.getUserIdToUser(m_userService.getUsersForIds(authUser, userIds));
			Collection<IView> viewCollection = m_workbookService.getViewsForIds(serviceUser, viewIds);
			for (IView tempView : viewCollection) {
				views.put(tempView.getId(), tempView);

				// Workbooks are cached by id, so three views in the same workbook cause one
				// getWorkbook call and one project lookup.
				if (!workbooks.containsKey(tempView.getWorkbookId())) {
					IWorkbook tempWorkbook = m_workbookService.getWorkbook(authUser, tempView.getWorkbookId());
					workbooks.put(tempWorkbook.getId(), tempWorkbook);

					IProject tempProject = m_projectService.getParentProjectForContentItem(authUser, tempWorkbook);
					if (!workbookIdToProjects.containsKey(tempWorkbook.getId())) {
						workbookIdToProjects.put(tempWorkbook.getId(), tempProject);
					}
				}
			}

			// Custom views share the same workbooks map, so a workbook already loaded for a plain
			// view is not fetched again.
			for (IView tempCustomView : customViews.values()) {
				if (!workbooks.containsKey(tempCustomView.getWorkbookId())) {
					IWorkbook tempWorkbook = m_workbookService.getWorkbook(authUser, tempCustomView.getWorkbookId());
					workbooks.put(tempWorkbook.getId(), tempWorkbook);

					IProject tempProject = m_projectService.getParentProjectForContentItem(authUser, tempWorkbook);
					if (!workbookIdToProjects.containsKey(tempWorkbook.getId())) {
						workbookIdToProjects.put(tempWorkbook.getId(), tempProject);
					}
				}
			}

			// Plain-view alerts and custom-view alerts are passed as separate lists with their own
			// view maps, because the two kinds look up their view by different ids.
			return ViewModelObjectFactory.createDataAlertListResponse(apiVersion, pagingParams, dataAlertList, dataAlertListForCustomViews, users,
					workbookIdToProjects, workbooks, views, customViews, m_app);

		} catch (PermissionDeniedException | ForbiddenOperationException | QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
			throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_DATAALERTS_FORBIDDEN,
					TableauStatusCode.PERMISSION_DENIED, TableauErrorSource.Client,
					"User '" + authUser.getUser().getLuid() + "' is unauthorized to query for data alerts on this site.",
					ex, "errors.forbidden.detail.dataAlert.query_dataAlerts");
		} catch (NotFoundException ex) {
			// Only a view filter can name a resource here, so a missing view filter leaves the
			// LUID null in the not-found message.
			String viewLuid = (filterQuery != null && filterQuery.get(VIEW_ID) != null) ? filterQuery.get(VIEW_ID).value : null;
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.VIEW_NOT_FOUND, "errors.resource_not_found.detail.view",
					ex, viewLuid);
		} catch (Exception ex) {
			// Any other failure, including runtime exceptions, is reported as a bad request, not a
			// server error.
			throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_DATAALERTS_ERROR, "Error querying data alerts.", ex);
		}
	}

	/**
	 * Reads one alert by LUID with all its recipients resolved to users, then builds the full
	 * single-alert response.
	 */
	@Override
	public TsResponse getDataAlert(RestApiVersion apiVersion, IAuthenticatedUser authUser, String dataAlertLuid) {
		try {
			IDataAlert dataAlert = m_dataAlertService.getIndividualDataAlert(authUser, dataAlertLuid);

			List<SortOrderClause> sortOrderClauses = new ArrayList<SortOrderClause>();
			// No sort order is given for recipients; the order in which the service returns them
			// is kept.
			List<IDataAlertsRecipient> recipients = m_dataAlertService.getDataAlertRecipients(dataAlert.getId(), sortOrderClauses);
			List<Integer> recipientIds = new ArrayList<Integer>();
			for (IDataAlertsRecipient recipient : recipients) {
				recipientIds.add(recipient.getRecipientId());
			}

			// All recipient users are loaded in one call rather than one call per recipient.
			Map<Integer, IUser> recipientUsers = m_userService.getUsersForIdsMap(authUser, recipientIds);
			Map<IDataAlertsRecipient, IUser> recipientToUserMap = new HashMap<IDataAlertsRecipient, IUser>();
			for (IDataAlertsRecipient recipient : recipients) {
				// A recipient whose user is missing from the returned map is stored with a null
				// value, because Map.get returns null.
				recipientToUserMap.put(recipient, recipientUsers.get(recipient.getRecipientId()));
			}

			return getDataAlertResponse(apiVersion, authUser, dataAlert, recipientToUserMap);
		} catch (PermissionDeniedException | QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
			throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_DATAALERTS_FORBIDDEN,
					TableauStatusCode.PERMISSION_DENIED, TableauErrorSource.Client,
					"User '" + authUser.getUser().getLuid() + "' is unauthorized to query for data alerts on this site.",
					ex, "errors.forbidden.detail.dataAlert.query_dataAlert");
		} catch (NotFoundException ex) {
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATAALERT_NOT_FOUND, "Data alert '" + dataAlertLuid + "' could not be found.", ex);
		} catch (Exception ex) {
			throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_DATAALERTS_ERROR, "Error querying data alert.", ex);
		}
	}

	/**
	 * Resolves the LUID first so an unknown alert surfaces as NotFoundException, then deletes by
	 * the alert's numeric id.
	 */
	@Override
	public void deleteDataAlert(IAuthenticatedUser authUser, String dataAlertLuid) {
		try {
			IDataAlert dataAlert = m_dataAlertService.getIndividualDataAlert(authUser, dataAlertLuid);
			m_dataAlertService.deleteDataAlert(authUser, dataAlert.getId());
		} catch (ForbiddenOperationException | UserCannotSeeException ex) {
			throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_DATAALERT_FORBIDDEN,
					TableauStatusCode.PERMISSION_DENIED, TableauErrorSource.Client,
					"User '" + authUser.getUser().getLuid() + "' is unauthorized to delete data alert '" + dataAlertLuid + "'.",
					ex, "errors.forbidden.detail.dataAlert.delete");
		} catch (NotFoundException ex) {
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATAALERT_NOT_FOUND, "Data alert '" + dataAlertLuid + "' could not be found.", ex);
		} catch (Exception ex) {
			throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_DATAALERT_ERROR, "Error deleting data alert.", ex);
		}
	}

	/**
	 * Adds one user as a recipient. The user is resolved before the alert, so an unknown user is
	 * reported even when the alert is also unknown.
	 */
	@Override
	public TsResponse addDataAlertRecipient(RestApiVersion apiVersion, IAuthenticatedUser authUser, String dataAlertLuid, String userLuid) {
		// A missing user LUID is rejected before any lookup runs.
		if (userLuid == null) {
			throw new BadRequestRestException("Missing user information in the request.");
		}

		try {
			IUser userToAdd = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForLuid(authUser, userLuid, authUser.getSiteId()));
			// A null result from the user lookup is reported as user not found, separately from
			// the alert-not-found mapping below.
			if (userToAdd == null) {
				throw new ResourceNotFoundRestException("errors.resource_not_found.detail.user",
						RestApiErrorResponseCode.USER_NOT_FOUND, "User '" + userLuid + "' could not be found.");
			}

			IDataAlert dataAlert = m_dataAlertService.getIndividualDataAlert(authUser, dataAlertLuid);
			// The service takes a set of ids, so the single user is wrapped in a one-element
			// immutable set.
			Set<Integer> userId = ImmutableSet.of(userToAdd.getId());
			m_dataAlertService.addUsersToDataAlert(authUser, dataAlert.getId(), userId);

			// The response describes only the added user; the two trailing arguments are passed as
			// null.
			return ViewModelObjectFactory.createAddUserResponse(apiVersion, userToAdd, null, null);
		} catch (PermissionDeniedException ex) {
			throw new ForbiddenRestException(RestApiErrorResponseCode.ADD_RECIPIENT_TO_DATAALERTS_FORBIDDEN,
					TableauStatusCode.PERMISSION_DENIED, TableauErrorSource.Client,
					"User '" + authUser.getUser().getLuid() + "' is unauthorized to add recipient to data alert '" + dataAlertLuid + "'.",
					ex, "errors.forbidden.detail.dataAlert.add_recipient");
		} catch (NotFoundException ex) {
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATAALERT_NOT_FOUND, "Data alert '" + dataAlertLuid + "' could not be found.", ex);
		} catch (ForbiddenOperationException ex) {
			// A forbidden operation keeps the service's own message, unlike the permission case
			// above, which builds a fixed message.
			throw new ForbiddenRestException(RestApiErrorResponseCode.ADD_RECIPIENT_TO_DATAALERTS_FORBIDDEN,
					TableauStatusCode.PERMISSION_DENIED, TableauErrorSource.Client,
					ex.getMessage(),
					ex, "errors.forbidden.detail.dataAlert.add_recipient");
		}
	}

	/**
	 * Removes one recipient. Unlike adding, this resolves the alert before the user, so an unknown
	 * alert wins over an unknown user.
	 */
	@Override
	public void deleteDataAlertRecipient(IAuthenticatedUser authUser, String dataAlertLuid, String recipientLuid) {
		try {
			IDataAlert dataAlert = m_dataAlertService.getIndividualDataAlert(authUser, dataAlertLuid);
			IUser recipientAsUser = CheckedExceptionHandler.wrapUserVisibilityException(
					() -> m_userService.getUserForLuid(authUser, recipientLuid, authUser.getSiteId()));

			if (recipientAsUser == null) {
				throw new ResourceNotFoundRestException("errors.resource_not_found.detail.user",
						RestApiErrorResponseCode.USER_NOT_FOUND, "User '" + recipientLuid + "' could not be found.");
			}

			Set<Integer> recipient = new HashSet<Integer>();
			recipient.add(recipientAsUser.getId());

			m_dataAlertService.removeUsersFromDataAlert(authUser, dataAlert.getId(), recipient);
		} catch (ForbiddenOperationException | UserCannotSeeException ex) {
			throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_DATAALERT_RECIPIENT_FORBIDDEN,
					TableauStatusCode.PERMISSION_DENIED, TableauErrorSource.Client,
					"User '" + authUser.getUser().getLuid() + "' is unauthorized to remove recipients from data alert '" + dataAlertLuid + "'.",
					ex, "errors.forbidden.detail.dataAlert.delete_recipient");
		} catch (NotFoundException ex) {
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATAALERT_NOT_FOUND, "Data alert '" + dataAlertLuid + "' could not be found.", ex);
		}
	}

	/**
	 * Applies each requested update independently and records a per-alert result instead of
	 * throwing. One failing entry does not stop the rest, and the response lists every entry's
	 * outcome.
	 */
	@Override
	public TsResponse updateDataAlertsBatch(RestApiVersion apiVersion, IAuthenticatedUser authUser, DataAlertListType requestAlerts) {
		List<ViewModelObjectFactory.DataAlertWithUpdateResult> results = new ArrayList<>();
		List<DataAlertType> alertUpdates = requestAlerts.getDataAlert();

		for (DataAlertType alertUpdate : alertUpdates) {
			String dataAlertLuid = alertUpdate.getId();
			// Logged before the null check, so an entry without an id is logged as "Updating data
			// alert null".
			m_logger.info("Updating data alert " + dataAlertLuid);
			// An entry without an id is recorded as DATAALERT_NOT_FOUND and skipped without
			// calling the service.
			if (dataAlertLuid == null) {
				results.add(new ViewModelObjectFactory.DataAlertWithUpdateResult(alertUpdate,
						RestApiErrorResponseCode.DATAALERT_NOT_FOUND, "Data alert missing id field."));
				continue;
			}

			try {
				IDataAlert dataAlert = m_dataAlertService.getIndividualDataAlert(authUser, dataAlertLuid);
				// Steps that updateDataAlertInternal has already applied stay applied if a later
				// step throws; nothing in this loop undoes them.
				updateDataAlertInternal(authUser, dataAlert, alertUpdate);
				// A null error code and message mark the entry as successful.
				results.add(new ViewModelObjectFactory.DataAlertWithUpdateResult(alertUpdate, null, null));
			} catch (PermissionDeniedException | UserCannotSeeException ex) {
				m_logger.error("Error updating data alert - user unauthorized to update.");
				results.add(new ViewModelObjectFactory.DataAlertWithUpdateResult(alertUpdate, RestApiErrorResponseCode.UPDATE_DATAALERT_FORBIDDEN,
						 "User '" + authUser.getUser().getLuid() + "' is unauthorized to update data alert '" + dataAlertLuid + "'."));
			} catch (NotFoundException ex) {
				m_logger.error("Error updating data alert - alert not found.");
				results.add(new ViewModelObjectFactory.DataAlertWithUpdateResult(alertUpdate, RestApiErrorResponseCode.DATAALERT_NOT_FOUND,
						"Data alert '" + dataAlertLuid + "' could not be found."));
			} catch (Exception ex) {
				m_logger.error("Error updating data alert - internal error: " + ex.getMessage());
				results.add(new ViewModelObjectFactory.DataAlertWithUpdateResult(alertUpdate, RestApiErrorResponseCode.INTERNAL_SERVER_ERROR,
						"Error updating data alert '" + dataAlertLuid + "'."));
			}
		}

		return ViewModelObjectFactory.createDataAlertUpdateListResponse(results);
	}

	/**
	 * Updates one alert and returns its current state. Failures are thrown as REST exceptions
	 * rather than recorded.
	 */
	@Override
	public TsResponse updateDataAlert(RestApiVersion apiVersion, IAuthenticatedUser authUser, String dataAlertLuid, DataAlertType requestAlert) {
		try {
			IDataAlert dataAlert = m_dataAlertService.getIndividualDataAlert(authUser, dataAlertLuid);
			boolean isAlertUpdated = updateDataAlertInternal(authUser, dataAlert, requestAlert);
			// The alert is re-read only when something changed, so an unchanged alert costs no
			// extra lookup. Recipients are not loaded here; the map argument is null.
			return getDataAlertResponse(apiVersion, authUser, isAlertUpdated ? m_dataAlertService.getIndividualDataAlert(authUser, dataAlertLuid) : dataAlert, null);
		} catch (PermissionDeniedException | UserCannotSeeException ex) {
			throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_DATAALERT_FORBIDDEN,
					TableauStatusCode.PERMISSION_DENIED, TableauErrorSource.Client,
					"User '" + authUser.getUser().getLuid() + "' is unauthorized to update data alert '" + dataAlertLuid + "'.",
					ex, "errors.forbidden.detail.dataAlert.update");
		} catch (NotFoundException ex) {
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATAALERT_NOT_FOUND, "Data alert '" + dataAlertLuid + "' could not be found.", ex);
		}
	}

	/**
	 * Applies field updates, then a suspend change, then an owner change, in that order. It
	 * returns true if any of them changed the alert.
	 */
	private boolean updateDataAlertInternal(IAuthenticatedUser authUser, IDataAlert dataAlert, DataAlertType requestAlert) {
		// A frequency string is mapped to an interval in minutes through
		// DataAlertNotificationIntervals. An absent frequency gives null.
		Integer intervalInMinutes = Optional.ofNullable(requestAlert.getFrequency())
				.map(DataAlertNotificationIntervals::fromString)
				.map(DataAlertNotificationIntervals::toInt)
				.orElse(null);

		IDataAlertService.DataAlertUpdateParams updateParams = new IDataAlertService.DataAlertUpdateParams(
				dataAlert.getId(),
				requestAlert.getSubject(),
				"",
				"",
				intervalInMinutes,
				Collections.emptySet(),
				Collections.emptySet(),
				requestAlert.isPublic()
		);

		// The service's own result seeds the changed flag; the suspend and owner steps can only
		// raise it to true.
		boolean isAlertUpdated = m_dataAlertService.updateDataAlert(authUser, updateParams);

		// A null suspended value leaves the state alone. Otherwise action is taken only when it
		// differs from the current state. For example, a suspended alert with suspended=false is
		// resumed, and a request of true on an already suspended alert does nothing.
		if (requestAlert.isSuspended() != null && dataAlert.getSuspendState().isSuspended() != requestAlert.isSuspended()) {
			if (requestAlert.isSuspended()) {
				m_dataAlertService.takeSuspendAction(authUser, dataAlert.getId(), true);
			} else { // Resume alert
				m_dataAlertService.resumeDataAlert(authUser, dataAlert.getId());
			}
			isAlertUpdated = true;
		}

		// The new owner's LUID is resolved within the caller's site. A null result throws user not
		// found after the earlier steps have already run.
		if (requestAlert.getOwner() != null) {
			IUser newOwner = CheckedExceptionHandler.wrapUserVisibilityException(
					() -> m_userService.getUserForLuid(authUser, requestAlert.getOwner().getId(), authUser.getSiteId()));
			if (newOwner == null) {
				throw new ResourceNotFoundRestException("errors.resource_not_found.detail.user",
						RestApiErrorResponseCode.USER_NOT_FOUND, "Could not update owner - user not found.");
			}
			m_dataAlertService.setDataAlertOwner(authUser, dataAlert.getId(), newOwner.getId());
			isAlertUpdated = true;
		}

		return isAlertUpdated;
	}

	/**
	 * Resolves the alert's view, creator, workbook and project, then builds the single-alert
	 * response.
	 */
	private TsResponse getDataAlertResponse(RestApiVersion apiVersion, IAuthenticatedUser authUser, IDataAlert dataAlert, Map<IDataAlertsRecipient, IUser> recipientToUserMap) {
		IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());

		IView view = null;
		// For a plain view, the view is first fetched by numeric id as the service user to learn
		// its LUID. It is then fetched again by LUID as the caller, so the view returned is one
		// the caller can look up.
		if (dataAlert.getCustomizedViewOwnerId() == null) {
			Set<Integer> viewId = ImmutableSet.of(dataAlert.getTargetId());
			Map<Integer, IContentItem> views = m_restApiHelper.getContentIdToContent(m_workbookService.getViewsForIds(serviceUser, viewId));

			IContentItem contentItem = views.get(dataAlert.getTargetId());
			view = m_workbookService.getViewByLuid(authUser, contentItem.getLuid());
		} else {
			// A customized-view target is resolved directly as the caller, using the target id as
			// the customized-view id.
			view = m_workbookService.getViewByCustomizedViewId(authUser, dataAlert.getTargetId());
		}

		// The owner shown in the response is the alert's creator, looked up as the caller.
		IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, dataAlert.getCreatorId()));
		IWorkbook workbook = m_workbookService.getWorkbook(authUser, view.getWorkbookId());
		IProject project = m_projectService.getParentProjectForContentItem(authUser, workbook);
		return ViewModelObjectFactory.createDataAlertResponse(apiVersion, dataAlert, recipientToUserMap, owner, project, workbook, view, m_app);
	}
}
