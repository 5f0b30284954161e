/*
 * Exposes data alert operations to the web client. Each public remoted method packs its arguments
 * into a join point and a matching closure, then hands both, with its @Instrumented annotation, to
 * InstrumentationAspect.aroundAnnotatedMethod; anything thrown comes back out through rethrow
 * unchanged. The closures call static ...Body methods, which parse string ids, map paging, filter
 * and sort parameters, and call IDataAlertService and IUserService. The two list reads share
 * processGetDataAlertsServiceResponse, which adds a target path, a one-recipient preview and the
 * caller's recipient record to each alert. Static join point parts are built once when the class
 * loads, while annotations are looked up on first use and cached in static fields.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.impl.DomainObjects;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CreateResultViewModel;
import com.elverel.api.webclient.viewmodels.DataAlertListViewModel;
import com.elverel.api.webclient.viewmodels.DataAlertRecipientViewModel;
import com.elverel.api.webclient.viewmodels.DataAlertUserViewModel;
import com.elverel.api.webclient.viewmodels.DataAlertViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.dataalerts.IDataAlertsRecipient;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "dda-devteam")
@WebClientApiMethodCollection
public class WebClientDataAlertAppService
{
    /*
       Note: All Web Client methods are separated into two layers, as follows:
       The <methodName> method is the public remoted method. It builds the join point and runs
       <methodName>Body through the instrumentation aspect (closure linked with flags 69648).
       The <methodName>Body method is responsible for the actual implementation of the method.
    */

    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.checkIfUserCanReceiveDataAlert")
    @RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
    public void checkIfUserCanReceiveDataAlert(
        IAuthenticatedUser user,
        @PayloadParameter("context") AssociatedContent context,
        @PayloadParameter("userId") String userIdIn)
    {
        // The whole call sits in try because aroundAnnotatedMethod declares Throwable. The catch
        // sends anything thrown, checked or not, through rethrow, so the web client sees the
        // body's own exception rather than a wrapper.
        try
        {
            // The join point arguments must list the parameters in declaration order, matching the
            // signature built for ajc$tjp_0 in ajc$preClinit. That field is set by the static
            // initializer, which runs before any instance can exist.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] {user, context, userIdIn});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure state has the service first and the join point last, and
            // CheckIfUserCanReceiveDataAlertClosure.run reads slots 0 to 4 by position. Adding a
            // parameter means changing this array, the join point array and the closure casts
            // together.
            ProceedingJoinPoint proceedingJoinPoint = new CheckIfUserCanReceiveDataAlertClosure(
                    new Object[] {this, user, context, userIdIn, joinPoint}).linkClosureAndJoinPoint(69648);
            // The @Instrumented annotation is found by reflection on the first call and kept in
            // the static ajc$ia$0. The check is not synchronized, so concurrent first calls may
            // each repeat the lookup before a value is stored.
            Annotation annotation = ajc$ia$0;
            if (annotation == null)
            {
                // getDeclaredMethod needs the exact parameter types. If they drift from the
                // method's signature, it throws NoSuchMethodException, which the catch below
                // rethrows to the client.
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("checkIfUserCanReceiveDataAlert",
                        IAuthenticatedUser.class, AssociatedContent.class, String.class).getAnnotation(Instrumented.class);
                ajc$ia$0 = annotation;
            }
            // The aspect decides when to proceed; proceeding runs the closure and thus the body.
            // For this void method, the null the closure returns is discarded.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
    dependencies = "VizQL",
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.createDataAlert")
    public CreateResultViewModel createDataAlert(
        IAuthenticatedUser user,
        @PayloadParameter("dataAlertSpecification") String dataAlertSpecification,
        @PayloadParameter("dataAlertCondition") String dataAlertCondition,
        @PayloadParameter("context") AssociatedContent context,
        @PayloadParameter("title") String title,
        @PayloadParameter(value = "userIds", required = false) List<String> userIds,
        @PayloadParameter(value = "notificationIntervalInMinutes", required = false) Integer notificationIntervalInMinutes,
        @PayloadParameter("device") String deviceTypeIn,
        @PayloadParameter(value ="public", required = false) Boolean isPublic
    )
    {
        try
        {
            // Boxed parameters go into the join point as given, so a null Integer or Boolean stays
            // null all the way to createDataAlertBody, where only isPublic and userIds get
            // defaults.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {user, dataAlertSpecification,
                    dataAlertCondition, context, title, userIds, notificationIntervalInMinutes, deviceTypeIn, isPublic});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // In the eleven-slot state array the join point is at index 10, which
            // CreateDataAlertClosure casts back. The nine arguments before it must follow
            // createDataAlertBody's parameter order.
            ProceedingJoinPoint proceedingJoinPoint = new CreateDataAlertClosure(new Object[] {this, user,
                    dataAlertSpecification, dataAlertCondition, context, title, userIds, notificationIntervalInMinutes,
                    deviceTypeIn, isPublic, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$1;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("createDataAlert",
                        IAuthenticatedUser.class, String.class, String.class, AssociatedContent.class, String.class,
                        List.class, Integer.class, String.class, Boolean.class).getAnnotation(Instrumented.class);
                ajc$ia$1 = annotation;
            }
            // The aspect returns Object, so its result is cast to CreateResultViewModel, the type
            // createDataAlertBody returns through the closure.
            return (CreateResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Turns a device string into IDataAlert.DeviceType. Null or empty gives Default; otherwise the
     * first letter is upper-cased and the rest lower-cased before valueOf, so "dEsKtOp" is looked
     * up as "Desktop". A name with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    private IDataAlert.DeviceType readDeviceType(String deviceType)
    {
        if (deviceType == null || deviceType.isEmpty())
        {
            return IDataAlert.DeviceType.Default;
        }
        else
        {
            return IDataAlert.DeviceType.valueOf(capitalizeFirstLetter(deviceType));
        }
    }

    /**
     * Needs at least one character, because substring(0, 1) throws on an empty string;
     * readDeviceType rules that out first. Example: "mOBILE" gives "M" + "obile" = "Mobile".
     */
    private String capitalizeFirstLetter(String input)
    {
        return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
    }

    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
    dependencies = "VizQL",
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.updateDataAlert")
    public void updateDataAlert(
        IAuthenticatedUser user,
        @PayloadParameter("dataAlertId") String dataAlertId,
        @PayloadParameter(value = "dataAlertSpecification", required = false) String dataAlertSpecification,
        @PayloadParameter(value = "dataAlertCondition", required = false) String dataAlertCondition,
        @PayloadParameter(value = "title", required = false) String title,
        @PayloadParameter(value = "notificationIntervalInMinutes", required = false) Integer notificationIntervalInMinutes,
        @PayloadParameter(value = "userIdsToAdd", required = false) List<String> userIdsToAdd,
        @PayloadParameter(value = "userIdsToRemove", required = false) List<String> userIdsToRemove,
        @PayloadParameter(value = "public", required = false) Boolean isPublic)
    {
        try
        {
            // Join point arguments follow parameter order, for the signature stored in ajc$tjp_2;
            // optional fields that were not sent are simply null entries here.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {user, dataAlertId,
                    dataAlertSpecification, dataAlertCondition, title, notificationIntervalInMinutes, userIdsToAdd,
                    userIdsToRemove, isPublic});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // UpdateDataAlertClosure reads these eleven slots by position, with the join point at
            // index 10 as in the create call.
            ProceedingJoinPoint proceedingJoinPoint = new UpdateDataAlertClosure(new Object[] {this, user, dataAlertId,
                    dataAlertSpecification, dataAlertCondition, title, notificationIntervalInMinutes, userIdsToAdd,
                    userIdsToRemove, isPublic, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$2;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("updateDataAlert",
                        IAuthenticatedUser.class, String.class, String.class, String.class, String.class,
                        Integer.class, List.class, List.class, Boolean.class).getAnnotation(Instrumented.class);
                ajc$ia$2 = annotation;
            }
            // The aspect's return value is ignored because this method is void; failures still
            // reach the client as exceptions through the catch.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.setDataAlertsOwner")
    public BatchedVoidActionResultViewModel setDataAlertsOwner(
        IAuthenticatedUser user,
        @PayloadParameter("ownerId") String ownerId,
        @PayloadParameter("ids") List<String> ids)
    {
        try
        {
            // ownerId stays a string here; setDataAlertsOwnerBody parses it once for the whole
            // batch.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {user, ownerId, ids});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The state array order (service, user, ownerId, ids, join point) is what
            // SetDataAlertsOwnerClosure casts back, slot by slot.
            ProceedingJoinPoint proceedingJoinPoint = new SetDataAlertsOwnerClosure(
                    new Object[] {this, user, ownerId, ids, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$3;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("setDataAlertsOwner",
                        IAuthenticatedUser.class, String.class, List.class).getAnnotation(Instrumented.class);
                ajc$ia$3 = annotation;
            }
            // The batch result is built by ForEachTargetById inside the body and cast back from
            // the aspect's Object result.
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    //////////////////////////////////////////////////////////////////////

    /**
     * Gets a page of data alerts visible to the user.
     */
    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.getDataAlerts")
    public DataAlertListViewModel getDataAlerts(
        IAuthenticatedUser user,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses
    )
    {
        try
        {
            // All three payload parameters are optional, and nulls are not checked here;
            // getDataAlertsBody hands them to ObjectMapper as they arrive.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this,
                    new Object[] {user, pagingParams, filterParams, sortOrderClauses});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // GetDataAlertsClosure expects six slots with the join point last; the sort list keeps
            // its raw List type through the closure.
            ProceedingJoinPoint proceedingJoinPoint = new GetDataAlertsClosure(new Object[] {this, user, pagingParams,
                    filterParams, sortOrderClauses, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$4;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("getDataAlerts",
                        IAuthenticatedUser.class, PagingParams.class, FilterParams.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$ia$4 = annotation;
            }
            // The cast matches what getDataAlertsBody returns via
            // processGetDataAlertsServiceResponse.
            return (DataAlertListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Turns one page of alerts into a DataAlertListViewModel in three passes: collect related user
     * ids, build one DataAlertViewModel per alert, then load every collected user in one call as
     * the subscriber list. distributionUserIds grows during the second pass, so the final user
     * fetch must stay after the loop. Example: alerts created by users 5 and 7, with one-recipient
     * previews 7 and 9, end with distributionUserIds {5, 7, 9}.
     */
    private DataAlertListViewModel processGetDataAlertsServiceResponse(IAuthenticatedUser user, PageOfItems<IDataAlert> page)
    {
        // We'll gather up the "related" user IDs, so make a new set and pass it to our helper
        Set<Integer> distributionUserIds = Sets.newHashSet();
        // Customized view owners get their own set because their names are needed for target
        // paths, and they must be loaded before the per-alert loop.
        Set<Integer> viewOwnerIds = Sets.newHashSet();
        List<IDataAlert> dataAlerts = page.itemsInPage;
        // Fills both sets in place: creators always go to distributionUserIds, owners only when an
        // alert has one.
        getIdsOfItemsRelatedToDataAlerts(dataAlerts, distributionUserIds, viewOwnerIds);

        // Bulk fetch the owners of customized views so their names can be used in target paths
        Collection<IUser> customViewOwners = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIds(user, viewOwnerIds));
        // Keyed by user id, so constructDataAlertTargetPath can find each alert's owner without
        // another service call.
        Map<Integer, IUser> customViewOwnerMap = Maps.newHashMap();
        for (IUser customViewOwner : customViewOwners)
        {
            customViewOwnerMap.put(customViewOwner.getId(), customViewOwner);
        }

        List<Integer> dataAlertIds = new ArrayList<>();
        for (IDataAlert dataAlert : dataAlerts)
        {
            dataAlertIds.add(dataAlert.getId());
        }

        // Construct the durable model classes.
        List<DataAlertViewModel> models = new ArrayList<>();
        for (IDataAlert dataAlert : dataAlerts)
        {
            // Reads customViewOwnerMap filled above, so the owner fetch has to come before this
            // loop.
            String targetPath = constructDataAlertTargetPath(dataAlert, customViewOwnerMap);

            // find the top N user information.
            int numRecipientsToDisplay = DISPLAY_RECIPIENTS_COUNT;
            int dataAlertId = dataAlert.getId();
            // Built from 0 and DISPLAY_RECIPIENTS_COUNT, so only a one-recipient preview is
            // requested. The service still reports the full total separately.
            com.elverel.domain.PagingParams pagingParams = new com.elverel.domain.PagingParams(0, numRecipientsToDisplay);
            // Two service calls are made per alert, this one and getUserRecipient below, so a page
            // of 50 alerts costs 100 calls on top of the two bulk user loads.
            PageOfItems<Integer> userIds = m_dataAlertService.getUserIdsForDataAlert(user, dataAlertId, ObjectMapper.mapFilterParams(null),
                    DomainObjects.createSortOrderClausesForDisplayNames(), pagingParams);
            // totalCount covers all recipients of the alert, not just the ids in this small page;
            // it is passed to the view model alongside the preview.
            Integer totalNumberOfRecipients = userIds.totalCount;

            List<DataAlertRecipientViewModel> previewRecipients = new ArrayList<>();
            for (Integer userId : userIds.itemsInPage)
            {
                // Preview recipients join the subscriber set, so the bulk fetch after the loop
                // returns their user objects too.
                distributionUserIds.add(userId);
                // Each preview entry is typed USER and names the recipient by its numeric user id
                // turned into a string.
                previewRecipients.add(new DataAlertRecipientViewModel(IDataAlertsRecipient.RecipientType.USER, String.valueOf(userId)));
            }

            // Recipient record of the requesting user for this alert
            IDataAlertsRecipient recipient = m_dataAlertService.getUserRecipient(user, dataAlertId);

            // Create a durable model entry for this one alert.
            DataAlertViewModel model = new DataAlertViewModel(dataAlert, targetPath, totalNumberOfRecipients, previewRecipients, recipient, dataAlert.getLastChecked());
            // Models are added in the order the page lists the alerts.
            models.add(model);
        }

        // Load the subscriber user objects
        Collection<IUser> alertUsers = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIds(user, distributionUserIds));
        // Subscribers come from whatever users the service returned. Creators and preview
        // recipients appear once each because the id set already merged duplicates.
        List<UserViewModel> subscribers = new ArrayList<>();
        for (IUser subscriber : alertUsers)
        {
            subscribers.add(new UserViewModel(subscriber));
        }

        // The total and more-items flag come from the service page, not from models.size().
        return new DataAlertListViewModel(page.totalCount, page.moreItems, models, subscribers);
    }

    /**
     * Gets the data alerts defined on a view.
     */
    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.SLOW,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.getDataAlertsForView")
    @RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
    public DataAlertListViewModel getDataAlertsForView(
        IAuthenticatedUser user,
        @PayloadParameter("viewId") int viewId
    )
    {
        try
        {
            // viewId is a primitive int, so it is boxed with Conversions.intObject for the join
            // point and again for the closure state, where GetDataAlertsForViewClosure unboxes it.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, user, Conversions.intObject(viewId));
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new GetDataAlertsForViewClosure(
                    new Object[] {this, user, Conversions.intObject(viewId), joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$5;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("getDataAlertsForView",
                        IAuthenticatedUser.class, int.class).getAnnotation(Instrumented.class);
                ajc$ia$5 = annotation;
            }
            // The list model comes from getDataAlertsForViewBody, which wraps the view's alerts as
            // one complete page.
            return (DataAlertListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Deletes the data alerts with the given ids.
     */
    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.SLOW,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.deleteDataAlerts")
    public BatchedVoidActionResultViewModel deleteDataAlerts(
        IAuthenticatedUser user,
        @PayloadParameter("ids") List<String> ids
    )
    {
        try
        {
            // With only two arguments, the join point is built with the makeJP overload that takes
            // them directly rather than an array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, user, ids);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // DeleteDataAlertsClosure reads four slots: service, user, id list, join point.
            ProceedingJoinPoint proceedingJoinPoint = new DeleteDataAlertsClosure(
                    new Object[] {this, user, ids, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$6;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("deleteDataAlerts",
                        IAuthenticatedUser.class, List.class).getAnnotation(Instrumented.class);
                ajc$ia$6 = annotation;
            }
            // The batch result comes from ForEachTargetById inside deleteDataAlertsBody.
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.resumeDataAlerts")
    public BatchedVoidActionResultViewModel resumeDataAlerts(
        IAuthenticatedUser user,
        @PayloadParameter("ids") List<String> ids
    )
    {
        try
        {
            // Same two-argument makeJP form as deleteDataAlerts, for the signature stored in
            // ajc$tjp_7.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, user, ids);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new ResumeDataAlertsClosure(
                    new Object[] {this, user, ids, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$7;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("resumeDataAlerts",
                        IAuthenticatedUser.class, List.class).getAnnotation(Instrumented.class);
                ajc$ia$7 = annotation;
            }
            // The batch result comes from ForEachTargetById inside resumeDataAlertsBody.
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.SLOW,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.getUsersForDataAlert")
    @SuppressWarnings("unchecked")
    public UserListViewModel<DataAlertUserViewModel> getUsersForDataAlert(
        IAuthenticatedUser user,
        @PayloadParameter("dataAlertId") String dataAlertId,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        try
        {
            // dataAlertId is required, while the paging, filter and sort arguments may be null and
            // are packed as they arrive.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this,
                    new Object[] {user, dataAlertId, pagingParams, filterParams, sortOrderClauses});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // GetUsersForDataAlertClosure expects seven slots in this order, with the join point
            // at index 6.
            ProceedingJoinPoint proceedingJoinPoint = new GetUsersForDataAlertClosure(new Object[] {this, user,
                    dataAlertId, pagingParams, filterParams, sortOrderClauses, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$8;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("getUsersForDataAlert",
                        IAuthenticatedUser.class, String.class, PagingParams.class, FilterParams.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$ia$8 = annotation;
            }
            // The @SuppressWarnings on this method covers this unchecked cast of the aspect's
            // Object result to the parameterized list type; the body builds a UserListViewModel of
            // DataAlertUserViewModel entries.
            return (UserListViewModel<DataAlertUserViewModel>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.addUsersToDataAlerts")
    public BatchedVoidActionResultViewModel addUsersToDataAlerts(
        IAuthenticatedUser user,
        @PayloadParameter("dataAlertIds") List<String> dataAlertIds,
        @PayloadParameter("userIds") List<String> userIds)
    {
        try
        {
            // Both id lists stay as strings here; the body turns user ids into a set and leaves
            // the alert ids to ForEachTargetById.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] {user, dataAlertIds, userIds});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Alert ids must precede user ids in the state array, matching
            // AddUsersToDataAlertsClosure's casts.
            ProceedingJoinPoint proceedingJoinPoint = new AddUsersToDataAlertsClosure(
                    new Object[] {this, user, dataAlertIds, userIds, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$9;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("addUsersToDataAlerts",
                        IAuthenticatedUser.class, List.class, List.class).getAnnotation(Instrumented.class);
                ajc$ia$9 = annotation;
            }
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @ApiRegistry(
    teamAlias = "workflows",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.removeUsersFromDataAlerts")
    public BatchedVoidActionResultViewModel removeUsersFromDataAlerts(
        IAuthenticatedUser user,
        @PayloadParameter("dataAlertIds") List<String> dataAlertIds,
        @PayloadParameter("userIds") List<String> userIds)
    {
        try
        {
            // Same argument layout as addUsersToDataAlerts, using ajc$tjp_10 for the signature.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] {user, dataAlertIds, userIds});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Alert ids precede user ids in the state array, as RemoveUsersFromDataAlertsClosure
            // expects.
            ProceedingJoinPoint proceedingJoinPoint = new RemoveUsersFromDataAlertsClosure(
                    new Object[] {this, user, dataAlertIds, userIds, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$10;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("removeUsersFromDataAlerts",
                        IAuthenticatedUser.class, List.class, List.class).getAnnotation(Instrumented.class);
                ajc$ia$10 = annotation;
            }
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Data Driven Alerts")
    @RemotedMethod
    @Instrumented("api.webClient.enableDataAlertsForSites")
    public void enableDataAlertsForSites(
            IAuthenticatedUser user,
            @PayloadParameter("siteIds") List<Integer> siteIds)
    {
        try
        {
            // siteIds is declared as a list of Integer, unlike the string id lists of the other
            // batch methods, and is packed with the two-argument makeJP form.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, user, siteIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new EnableDataAlertsForSitesClosure(
                    new Object[] {this, user, siteIds, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$ia$11;
            if (annotation == null)
            {
                annotation = WebClientDataAlertAppService.class.getDeclaredMethod("enableDataAlertsForSites",
                        IAuthenticatedUser.class, List.class).getAnnotation(Instrumented.class);
                ajc$ia$11 = annotation;
            }
            // Void method: the aspect's return value is discarded and only exceptions report
            // failure.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    // Collects creator ids and customized view owner ids.
    private void getIdsOfItemsRelatedToDataAlerts(List<IDataAlert> dataAlerts, Set<Integer> userIds, Set<Integer> ownerIds)
    {
        // Both sets are filled in place and may already hold ids, with duplicates collapsing; an
        // empty alert list leaves them unchanged.
        for (IDataAlert dataAlert : dataAlerts)
        {
            userIds.add(dataAlert.getCreatorId());
            // Alerts on plain views have no owner id and add nothing to ownerIds.
            if (dataAlert.getCustomizedViewOwnerId() != null)
            {
                ownerIds.add(dataAlert.getCustomizedViewOwnerId());
            }
        }
    }

    // Builds the target path; customized views get either their LUID or their owner's name appended.
    private String constructDataAlertTargetPath(IDataAlert dataAlert, Map<Integer, IUser> customViewOwners)
    {
        // Starts from the alert's stored target path. An alert that takes neither branch below (no
        // LUID used and no owner id) returns it unchanged.
        String targetPath = dataAlert.getTargetPath();

        // With the flag on, customized views are addressed by LUID instead of the owner's name.
        if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null) && dataAlert.getCustomizedViewLuid()!= null)
        {
            // Example: base path P with LUID L and URL id U becomes P/L/U; the owner map is not
            // consulted in this branch.
            targetPath += "/" + dataAlert.getCustomizedViewLuid() + "/" + dataAlert.getTargetUrlId();
        }
        else
        {
            // Reached when the flag is off or the alert has no LUID; a plain view also has a null
            // owner id and falls through unchanged.
            Integer customizedViewOwnerId = dataAlert.getCustomizedViewOwnerId();
            if (customizedViewOwnerId != null)
            {
                targetPath += "/";
                // Expects processGetDataAlertsServiceResponse to have loaded this owner into the
                // map under the same id.
                ISystemUser customizedViewOwner = customViewOwners.get(customizedViewOwnerId).getSystemUser();
                // Active Directory setups use the owner's qualified name, others the plain name.
                // Example: owner name N and URL id U turn P into P/N/U.
                if (m_authenticationConfigService.isActiveDirectoryAuth())
                {
                    targetPath += customizedViewOwner.getQualifiedName();
                }
                else
                {
                    targetPath += customizedViewOwner.getName();
                }
                targetPath += "/";
                targetPath += dataAlert.getTargetUrlId();
            }
        }
        return targetPath;
    }

    ///////////////////////////// Body methods ////////////////////////////////

    static final void checkIfUserCanReceiveDataAlertBody(WebClientDataAlertAppService thisObj,
            IAuthenticatedUser user,
            AssociatedContent context,
            String userIdIn,
            JoinPoint thisJoinPoint)
    {
        // Logs before validating the context type, so a rejected request is still recorded with
        // its type, id and user id.
        thisObj.m_logger.debug("checkIfUserCanReceiveDataAlert. ContextType: " + context.m_contextType + " ContextId: " + context.m_id
                + " UserId: " + userIdIn);

        // userIdIn arrives as a string and is converted by UtilMethods.fromString before the
        // service check.
        int userIdFiltered = UtilMethods.fromString(userIdIn);

        boolean isOwnedByUser;
        // isOwnedByUser is true only for CUSTOMIZED_VIEW and false for VIEW; any other context
        // type throws INVALID_ALERT_TARGET before the service is asked.
        switch (context.m_contextType)
        {
            case VIEW:
                isOwnedByUser = false;
                break;
            case CUSTOMIZED_VIEW:
                isOwnedByUser = true;
                break;
            default:
                throw new InvalidParameterException(VizportalErrorCode.INVALID_ALERT_TARGET, "Invalid data alert target: " + context.m_contextType);
        }

        // Surface the error code to the client when the user cannot receive the alert.
        IErrorCode errorCode = thisObj.m_dataAlertService.getErrorCodeForUser(user, userIdFiltered, context.m_id, isOwnedByUser);
        // A null error code means the user may receive the alert, and the method returns normally.
        // The result is signalled only by this exception, since the method is void.
        if (errorCode != null)
        {
            throw new UserCannotSeeException(errorCode);
        }
    }

    static final CreateResultViewModel createDataAlertBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        String dataAlertSpecification,
        String dataAlertCondition,
        AssociatedContent context,
        String title,
        List userIds,
        Integer notificationIntervalInMinutes,
        String deviceTypeIn,
        Boolean isPublic,
        JoinPoint thisJoinPoint)
    {
        // Missing userIds become an empty set, so the create parameters never carry null
        // recipients.
        Set<Integer> userIdsSet = userIds == null ? Sets.newHashSet() : WebClientAppUtils.fromListToSet(userIds);

        // Placeholder only: every branch of the switch that does not throw assigns the id returned
        // by the service.
        int dataAlertId = 0;

        // Parsed before the switch, so a bad device string fails before any alert is created, even
        // when the context type is also invalid.
        IDataAlert.DeviceType deviceType = thisObj.readDeviceType(deviceTypeIn);

        // isPublic defaults to false when omitted; notificationIntervalInMinutes is passed as
        // given, possibly null.
        IDataAlertService.DataAlertCreateParams dataAlertCreateParams = new IDataAlertService.DataAlertCreateParams(
                title, dataAlertCondition, dataAlertSpecification, userIdsSet, notificationIntervalInMinutes, deviceType, isPublic != null ? isPublic : false);

        // The context type picks the service call. VIEW and CUSTOMIZED_VIEW each have their own
        // create method, both taking context.m_id and the same parameters.
        switch (context.m_contextType)
        {
            case VIEW:
                thisObj.m_logger.debug("Requested new data alert for viewId: " + context.m_id);
                dataAlertId = thisObj.m_dataAlertService.createDataAlertForView(user, context.m_id, dataAlertCreateParams);
                break;
            case CUSTOMIZED_VIEW:
                thisObj.m_logger.debug("Requested new data alert for customizedViewId: " + context.m_id);
                dataAlertId = thisObj.m_dataAlertService.createDataAlertForCustomizedView(user, context.m_id, dataAlertCreateParams);
                break;
            default:
                throw new InvalidParameterException(VizportalErrorCode.INVALID_ALERT_TARGET, "Invalid data alert target: " + context.m_contextType);
        }
        // Wraps the new id; a service return of 42 yields CreateResultViewModel(42).
        return new CreateResultViewModel(dataAlertId);
    }

    static final void updateDataAlertBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        String dataAlertId,
        String dataAlertSpecification,
        String dataAlertCondition,
        String title,
        Integer notificationIntervalInMinutes,
        List userIdsToAdd,
        List userIdsToRemove,
        Boolean isPublic,
        JoinPoint thisJoinPoint)
    {
        // Ensure we can parse the dataAlertId
        int id = UtilMethods.fromString(dataAlertId);

        // The add and remove lists are converted separately; how an id present in both is handled
        // is up to the data alert service.
        Set<Integer> userIdsToAddSet = WebClientAppUtils.fromListToSet(userIdsToAdd);
        Set<Integer> userIdsToRemoveSet = WebClientAppUtils.fromListToSet(userIdsToRemove);

        thisObj.m_logger.debug("Requested update for dataAlertId: " + id);
        // isPublic is passed as received, unlike createDataAlertBody, which turns null into false.
        IDataAlertService.DataAlertUpdateParams dataAlertUpdateParams = new IDataAlertService.DataAlertUpdateParams(
                id, title, dataAlertCondition, dataAlertSpecification, notificationIntervalInMinutes,
                userIdsToAddSet, userIdsToRemoveSet, isPublic);
        thisObj.m_dataAlertService.updateDataAlert(user, dataAlertUpdateParams);
    }

    static final BatchedVoidActionResultViewModel setDataAlertsOwnerBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        String ownerId,
        List ids,
        JoinPoint thisJoinPoint)
    {
        // Parsed once, before ForEachTargetById visits any alert, so every alert in ids is given
        // the same owner.
        final int modelOwnerId = UtilMethods.fromString(ownerId);
        // The lambda receives each alert id as an Integer and sets its owner. The returned batch
        // result is whatever ForEachTargetById builds from these per-id calls.
        return ForEachTargetById.execute((Integer id) ->
        {
            thisObj.m_dataAlertService.setDataAlertOwner(user, id, modelOwnerId);
        }, ids);
    }

    static final DataAlertListViewModel getDataAlertsBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        PagingParams pagingParams,
        FilterParams filterParams,
        List sortOrderClauses,
        JoinPoint thisJoinPoint)
    {
        // Each web-client parameter, possibly null, is mapped to its domain form by ObjectMapper
        // before the single service query.
        PageOfItems<IDataAlert> alerts = thisObj.m_dataAlertService.getDataAlerts(user, ObjectMapper.mapFilterParams(filterParams),
                ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        // The raw page goes through the same enrichment as getDataAlertsForViewBody, so both list
        // calls return the same model shape.
        return thisObj.processGetDataAlertsServiceResponse(user, alerts);
    }

    static final DataAlertListViewModel getDataAlertsForViewBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        int viewId,
        JoinPoint thisJoinPoint)
    {
        List<IDataAlert> dataAlerts = thisObj.m_dataAlertService.getDataAlertsForView(user, viewId);
        // The view's alerts come back as a plain list, so they are wrapped as one page whose total
        // is the list size and that reports no more items. For 3 alerts, that is PageOfItems(list,
        // 3, false).
        return thisObj.processGetDataAlertsServiceResponse(user, new PageOfItems<>(dataAlerts, dataAlerts.size(), false));
    }

    static final BatchedVoidActionResultViewModel deleteDataAlertsBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        List ids,
        JoinPoint thisJoinPoint)
    {
        // ForEachTargetById drives the loop over the string ids. The delegate deletes one alert
        // per call and may throw, since applyTo declares Exception.
        return ForEachTargetById.execute(new IWebClientOnIdActionDelegate()
        {
            @Override
            public void applyTo(Integer id) throws Exception
            {
                thisObj.m_dataAlertService.deleteDataAlert(user, id);
            }
        }, ids);
    }

    static final BatchedVoidActionResultViewModel resumeDataAlertsBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        List ids,
        JoinPoint thisJoinPoin)
    {
        // Same loop as deleteDataAlertsBody, resuming each alert instead of deleting it.
        return ForEachTargetById.execute(new IWebClientOnIdActionDelegate()
        {
            @Override
            public void applyTo(Integer id) throws Exception
            {
                thisObj.m_dataAlertService.resumeDataAlert(user, id);
            }
        }, ids);
    }

    static final UserListViewModel getUsersForDataAlertBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        String dataAlertId,
        PagingParams pagingParams,
        FilterParams filterParams,
        List sortOrderClauses,
        JoinPoint thisJoinPoint)
    {
        // Parsed once and reused for both the id page and the error-code lookup.
        Integer id = UtilMethods.fromString(dataAlertId);
        // Fetches one page of recipient user ids; paging, filter and sort apply to ids here,
        // before any user objects are loaded.
        PageOfItems<Integer> userIds = thisObj.m_dataAlertService.getUserIdsForDataAlert(user, id, ObjectMapper.mapFilterParams(filterParams),
                ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        // Loads only the users on this page; an id the user service does not return produces no
        // row.
        Collection<IUser> alertUsers = CheckedExceptionHandler.wrapUserVisibilityException(() -> thisObj.m_userService.getUsersForIds(user, userIds.itemsInPage));
        // Error codes are fetched for the same page of ids and keyed by user id.
        Map<Integer, IErrorCode> errorCodes = thisObj.m_dataAlertService.getErrorCodesForUsers(user, userIds.itemsInPage, id);
        List<DataAlertUserViewModel> subscribers = new ArrayList<>();
        for (IUser alertUser : alertUsers)
        {
            // A user with no map entry gets a null code; otherwise the entry's numeric
            // getErrorCode() value is placed on that user's row.
            Integer errorCode = errorCodes.get(alertUser.getId()) == null ? null : errorCodes.get(alertUser.getId()).getErrorCode();
            subscribers.add(new DataAlertUserViewModel(alertUser, errorCode));
        }
        // The count and more-items flag come from the id page, so they can differ from
        // subscribers.size() when some ids produced no user.
        return new UserListViewModel<>((int)userIds.totalCount, userIds.moreItems, subscribers);
    }

    static final BatchedVoidActionResultViewModel addUsersToDataAlertsBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        List dataAlertIds,
        List userIds,
        JoinPoint thisJoinPoin)
    {
        // The user id set is built once and shared by every alert in the batch.
        Set<Integer> userIdsSet = WebClientAppUtils.fromListToSet(userIds);
        return ForEachTargetById.execute((Integer dataAlertId) ->
        {
            // With an empty set no service call is made, yet ForEachTargetById still visits each
            // alert id. For dataAlertIds ["3", "4"] and no userIds, the service is never called.
            if (!userIdsSet.isEmpty())
            {
                thisObj.m_dataAlertService.addUsersToDataAlert(user, dataAlertId, userIdsSet);
            }
        }, dataAlertIds);
    }

    static final BatchedVoidActionResultViewModel removeUsersFromDataAlertsBody(
        WebClientDataAlertAppService thisObj,
        IAuthenticatedUser user,
        List dataAlertIds,
        List userIds,
        JoinPoint thisJoinPoin)
    {
        // One shared set for the whole batch, as in addUsersToDataAlertsBody.
        Set<Integer> userIdsSet = WebClientAppUtils.fromListToSet(userIds);
        return ForEachTargetById.execute((Integer dataAlertId) ->
        {
            // An empty user set skips the service call for every alert while the batch still runs.
            if (!userIdsSet.isEmpty())
            {
                thisObj.m_dataAlertService.removeUsersFromDataAlert(user, dataAlertId, userIdsSet);
            }
        }, dataAlertIds);
    }

    static final void enableDataAlertsForSitesBody(
            WebClientDataAlertAppService thisObj,
            IAuthenticatedUser user,
            List siteIds,
            JoinPoint thisJoinPoin)
    {
        // siteIds is passed straight to the service as received, with no conversion and no
        // per-site loop.
        thisObj.m_dataAlertService.enableDataAlertsForSites(user, siteIds);
    }

    ///////////////////////////// Constants ///////////////////////////////////

    private static final int DISPLAY_RECIPIENTS_COUNT = 1;

    ///////////////////////////// Private members /////////////////////////////

    private final Logger m_logger;
    /**
     * Used by every body method through thisObj.
     */
    final IDataAlertService m_dataAlertService;
    /**
     * Consulted only in constructDataAlertTargetPath, to choose qualified or plain owner names.
     */
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    /**
     * Used for the bulk user loads in the list reads and in getUsersForDataAlertBody.
     */
    private final IUserService m_userService;
    /**
     * Read only for the RemoveUsernamesFromCVURL flag in constructDataAlertTargetPath.
     */
    private final IFeatureFlagService m_featureFlagService;

    ///////////////////////////// Constructor /////////////////////////////////

    @Autowired
    public WebClientDataAlertAppService(
            IDataAlertService dataAlertService,
            IAuthenticationConfigurationService authenticationConfigService,
            IUserService userService,
            IFeatureFlagService featureFlagService)
    {
        // The logger is named after this class; debug output from the body methods goes through
        // it.
        m_logger = LoggerFactory.getLogger(WebClientDataAlertAppService.class);
        m_dataAlertService = dataAlertService;
        m_authenticationConfigService = authenticationConfigService;
        m_userService = userService;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Static join point part for checkIfUserCanReceiveDataAlert, set by ajc$preClinit. Each tjp
     * and ia pair below serves the public method with the same index.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static Annotation ajc$ia$0;

    private static JoinPoint.StaticPart ajc$tjp_1;
    private static Annotation ajc$ia$1;

    private static JoinPoint.StaticPart ajc$tjp_2;
    private static Annotation ajc$ia$2;

    private static JoinPoint.StaticPart ajc$tjp_3;
    private static Annotation ajc$ia$3;

    private static JoinPoint.StaticPart ajc$tjp_4;
    private static Annotation ajc$ia$4;

    private static JoinPoint.StaticPart ajc$tjp_5;
    private static Annotation ajc$ia$5;

    private static JoinPoint.StaticPart ajc$tjp_6;
    private static Annotation ajc$ia$6;

    private static JoinPoint.StaticPart ajc$tjp_7;
    private static Annotation ajc$ia$7;

    private static JoinPoint.StaticPart ajc$tjp_8;
    private static Annotation ajc$ia$8;

    private static JoinPoint.StaticPart ajc$tjp_9;
    private static Annotation ajc$ia$9;

    private static JoinPoint.StaticPart ajc$tjp_10;
    private static Annotation ajc$ia$10;

    private static JoinPoint.StaticPart ajc$tjp_11;
    private static Annotation ajc$ia$11;

    /**
     * Runs once when the class is initialized, so every ajc$tjp field is set before any public
     * method passes it to Factory.makeJP.
     */
    static
    {
        ajc$preClinit();
    }

    // Builds the static join point parts of the instrumented public methods
    private static void ajc$preClinit()
    {
        // The Factory is tied to this class, so each static part it makes describes one of its
        // methods.
        Factory factory = new Factory("WebClientDataAlertAppService.java", WebClientDataAlertAppService.class);
        // Each signature lists the modifiers ("1" is the value of Modifier.PUBLIC), name,
        // declaring type, colon-separated parameter types and names, an empty exception list and
        // the return type, mirroring the declared method.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkIfUserCanReceiveDataAlert", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.webclient.impl.AssociatedContent:java.lang.String", "user:context:userIdIn", "", "void"), 105);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createDataAlert", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.api.webclient.impl.AssociatedContent:java.lang.String:java.util.List:java.lang.Integer:java.lang.String:java.lang.Boolean", "user:dataAlertSpecification:dataAlertCondition:context:title:userIds:notificationIntervalInMinutes:deviceTypeIn:isPublic", "", "com.elverel.api.webclient.viewmodels.CreateResultViewModel"), 152);
        // The assignments run in string order of the field names, so ajc$tjp_10 and ajc$tjp_11
        // come before ajc$tjp_2. Each assignment is independent, so the order has no effect.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeUsersFromDataAlerts", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:java.util.List", "user:dataAlertIds:userIds", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 499);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "enableDataAlertsForSites", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:siteIds", "", "void"), 522);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDataAlert", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.Integer:java.util.List:java.util.List:java.lang.Boolean", "user:dataAlertId:dataAlertSpecification:dataAlertCondition:title:notificationIntervalInMinutes:userIdsToAdd:userIdsToRemove:isPublic", "", "void"), 215);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDataAlertsOwner", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.util.List", "user:ownerId:ids", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 242);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlerts", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.webclient.PagingParams:com.elverel.api.webclient.FilterParams:java.util.List", "user:pagingParams:filterParams:sortOrderClauses", "", "com.elverel.api.webclient.viewmodels.DataAlertListViewModel"), 271);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlertsForView", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:viewId", "", "com.elverel.api.webclient.viewmodels.DataAlertListViewModel"), 348);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDataAlerts", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:ids", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 370);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resumeDataAlerts", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:ids", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 394);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsersForDataAlert", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.webclient.PagingParams:com.elverel.api.webclient.FilterParams:java.util.List", "user:dataAlertId:pagingParams:filterParams:sortOrderClauses", "", "com.elverel.api.webclient.viewmodels.UserListViewModel"), 428);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addUsersToDataAlerts", "com.elverel.api.webclient.impl.WebClientDataAlertAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:java.util.List", "user:dataAlertIds:userIds", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 469);
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original throwable propagates, checked or not. Callers write throw rethrow(...) so the
        // compiler sees the path end, and T is inferred as RuntimeException there.
        throw (T) thrown;
    }
}
