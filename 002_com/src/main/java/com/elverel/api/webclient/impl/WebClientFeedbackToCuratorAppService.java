/*
 * Exposes one remotely callable method, tagged with a feature flag, that sends a user's feedback
 * message about a lens by email and can also send a copy back to the sender. As in the feature
 * service, the public method builds a join point and a closure over its arguments, and
 * `InstrumentationAspect` runs the body through
 * `WebClientFeedbackToCuratorAppService$AjcClosure1.run`. The `@Instrumented` annotation is looked
 * up by reflection once and cached in a static field. Throwables from the aspect are rethrown
 * unwrapped.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.domain.feedbacktocurator.IFeedbackToCuratorEmailService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias="nlp-workflow")
@WebClientApiMethodCollection
public class WebClientFeedbackToCuratorAppService
{
  /**
   * A per-instance logger, used only to log incoming requests.
   */
  private final Logger m_logger = LoggerFactory.getLogger(WebClientFeedbackToCuratorAppService.class);

  /**
   * Sends every email for this class. The boolean passed to it distinguishes the main send from
   * the copy.
   */
  private final IFeedbackToCuratorEmailService m_feedbackToCuratorEmailService;
  private static JoinPoint.StaticPart ajc$tjp_0 = null;
  private static Annotation ajc$anno$0;

  static
  {
    Factory factory = new Factory("WebClientFeedbackToCuratorAppService.java", WebClientFeedbackToCuratorAppService.class);
    // The boolean is listed as the primitive type, matching the method's parameter.
    ajc$tjp_0 = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "sendFeedbackToCuratorEmail",
      "com.elverel.api.webclient.impl.WebClientFeedbackToCuratorAppService",
      "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:boolean",
      "user:lensLuid:message:sendCopyToSender", "", "void"), 60);
  }

  @Autowired
  public WebClientFeedbackToCuratorAppService(IFeedbackToCuratorEmailService feedbackToCuratorEmailService)
  {
    this.m_feedbackToCuratorEmailService = feedbackToCuratorEmailService;
  }

  @ApiRegistry(criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.SLOW, notes="Unreleased, Behind Feature Flag", supports="AskDataFeedbackToCurators", teamAlias="nlp-workflow")
  @RemotedMethod(featureFlag = "NLFeedbackToCurator")
  @Instrumented("api.webClient.sendFeedbackToCuratorEmail")
  public void sendFeedbackToCuratorEmail(IAuthenticatedUser user, @PayloadParameter("lensLuid") String lensLuid, @PayloadParameter("message") String message, @PayloadParameter("sendCopyToSender") boolean sendCopyToSender)
  {
    try
    {
      // Join point arguments are an `Object` array, so the primitive flag is boxed with
      // `Conversions.booleanObject`.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { user, lensLuid, message, Conversions.booleanObject(sendCopyToSender) });
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      // The state order here is what `WebClientFeedbackToCuratorAppService$AjcClosure1.run`
      // expects when it casts and unboxes each slot.
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFeedbackToCuratorAppService$AjcClosure1(new Object[] { this, user, lensLuid, message, Conversions.booleanObject(sendCopyToSender), joinPoint }).linkClosureAndJoinPoint(69648);
      // The @Instrumented annotation is looked up once and cached
      Annotation annotation = ajc$anno$0;
      if (annotation == null)
      {
        // The last parameter type must be `boolean.class`. `Boolean.class` would not match the
        // method, and the lookup would throw.
        annotation = WebClientFeedbackToCuratorAppService.class.getDeclaredMethod("sendFeedbackToCuratorEmail", IAuthenticatedUser.class, String.class, String.class, boolean.class).getAnnotation(Instrumented.class);
        ajc$anno$0 = annotation;
      }
      // The aspect's return value is discarded because this method is `void`.
      aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented)annotation);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * The log line records the user id and lensLuid but not the message text. A null user throws
   * `NullPointerException` here, before any email is sent.
   */
  static final void sendFeedbackToCuratorEmail_aroundBody0(WebClientFeedbackToCuratorAppService ajc$this, IAuthenticatedUser user, String lensLuid, String message, boolean sendCopyToSender, JoinPoint joinPoint)
  {
    ajc$this.m_logger.info("Received Feedback To Lens Author Email Request from UserId = {} for lensLuid = {}", user.getUserId(), lensLuid);
    // The email passed `false` is always sent first. If it throws, the copy below is never
    // attempted.
    ajc$this.m_feedbackToCuratorEmailService.sendEmail(user, lensLuid, message, false);
    // With `sendCopyToSender` true, `sendEmail` runs twice, first with `false` and then with
    // `true`. With it false, `sendEmail` runs once.
    if (sendCopyToSender)
    {
      ajc$this.m_feedbackToCuratorEmailService.sendEmail(user, lensLuid, message, true);
    }
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    // The unchecked cast is erased, so the original throwable is thrown as is.
    throw (T)thrown;
  }
}
