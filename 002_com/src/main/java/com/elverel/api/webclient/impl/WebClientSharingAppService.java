/*
 * Exposes two sharing operations to the web client and routes each through the instrumentation
 * aspect before it reaches the injected ISharingService. Each public method packs its arguments
 * into a join point and a closure state array, fetches and caches its Instrumented annotation, and
 * passes both to aroundAnnotatedMethod, which runs the matching static _aroundBody method through
 * the closure. The shareContent body lowercases the content type, keeps only allowed context keys
 * and only user recipients, then builds ShareContentParams. The static join point parts are set up
 * when the class initializes, and any Throwable from the aspect is rethrown unchecked.
 */
package com.elverel.api.webclient.impl;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.viewmodels.TypedIdViewModel;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.content.sharing.ShareContentParams;
import com.elverel.domain.content.sharing.ShareContentRecipient;
import com.elverel.domain.content.sharing.ShareContentRecipientType;
import com.elverel.domain.content.sharing.ShareContentResult;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "collaboration")
@WebClientApiMethodCollection
public class WebClientSharingAppService
{
    /**
     * Must run before either public method is called, because both pass ajc$tjp_0 or ajc$tjp_1 to
     * Factory.makeJP.
     */
    static
    {
        ajc$preClinit();
    }

    @Autowired
    public WebClientSharingAppService(final ISharingService sharingService)
    {
        // This is the only instance state; both bodies reach the service through it.
        m_sharingService = sharingService;
    }


    /**
     * Verifies that named sharing is valid for the given user.
     */
    @ApiRegistry(
            teamAlias = "sharpermission",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Sharing")
    @RemotedMethod(featureFlag = "NamedSharing")
    @Instrumented("api.webClient.verifyNamedSharingIsValidForUser")
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED_SHARING)
    public void verifyNamedSharingIsValidForUser(IAuthenticatedUser authUser,
            @PayloadParameter("userId") int userId)
    {
        // The check itself runs in verifyNamedSharingIsValidForUser_aroundBody0 when the aspect
        // proceeds with the closure.
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, authUser, Conversions.intObject(userId));
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The slot order must match the casts in WebClientSharingAppService$AjcClosure1.run:
            // service, user, boxed userId, join point.
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = authUser;
            closureState[2] = Conversions.intObject(userId);
            closureState[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientSharingAppService$AjcClosure1(closureState)
                    .linkClosureAndJoinPoint(69648);
            // The annotation is read by reflection only while the cached static field is null, and
            // later calls reuse it.
            Annotation annotation = ajc$anno$0;
            if (annotation == null)
            {
                annotation = WebClientSharingAppService.class
                        .getDeclaredMethod("verifyNamedSharingIsValidForUser", IAuthenticatedUser.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable throwable)
        {
            // rethrow always throws, so checked exceptions from the aspect reach the caller
            // unwrapped; the throw keyword only ends the method.
            throw rethrow(throwable);
        }
    }

    @ApiRegistry(
            teamAlias = "sharpermission",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Sharing")
    @RemotedMethod(featureFlag = "NamedSharing")
    @Instrumented("api.webClient.shareContent")
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED_SHARING)
    public ShareContentResult shareContent(IAuthenticatedUser authUser,
            @PayloadParameter("contentId") int contentId,
            @PayloadParameter("contentType") String contentType,
            @PayloadParameter("recipients") List<TypedIdViewModel> recipients,
            @PayloadParameter("url") String url,
            @PayloadParameter(value = "message", required = false) String message,
            @PayloadParameter(value = "shouldShareThumbnail", required = false) boolean shouldShareThumbnail,
            @PayloadParameter(value = "contextParams", required = false) List<KeyValueViewModel> contextParams)
    {
        try
        {
            // The join point gets the eight call arguments with the int and boolean boxed, and the
            // closure state below repeats them between this and the join point.
            Object[] joinPointArgs = new Object[8];
            joinPointArgs[0] = authUser;
            joinPointArgs[1] = Conversions.intObject(contentId);
            joinPointArgs[2] = contentType;
            joinPointArgs[3] = recipients;
            joinPointArgs[4] = url;
            joinPointArgs[5] = message;
            joinPointArgs[6] = Conversions.booleanObject(shouldShareThumbnail);
            joinPointArgs[7] = contextParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, joinPointArgs);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The slot order must match the casts in WebClientSharingAppService$AjcClosure3.run;
            // if a slot moves, run fails with a ClassCastException.
            Object[] closureState = new Object[10];
            closureState[0] = this;
            closureState[1] = authUser;
            closureState[2] = Conversions.intObject(contentId);
            closureState[3] = contentType;
            closureState[4] = recipients;
            closureState[5] = url;
            closureState[6] = message;
            closureState[7] = Conversions.booleanObject(shouldShareThumbnail);
            closureState[8] = contextParams;
            closureState[9] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientSharingAppService$AjcClosure3(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            if (annotation == null)
            {
                // These parameter types must match the shareContent signature exactly, or
                // getDeclaredMethod throws NoSuchMethodException, which the catch rethrows.
                annotation = WebClientSharingAppService.class
                        .getDeclaredMethod("shareContent", IAuthenticatedUser.class, int.class, String.class,
                                List.class, String.class, String.class, boolean.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$1 = annotation;
            }
            // aroundAnnotatedMethod returns Object, so the body's result is cast back here.
            return (ShareContentResult) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Null or empty input gives an empty list, never null. Only entries whose type resolves to
     * USER are kept, with the id converted by UtilMethods.fromString. For example, a user entry
     * plus an entry of any other type gives a single recipient.
     */
    private List<ShareContentRecipient> getShareContentRecipients(List<TypedIdViewModel> recipientsList)
    {
        List<ShareContentRecipient> recipients = new ArrayList<>();
        if (recipientsList != null && !recipientsList.isEmpty())
        {
            for(TypedIdViewModel recipient : recipientsList)
            {
                String recipientType = recipient.getType();
                if(ShareContentRecipientType.USER == ShareContentRecipientType.getShareContentRecipientType(recipientType))
                {
                    // Only user recipients are taken over; other types are skipped
                    int recipientId = UtilMethods.fromString(recipient.getId());
                    recipients.add(new ShareContentRecipient(recipientId, ShareContentRecipientType.USER));
                }
            }
        }
        return recipients;
    }

    /**
     * Null or empty input gives an empty map. The key is checked in its original case and then
     * stored lowercased, so valid keys "Mode"→"a" followed by "mode"→"b" end as {"mode"="b"}, with
     * the later entry winning.
     */
    @VisibleForTesting
    public Map<String, String> getContextParamsMap(List<KeyValueViewModel> contextParamsList)
    {
        Map<String, String> contextParams = new HashMap<String, String>();

        if (contextParamsList != null && !contextParamsList.isEmpty())
        {
            for (KeyValueViewModel contextParam: contextParamsList)
            {
                if (ShareContentParams.isValidContextParamKey(contextParam.getKey()))
                {
                    contextParams.put(contextParam.getKey().toLowerCase(), contextParam.getValue());
                }
            }
        }
        return contextParams;
    }

    // Method bodies run by the instrumentation aspect through the closures
    static final void verifyNamedSharingIsValidForUser_aroundBody0(WebClientSharingAppService service,
            IAuthenticatedUser authUser, int userId, JoinPoint joinPoint)
    {
        // The whole check is done by the sharing service, and any exception it throws propagates
        // out of the closure's run.
        service.m_sharingService.verifyNamedSharingIsValidForUser(authUser, userId);
    }

    static final ShareContentResult shareContent_aroundBody2(WebClientSharingAppService service,
            IAuthenticatedUser authUser, int contentId, String contentType, List<TypedIdViewModel> recipientsList,
            String url, String message, boolean shouldShareThumbnail, List<KeyValueViewModel> contextParamsList,
            JoinPoint joinPoint)
    {
        // contentType must be non-null, because it is lowercased before any other step.
        String lowerCaseContentType = contentType.toLowerCase();
        // The shouldShareThumbnail value fills the sixth ShareContentParams argument.
        boolean isFromVizportal = shouldShareThumbnail;

        // Both helpers return empty collections on null input, so ShareContentParams gets non-null
        // maps and lists here.
        Map<String, String> contextParams = service.getContextParamsMap(contextParamsList);
        List<ShareContentRecipient> recipients = service.getShareContentRecipients(recipientsList);
        ShareContentParams shareContentParams = new ShareContentParams(contentId, lowerCaseContentType, recipients, url, message, isFromVizportal, contextParams);
        return service.m_sharingService.shareContent(authUser, shareContentParams);
    }

    private static void ajc$preClinit()
    {
        // The factory is tied to this class so the static parts describe its methods.
        Factory factory = new Factory("WebClientSharingAppService.java", WebClientSharingAppService.class);
        // The signature strings give modifiers, name, declaring type, colon-separated parameter
        // types and names, exceptions and return type, and must stay in step with the real method
        // declaration.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "verifyNamedSharingIsValidForUser",
                        "com.elverel.api.webclient.impl.WebClientSharingAppService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:userId", "", "void"), 70);
        // The eight type and name entries must follow the shareContent parameter order.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "shareContent",
                        "com.elverel.api.webclient.impl.WebClientSharingAppService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.util.List:java.lang.String:java.lang.String:boolean:java.util.List",
                        "authUser:contentId:contentType:recipients:url:message:shouldShareThumbnail:contextParams", "",
                        "com.elverel.domain.content.sharing.ShareContentResult"), 100);
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked ones included, is thrown as
     * is. The RuntimeException return type lets callers write throw rethrow(...), and the method
     * never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Set once in the constructor and read only by the static bodies.
     */
    private final ISharingService m_sharingService;
    /**
     * Set in ajc$preClinit during class initialization and read on every call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Stays null until the first verifyNamedSharingIsValidForUser call fills it.
     */
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    /**
     * Stays null until the first shareContent call fills it.
     */
    private static Annotation ajc$anno$1;
}
