/*
 * Exposes the extract operations of a viz session to request handlers: starting extract creation,
 * polling or cancelling it by operation id, moving it to the background, and switching an extract
 * back to live. Each method turns the session id and request parameters into a params object
 * (ExtractCreationParams or VizqlParams) and hands it to the injected VizqlSessionExtractService.
 * Apart from cancellation, each method returns that service's response as it is. Only
 * changeExtractToLive can answer without calling the service, when no datasource name is given.
 */
package com.elverel.controller.vizql;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.extract.ExtractCreationParams;
import com.elverel.model.vizql.service.extract.ExtractCreationResponse;
import com.elverel.model.vizql.service.extract.ExtractCreationStatusResponse;
import com.elverel.model.vizql.service.extract.VizqlSessionExtractService;
import com.elverel.model.vizql.service.session.BaseResponse;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.web.utils.SimpleParams;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;

@Controller
public class ExtractController extends VizqlController {

  private final VizqlSessionExtractService m_vizqlSessionExtractService;

  /**
   * Returns the request id from the request header, or the request id of the
   * logging context if the header is missing or empty.
   */
  private String getRequestId(HttpServletRequest request) {
    // nullToEmpty folds a missing header and an empty header into one empty string, so both fall
    // back to the logging context value, which is null when no requestId was put in the MDC.
    String requestId = Strings.nullToEmpty(request.getHeader("X-Request-Id"));
    if (!requestId.isEmpty()) {
      return requestId;
    } else {
      return MDC.get("requestId");
    }
  }

  private String getUserAgent(HttpServletRequest request) {
    return request.getHeader("User-Agent");
  }

  @Autowired
  public ExtractController(final IAppConfig app,
                           final MessageHelper messageHelper,
                           final ViewerLocalizationHelper viewerLocalizationHelper,
                           final VizqlSessionExtractService vizqlSessionExtractService) {
    super(app, messageHelper, viewerLocalizationHelper);

    m_vizqlSessionExtractService = vizqlSessionExtractService;
  }

  /**
   * Triggers an extract creation operation.
   */
  public ExtractCreationResponse triggerExtractCreation(final IAuthenticatedUser authUser,
                                                        final String sessionId,
                                                        final HttpServletRequest request
  ) {
    final SimpleParams requestParams = new SimpleParams(request.getParameterMap());
    // The datasource name and the encrypted flag are optional request parameters read with null as
    // the default, while the request id and user agent come from headers rather than parameters.
    final ExtractCreationParams extractParams = new ExtractCreationParams(
        sessionId, getRequestId(request), getUserAgent(request), authUser, requestParams.getString("datasource_name", null),
        requestParams.getBoolean("encrypted", null));
    return m_vizqlSessionExtractService.triggerExtractCreation(extractParams);
  }

  /**
   * Polls the status of an extract creation operation.
   */
  public ExtractCreationStatusResponse pollExtractCreationStatus(final String sessionId,
                                                                 final int extractOperationId) {
    final VizqlParams pollStatusParams = new VizqlParams(sessionId);
    return m_vizqlSessionExtractService.pollExtractCreationStatus(pollStatusParams, extractOperationId);
  }

  public BaseResponse changeExtractToLive(final String sessionId,
                                          HttpServletRequest request) {
    final SimpleParams requestParams = new SimpleParams(request.getParameterMap());
    final String targetDsName = requestParams.getString("datasource_name",null);
    // Without a datasource name the service is not called; the caller gets a 400 response carrying
    // a message instead.
    if (targetDsName == null) {
      final BaseResponse response = new BaseResponse();
      response.status = HttpStatus.BAD_REQUEST.value();
      response.msg = "No datasource name";
      return response;
    }
    final VizqlParams vizqlParams = new VizqlParams(sessionId);
    return m_vizqlSessionExtractService.changeExtractToLive(vizqlParams, targetDsName);
  }

  /**
   * Attempts to cancel an extract creation operation.
   *
   * Returns:
   * A response with status OK.
   */
  public BaseResponse cancelExtractCreation(final String sessionId,
                                            final int extractOperationId) {
    // The service result is not inspected, so unless this call throws, the method reports OK
    // whether or not the operation was actually cancelled.
    m_vizqlSessionExtractService.cancelExtractCreation(new VizqlParams(sessionId), extractOperationId);
    final BaseResponse response = new BaseResponse();
    response.status = HttpStatus.OK.value();

    return response;
  }

  /**
   * Moves the extract operation running on this session to background.

   * @return The ExtractCreationStatusResponse of the operation.
   */
  public ExtractCreationStatusResponse moveExtractOperationToBackground(
      final IAuthenticatedUser authUser,
      final String sessionId,
      final HttpServletRequest request
  ) {
    final SimpleParams requestParams = new SimpleParams(request.getParameterMap());
    // The operation id is read with 0 as its default and saveCredential with false, while
    // projectId is read with null as its default.
    final Integer extractOperId = requestParams.getInteger("extractOperationId", 0);
    final Integer projectId = requestParams.getInteger("projectId", null);
    final Boolean saveCredential = requestParams.getBoolean("saveCredential", false);
    String workbookName = requestParams.getString("workbookName", null);
    // An empty workbookName is turned into null so the service gets a single value for "no name";
    // a name made only of spaces is not equal to "" and passes through unchanged.
    if ("".equals(workbookName)) {
      workbookName = null;
    }
    return m_vizqlSessionExtractService.moveExtractOperationToBackground( new VizqlParams(sessionId),
        authUser, extractOperId, projectId, workbookName, saveCredential);
  }
}
