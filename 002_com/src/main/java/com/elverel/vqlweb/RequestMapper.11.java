package com.elverel.vqlweb;

import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.exception.GetExportException;
import com.elverel.model.vizql.exception.InvalidRequestException;
import com.elverel.model.vizql.exception.NoLicenseException;
import com.elverel.model.vizql.exception.NoPermissionException;
import com.elverel.model.vizql.exception.customizedview.CustomizedViewUnavailableException;
import com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException;
import com.elverel.model.vizql.exception.vizexport.ContentUnmodifiedException;
import java.lang.annotation.Annotation;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;

/**
 * Exception handlers for this controller's request methods. When a thrown exception matches
 * several handlers below, Spring picks the one whose declared type is nearest to it in the class
 * hierarchy. So handleThrowable only gets what no narrower handler claims.
 */
@Controller
@RequiredOAuthScopes({
  OAuthScopes.VIEWS_EMBED
})
public class RequestMapper {
  // Each handler owns one numbered pair: a join-point descriptor and a cached copy of its
  // @Instrumented annotation. The numbers in a handler body must name its own pair. If two
  // handlers shared an annotation field, whichever filled it first would supply the metric name
  // for both.
  private static JoinPoint.StaticPart ajc$tjp_108;
  private static Annotation ajc$anno$108;
  private static JoinPoint.StaticPart ajc$tjp_109;
  private static Annotation ajc$anno$109;
  private static JoinPoint.StaticPart ajc$tjp_110;
  private static Annotation ajc$anno$110;
  private static JoinPoint.StaticPart ajc$tjp_111;
  private static Annotation ajc$anno$111;
  private static JoinPoint.StaticPart ajc$tjp_112;
  private static Annotation ajc$anno$112;
  private static JoinPoint.StaticPart ajc$tjp_113;
  private static Annotation ajc$anno$113;
  private static JoinPoint.StaticPart ajc$tjp_114;
  private static Annotation ajc$anno$114;
  private static JoinPoint.StaticPart ajc$tjp_115;
  private static Annotation ajc$anno$115;
  private static JoinPoint.StaticPart ajc$tjp_116;
  private static Annotation ajc$anno$116;
  private static JoinPoint.StaticPart ajc$tjp_117;
  private static Annotation ajc$anno$117;
  private static JoinPoint.StaticPart ajc$tjp_118;
  private static Annotation ajc$anno$118;
  private static JoinPoint.StaticPart ajc$tjp_119;
  private static Annotation ajc$anno$119;
  private static JoinPoint.StaticPart ajc$tjp_120;
  private static Annotation ajc$anno$120;

  // Returns nothing and takes the response, so Spring treats the response as fully handled here
  // and renders no view.
  @ExceptionHandler(OAuthUnsupportedException.class)
  @Instrumented("api.vqlweb.exception.OAuthUnsupported")
  public void handleOAuthUnsupportedException(final com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // The call goes through InstrumentationAspect.aroundAnnotatedMethod, which gets the arguments
    // bundled with a join point plus this method's @Instrumented annotation. The annotation is
    // found by reflection on first use and then cached in the static field. Two concurrent first
    // calls may both do the lookup, and each gets the same annotation. The name and parameter
    // types given to getDeclaredMethod must match this signature exactly, or the first call fails
    // with NoSuchMethodException.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure217(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_108, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$108 == null ? (ajc$anno$108 = RequestMapper.class.getDeclaredMethod("handleOAuthUnsupportedException", OAuthUnsupportedException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$108));
  }

  @ExceptionHandler(com.elverel.model.vizql.exception.GetExportException.class)
  @Instrumented("api.vqlweb.exception.GetExport")
  public void handleGetExportException(final com.elverel.model.vizql.exception.GetExportException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure219(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_109, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$109 == null ? (ajc$anno$109 = RequestMapper.class.getDeclaredMethod("handleGetExportException", GetExportException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$109));
  }

  // Unlike the void handlers, this one hands Spring a ModelAndView to render.
  @ExceptionHandler(com.elverel.model.vizql.exception.NoLicenseException.class)
  @Instrumented("api.vqlweb.exception.NoLicense")
  public ModelAndView handleNoLicenseException(final com.elverel.model.vizql.exception.NoLicenseException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // The aspect returns Object, so whatever comes back must be a ModelAndView or null; anything
    // else throws ClassCastException here.
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure221(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_110, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$110 == null ? (ajc$anno$110 = RequestMapper.class.getDeclaredMethod("handleNoLicenseException", NoLicenseException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$110));
  }

  // The types are matched by hierarchy distance, not by the order the handlers are declared. This
  // handler and handleClientException may move freely without changing which one is chosen.
  @ExceptionHandler(RemoteOperationPermissionDeniedException.class)
  @Instrumented("api.vqlweb.exception.RemoteOperationPermissionDeniedException")
  public ModelAndView handleRemoteOperationPermissionDeniedException(final RemoteOperationPermissionDeniedException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure223(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_111, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$111 == null ? (ajc$anno$111 = RequestMapper.class.getDeclaredMethod("handleRemoteOperationPermissionDeniedException", RemoteOperationPermissionDeniedException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$111));
  }

  // Takes ClientException and its subclasses unless a handler for a nearer type exists in this
  // class.
  @ExceptionHandler(ClientException.class)
  @Instrumented("api.vqlweb.exception.ClientException")
  public ModelAndView handleClientException(final ClientException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure225(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_112, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$112 == null ? (ajc$anno$112 = RequestMapper.class.getDeclaredMethod("handleClientException", ClientException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$112));
  }

  @ExceptionHandler(PublishingException.class)
  @Instrumented("api.vqlweb.exception.Publishing")
  public void handlePublishingException(final PublishingException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure227(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_113, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$113 == null ? (ajc$anno$113 = RequestMapper.class.getDeclaredMethod("handlePublishingException", PublishingException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$113));
  }

  @ExceptionHandler(CustomizedViewUnavailableException.class)
  @Instrumented("api.vqlweb.exception.CustomizedViewUnavailableException")
  public void handleCustomizedViewUnavailableException(final CustomizedViewUnavailableException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure229(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_114, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$114 == null ? (ajc$anno$114 = RequestMapper.class.getDeclaredMethod("handleCustomizedViewUnavailableException", CustomizedViewUnavailableException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$114));
  }

  /**
   * This method handles any errors when we throw an exception.
   */
  @ExceptionHandler(Throwable.class)
  @Instrumented("api.vqlweb.exception.Throwable")
  public ModelAndView handleThrowable(final Throwable e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Errors reach this method too, except OutOfMemoryError, which has a narrower handler below. A
    // checked exception reaching this method keeps its own type, since the parameter is Throwable.
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure231(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_115, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$115 == null ? (ajc$anno$115 = RequestMapper.class.getDeclaredMethod("handleThrowable", Throwable.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$115));
  }

  /**
   * This method handles any errors when java runs out of memory.
   */
  @ExceptionHandler(OutOfMemoryError.class)
  @Instrumented("api.vqlweb.exception.OutOfMemory")
  public ModelAndView handleOutOfMemory(final OutOfMemoryError e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // This may run while the heap is still exhausted. The argument arrays, closure and join point
    // are allocated before the aspect is entered, so a second OutOfMemoryError can be thrown from
    // this line itself.
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure233(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_116, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$116 == null ? (ajc$anno$116 = RequestMapper.class.getDeclaredMethod("handleOutOfMemory", OutOfMemoryError.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$116));
  }

  // Bound to UserNotFoundException; the instrumented name and method name differ from the
  // exception name, and the getDeclaredMethod string below must keep using the method name.
  @ExceptionHandler(UserNotFoundException.class)
  @Instrumented("api.vqlweb.exception.ServerLogin")
  public void handleServerLoginException(final UserNotFoundException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure235(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_117, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$117 == null ? (ajc$anno$117 = RequestMapper.class.getDeclaredMethod("handleServerLoginException", UserNotFoundException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$117));
  }

  @ExceptionHandler(NoPermissionException.class)
  @Instrumented("api.vqlweb.exception.NoPermission")
  public void handleNoPermissionException(final NoPermissionException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure237(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_118, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$118 == null ? (ajc$anno$118 = RequestMapper.class.getDeclaredMethod("handleNoPermissionException", NoPermissionException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$118));
  }

  // Only InvalidRequestException and its subclasses come here. Other request errors without a
  // narrower handler fall through to handleThrowable.
  @ExceptionHandler(InvalidRequestException.class)
  @Instrumented("api.vqlweb.exception.InvalidRequest")
  public void handleInvalidRequestException(final com.elverel.model.vizql.exception.InvalidRequestException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure239(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_119, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$119 == null ? (ajc$anno$119 = RequestMapper.class.getDeclaredMethod("handleInvalidRequestException", InvalidRequestException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$119));
  }

  @ExceptionHandler(ContentUnmodifiedException.class)
  @Instrumented("api.vqlweb.exception.ConentUnmodified")
  public void handleConentUnmodifiedException(final ContentUnmodifiedException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // The name passed to getDeclaredMethod must stay spelled exactly as the method is. If one is
    // renamed without the other, the lookup fails on the first exception of this type.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new AjcClosure241(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_120, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$120 == null ? (ajc$anno$120 = RequestMapper.class.getDeclaredMethod("handleConentUnmodifiedException", ContentUnmodifiedException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$120));
  }
}
