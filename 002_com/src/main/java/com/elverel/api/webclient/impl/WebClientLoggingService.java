/*
 * Accepts navigation timing sent by the web client and hands it to a timing recorder, but only by
 * way of the instrumentation aspect. recordNavigationTiming packs itself, the timing and a join
 * point into a closure, and the aspect's around advice proceeds into
 * recordNavigationTiming_aroundBody0, which calls logResults. The static join-point part is built
 * once at class load, and the Instrumented annotation is looked up once and then cached.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.util.NavigationTimingRecorder;
import com.elverel.api.webclient.viewmodels.NavigationTimingViewModel;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "ssasContentManagement")
@WebClientApiMethodCollection
public class WebClientLoggingService
{
   /**
    * Set once by the injecting constructor; the static body reaches it through its service
    * argument.
    */
   private final NavigationTimingRecorder m_navigationTimingRecorder;
   private static JoinPoint.StaticPart ajc$tjp_0;
   private static Annotation ajc$anno$0;

   static
   {
      // Must run before any call, since each call builds its join point from ajc$tjp_0.
      ajc$preClinit();
   }

   @Autowired
   public WebClientLoggingService(
      final NavigationTimingRecorder navigationTimingRecorder)
   {
      m_navigationTimingRecorder = navigationTimingRecorder;
   }

   @ApiRegistry(
      teamAlias = "vizportal-frameworks",
      criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
      latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
      supports = "Unknown")
   @RemotedMethod
   @Instrumented(value = "api.webClient.recordNavigationTiming")
   public void recordNavigationTiming(
      @PayloadParameter(value = "timing") final NavigationTimingViewModel timing)
   {
      try
      {
         // Runs the method body through the instrumentation around-advice.
         final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, timing);
         final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
         // Slot order here must match the casts in the closure's run method.
         final Object[] args = new Object[3];
         args[0] = this;
         args[1] = timing;
         args[2] = joinPoint;
         final WebClientLoggingService$AjcClosure1 closure = new WebClientLoggingService$AjcClosure1(args);
         final ProceedingJoinPoint proceedingJoinPoint = closure.linkClosureAndJoinPoint(69648);
         Annotation annotation = ajc$anno$0;
         // The first call reflects on the method to read Instrumented; later calls reuse the
         // cached value.
         if (annotation == null)
         {
            annotation = WebClientLoggingService.class
                  .getDeclaredMethod("recordNavigationTiming", NavigationTimingViewModel.class)
                  .getAnnotation(Instrumented.class);
            ajc$anno$0 = annotation;
         }
         // The advice receives the cached annotation and proceeds into the closure, which runs the
         // body below.
         aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented)annotation);
      }
      catch (final Throwable throwable)
      {
         // Checked exceptions from the advice or the reflection leave as the original throwable,
         // not wrapped.
         throw rethrow(throwable);
      }
   }

   static final void recordNavigationTiming_aroundBody0(
      final WebClientLoggingService service,
      final NavigationTimingViewModel timing,
      final JoinPoint joinPoint)
   {
      service.m_navigationTimingRecorder.logResults(timing);
   }

   private static void ajc$preClinit()
   {
      final Factory factory = new Factory("WebClientLoggingService.java", WebClientLoggingService.class);
      ajc$tjp_0 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "recordNavigationTiming",
                  "com.elverel.api.webclient.impl.WebClientLoggingService",
                  "com.elverel.api.webclient.viewmodels.NavigationTimingViewModel", "timing", "", "void"), 44);
   }

   // Rethrows any throwable unchanged without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
   {
      // The cast is erased, so nothing is checked; the RuntimeException return type only lets
      // callers write throw rethrow(...).
      throw (T)thrown;
   }
}
