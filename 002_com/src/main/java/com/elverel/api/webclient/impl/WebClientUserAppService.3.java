package com.elverel.api.webclient.impl;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.SiteRoleViewModel;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.lang.annotation.Annotation;
import java.util.Date;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Every public method here has the same shape: it packs its arguments into a join point and a
 * closure and hands the call to the InstrumentationAspect around advice under that method's
 * Instrumented annotation. Whatever the advice returns is cast to the method's return type, so the
 * advice must return an instance of that type.
 */
@SuppressWarnings({"javadoc", "TabPojoMustHaveExplicitModelVisibility"})
@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService {
    // Each method owns one join-point static part and one cached-annotation field, paired by
    // suffix. For example, forcePasswordUpdate uses ajc$tjp_14 with ajc$anno$15, and
    // updateUsersSiteRole uses ajc$tjp_21 with ajc$anno$23. Reusing another method's pair would
    // report the wrong method and annotation.
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static Annotation ajc$anno$15;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static Annotation ajc$anno$16;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static Annotation ajc$anno$17;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static Annotation ajc$anno$18;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static Annotation ajc$anno$19;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static Annotation ajc$anno$20;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static Annotation ajc$anno$21;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static Annotation ajc$anno$23;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static Annotation ajc$anno$24;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static Annotation ajc$anno$25;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static Annotation ajc$anno$26;

    // IllegalCatch is suppressed because the body catches Throwable to route every failure through
    // rethrow$.
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.webClient.forcePasswordUpdate")
    public BatchedUserIdActionResultViewModel forcePasswordUpdate(
            IAuthenticatedUser currentUser,
            @PayloadParameter("systemUserIds") List<String> systemUserIds) {
        try {
            // The method body runs through the instrumentation aspect via its around closure.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, currentUser, systemUserIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure array holds the target first, then the arguments in declaration order,
            // then the join point. Keep this order in step with the parameter list when a
            // parameter is added or moved.
            Object[] closureArgs = new Object[] {this, currentUser, systemUserIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure31(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            // The Instrumented annotation is looked up once by reflection and kept in the static
            // field, so later calls skip the lookup.
            Annotation annotation = ajc$anno$15;
            if (annotation == null) {
                // The name and parameter classes must match the declared signature exactly.
                // Otherwise getDeclaredMethod throws NoSuchMethodException, which ends up in the
                // catch below.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("forcePasswordUpdate", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$15 = annotation;
            }
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            // This catches both the checked reflection exceptions from the lookup and anything
            // thrown by the advice or the closure.
            throw rethrow$(undeclared$);
        }
    }

    // Same pattern as forcePasswordUpdate, but keyed on site user ids and using the ajc$tjp_15 and
    // ajc$anno$16 pair. It is marked SLOW, unlike the system-user variant.
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webClient.forcePasswordUpdateOnSiteUsers")
    public BatchedUserIdActionResultViewModel forcePasswordUpdateOnSiteUsers(
            IAuthenticatedUser currentUser,
            @PayloadParameter("siteUserIds") List<String> siteUserIds) {
        try {
            // Two call arguments fit the two-argument makeJP overload. Methods with three or more
            // arguments pass an Object[] instead.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, currentUser, siteUserIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, siteUserIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure33(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$16;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("forcePasswordUpdateOnSiteUsers", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$16 = annotation;
            }
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Works on system user ids and uses the ajc$tjp_16 and ajc$anno$17 pair.
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.webClient.resetLoginRateLimiting")
    public BatchedUserIdActionResultViewModel resetLoginRateLimiting(
            IAuthenticatedUser currentUser,
            @PayloadParameter("systemUserIds") List<String> systemUserIds) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, currentUser, systemUserIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, systemUserIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure35(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$17;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("resetLoginRateLimiting", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$17 = annotation;
            }
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Site-user counterpart of resetLoginRateLimiting, marked SLOW. It uses the ajc$tjp_17 and
    // ajc$anno$18 pair.
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webClient.resetLoginRateLimitingOnSiteUsers")
    public BatchedUserIdActionResultViewModel resetLoginRateLimitingOnSiteUsers(
            IAuthenticatedUser currentUser,
            @PayloadParameter("siteUserIds") List<String> siteUserIds) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, currentUser, siteUserIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, siteUserIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure37(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$18;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("resetLoginRateLimitingOnSiteUsers", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$18 = annotation;
            }
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // This is the only method here with no IAuthenticatedUser parameter. The join point and
    // closure carry just the username.
    @SuppressWarnings({"IllegalCatch"})
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.webClient.getNextPasswordValidationAttemptDate")
    public Date getNextPasswordValidationAttemptDate(
            @PayloadParameter("username") String username) {
        try {
            // The single-argument makeJP overload is used, so the join point's argument list is
            // only the username.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, username);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, username, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure39(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$19;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("getNextPasswordValidationAttemptDate", String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$19 = annotation;
            }
            // The advice result is cast straight to Date.
            return (Date) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Update the user display name.
     *
     * @param currentUser the current user
     * @param systemUserId the system user id
     * @param displayName the new display name
     */
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    @Instrumented("api.webClient.updateUserDisplayName")
    public void updateUserDisplayName(
            IAuthenticatedUser currentUser,
            @PayloadParameter("userId") String systemUserId,
            @PayloadParameter("displayName") String displayName) {
        try {
            // With three arguments, the Object[] overload of makeJP is used, so the join point
            // sees them in this order.
            Object[] args = new Object[] {currentUser, systemUserId, displayName};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, systemUserId, displayName, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure41(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$20;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUserDisplayName", IAuthenticatedUser.class, String.class,
                                String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$20 = annotation;
            }
            // The advice result is discarded because the method is void.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Update email address of a system user
     * @param currentUser the current user
     * @param systemUserId the system user id
     * @param email the new email address value
     */
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    @Instrumented("api.webClient.updateUserEmail")
    public void updateUserEmail(
            IAuthenticatedUser currentUser,
            @PayloadParameter("userId") String systemUserId,
            @PayloadParameter("email") String email) {
        try {
            Object[] args = new Object[] {currentUser, systemUserId, email};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, systemUserId, email, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure43(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$21;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUserEmail", IAuthenticatedUser.class, String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$21 = annotation;
            }
            // Same as updateUserDisplayName. The advice result is dropped and any failure still
            // goes through rethrow$.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Besides Instrumented, this method also carries ConcurrencyThrottled. It is the only method
    // in the class that links its closure on the stack and unlinks it afterwards.
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    @Instrumented("api.webClient.updateUsersSiteRole")
    @ConcurrencyThrottled("api.user.policy")
    public BatchedUserIdActionResultViewModel updateUsersSiteRole(
            IAuthenticatedUser currentUser,
            @PayloadParameter("userIds") List<String> userIds,
            @PayloadParameter("siteRole") String siteRoleStr) {
        try {
            Object[] args = new Object[] {currentUser, userIds, siteRoleStr};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, userIds, siteRoleStr, joinPoint};
            // The closure is kept in a local so that the finally block can call unlink on it.
            AroundClosure closure = new WebClientUserAppService$AjcClosure47(closureArgs);
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$23;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUsersSiteRole", IAuthenticatedUser.class, List.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$23 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            // The result is held in a local so that unlink runs before the cast and return.
            Object result;
            // The stack-linked closure is unlinked whether or not the call succeeds.
            try {
                result = aspect.aroundAnnotatedMethod(proceedingJoinPoint, instrumented);
            } finally {
                closure.unlink();
            }
            return (BatchedUserIdActionResultViewModel) result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"Group Management"},
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    @Instrumented("api.webClient.updateGroupsMinimumSiteRole")
    public BatchedVoidActionResultViewModel updateGroupsMinimumSiteRole(
            IAuthenticatedUser currentUser,
            @PayloadParameter("groupIds") List<String> groupIds,
            @PayloadParameter("minimumSiteRole") String minimumSiteRoleStr,
            @PayloadParameter(value = "grantLicenseMode", required = false)
              String grantLicenseModeStr) {
        try {
            // grantLicenseModeStr is optional in the payload and may be null. It is still passed
            // in fourth position so the join point's argument list keeps a fixed length.
            Object[] args = new Object[] {currentUser, groupIds, minimumSiteRoleStr, grantLicenseModeStr};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Six entries: the target, four arguments and the join point.
            Object[] closureArgs = new Object[] {
                    this, currentUser, groupIds, minimumSiteRoleStr, grantLicenseModeStr, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure49(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$24;
            if (annotation == null) {
                // The lookup lists four parameter classes because the optional grantLicenseModeStr
                // is still part of the signature.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateGroupsMinimumSiteRole", IAuthenticatedUser.class, List.class,
                                String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$24 = annotation;
            }
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Both addToSiteRoles and removeFromSiteIds are optional and may arrive as null. They are
    // passed through unchanged in declaration order.
    @SuppressWarnings({"IllegalCatch"})
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @RemotedMethod
    @Instrumented("api.webClient.updateServerUsersSiteMembership")
    public BatchedUserIdActionResultViewModel updateServerUsersSiteMembership(
            IAuthenticatedUser currentUser, @PayloadParameter("userIds") List<String> systemUserIds,
            @PayloadParameter(value = "addToSiteRoles", required = false)
            List<SiteRoleViewModel> addToSiteRoles,
            @PayloadParameter(value = "removeFromSiteIds", required = false)
            List<String> removeFromSiteIds) {
        try {
            // Four arguments, so the Object[] form of makeJP is used.
            Object[] args = new Object[] {currentUser, systemUserIds, addToSiteRoles, removeFromSiteIds};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {
                    this, currentUser, systemUserIds, addToSiteRoles, removeFromSiteIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure51(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$25;
            if (annotation == null) {
                // Three List.class entries match the three list parameters. Erased generics mean
                // the element types play no part in the lookup.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateServerUsersSiteMembership", IAuthenticatedUser.class, List.class,
                                List.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$25 = annotation;
            }
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // This method is marked UNBOUNDED latency. It follows the same two-argument path as
    // forcePasswordUpdate, keyed on the ids payload parameter.
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            supports = {"User Management"},
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED)
    @RemotedMethod
    @Instrumented("api.webClient.deleteServerUsers")
    public BatchedUserIdActionResultViewModel deleteServerUsers(
            IAuthenticatedUser currentUser,
            @PayloadParameter("ids") List<String> userIds) {
        try {
            // Two arguments, so they are passed to makeJP directly rather than as an array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, currentUser, userIds);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] {this, currentUser, userIds, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new WebClientUserAppService$AjcClosure53(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            // This uses ajc$anno$26, the last cached-annotation field in the class.
            Annotation annotation = ajc$anno$26;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("deleteServerUsers", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$26 = annotation;
            }
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
