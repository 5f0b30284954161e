/*
 * Implements the REST subscription endpoints (create, read, list, update, delete) by turning
 * request payloads into calls on the subscription, scheduling, user and workbook services, then
 * building a TsResponse from the results. Create and update first resolve referenced schedules,
 * users and content through the REST helpers, run API-version checks on the optional fields, and
 * call the subscription service inside a try block. The private process* helpers map domain error
 * codes to specific 400 or 403 REST exceptions and throw every time, so control never returns from
 * them. Single-item responses go through getSubscriptionResponse; the list endpoint batches its
 * lookups by id sets.
 */
package com.elverel.api.rest.subscriptions;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.schedules.RestApiScheduleHelpers;
import com.elverel.api.rest.users.RestApiUserHelpers;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiSubscriptionTargetType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.SubscriptionContentType;
import com.elverel.api.rest.viewmodels.SubscriptionType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscription.DataConditionType;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiSubscriptionAppService implements IRestApiSubscriptionAppService {

  private final IAppConfig m_appConfig;
  private final IAuthorizationService m_authorizationService;
  private final RestApiHelper m_restApiHelper;
  private final RestApiScheduleHelpers m_scheduleHelpers;
  private final ISchedulingService m_schedulingService;
  private final ISubscriptionService m_subscriptionService;
  private final RestApiUserHelpers m_userHelpers;
  private final IUserService m_userService;
  private final IWorkbookService m_workbookService;
  
  /**
   * Used only on error paths, to add the caller's site LUID to delete and list error reports.
   */
  private final ISiteService m_siteService;

  @Autowired
  public RestApiSubscriptionAppService(IAppConfig appConfig,
      IAuthorizationService authorizationService,
      RestApiHelper restApiHelper,
      RestApiScheduleHelpers scheduleHelpers,
      ISchedulingService schedulingService,
      ISubscriptionService subscriptionService,
      RestApiUserHelpers userHelpers,
      IUserService userService,
      IWorkbookService workbookService,
      ISiteService siteService) {

    m_appConfig = appConfig;
    m_authorizationService = authorizationService;
    m_restApiHelper = restApiHelper;
    m_scheduleHelpers = scheduleHelpers;
    m_schedulingService = schedulingService;
    m_subscriptionService = subscriptionService;
    m_userHelpers = userHelpers;
    m_userService = userService;
    m_workbookService = workbookService;
    m_siteService = siteService;
  }

  @Override
  public TsResponse createSubscription(RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      SubscriptionType requestPayload) {

    // A missing body is rejected before any lookup, because every later step dereferences the
    // payload.
    if (requestPayload == null) {
      throw new BadRequestRestException("Missing subscription information in the request.");
    }

    final String subject = requestPayload.getSubject();
    // Schedule and user are resolved outside the try block, so any exception from these helpers
    // reaches the caller unwrapped instead of becoming a generic create error.
    final ISchedule schedule = m_scheduleHelpers.getSchedule(authUser, requestPayload.getSchedule().getId());
    final IUser user = m_userHelpers.getUser(authUser, requestPayload.getUser().getId());
    final SubscriptionContentType subscriptionContentType = requestPayload.getContent();
    final String contentLuid = subscriptionContentType.getId();
    final String targetTypeStr = subscriptionContentType.getType();

    // A null type string is rejected here, before fromString is called; any parsed value other
    // than WORKBOOK or VIEW is rejected later in tryCreateSubscription.
    if (targetTypeStr ==  null) {
      throw new BadRequestRestException(
          "Subscription target is invalid.",
          RestApiErrorResponseCode.INVALID_SUBSCRIPTION_TARGET,
          "errors.bad_request.detail.invalid_subscription_target",
          subscriptionContentType.getType());
    }

    final RestApiSubscriptionTargetType targetType = RestApiSubscriptionTargetType.fromString(targetTypeStr);

    // Version checks run after all lookups but before anything is created, so a too-old API
    // version with attachment, suspension or PDF fields fails without side effects.
    subscriptionApiVersionPrechecks(apiVersion, requestPayload);

    return tryCreateSubscription(
        apiVersion, authUser, requestPayload,
        subject, schedule, user,
        subscriptionContentType, contentLuid, targetType);
  }

  private TsResponse tryCreateSubscription(RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      SubscriptionType requestPayload,
      String subject,
      ISchedule schedule,
      IUser user,
      SubscriptionContentType subscriptionContentType,
      String contentLuid,
      RestApiSubscriptionTargetType targetType) {

    try {
      final IContentItem content;
      // The parsed target type picks the lookup (workbook or view), and the same type later
      // supplies the resource type passed to the service.
      if (targetType == RestApiSubscriptionTargetType.WORKBOOK) {
        content = m_restApiHelper.getWorkbook(authUser, contentLuid);
      } else if (targetType == RestApiSubscriptionTargetType.VIEW) {
        content = m_restApiHelper.getView(authUser, contentLuid);
      } else {
        throw new BadRequestRestException(
            "Subscription target should only be a workbook or a view.",
            RestApiErrorResponseCode.INVALID_SUBSCRIPTION_TARGET,
            "errors.bad_request.detail.invalid_subscription_target",
            subscriptionContentType.getType());
      }
      
      Integer customViewId = null;

      // Derived per target type; see getDataConditionType, which honours the SendIfViewEmpty flag
      // only for views.
      DataConditionType dataConditionType = getDataConditionType(requestPayload, targetType);

      // Page orientation and size strings go to fromString even when absent, unlike the update
      // path, which maps a missing value to null first.
      ISubscription result = m_subscriptionService.createSubscription(
          authUser, schedule.getId(), subject, requestPayload.getMessage(),
          targetType.getResourceType(), content.getId(), customViewId, user.getId(),
          dataConditionType, requestPayload.isAttachImage(),
          requestPayload.isAttachPdf(), requestPayload.isRefreshExtractTriggered(),
          PageOrientation.fromString(requestPayload.getPageOrientation()),
          PageSizeOption.fromString(requestPayload.getPageSizeOption()));

      // Passes false for the suspension flag, so a newly created subscription is always reported
      // as not suspended.
      return ViewModelObjectFactory.createSubscriptionResponse(
          apiVersion, result, m_appConfig, schedule, user, content, false);

    } catch (SubscriptionException e) {
      // No subscription LUID exists yet at create time, so null is passed; the generic fallback in
      // processSubscriptionException then reports an empty string.
      processSubscriptionException(e, requestPayload, null, user, contentLuid);
    } catch (InvalidParameterException e) {
      processInvalidParameterException(e, requestPayload.getSchedule().getId(), subject);
    } catch (ForbiddenOperationException e) {
      processForbiddenOperationException(user, e);
    } catch (UserCannotSeeException e) {
      // Reports the caller's name, not the target user, since this exception concerns what the
      // authenticated user can see.
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.CREATE_SUBSCRIPTION_FORBIDDEN,
          "errors.forbidden.detail.subscription.create_subscription",
          e,
          authUser.getName(),
          contentLuid);
    } catch (PermissionDeniedException e) {
      processPermissionDeniedException(authUser, user, contentLuid, e);
    } catch (BadRequestRestException | ResourceNotFoundRestException e) {
      // Caught before the generic Exception handler so the unknown-target error thrown above and
      // any not-found error keep their own codes instead of being rewrapped as a generic create
      // error.
      throw e;
    } catch (Exception e) {
      throw new BadRequestRestException(
          RestApiErrorResponseCode.GENERIC_CREATE_SUBSCRIPTION_ERROR,
          "errors.bad_request.detail.generic_create_subscription",
          e);
    }
    // Not expected to be reached: the process* helpers above always throw
    throw new BadRequestRestException(
        RestApiErrorResponseCode.GENERIC_CREATE_SUBSCRIPTION_ERROR,
        "errors.bad_request.detail.generic_create_subscription",
        new SubscriptionException(
            SubscriptionErrorCode.UNEXPECTED_REST_API_CREATION_ERROR,
            "Unexpected error occurred during subscription REST API creation"));
  }

  /**
   * Maps the optional SendIfViewEmpty flag to a data condition. For a VIEW target, true gives
   * Always and false gives DataPresent; a missing flag, or any WORKBOOK target even with false,
   * gives Always.
   */
  private DataConditionType getDataConditionType(
      SubscriptionType requestPayload, RestApiSubscriptionTargetType targetType) {
    final SubscriptionContentType content = requestPayload.getContent();
    if (targetType == RestApiSubscriptionTargetType.VIEW && content.isSendIfViewEmpty() != null) {
      return content.isSendIfViewEmpty() ? DataConditionType.Always : DataConditionType.DataPresent;
    }
    return DataConditionType.Always; // default for all other cases
  }
  
  /**
   * Separates two denials: if the subscribed user lacks access to the content, the response names
   * that user's LUID; otherwise the caller's name is reported as the party denied.
   */
  private void processPermissionDeniedException(IAuthenticatedUser authUser, IUser user, String contentLuid,
      PermissionDeniedException e) {
    if(e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_USER_PERMISSION_DENIED) {
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.CREATE_SUBSCRIPTION_FORBIDDEN_USER_HAS_NO_PERMISSIONS_TO_CONTENT,
          "errors.forbidden.detail.subscription.create_subscription_user_insufficient_permissions",
          e,
          user.getLuid(),
          contentLuid);
    } else {
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.CREATE_SUBSCRIPTION_FORBIDDEN,
          "errors.forbidden.detail.subscription.create_subscription",
          e,
          authUser.getName(),
          contentLuid);
    }
  }

  /**
   * Called only from the create path. Missing email and unlicensed user become 403 responses
   * naming the subscribed user; any other code falls back to a generic 400 create error.
   */
  private void processForbiddenOperationException(IUser user, ForbiddenOperationException e) {
    if(e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_USER_MISSING_EMAIL) {
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.CREATE_SUBSCRIPTION_FORBIDDEN_USER_EMAIL_MISSING,
          "errors.forbidden.detail.subscription.create_subscription_user_missing_email",
          e,
          user.getLuid());
    } else if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_USER_IS_UNLICENSED) {
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.CREATE_SUBSCRIPTION_FORBIDDEN_USER_UNLICENSED,
          "errors.forbidden.detail.subscription.create_subscription_user_unlicensed",
          e,
          user.getLuid());
    } else {
      throw new BadRequestRestException(
          RestApiErrorResponseCode.GENERIC_CREATE_SUBSCRIPTION_ERROR,
          "errors.bad_request.detail.generic_create_subscription",
          e);
    }
  }

  /**
   * Subject and schedule problems produce 400s that echo the offending value; any other code
   * becomes a generic create error. The update path substitutes empty strings for a missing
   * schedule or subject before calling.
   */
  private void processInvalidParameterException(InvalidParameterException e, String scheduleLuid, String subject) {
    if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_SUBJECT_BLANK
        || e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_SUBJECT_TOO_LONG) {
      throw new BadRequestRestException(
          "Subscription subject provided is invalid",
          RestApiErrorResponseCode.INVALID_SUBSCRIPTION_SUBJECT,
          "errors.bad_request.detail.invalid_subscription_subject",
          subject);
    } else if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE) {
      throw new BadRequestRestException(
          "Subscription schedule provided is invalid",
          RestApiErrorResponseCode.INVALID_SUBSCRIPTION_SCHEDULE_TYPE,
          "errors.bad_request.detail.invalid_subscription_schedule",
          scheduleLuid);
    } else {
      throw new BadRequestRestException(
          RestApiErrorResponseCode.GENERIC_CREATE_SUBSCRIPTION_ERROR,
          "errors.bad_request.detail.generic_create_subscription",
          e);
    }
  }

  @Override
  public void deleteSubscription(
      IAuthenticatedUser authUser,
      String subscriptionLuid) {
    try {
      // The public LUID is resolved to the internal integer id first, because the service deletes
      // by id; a NotFoundException from either call yields the 404 below.
      ISubscription subscription = m_subscriptionService.getSubscriptionByLuid(authUser, subscriptionLuid);
      m_subscriptionService.deleteSubscription(authUser, subscription.getId());
    } catch (PermissionDeniedException e) {
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.DELETE_SUBSCRIPTION_FORBIDDEN,
          "errors.forbidden.detail.subscription.delete_subscription",
          e,
          authUser.getName(),
          subscriptionLuid);
    } catch (NotFoundException e) {
      // The site LUID is looked up only when building the error, so the success path makes no
      // extra site call.
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      
      throw new ResourceNotFoundRestException(
          RestApiErrorResponseCode.SUBSCRIPTION_NOT_FOUND,
          "errors.resource_not_found.detail.subscription",
          e,
          subscriptionLuid,
          siteLuid);
    } catch (Exception e) {
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      
      throw new BadRequestRestException(
          RestApiErrorResponseCode.GENERIC_DELETE_SUBSCRIPTION_ERROR,
          "errors.bad_request.detail.generic_delete_subscription_error",
          e,
          subscriptionLuid,
          siteLuid);
    }
  }

  @Override
  public TsResponse getSubscription(RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      String subscriptionLuid) {
    try {
      ISubscription subscription = m_subscriptionService.getSubscriptionByLuid(authUser, subscriptionLuid);
      // Any exception here, including the BadRequestRestException thrown by
      // getSubscriptionResponse for an unsupported target type, is caught below and rewrapped,
      // since this method has no rethrow clause for REST exceptions.
      return getSubscriptionResponse(apiVersion, authUser, subscription);
    } catch (PermissionDeniedException e) {
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.QUERY_SUBSCRIPTIONS_FORBIDDEN,
          "errors.forbidden.detail.subscription.query_subscription",
          e,
          authUser.getName(),
          subscriptionLuid);
    } catch (NotFoundException e) {
      // Unlike deleteSubscription, the 404 here carries only the subscription LUID, without the
      // site LUID.
      throw new ResourceNotFoundRestException(
          RestApiErrorResponseCode.SUBSCRIPTION_NOT_FOUND,
          "errors.resource_not_found.detail.subscription",
          e,
          subscriptionLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(
          RestApiErrorResponseCode.GENERIC_QUERY_SUBSCRIPTIONS_ERROR,
          "errors.bad_request.detail.generic_query_subscription_error",
          e,
          subscriptionLuid);
    }
  }

  @Override
  public TsResponse getSubscriptions(RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      PagingParams pagingParams) {
    try {
      PageOfItems<ISubscription> pageOfItems = m_subscriptionService.getSubscriptions(authUser, pagingParams);
      // The bound check uses the total count from the service page, before the suspension filter
      // below can drop items from the page.
      RestApiUtils.verifyPagingParamsIsInBound(pagingParams, pageOfItems.totalCount);
      // Starts empty; the service call receives this instance and the same map is then passed to
      // the response factory together with the filtered page.
      Map<Integer, Boolean> suspensionStates = new HashMap<Integer, Boolean>();
      pageOfItems = m_subscriptionService
        .checkSubscriptionsSuspendedAndFilter(pageOfItems, Function.identity(), suspensionStates);

      // Gather the ids of related items so they can be fetched in batches;
      // workbooks and views share the subscription's target id and are split by target type

      final Set<Integer> workbookIds = new HashSet<Integer>();
      // Sets collapse duplicates: two subscriptions on schedule 7 for user 12 add 7 and 12 once
      // each, so each batch lookup asks for every id only once.
      final Set<Integer> viewIds = new HashSet<Integer>();
      final Set<Integer> scheduleIds = new HashSet<Integer>();
      final Set<Integer> userIds = new HashSet<Integer>();
      
      for (ISubscription subscription : pageOfItems.itemsInPage) {
        scheduleIds.add(subscription.getScheduleId());
        userIds.add(subscription.getUserId());
        final int targetId = subscription.getTargetId();
        // A subscription whose target is neither a workbook nor a view still contributes its
        // schedule and user ids, but no content id.
        if (subscription.getTargetType() == ISubscription.TargetType.WORKBOOK) {
          workbookIds.add(targetId);
        } else if (subscription.getTargetType() == ISubscription.TargetType.VIEW) {
          viewIds.add(targetId);
        }
      }

      // Workbook and view batches are fetched as the site's service-process user, while the user
      // batch below is fetched as the caller; a visibility denial from the user lookup lands in
      // the 403 branch.
      IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());

      final Map<Integer, IScheduleWithTaskCount> schedules =
          m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);
      // Raw users are turned into an id-keyed map so the factory can match each subscription's
      // user id.
      final Map<Integer, IUser> users = m_userHelpers.getUserIdToUser(m_userService.getUsersForIds(authUser, userIds));
      final Map<Integer, IContentItem> workbooks =
          m_restApiHelper.getContentIdToContent(m_workbookService.getWorkbooksForIds(serviceUser, workbookIds));
      final Map<Integer, IContentItem> views =
          m_restApiHelper.getContentIdToContent(m_workbookService.getViewsForIds(serviceUser, viewIds));

      return ViewModelObjectFactory.createSubscriptionsResponse(
          apiVersion, pagingParams, pageOfItems, m_appConfig, schedules, users, workbooks, views, suspensionStates);
    } catch (PermissionDeniedException | QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
      
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.QUERY_SUBSCRIPTIONS_FORBIDDEN,
          "errors.forbidden.detail.subscription.query_subscriptions",
          e,
          authUser.getName(),
          siteLuid);
      
    } catch (BadRequestRestException bre) {
      // Rethrown untouched so the out-of-bounds paging error from verifyPagingParamsIsInBound is
      // not turned into a generic query error.
      throw bre;
    } catch (Exception e) {
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new BadRequestRestException(
          RestApiErrorResponseCode.GENERIC_QUERY_SUBSCRIPTIONS_ERROR,
          "errors.bad_request.detail.generic_query_subscriptions_error",
          e,
          siteLuid);
    }
  }

  @Override
  public TsResponse updateSubscription(RestApiVersion apiVersion, IAuthenticatedUser authUser,
      String subscriptionLuid,
      SubscriptionType requestPayload) {

    // Payload and subscription LUID are both checked before any service call, since the try block
    // uses both at once.
    if (requestPayload == null) {
      throw new BadRequestRestException("Missing subscription information in the request.");
    }
    if (subscriptionLuid == null) {
      throw new BadRequestRestException("Subscription ID missing in the request");
    }

    try {
      // The existing subscription is resolved through the REST helper before any field is read, so
      // an unknown LUID fails before the schedule lookup or version checks.
      final ISubscription subscription = m_restApiHelper.getSubscription(authUser, subscriptionLuid);
      final String subject = requestPayload.getSubject();
      // Stays null when the payload has no schedule, so the service receives no new schedule id.
      Integer scheduleId = null;
      if (requestPayload.getSchedule() != null) {
        final ISchedule schedule = m_scheduleHelpers.getSchedule(authUser, requestPayload.getSchedule().getId());
        scheduleId = schedule.getId();
      }
      // Unlike create, the version checks run inside the try, so their BadRequestRestException
      // relies on the rethrow clause below to keep its message.
      subscriptionApiVersionPrechecks(apiVersion, requestPayload);

      final Boolean attachImage = requestPayload.isAttachImage();
      final Boolean attachPdf = requestPayload.isAttachPdf();
      final Boolean isSuspended = requestPayload.isSuspended();

      // Unlike create, the flag is not limited to view targets: a workbook subscription with
      // SendIfViewEmpty=false also sends DataPresent. With no content or no flag, null is passed.
      DataConditionType dataConditionType = null;
      if (requestPayload.getContent() != null && requestPayload.getContent().isSendIfViewEmpty() != null) {
        dataConditionType = requestPayload.getContent().isSendIfViewEmpty()
            ? DataConditionType.Always
            : DataConditionType.DataPresent;
      }

      Boolean refreshExtractTriggered = requestPayload.isRefreshExtractTriggered();
      // Absent PDF options are passed as null instead of being handed to fromString.
      PageOrientation pageOrientation = requestPayload.getPageOrientation() == null ?
          null : PageOrientation.fromString(requestPayload.getPageOrientation());
      PageSizeOption pageSizeOption = requestPayload.getPageSizeOption() == null ?
              null : PageSizeOption.fromString(requestPayload.getPageSizeOption());
      
      // Every optional field taken from the payload is forwarded as is, so any field the request
      // omits arrives at the service as null.
      final ISubscription updatedSubscription = m_subscriptionService.updateSubscription(
          authUser, subscription.getId(),
          subject, scheduleId, null, dataConditionType, attachImage, attachPdf, refreshExtractTriggered,
          isSuspended, pageOrientation, pageSizeOption);

      // Built from the returned subscription, so the response reflects the stored state, including
      // its suspension flag.
      return getSubscriptionResponse(apiVersion, authUser, updatedSubscription);

    } catch (SubscriptionException e) {
      // Update has no resolved user or content, so userId is reported as the string "null" and the
      // content LUID as null in the matching error messages.
      processSubscriptionException(e, requestPayload, subscriptionLuid, null, null);
    } catch (InvalidParameterException e) {
      processInvalidParameterException(e, 
          requestPayload.getSchedule() != null ? requestPayload.getSchedule().getId() : "",
          requestPayload.getSubject() != null ? requestPayload.getSubject(): "");
    } catch (PermissionDeniedException e) {
      throw new ForbiddenRestException(
          RestApiErrorResponseCode.UPDATE_SUBSCRIPTION_FORBIDDEN,
          "errors.forbidden.detail.subscription.update_subscription",
          e,
          authUser.getName(),
          subscriptionLuid);
    } catch (BadRequestRestException | ResourceNotFoundRestException e) {
      // Keeps the codes from the version checks, the schedule lookup and getSubscription instead
      // of wrapping them in the generic update error.
      throw e;
    } catch (Exception e) {
      throw new BadRequestRestException(
          RestApiErrorResponseCode.GENERIC_CREATE_SUBSCRIPTION_ERROR,
          "errors.bad_request.detail.generic_update_subscription_error",
          e,
          subscriptionLuid);
    }
    // Not expected to be reached: the process* helpers above always throw
    throw new BadRequestRestException(
        RestApiErrorResponseCode.GENERIC_CREATE_SUBSCRIPTION_ERROR, 
        "errors.bad_request.detail.generic_update_subscription_error",
        new SubscriptionException(
            SubscriptionErrorCode.UNEXPECTED_REST_API_UPDATE_ERROR,
            "Unexpected error occurred while updateing subscription "+subscriptionLuid));
  }

  /**
   * Translates a SubscriptionException into a REST exception by error code, echoing the request
   * value that caused it. Defaults cover missing data: empty subject and schedule id,
   * sendIfViewEmpty true and userId "null", so the message arguments never see a null from those
   * sources.
   */
  private void processSubscriptionException(SubscriptionException e, 
      SubscriptionType requestPayload,
      String subscriptionLuid, IUser user, String contentLuid) {
    final String userId = user != null ? user.getLuid() : "null";
    String subject = "";
    String scheduleId = "";
    boolean sendIfViewEmpty = true;
    if (requestPayload != null) {
      subject = requestPayload.getSubject() != null ? requestPayload.getSubject(): "";
      scheduleId = requestPayload.getSchedule() != null ? requestPayload.getSchedule().getId() : "";
      if (requestPayload.getContent() != null && requestPayload.getContent().isSendIfViewEmpty() != null) {
        sendIfViewEmpty = requestPayload.getContent().isSendIfViewEmpty();
      }
    }
    // Attachment flags absent from the payload are reported as the string "null" instead of a
    // Boolean.
    if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_ATTACHMENTS_NOT_ENABLED
        || e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_FORMAT_INVALID) {
      throw new BadRequestRestException(
          "Subscription attachments provided are invalid",
          RestApiErrorResponseCode.INVALID_SUBSCRIPTION_ATTACHMENTS_TYPE,
          "errors.bad_request.detail.invalid_subscription_attachments",
          requestPayload.isAttachImage() != null ? requestPayload.isAttachImage() : "null",
          requestPayload.isAttachPdf() != null ? requestPayload.isAttachPdf() : "null");
    } else if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_USER_MISSING_EMAIL) {
      throw new ForbiddenRestException(
              RestApiErrorResponseCode.CREATE_SUBSCRIPTION_FORBIDDEN_USER_EMAIL_MISSING,
              "errors.forbidden.detail.subscription.create_subscription_user_missing_email",
              e,
              userId);
    } else if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_USER_IS_UNLICENSED) {
      throw new ForbiddenRestException(
              RestApiErrorResponseCode.CREATE_SUBSCRIPTION_FORBIDDEN_USER_UNLICENSED,
              "errors.forbidden.detail.subscription.create_subscription_user_unlicensed",
              e,
              userId);
    } else if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_SUBJECT_BLANK
        || e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_SUBJECT_TOO_LONG) {
      throw new BadRequestRestException(
          "Subscription subject provided is invalid",
          RestApiErrorResponseCode.INVALID_SUBSCRIPTION_SUBJECT,
          "errors.bad_request.detail.invalid_subscription_subject",
          subject);
    } else if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE) {
      throw new BadRequestRestException(
          "Subscription schedule provided is invalid",
          RestApiErrorResponseCode.INVALID_SUBSCRIPTION_SCHEDULE_TYPE,
          "errors.bad_request.detail.invalid_subscription_schedule",
          scheduleId);
    } else if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_USER_PERMISSION_DENIED) {
      throw new ForbiddenRestException(
              RestApiErrorResponseCode.CREATE_SUBSCRIPTION_FORBIDDEN_USER_HAS_NO_PERMISSIONS_TO_CONTENT,
              "errors.forbidden.detail.subscription.create_subscription_user_insufficient_permissions",
              e,
              userId,
              contentLuid);
    } else if (e.getErrorCode() == SubscriptionErrorCode.SUBSCRIPTION_DATA_CONDITION_INVALID) {
      throw new BadRequestRestException(
          "Subscription SendIfViewEmpty flag provided is invalid",
          RestApiErrorResponseCode.INVALID_SUBSCRIPTION_SENDIFVIEWEMPY,
          "errors.bad_request.detail.invalid_subscription_sendifviewempty",
          sendIfViewEmpty);
    } else {
      // A null LUID (the create path) is reported as an empty string.
      throw new BadRequestRestException(
          RestApiErrorResponseCode.GENERIC_CREATE_SUBSCRIPTION_ERROR,
          "errors.bad_request.detail.generic_update_subscription_error",
          e,
          Optional.ofNullable(subscriptionLuid).orElse(""));
    }
  }

  /**
   * Gates optional payload fields by API version: attachments need 3.5, suspension needs 3.7 and
   * PDF options need 3.9. For example, version 3.6 with attachPdf=true passes the first check, but
   * adding suspended=true fails the second, and a pageOrientation would also fail the third.
   */
  private void subscriptionApiVersionPrechecks(RestApiVersion apiVersion,
      SubscriptionType requestPayload) {
    if (!(requestPayload.isAttachImage() == null 
        && requestPayload.isAttachPdf() == null)
        && apiVersion.isBefore(RestApiVersion.V3_5)) {
      throw new BadRequestRestException("Specifying subscription attachments not allowed.");
    } else if (requestPayload.isSuspended() != null
        && apiVersion.isBefore(RestApiVersion.V3_7)) {
      throw new BadRequestRestException("Modifying suspension state is not allowed in this API Version");
    }
    
    // Checked on its own, not as another else-if, so a request that passes the first two checks is
    // still tested for PDF options.
    if((requestPayload.getPageOrientation() != null || requestPayload.getPageSizeOption() != null)
    		&& apiVersion.isBefore(RestApiVersion.V3_9)) {
    	throw new BadRequestRestException("Specifying PDF options is not allowed");
    }
  }

  private TsResponse getSubscriptionResponse(RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      ISubscription subscription) {
    // Each related item is fetched separately as the caller, unlike the batched service-user
    // lookups in getSubscriptions.
    ISchedule schedule = m_schedulingService.findScheduleById(subscription.getScheduleId());
    // The wrapper lets the checked user-visibility exception pass through this lambda; the calling
    // endpoint's catch clauses then decide the response.
    IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
        () -> m_userService.getUserForId(authUser, subscription.getUserId()));
    final IContentItem content;
    if (subscription.getTargetType() == ISubscription.TargetType.WORKBOOK) {
      content = m_workbookService.getWorkbook(authUser, subscription.getTargetId());
    } else if (subscription.getTargetType() == ISubscription.TargetType.VIEW) {
      content = m_workbookService.getView(authUser, subscription.getTargetId());
    } else {
      // A subscription stored with another target type cannot be rendered, so it becomes a 400
      // naming that type.
      throw new BadRequestRestException("Unsupported target resource type '"
          + subscription.getTargetType() + "' for subscription found.");
    }
    // Suspension is read from the service for the stored subscription, unlike create, which always
    // reports false.
    boolean isSuspended = m_subscriptionService.isSubscriptionSuspended(subscription);
    return ViewModelObjectFactory.createSubscriptionResponse(apiVersion,
        subscription,
        m_appConfig,
        schedule,
        user,
        content, isSuspended);
  }

}
