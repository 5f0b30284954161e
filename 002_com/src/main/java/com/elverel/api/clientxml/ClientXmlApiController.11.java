package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.ViewViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.domain.authorization.exceptions.PermissionModificationException;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exception.FileUploadException;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exception.ResourceDisabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import java.lang.annotation.Annotation;
import javax.persistence.NoResultException;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.support.MissingServletRequestPartException;

/**
 * This is the entry point for XML client calls under /api/clientxml. Every response is UTF-8 XML,
 * including the error bodies built by the handlers below. The handlers here apply only to
 * exceptions thrown by this controller's request methods, and each one fixes the HTTP status for a
 * group of exception types.
 */
@ApiRegistry(teamAlias = "devplat")
@Controller
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
public class ClientXmlApiController {

    /**
     * Each JoinPoint.StaticPart and Annotation pair serves one method below, matched by the number
     * in the name: 67 for getViewByLuid through 77 for handleConcurrentException. The annotation
     * field is filled when a call finds it null.
     */
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static Annotation ajc$anno$67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static Annotation ajc$anno$68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static Annotation ajc$anno$69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static Annotation ajc$anno$70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static Annotation ajc$anno$71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static Annotation ajc$anno$72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static Annotation ajc$anno$73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static Annotation ajc$anno$74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static Annotation ajc$anno$75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static Annotation ajc$anno$76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static Annotation ajc$anno$77;

    /**
     * This returns the view with the given LUID as XML. view_luid is a required parameter. When it
     * is absent, Spring raises MissingServletRequestParameterException, which handleUserException
     * turns into a 400.
     */
    @ClientXmlApiMethod(value = "GetViewByLuidUrl", url = "/byluid/view", addedIn = ApiVersion.V031, clients = ClientType.DESKTOP)
    @RequestMapping(method = RequestMethod.GET, value = "/byluid/view")
    @ResponseBody
    @Instrumented("api.clientXmlApi.getViewByLuid")
    public JAXBElement<ViewViewModel> getViewByLuid(IAuthenticatedUser user, @RequestParam("view_luid") String viewLuid) throws Exception {
        IAuthenticatedUser currentUser = user;
        String luid = viewLuid;
        // The join point carries the controller as both this and target, plus both arguments, so
        // the aspect can see the user and LUID of the call it measures.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_67, this, this, currentUser, luid);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The slots hold the controller, then each argument in declared order, then the join
        // point. The closure reads them by position, so adding or reordering a parameter means
        // changing this array, the Factory.makeJP call and the annotation lookup together.
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = currentUser;
        closureArgs[2] = luid;
        closureArgs[3] = joinPoint;
        ClientXmlApiController$AjcClosure135 closure;
        ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure135(closureArgs)))
                .linkClosureAndJoinPoint(69648);
        // the @Instrumented annotation is looked up once and cached
        Annotation annotation = ajc$anno$67;
        if (annotation == null) {
            // The lookup names the method and its exact parameter types. Renaming the method or
            // changing a parameter type without updating this call makes getDeclaredMethod throw
            // NoSuchMethodException. Two threads may both find the field null and both store the
            // same annotation, which does no harm.
            annotation = ClientXmlApiController.class
                    .getDeclaredMethod("getViewByLuid", IAuthenticatedUser.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$67 = annotation;
        }
        // The aspect's result is cast without a check, so the body reached through the closure
        // must produce a JAXBElement of ViewViewModel or the caller fails with a
        // ClassCastException.
        return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * Spring picks the handler whose declared exception type is closest to the thrown one. A
     * subtype listed in a more specific handler below therefore wins over this list, whatever the
     * source order. Everything listed here maps to 400 Bad Request with an ErrorViewModel body.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler({
        MissingServletRequestParameterException.class,
        MissingServletRequestPartException.class,
        FileUploadException.class,
        NoResultException.class,
        PublishingException.class,
        InvalidParameterException.class,
    })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.User")
    JAXBElement<ErrorViewModel> handleUserException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        try {
            Exception e = exc;
            String id = requestId;
            LanguageCode code = languageCode;
            JoinPoint.StaticPart staticPart = ajc$tjp_68;
            Object[] args = new Object[3];
            args[0] = e;
            args[1] = id;
            args[2] = code;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = id;
            closureArgs[3] = code;
            closureArgs[4] = joinPoint;
            ClientXmlApiController$AjcClosure137 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure137(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$68;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handleUserException", Exception.class, String.class, LanguageCode.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$68 = annotation;
            }
            return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            // The handler declares no checked exceptions, so any Throwable from the lookup, the
            // aspect or the body is passed to rethrow$ and the result is thrown. Nothing is
            // swallowed here.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This is kept apart from handleUserException so that permission-modification failures, which
     * are also 400, are recorded under their own instrumentation name.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler({ PermissionModificationException.class })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.PermissionModification")
    JAXBElement<ErrorViewModel> handlePermissionModificationException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        try {
            Exception e = exc;
            String id = requestId;
            LanguageCode code = languageCode;
            JoinPoint.StaticPart staticPart = ajc$tjp_69;
            Object[] args = new Object[3];
            args[0] = e;
            args[1] = id;
            args[2] = code;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = id;
            closureArgs[3] = code;
            closureArgs[4] = joinPoint;
            ClientXmlApiController$AjcClosure139 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure139(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$69;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handlePermissionModificationException", Exception.class, String.class,
                        LanguageCode.class).getAnnotation(Instrumented.class);
                ajc$anno$69 = annotation;
            }
            return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Session, login and missing-data failures all map to 401 Unauthorized with an error body.
     */
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ExceptionHandler({
        InvalidSessionException.class,
        LoginFailedException.class,
        MissingDataException.class,
    })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Authentication")
    JAXBElement<ErrorViewModel> handleAuthenticationException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        try {
            Exception e = exc;
            String id = requestId;
            LanguageCode code = languageCode;
            JoinPoint.StaticPart staticPart = ajc$tjp_70;
            Object[] args = new Object[3];
            args[0] = e;
            args[1] = id;
            args[2] = code;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = id;
            closureArgs[3] = code;
            closureArgs[4] = joinPoint;
            ClientXmlApiController$AjcClosure141 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure141(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$70;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handleAuthenticationException", Exception.class, String.class,
                        LanguageCode.class).getAnnotation(Instrumented.class);
                ajc$anno$70 = annotation;
            }
            return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * These three types share 403 Forbidden. PublishingOverwriteException and
     * PublishingConnectionCheckException also return 403, but through their own handlers, so each
     * is recorded under its own instrumentation name.
     */
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler({
            PermissionDeniedException.class,
            ResourceDisabledException.class,
            PublishingPermissionDeniedException.class
    })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.PermissionDenied")
    JAXBElement<ErrorViewModel> handlePermissionDeniedException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        try {
            Exception e = exc;
            String id = requestId;
            LanguageCode code = languageCode;
            JoinPoint.StaticPart staticPart = ajc$tjp_71;
            Object[] args = new Object[3];
            args[0] = e;
            args[1] = id;
            args[2] = code;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = id;
            closureArgs[3] = code;
            closureArgs[4] = joinPoint;
            ClientXmlApiController$AjcClosure143 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure143(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$71;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handlePermissionDeniedException", Exception.class, String.class,
                        LanguageCode.class).getAnnotation(Instrumented.class);
                ajc$anno$71 = annotation;
            }
            return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * This is kept apart from the 403 group above only for its instrumentation name; status and
     * body shape are the same.
     */
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler(PublishingOverwriteException.class)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.PublishingOverwriteException")
    JAXBElement<ErrorViewModel> handlePublishingOverwriteException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        try {
            Exception e = exc;
            String id = requestId;
            LanguageCode code = languageCode;
            JoinPoint.StaticPart staticPart = ajc$tjp_72;
            Object[] args = new Object[3];
            args[0] = e;
            args[1] = id;
            args[2] = code;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = id;
            closureArgs[3] = code;
            closureArgs[4] = joinPoint;
            ClientXmlApiController$AjcClosure145 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure145(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$72;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handlePublishingOverwriteException", Exception.class, String.class,
                        LanguageCode.class).getAnnotation(Instrumented.class);
                ajc$anno$72 = annotation;
            }
            return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The first parameter uses the narrow PublishingConnectionCheckException type, which matches
     * the single type this handler is registered for.
     */
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler(PublishingConnectionCheckException.class)
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.PublishingConnectionCheck")
    JAXBElement<ErrorViewModel> handlePublishingConnectionCheckException(PublishingConnectionCheckException exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        try {
            PublishingConnectionCheckException e = exc;
            String id = requestId;
            LanguageCode code = languageCode;
            JoinPoint.StaticPart staticPart = ajc$tjp_73;
            Object[] args = new Object[3];
            args[0] = e;
            args[1] = id;
            args[2] = code;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = id;
            closureArgs[3] = code;
            closureArgs[4] = joinPoint;
            ClientXmlApiController$AjcClosure147 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure147(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$73;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handlePublishingConnectionCheckException",
                        PublishingConnectionCheckException.class, String.class, LanguageCode.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$73 = annotation;
            }
            return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(NotFoundException.class)
    @Instrumented("api.clientXmlApi.exception.NotFound")
    void handleNotFoundException(NotFoundException ex, HttpServletResponse response) {
        try {
            NotFoundException e = ex;
            HttpServletResponse servletResponse = response;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_74, this, this, e, servletResponse);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = servletResponse;
            closureArgs[3] = joinPoint;
            ClientXmlApiController$AjcClosure149 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure149(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$74;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handleNotFoundException", NotFoundException.class,
                        HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$74 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This gives the same 200-with-no-body result as handleNotFoundException, for
     * ContentNotFoundException. A Return404Exception instead goes to handleTypeMismatchException
     * and gets a real 404.
     */
    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(ContentNotFoundException.class)
    @Instrumented("api.clientXmlApi.exception.ResourceNotFound")
    void handleResourceNotFoundException(ContentNotFoundException ex, HttpServletResponse response) {
        try {
            ContentNotFoundException e = ex;
            HttpServletResponse servletResponse = response;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_75, this, this, e, servletResponse);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = servletResponse;
            closureArgs[3] = joinPoint;
            ClientXmlApiController$AjcClosure151 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure151(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$75;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handleResourceNotFoundException", ContentNotFoundException.class,
                        HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$75 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Parameter conversion failures and explicit Return404Exception both answer 404 Not Found with
     * an error body, under the TypeMismatch instrumentation name.
     */
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ExceptionHandler({ TypeMismatchException.class, Return404Exception.class })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.TypeMismatch")
    JAXBElement<ErrorViewModel> handleTypeMismatchException(Exception exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        try {
            Exception e = exc;
            String id = requestId;
            LanguageCode code = languageCode;
            JoinPoint.StaticPart staticPart = ajc$tjp_76;
            Object[] args = new Object[3];
            args[0] = e;
            args[1] = id;
            args[2] = code;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = id;
            closureArgs[3] = code;
            closureArgs[4] = joinPoint;
            ClientXmlApiController$AjcClosure153 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure153(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$76;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handleTypeMismatchException", Exception.class, String.class,
                        LanguageCode.class).getAnnotation(Instrumented.class);
                ajc$anno$76 = annotation;
            }
            return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Spring passes the thrown exception as the first argument, which is declared as
     * ConcurrentUpdateException, so every type in this list must be assignable to it or the
     * handler cannot be invoked. Clients get 409 Conflict with an error body.
     */
    @ResponseStatus(HttpStatus.CONFLICT)
    @ExceptionHandler({ ConcurrentUpdateException.class, PublishingConcurrentUpdateException.class })
    @ResponseBody
    @Instrumented("api.clientXmlApi.exception.Concurrent")
    JAXBElement<ErrorViewModel> handleConcurrentException(ConcurrentUpdateException exc, @RequestIdParam String requestId, @LanguageCodeParam LanguageCode languageCode) {
        try {
            ConcurrentUpdateException e = exc;
            String id = requestId;
            LanguageCode code = languageCode;
            JoinPoint.StaticPart staticPart = ajc$tjp_77;
            Object[] args = new Object[3];
            args[0] = e;
            args[1] = id;
            args[2] = code;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = e;
            closureArgs[2] = id;
            closureArgs[3] = code;
            closureArgs[4] = joinPoint;
            ClientXmlApiController$AjcClosure155 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new ClientXmlApiController$AjcClosure155(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$77;
            if (annotation == null) {
                annotation = ClientXmlApiController.class
                        .getDeclaredMethod("handleConcurrentException", ConcurrentUpdateException.class, String.class,
                        LanguageCode.class).getAnnotation(Instrumented.class);
                ajc$anno$77 = annotation;
            }
            return (JAXBElement) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
