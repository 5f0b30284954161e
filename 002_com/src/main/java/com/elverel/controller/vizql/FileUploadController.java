/*
 * Bridges HTTP requests for file uploads to IVizqlFileUploadService: creating an upload, appending
 * data to it, cancelling it, and asking for the maximum upload size. Each method wraps the user
 * and any request data into a dedicated params object, calls the matching service method, copies
 * the service's status onto the HTTP response, and returns the service response as the body. The
 * upload that append and cancel act on is named by the uploadId string they receive; create
 * receives the declared total size instead.
 */
package com.elverel.controller.vizql;

import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.fileupload.AppendFileUploadParams;
import com.elverel.model.vizql.service.fileupload.AppendFileUploadResponse;
import com.elverel.model.vizql.service.fileupload.CancelFileUploadParams;
import com.elverel.model.vizql.service.fileupload.CreateFileUploadParams;
import com.elverel.model.vizql.service.fileupload.CreateFileUploadResponse;
import com.elverel.model.vizql.service.fileupload.GetMaxFileUploadSizeParams;
import com.elverel.model.vizql.service.fileupload.GetMaxFileUploadSizeResponse;
import com.elverel.model.vizql.service.fileupload.IVizqlFileUploadService;
import com.elverel.model.vizql.service.session.BaseResponse;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.web.utils.SimpleParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileUploadController extends VizqlController {

  private final IVizqlFileUploadService m_fileUploadService;

  @Autowired
  public FileUploadController(final IAppConfig app,
                              final MessageHelper messageHelper,
                              final ViewerLocalizationHelper viewerLocalizationHelper,
                              final IVizqlFileUploadService fileUploadService) {
    super(app, messageHelper, viewerLocalizationHelper);

    m_fileUploadService = fileUploadService;
  }

  public CreateFileUploadResponse create(IAuthenticatedUser user,
                                         HttpServletRequest request,
                                         HttpServletResponse response
  ) throws Exception {
    final SimpleParams params = new SimpleParams(request.getParameterMap());
    // totalFileSize is read with 0 as its default, and this method makes no check of it against
    // the maximum upload size.
    final long totalFileSize = params.getLong("totalFileSize", 0L);
    final CreateFileUploadParams uploadParams = new CreateFileUploadParams(user, totalFileSize);
    final CreateFileUploadResponse res = m_fileUploadService.create(uploadParams);
    // The HTTP status mirrors res.status, so a failure the service reports inside its response
    // reaches the client as that status rather than the servlet default of 200.
    response.setStatus(res.status);
    return res;
  }

  public BaseResponse cancel(IAuthenticatedUser user,
                             String uploadId,
                             HttpServletRequest request,
                             HttpServletResponse response
  ) throws Exception {
    final CancelFileUploadParams cancelParams = new CancelFileUploadParams(user, uploadId);
    final BaseResponse res = m_fileUploadService.cancel(cancelParams);
    response.setStatus(res.status);
    return res;
  }

  public AppendFileUploadResponse append(String uploadId,
                                         IAuthenticatedUser user,
                                         HttpServletRequest request,
                                         HttpServletResponse response
  ) throws Exception {
    // The request body stream is handed to the service without being read here; it carries the
    // data appended to the upload named by uploadId, so nothing in this method may consume the
    // body first.
    final AppendFileUploadParams p = new AppendFileUploadParams(user, uploadId, request.getInputStream());
    final AppendFileUploadResponse res = m_fileUploadService.append(p);
    response.setStatus(res.status);
    return res;
  }

  public GetMaxFileUploadSizeResponse getMaxFileUploadSize(IAuthenticatedUser authUser,
                                                           HttpServletRequest request,
                                                           HttpServletResponse response
  ) throws Exception {
    // The limit is asked for with the authenticated user alone; no request parameters are read.
    final GetMaxFileUploadSizeParams p = new GetMaxFileUploadSizeParams(authUser);
    final GetMaxFileUploadSizeResponse res = m_fileUploadService.getMaxFileUploadSize(p);
    response.setStatus(res.status);
    return res;
  }
}
