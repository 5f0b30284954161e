package com.elverel.api.webclient.impl;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.UserSettingsViewModel;
import com.elverel.core.user.auth.RequiredOAuthScopes;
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
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

@ApiRegistry(teamAlias="slap")
@WebClientApiMethodCollection
public class WebClientUserAppService {

  // Join point descriptions and lazily cached @Instrumented annotations of the woven methods
  private static JoinPoint.StaticPart ajc$tjp_46;
  private static Annotation ajc$anno$49;
  private static JoinPoint.StaticPart ajc$tjp_47;
  private static Annotation ajc$anno$50;
  private static JoinPoint.StaticPart ajc$tjp_48;
  private static Annotation ajc$anno$51;
  private static JoinPoint.StaticPart ajc$tjp_49;
  private static Annotation ajc$anno$52;
  private static JoinPoint.StaticPart ajc$tjp_50;
  private static Annotation ajc$anno$53;
  private static JoinPoint.StaticPart ajc$tjp_51;
  private static Annotation ajc$anno$54;
  private static JoinPoint.StaticPart ajc$tjp_52;
  private static Annotation ajc$anno$55;
  private static JoinPoint.StaticPart ajc$tjp_53;
  private static Annotation ajc$anno$56;
  private static JoinPoint.StaticPart ajc$tjp_54;
  private static Annotation ajc$anno$57;
  private static JoinPoint.StaticPart ajc$tjp_55;
  private static Annotation ajc$anno$58;
  private static JoinPoint.StaticPart ajc$tjp_56;
  private static Annotation ajc$anno$59;

  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt", 
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, 
          latencyProfile = ApiRegistry.LatencyProfile.SLOW, 
          supports = "Group Management")
  @RemotedMethod
  @Instrumented("api.webClient.updateUsersGroupMembership")
  public BatchedVoidActionResultViewModel updateUsersGroupMembership(IAuthenticatedUser user, 
      @PayloadParameter(value = "userIds") List<String> userIdStrings, 
      @PayloadParameter(value = "addToGroupIds") List<String> addToGroupIdStrings,
      @PayloadParameter(value = "removeFromGroupIds") List<String> removeFromGroupIdStrings) {
    try
    {
      // The join point carries only the declared arguments. The closure array below adds this and
      // the join point.
      Object[] args = new Object[4];
      args[0] = user;
      args[1] = userIdStrings;
      args[2] = addToGroupIdStrings;
      args[3] = removeFromGroupIdStrings;
      // ajc$tjp_46 belongs to this method alone. Passing another method's static part would
      // describe the wrong method to the aspect.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      // The closure array holds this first, then the arguments in declared order, then the join
      // point, so four parameters give six slots. Adding, removing or reordering a parameter means
      // changing args, closureArgs, the getDeclaredMethod type list and the closure class
      // together.
      Object[] closureArgs = new Object[6];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = userIdStrings;
      closureArgs[3] = addToGroupIdStrings;
      closureArgs[4] = removeFromGroupIdStrings;
      closureArgs[5] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure99(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$49;
      // The annotation is looked up by reflection only until the field holds it. If the method
      // ever lost its @Instrumented annotation, getAnnotation would return null. The field would
      // then stay null, the lookup would repeat on each call, and null would be passed to the
      // aspect.
      if (annotation == null)
      {
        // The method name and parameter classes must match the declaration exactly. A mismatch
        // throws NoSuchMethodException on every call, and the catch below passes it to rethrow$.
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUsersGroupMembership", IAuthenticatedUser.class, List.class, List.class, List.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$49 = annotation;
      }
      // The aspect returns Object. The cast throws ClassCastException if the call yields anything
      // other than a BatchedVoidActionResultViewModel.
      return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      // aroundAnnotatedMethod and the reflective lookup can throw checked Throwables that this
      // method does not declare, so every failure is routed through rethrow$.
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.getUserSettings")
  public UserSettingsViewModel getUserSettings(IAuthenticatedUser user, @PayloadParameter("username") String username, @PayloadParameter("domainName") String domainName)
  {
    try
    {
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = username;
      args[2] = domainName;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_47, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = username;
      closureArgs[3] = domainName;
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure101(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$50;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("getUserSettings", IAuthenticatedUser.class, String.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$50 = annotation;
      }
      return (UserSettingsViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.updateUserLanguage")
  public void updateUserLanguage(IAuthenticatedUser user, @PayloadParameter("userId") String systemUserId,
                                 @PayloadParameter(value = "language", required = false) String language)
  {
    // language is marked required = false, so a request may leave it out. userId has no such flag.
    try
    {
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = systemUserId;
      args[2] = language;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = systemUserId;
      closureArgs[3] = language;
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure103(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$51;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserLanguage", IAuthenticatedUser.class, String.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$51 = annotation;
      }
      // This method returns void, so the aspect's result is discarded.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.updateUserLocale")
  public void updateUserLocale(IAuthenticatedUser user, @PayloadParameter("userId") String systemUserId,
                               @PayloadParameter(value = "locale", required = false) String locale)
  {
    // locale is the optional payload parameter here, as language is in updateUserLanguage.
    try
    {
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = systemUserId;
      args[2] = locale;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = systemUserId;
      closureArgs[3] = locale;
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure105(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$52;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserLocale", IAuthenticatedUser.class, String.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$52 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @AllowRestrictedTrustedUser
  @RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
  @Instrumented("api.webClient.updateUserLocalTimeZoneData")
  public void updateUserLocalTimeZoneData(IAuthenticatedUser user, @PayloadParameter("offset") Integer offset,
                                          @PayloadParameter("timeZoneId") String timeZoneId, @PayloadParameter("isUserSetTimeZone") boolean isUserSetTimeZone)
  {
    // offset is a boxed Integer and so may be null in both arrays. isUserSetTimeZone is a
    // primitive and always true or false.
    try
    {
      Object[] args = new Object[4];
      args[0] = user;
      args[1] = offset;
      args[2] = timeZoneId;
      // A primitive boolean has to be boxed to sit in an Object array. isUserSetTimeZone is boxed
      // again for the closure array below.
      args[3] = Conversions.booleanObject(isUserSetTimeZone);
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[6];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = offset;
      closureArgs[3] = timeZoneId;
      closureArgs[4] = Conversions.booleanObject(isUserSetTimeZone);
      closureArgs[5] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure107(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$53;
      if (annotation == null)
      {
        // The type list must use Integer.class and boolean.class as declared. Swapping in
        // int.class or Boolean.class would make the lookup fail.
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserLocalTimeZoneData", IAuthenticatedUser.class, Integer.class, String.class, boolean.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$53 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.updateUserStartPage")
  public void updateUserStartPage(IAuthenticatedUser user, @PayloadParameter(value = "userId", required = false) String systemUserId,
                                  @PayloadParameter("startPage") String startPage)
  {
    // Here userId, not startPage, is the optional payload parameter.
    try
    {
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = systemUserId;
      args[2] = startPage;
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_51, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = systemUserId;
      closureArgs[3] = startPage;
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure109(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$54;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserStartPage", IAuthenticatedUser.class, String.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$54 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "nlp-workflow",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.SLOW)
  @AllowRestrictedTrustedUser
  @Instrumented("api.webClient.updateUserNlpHelpCenterStage")
  public void updateUserNlpHelpCenterStage(IAuthenticatedUser user,
                                           @PayloadParameter("nlpHelpCenterStage") String nlpHelpCenterStage) {
    try
    {
      // With only two arguments, the join point is built from them directly rather than from an
      // args array. The closure still uses the layout of this, then the arguments, then the join
      // point.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_52, this, this, user, nlpHelpCenterStage);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[4];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = nlpHelpCenterStage;
      closureArgs[3] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure111(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$55;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateUserNlpHelpCenterStage", IAuthenticatedUser.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$55 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "usrgrplicensemgmt",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          supports = "User Settings")
  @Instrumented("api.webClient.updateDisplayMode")
  public void updateDisplayMode(IAuthenticatedUser user, @PayloadParameter("displayMode") String displayModeStr)
  {
    try
    {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_53, this, this, user, displayModeStr);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[4];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = displayModeStr;
      closureArgs[3] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure113(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$56;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateDisplayMode", IAuthenticatedUser.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$56 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "workflows",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          dependencies = {"Postgres"},
          supports = "NotificationCenter")
  @Deprecated
  @Instrumented("api.webClient.UpdateRefreshFailureNotificationSetting")
  public void updateRefreshFailureNotificationSetting(IAuthenticatedUser user,
                                                      @PayloadParameter(value="userId", required=true) String userId,
                                                      @PayloadParameter(value="enabled", required=true) boolean enabled) {
    // This method takes the same parameters as updateNotificationSetting but reports under a
    // different @Instrumented name. Its lookup names this method, so each method caches its own
    // annotation.
    try
    {
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = userId;
      args[2] = Conversions.booleanObject(enabled);
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_54, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = userId;
      closureArgs[3] = Conversions.booleanObject(enabled);
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure115(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$57;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateRefreshFailureNotificationSetting", IAuthenticatedUser.class, String.class, boolean.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$57 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "workflows",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          dependencies = {"Postgres"},
          supports = "NotificationCenter")
  @Instrumented("api.webClient.NotificationSetting")
  public void updateNotificationSetting(IAuthenticatedUser user,
                                        @PayloadParameter(value="userId", required=true) String userId,
                                        @PayloadParameter(value="enabled", required=true) boolean enabled) {
    try
    {
      Object[] args = new Object[3];
      args[0] = user;
      args[1] = userId;
      args[2] = Conversions.booleanObject(enabled);
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_55, this, this, args);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = userId;
      closureArgs[3] = Conversions.booleanObject(enabled);
      closureArgs[4] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure117(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$58;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("updateNotificationSetting", IAuthenticatedUser.class, String.class, boolean.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$58 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @RemotedMethod
  @ApiRegistry(
          teamAlias = "workflows",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile = ApiRegistry.LatencyProfile.FAST,
          dependencies = {"Postgres"},
          supports = "Subscriptions")
  @Instrumented("api.webClient.GetSuspendedSubscriptionNotificationSetting")
  public boolean getSuspendedSubscriptionNotificationSetting(IAuthenticatedUser user) {
    // This is the only method without payload parameters, so its join point and closure carry just
    // user.
    try
    {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_56, this, this, user);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureArgs = new Object[3];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = joinPoint;
      ProceedingJoinPoint proceedingJoinPoint =
        new WebClientUserAppService$AjcClosure119(closureArgs).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$59;
      if (annotation == null)
      {
        annotation = WebClientUserAppService.class
          .getDeclaredMethod("getSuspendedSubscriptionNotificationSetting", IAuthenticatedUser.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$59 = annotation;
      }
      // The aspect's Object result is unboxed to the primitive boolean this method returns.
      return Conversions.booleanValue(aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation));
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
}
