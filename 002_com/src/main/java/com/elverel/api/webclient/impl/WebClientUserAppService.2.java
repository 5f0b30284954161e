package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.BatchedUserActionResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ServerUserSearchResultViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModel;
import com.elverel.api.webclient.viewmodels.UserSiteRoleListViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.lang.annotation.Annotation;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService {
    /**
     * The fields pair up per method, with the annotation index one above the join-point index.
     * ajc$tjp_4 and ajc$anno$5 serve importExternalUsers, and so on up to ajc$tjp_13 and
     * ajc$anno$14 for changeUserPassword.
     */
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static Annotation ajc$anno$5;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static Annotation ajc$anno$6;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static Annotation ajc$anno$7;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static Annotation ajc$anno$8;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static Annotation ajc$anno$9;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static Annotation ajc$anno$10;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static Annotation ajc$anno$11;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static Annotation ajc$anno$12;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static Annotation ajc$anno$13;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static Annotation ajc$anno$14;

    // Each remoted method below runs its body through the instrumentation aspect; the
    // @Instrumented annotation is looked up once and cached in the matching ajc$anno field.
    @ApiRegistry(
        teamAlias = "usrgrplicensemgmt", 
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, 
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
        supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.importThirdPartyUsers")
    @ConcurrencyThrottled("api.user.policy")
    public BatchedUserActionResultViewModel<UserViewModel> importExternalUsers(
        IAuthenticatedUser user,
        @PayloadParameter("emailAddresses") List<String> emailAddresses,
        @PayloadParameter("siteRole") String siteRoleToBe, 
        @PayloadParameter(value = "authSetting", required = false) String authSettingToBe) {
        // This outer try covers the whole body, so a failure while building the join point or
        // linking the closure also goes through rethrow$.
        try {
            // The join-point arguments follow the parameter order, so the aspect sees them in
            // declaration order. Any argument, including the optional authSetting, may be null and
            // is passed on unchanged.
            Object[] args = new Object[4];
            args[0] = user;
            args[1] = emailAddresses;
            args[2] = siteRoleToBe;
            args[3] = authSettingToBe;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure array holds the target first, then the parameters in declaration order,
            // then the join point last. For importExternalUsers that is 1 + 4 + 1 = 6 slots. Every
            // method here keeps this same layout.
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = emailAddresses;
            closureArgs[3] = siteRoleToBe;
            closureArgs[4] = authSettingToBe;
            closureArgs[5] = joinPoint;
            AroundClosure closure = new WebClientUserAppService$AjcClosure11(closureArgs);
            // This uses the stack-linked variant, unlike the other methods here, so every exit
            // must unlink the closure. Both the normal path and the failure path below do this.
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$5;
            // The cache is a plain static field with no locking. Concurrent first calls may each
            // run the lookup and store, and every store is an annotation read from the same
            // method.
            if (annotation == null) {
                // The name and parameter types must match the declaration exactly. Renaming
                // importExternalUsers or changing its parameters without updating this lookup
                // makes getDeclaredMethod throw NoSuchMethodException on the first call.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("importExternalUsers", IAuthenticatedUser.class, List.class, String.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$5 = annotation;
            }
            Object result;
            // unlink runs on both paths, before returning and before rethrowing. A throw from
            // aroundAnnotatedMethod therefore never leaves the closure linked.
            try {
                result = aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            // The aspect returns Object, so the cast drops the generic UserViewModel type
            // argument. A result of any other type fails here.
            return (BatchedUserActionResultViewModel) result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Three payload parameters are optional and arrive as null when absent. They are forwarded to
     * the aspect as null, not replaced with defaults. The call also requires the VIEWS_EMBED OAuth
     * scope.
     */
    @ApiRegistry(
    	teamAlias = "usrgrplicensemgmt", 
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, 
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getServerUsers")
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
    public UserListViewModel<ServerUserSearchResultViewModel> getServerUsers(
        IAuthenticatedUser user,
        LocalizationInfo localizationInfo,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        try {
            Object[] args = new Object[5];
            args[0] = user;
            args[1] = localizationInfo;
            args[2] = pagingParams;
            args[3] = filterParams;
            args[4] = sortOrderClauses;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[7];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = localizationInfo;
            closureArgs[3] = pagingParams;
            closureArgs[4] = filterParams;
            closureArgs[5] = sortOrderClauses;
            closureArgs[6] = joinPoint;
            // This variant is not paired with an unlink, and the closure instance is not kept
            // after linking.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure13(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$6;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("getServerUsers", IAuthenticatedUser.class, LocalizationInfo.class,
                        PagingParams.class, FilterParams.class, List.class).getAnnotation(Instrumented.class);
                ajc$anno$6 = annotation;
            }
            return (UserListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
 
    /**
     * The ids list is required, and the aspect receives it exactly as passed, whether it is empty
     * or has duplicates.
     */
    @ApiRegistry(
    	teamAlias = "usrgrplicensemgmt", 
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, 
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "User Management" 
    )
    @RemotedMethod
    @Instrumented("api.webClient.getUsersSiteRoles")
    public UserSiteRoleListViewModel getUsersSiteRoles(IAuthenticatedUser authUser,
                                                       @PayloadParameter("ids") List<String> ids) {
        try {
            // With only two arguments, the makeJP overload takes them directly, so no args array
            // is built.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, authUser, ids);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = authUser;
            closureArgs[2] = ids;
            closureArgs[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure15(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$7;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("getUsersSiteRoles", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$7 = annotation;
            }
            return (UserSiteRoleListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This method takes no IAuthenticatedUser, so the join point carries only the username. The
     * same holds for the other methods that take only payload parameters.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webclient.generatePasswordResetToken")
    public void generatePasswordResetToken(@PayloadParameter("username") String username) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, username);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[3];
            closureArgs[0] = this;
            closureArgs[1] = username;
            closureArgs[2] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure17(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$8;
            if (annotation == null) {
                annotation = WebClientUserAppService.class.getDeclaredMethod("generatePasswordResetToken", String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$8 = annotation;
            }
            // The method is void, so whatever aroundAnnotatedMethod returns is discarded. Only a
            // thrown Throwable reaches the caller.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webclient.validatePasswordResetToken")
    public void validatePasswordResetToken(@PayloadParameter("token") String tokenString) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, tokenString);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[3];
            closureArgs[0] = this;
            closureArgs[1] = tokenString;
            closureArgs[2] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure19(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$9;
            if (annotation == null) {
                annotation = WebClientUserAppService.class.getDeclaredMethod("validatePasswordResetToken", String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$9 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The reset token, the encrypted password and its key id travel together in one join point.
     * The aspect therefore sees all three values in its argument array.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webclient.resetPassword")
    public void resetPassword(@PayloadParameter("resetToken") String tokenString, @PayloadParameter("newEncryptedPassword") String newEncryptedPassword,
            @PayloadParameter("encryptionKeyId") String encryptionKeyId) {
        try {
            Object[] args = new Object[3];
            args[0] = tokenString;
            args[1] = newEncryptedPassword;
            args[2] = encryptionKeyId;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = tokenString;
            closureArgs[2] = newEncryptedPassword;
            closureArgs[3] = encryptionKeyId;
            closureArgs[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure21(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("resetPassword", String.class, String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$10 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @Instrumented("api.webclient.updateExpiredPassword")
    public void updateExpiredPassword(@PayloadParameter("username") String username, @PayloadParameter("newEncryptedPassword") String newEncryptedPassword,
            @PayloadParameter("oldEncryptedPassword") String oldEncryptedPassword, @PayloadParameter("encryptionKeyId") String keyId) {
        try {
            Object[] args = new Object[4];
            args[0] = username;
            args[1] = newEncryptedPassword;
            args[2] = oldEncryptedPassword;
            args[3] = keyId;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = username;
            closureArgs[2] = newEncryptedPassword;
            closureArgs[3] = oldEncryptedPassword;
            closureArgs[4] = keyId;
            closureArgs[5] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure23(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateExpiredPassword", String.class, String.class, String.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$11 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This method and updateUsersAdminStatus are woven the same way. They differ only in method
     * name, instrumentation key, join-point field and closure class, so a change to one usually
     * applies to the other.
     */
    @ApiRegistry(
    	teamAlias = "serversitemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, 
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.updateServerUsersAdminStatus")
    public BatchedUserIdActionResultViewModel updateServerUsersAdminStatus(
        IAuthenticatedUser user,
        @PayloadParameter("userIds") List<String> systemUserIds,
        @PayloadParameter("admin") boolean admin) {
        try {
            Object[] args = new Object[3];
            args[0] = user;
            args[1] = systemUserIds;
            // The primitive admin flag is boxed because Object arrays hold only references. It is
            // boxed separately for the join point and for the closure.
            args[2] = Conversions.booleanObject(admin);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = systemUserIds;
            closureArgs[3] = Conversions.booleanObject(admin);
            closureArgs[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure25(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$12;
            if (annotation == null) {
                // The lookup uses boolean.class, not Boolean.class, because the admin parameter is
                // primitive. The boxed type would not match and the lookup would fail.
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateServerUsersAdminStatus", IAuthenticatedUser.class, List.class,
                        boolean.class).getAnnotation(Instrumented.class);
                ajc$anno$12 = annotation;
            }
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @ApiRegistry(
        teamAlias = "serversitemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.updateUsersAdminStatus")
    public BatchedUserIdActionResultViewModel updateUsersAdminStatus(
        IAuthenticatedUser user,
        @PayloadParameter("userIds") List<String> userIds,
        @PayloadParameter("admin") boolean admin) {
        try {
            Object[] args = new Object[3];
            args[0] = user;
            args[1] = userIds;
            args[2] = Conversions.booleanObject(admin);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = userIds;
            closureArgs[3] = Conversions.booleanObject(admin);
            closureArgs[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure27(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$13;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUsersAdminStatus", IAuthenticatedUser.class, List.class,
                        boolean.class).getAnnotation(Instrumented.class);
                ajc$anno$13 = annotation;
            }
            return (BatchedUserIdActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * oldEncryptedPassword is optional and may be null. It is forwarded unchanged, while userId,
     * newEncryptedPassword and keyId are required payload values.
     */
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented("api.webClient.changeUserPassword")
    public void changeUserPassword(IAuthenticatedUser user,
                                   @PayloadParameter("userId") String userId,
                                   @PayloadParameter("newEncryptedPassword") String newEncryptedPassword,
                                   @PayloadParameter(value = "oldEncryptedPassword", required = false) String oldEncryptedPassword,
                                   @PayloadParameter("keyId") String keyId) {
        try {
            Object[] args = new Object[5];
            args[0] = user;
            args[1] = userId;
            args[2] = newEncryptedPassword;
            args[3] = oldEncryptedPassword;
            args[4] = keyId;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[7];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = userId;
            closureArgs[3] = newEncryptedPassword;
            closureArgs[4] = oldEncryptedPassword;
            closureArgs[5] = keyId;
            closureArgs[6] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientUserAppService$AjcClosure29(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$14;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("changeUserPassword", IAuthenticatedUser.class, String.class, String.class,
                        String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$14 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
