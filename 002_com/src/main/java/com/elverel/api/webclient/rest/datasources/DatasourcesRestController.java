/*
 * Serves web-client GET downloads of datasource files under /v1/datasources: one handler for the
 * current datasource and one for a stored version. Each handler turns the noExtract flag into
 * withExtract and derives the server URL from the request. It then asks IWebClientRestService for
 * a FileData and fills in response headers instead of writing a body. Both handlers share the two
 * collaborators injected by the constructor and keep no per-request state in fields.
 */
package com.elverel.api.webclient.rest.datasources;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.rest.IWebClientRestService;
import com.elverel.api.webclient.rest.util.VersionIdentifier;
import com.elverel.api.webclient.rest.util.WebClientRestControllerHelper;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.FileData;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoint for downloading a datasource through web client
 */
@ApiRegistry(teamAlias = "ssasContentManagement")
@RestController
@RequestMapping(value = ("/v1/datasources"), method = RequestMethod.GET)
public class DatasourcesRestController {

   protected final Logger m_logger = LoggerFactory.getLogger(DatasourcesRestController.class);
   /**
    * Service that checks access and resolves a datasource to a file on disk, for both endpoints.
    */
   private final IWebClientRestService m_webClientRestService;
   /**
    * Extracts the server URL and the client IP from the incoming request.
    */
   private final IRemoteIP m_remoteIP;

   @Autowired
   public DatasourcesRestController(
         IWebClientRestService webClientRestService,
         IRemoteIP remoteIP) {
      super();
      m_webClientRestService = webClientRestService;
      m_remoteIP = remoteIP;
   }

   @PostConstruct
   public void setUp() throws Exception {
      m_logger.info("Datasources WebClient REST controller started successfully.");
   }

   @RequestMapping(value = ("/{datasourceUrl}"),
         produces = "application/x-tds")
   @Instrumented("api.webClientRest.getDatasource")
   public void getDatasource(HttpServletRequest request,
         HttpServletResponse response,
         @RequestHeader(value = "User-Agent") String userAgent,
         IAuthenticatedUser user,
         @PathVariable String datasourceUrl,
         @RequestParam(":site") String siteUrlNamespace,
         @RequestParam(value = "noExtract", required = false, defaultValue = "false") Boolean noExtract)
         throws Exception {
      if (m_logger.isDebugEnabled()) {
         m_logger.debug("Request for ({}) received", datasourceUrl);
      }

      // noExtract defaults to false when the parameter is absent, so a plain request gets
      // withExtract true, while ?noExtract=true gets false.
      final boolean withExtract = !noExtract;
      final String requestUrl = m_remoteIP.getServerUrl(request);
      FileData fileData =
            m_webClientRestService.getDatasourceFile(user, datasourceUrl, siteUrlNamespace, withExtract, requestUrl);
      response.setHeader("Content-Type", "application/x-tds");
      String contentDispositionFilenamePrefix = "datasource";
      // The helper builds the Content-Disposition header from the stored filename, the client's
      // User-Agent and the "datasource" prefix.
      WebClientRestControllerHelper.setContentDisposition(response, userAgent, fileData.getFilename(),
            contentDispositionFilenamePrefix);
      // No body is written here; the absolute path in X-SENDFILE is handed to the front end
      // serving the response, so the file must still exist when it reads it.
      response.setHeader("X-SENDFILE", fileData.getFile().getAbsolutePath());
   }

   @RequestMapping(value = "/history/{datasourceVersionIdentifier}", produces = "application/x-tds")
   @Instrumented("api.webClientRest.getDatasourceVersion")
   public void getDatasourceVersion(HttpServletRequest request, HttpServletResponse response,
         @RequestHeader(value = "User-Agent") String userAgent,
         IAuthenticatedUser user,
         @PathVariable String datasourceVersionIdentifier,
         @RequestParam(":site") String siteUrlNamespace,
         @RequestParam(value = "noExtract", required = false, defaultValue = "false") Boolean noExtract)
         throws Exception {

      // The one path segment carries both the datasource content URL and the version number, and
      // parse separates them for the service call.
      VersionIdentifier versionIdentifier = VersionIdentifier.parse(datasourceVersionIdentifier);
      m_logger.debug("Request for datasource version for workbook {} version number {} received",
            versionIdentifier.url(), versionIdentifier.version());

      final boolean withExtract = !noExtract;
      final String requestUrl = m_remoteIP.getServerUrl(request);
      // Unlike the current-datasource handler, the versioned lookup also passes the client's IP to
      // the service.
      final String remoteIP = m_remoteIP.getRemoteIp(request);
      FileData fileData = m_webClientRestService.getDatasourceVersionFile(user, versionIdentifier.url(),
            siteUrlNamespace, versionIdentifier.version(), withExtract, requestUrl, remoteIP);
      response.setHeader("Content-Type", "application/x-tds");
      String contentDispositionFilenamePrefix = "datasource";
      WebClientRestControllerHelper.setContentDisposition(response, userAgent, fileData.getFilename(),
            contentDispositionFilenamePrefix);
      // The response shape matches getDatasource, so clients handle current and historical
      // downloads alike.
      response.setHeader("X-SENDFILE", fileData.getFile().getAbsolutePath());
   }
}
