/*
 * Exposes one remotely callable method that asks the online feature service for a feature's
 * treatment value for a given user and site, and returns it as a single-entry map keyed by the
 * feature name. Each call goes through `InstrumentationAspect`. `getFeatureValue` builds a join
 * point and a closure holding its arguments, then passes both to `aroundAnnotatedMethod`. The
 * aspect reaches the real logic in `getFeatureValue_aroundBody0` through
 * `WebClientFeatureAppService$AjcClosure1.run`. The `@Instrumented` annotation is read by
 * reflection on the first call and then reused from a static field. Any throwable from the aspect
 * is rethrown without being wrapped.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "Cloud-User-Services")
@WebClientApiMethodCollection
public class WebClientFeatureAppService
{
  /**
   * The feature service is injected once through the constructor and read only by the body method.
   */
  private final IOnlineFeatureService m_featuresService;
  /**
   * Describes `getFeatureValue`'s signature for join points. The static block sets it when the
   * class initializes, before any call can use it.
   */
  private static JoinPoint.StaticPart ajc$tjp_0 = null;
  /**
   * Stays null until the first call to `getFeatureValue` stores the reflected annotation here.
   */
  private static Annotation ajc$anno$0;

  static
  {
    Factory factory = new Factory("WebClientFeatureAppService.java", WebClientFeatureAppService.class);

    // The type list and the name list follow the method's parameter order. If the method signature
    // changes, both lists must change with it.
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFeatureValue", "com.elverel.api.webclient.impl.WebClientFeatureAppService", "java.lang.String:java.lang.String:java.lang.String:java.lang.String", "featureName:userLuid:siteLuid:defaultValue", "", "java.util.Map"), 39);
  }

  @Autowired
  public WebClientFeatureAppService(IOnlineFeatureService featuresService)
  {
    this.m_featuresService = featuresService;
  }

  @RemotedMethod
  @Instrumented("api.webClient.getFeatureValue")
  public Map<String, String> getFeatureValue(@PayloadParameter(value="featureName", required=true) String featureName, @PayloadParameter(value="userLuid", required=true) String userLuid, @PayloadParameter(value="siteLuid", required=true) String siteLuid, @PayloadParameter(value="defaultValue", required=true) String defaultValue)
  {
    try
    {
      // The service is recorded as both the executing object and the target, with the four
      // arguments in declaration order.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { featureName, userLuid, siteLuid, defaultValue });
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      // The order of this state array must match the casts in
      // `WebClientFeatureAppService$AjcClosure1.run`, so reorder both together.
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFeatureAppService$AjcClosure1(new Object[] { this, featureName, userLuid, siteLuid, defaultValue, joinPoint }).linkClosureAndJoinPoint(69648);
      // The @Instrumented annotation is looked up once and cached
      Annotation annotation = ajc$anno$0;
      if (annotation == null)
      {
        // The lookup names four `String` parameters. If the signature changes without updating
        // this line, `NoSuchMethodException` is thrown, caught below and rethrown.
        annotation = WebClientFeatureAppService.class.getDeclaredMethod("getFeatureValue", String.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
        ajc$anno$0 = annotation;
      }
      // `aroundAnnotatedMethod` returns `Object`, so the result is cast back to the declared map
      // type.
      return (Map)aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented)annotation);
    }
    catch (Throwable undeclared$)
    {
      // `rethrow$` always throws. The `throw` keyword here exists only to satisfy Java's rule that
      // this path ends.
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Builds a new map on every call with one entry. For example, feature "X" with a service result
   * of "on" yields {"X"="on"}. A null result from the service is stored as a null value.
   */
  static final Map<String, String> getFeatureValue_aroundBody0(WebClientFeatureAppService ajc$this, String featureName, String userLuid, String siteLuid, String defaultValue, JoinPoint joinPoint)
  {
    HashMap<String, String> response = new HashMap<>();
    String featureValue = ajc$this.m_featuresService.getTreatmentStringWithDefault(featureName, userLuid, siteLuid, defaultValue);
    response.put(featureName, featureValue);
    return response;
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    // Because of erasure, the cast to `T` is not checked at runtime, so the original throwable
    // propagates unchanged, including checked exceptions.
    throw (T)thrown;
  }
}
