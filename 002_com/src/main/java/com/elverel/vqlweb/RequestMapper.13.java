package com.elverel.vqlweb;
import com.elverel.controller.vizql.DashboardController;
import com.elverel.controller.vizql.SessionController;
import com.elverel.controller.vizql.TrustedController;
import com.elverel.controller.vizql.ViewerController;
import com.elverel.controller.vizql.publishing.PublishingController;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.exception.ExtractException;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.exception.offlineview.OfflineRequestExceptionWrapper;

import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * Request mappings for the vizql web sessions, together with the exception handlers
 * that turn domain errors into responses.
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper {

    private final SessionController m_sessionController;
    private final DashboardController m_dashboardController;
    private final TrustedController m_trustedController;
    private final ViewerController m_viewerController;
    private final PublishingController m_publishingController;

    @ExceptionHandler(OfflineRequestExceptionWrapper.class)
    @Instrumented("api.vqlweb.exception.OfflineRequestExceptionWrapper")
    public void handleOfflineRequestExceptionWrapper(OfflineRequestExceptionWrapper e,
                                                     HttpServletRequest request,
                                                     HttpServletResponse response) throws Exception {
        // Set before sendError, because sendError commits the response. Anything that handles the
        // error dispatch afterwards can only reach the exception through this request attribute.
        request.setAttribute("exception", e);
        response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
    }

    @ExceptionHandler(PublishingPermissionDeniedException.class)
    @Instrumented("api.vqlweb.exception.PublishingPermissionDeniedException")
    public void handlePublishingPermissionDeniedException(PublishingPermissionDeniedException e,
                                                          HttpServletRequest request,
                                                          HttpServletResponse response) throws Exception {
        request.setAttribute("exception", e);
        response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
    }

    @ExceptionHandler(PublishingConcurrentUpdateException.class)
    @Instrumented("api.vqlweb.exception.PublishingConcurrentUpdateException")
    public void handlePublishingConcurrentUpdateException(PublishingConcurrentUpdateException e,
                                                          HttpServletRequest request,
                                                          HttpServletResponse response) throws Exception {
        request.setAttribute("exception", e);
        // A concurrent publishing update is reported as 409 Conflict, not as a permission or
        // server error.
        response.sendError(HttpServletResponse.SC_CONFLICT, e.getMessage());
    }

    @ExceptionHandler(ExtractException.class)
    @Instrumented("api.vqlweb.exception.ExtractException")
    public ModelAndView handleExtractException(ExtractException e,
                                               HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {
        request.setAttribute("exception", e);
        // setStatus rather than sendError: sendError commits the response and leaves the body to
        // the container's error handling, so the JSON view returned below could not be written.
        // Here the 500 status and the JSON body go out together.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        // Reported to the client as JSON
        ModelAndView modelAndView = new ModelAndView(new MappingJackson2JsonView());
        // The client gets {"message": ...} built from the exception message.
        modelAndView.addObject("message", e.getMessage());
        return modelAndView;
    }

    /**
     * Unlike the other handlers, this one sends the 403 without first setting the "exception"
     * request attribute.
     */
    @ExceptionHandler(ContainerStorageQuotaLimitExceededException.class)
    @Instrumented("api.vqlweb.exception.ContainerStorageQuotaLimitExceededException")
    public void handleContainerStorageQuotaLimitExceededException(ContainerStorageQuotaLimitExceededException e,
                                                                  HttpServletRequest request,
                                                                  HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
    }

    @ExceptionHandler(UserCannotSeeException.class)
    @Instrumented("api.vqlweb.exception.UserCannotSee")
    public void handleUserCannotSeeException(UserCannotSeeException e,
                                             HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        // Visibility failures and publishing permission failures both end as 403 Forbidden with
        // the exception message.
        request.setAttribute("exception", e);
        response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
    }
}
