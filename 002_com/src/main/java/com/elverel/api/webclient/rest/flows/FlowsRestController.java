/*
 * Serves the web client's GET endpoints under /v1/flows for downloading flow files and fetching
 * flow graph images. Each download handler first checks a feature gate and answers with an error
 * if it is off. It then asks the web-client REST service for the file, sets the content type and
 * Content-Disposition, and puts the file's absolute path in an X-SENDFILE header instead of
 * writing the body. The graph image handler writes PNG bytes itself, with cache and Last-Modified
 * headers, and answers 304 when no image comes back.
 */
package com.elverel.api.webclient.rest.flows;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.rest.IWebClientRestService;
import com.elverel.api.webclient.rest.util.VersionIdentifier;
import com.elverel.api.webclient.rest.util.WebClientRestControllerHelper;
import com.elverel.domain.FileData;
import com.elverel.domain.ImageData;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.io.OutputStream;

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
 * The class-level mapping fixes the HTTP method to GET for every handler below, so the
 * method-level mappings only add path and produces.
 */
@ApiRegistry(teamAlias = "dm-tower")
@RestController
@RequestMapping(value = "/v1/flows", method = RequestMethod.GET)
public class FlowsRestController
{
    protected final Logger m_logger = LoggerFactory.getLogger(FlowsRestController.class);

    /**
     * Supplies the file metadata for every handler; the controller never reads files itself.
     */
    private final IWebClientRestService m_webClientRestService;
    /**
     * Used only for the global "features.MaestroServerV1" flag that gates published, version and
     * graph image requests.
     */
    private final IAppConfig m_app;
    /**
     * Used only to gate draft downloads per user and site.
     */
    private final IFlowService m_flowService;

    /**
     * The three collaborators are injected once here and never reassigned, so the handlers share
     * them without further state.
     */
    @Autowired
    public FlowsRestController(
        IWebClientRestService webClientRestService,
        IAppConfig app,
        IFlowService flowService
    )
    {
        m_webClientRestService = webClientRestService;
        m_app = app;
        m_flowService = flowService;
    }

    /**
     * Runs once after injection; it only logs that the controller is ready.
     */
    @PostConstruct
    public void setUp() throws Exception
    {
        m_logger.info("Flows WebClient REST controller started successfully.");
    }

    /**
     * download a flow of the most recent 'published'
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
                 dependencies = {"FileServer"},
                 supports = {"Download Flow"})
    @Instrumented("api.webClientRest.getFlow")
    @RequestMapping(value = "/{flowLuid}", produces = "application/x-tfl")
    public void getFlow(
        HttpServletRequest request,
        HttpServletResponse response,
        @RequestHeader("User-Agent") String userAgent,
        IAuthenticatedUser user,
        @PathVariable String flowLuid,
        @RequestParam(":site") String siteUrlNamespace
    ) throws Exception
    {
        // When the flag is off, the numeric FEATURE_NOT_ENABLED code is sent as the response error
        // and the method returns before any file lookup or header is set.
        if (!m_app.getBool("features.MaestroServerV1")) {
            m_logger.info("Maestro server V1 feature not enabled");
            response.sendError(CommonErrorCode.FEATURE_NOT_ENABLED.getErrorCode(), "Feature not enabled");
            return;
        }
        m_logger.debug("Request for flow ({}) received", flowLuid);

        // The returned FileData supplies both the download filename and the on-disk file whose
        // path goes into X-SENDFILE.
        FileData flowFileData = m_webClientRestService.getFlowFile(user, flowLuid);
        String filename = flowFileData.getFilename();

        response.setHeader("Content-Type", "application/x-tfl");
        // The User-Agent is passed along so the helper can shape the Content-Disposition for the
        // client; "flow" is handed to it together with the filename.
        WebClientRestControllerHelper.setContentDisposition(response, userAgent, filename, "flow");
        // No body is written here; the response carries only headers, and the X-SENDFILE value
        // names the file by absolute path.
        response.setHeader("X-SENDFILE", flowFileData.getFile().getAbsolutePath());
    }

    /**
     * download a flow draft
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
                 dependencies = {"FileServer"},
                 supports = {"Download Flow Draft"})
    @Instrumented("api.webClientRest.getFlowDraft")
    @RequestMapping(value = "/drafts/{draftLuid}", produces = "application/x-tfl")
    public void getFlowDraft(
        HttpServletRequest request,
        HttpServletResponse response,
        @RequestHeader("User-Agent") String userAgent,
        IAuthenticatedUser user,
        @PathVariable String draftLuid,
        @RequestParam(":site") String siteUrlNamespace
    ) throws Exception
    {
        // Drafts use a per-user check instead of the global flag, and the site id comes from the
        // authenticated user, not from the ":site" request parameter.
        if (!m_flowService.isEditingFlowsEnabledForUser(user, user.getSiteId())) {
            m_logger.info("Flow drafts feature not enabled");
            response.sendError(CommonErrorCode.FEATURE_NOT_ENABLED.getErrorCode(), "Feature not enabled");
            return;
        }
        m_logger.debug("Request for flow draft ({}) received", draftLuid);

        // Same header sequence as a published download, but the file is looked up by draft id.
        FileData flowDraftFileData = m_webClientRestService.getFlowDraftFile(user, draftLuid);
        String filename = flowDraftFileData.getFilename();

        response.setHeader("Content-Type", "application/x-tfl");
        WebClientRestControllerHelper.setContentDisposition(response, userAgent, filename, "flow");
        response.setHeader("X-SENDFILE", flowDraftFileData.getFile().getAbsolutePath());
    }

    /**
     * download an earlier version of a flow
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
                 dependencies = {"FileServer"},
                 supports = {"Download Flow Revision"})
    @Instrumented("api.webClientRest.getFlowVersion")
    @RequestMapping(value = "/history/{flowVersionIdentifier}", produces = "application/x-tfl")
    public void getFlowVersion(
        HttpServletRequest request,
        HttpServletResponse response,
        @RequestHeader("User-Agent") String userAgent,
        IAuthenticatedUser user,
        @PathVariable String flowVersionIdentifier,
        @RequestParam(":site") String siteUrlNamespace
    ) throws Exception
    {
        if (!m_app.getBool("features.MaestroServerV1")) {
            m_logger.info("Maestro server V1 feature not enabled");
            response.sendError(CommonErrorCode.FEATURE_NOT_ENABLED.getErrorCode(), "Feature not enabled");
            return;
        }
        // The single path segment is split into a flow id (url) and an integer version number,
        // which are then passed separately to the service.
        VersionIdentifier versionIdentifier = VersionIdentifier.parse(flowVersionIdentifier);
        m_logger.debug("Request for flow version of flow ({}) with version number ({}) received",
                       versionIdentifier.url(), versionIdentifier.version());

        String flowLuid = versionIdentifier.url();
        int versionNumber = versionIdentifier.version();

        // The version number picks which earlier revision of the flow is fetched.
        FileData flowFileData = m_webClientRestService.getFlowVersionFile(user, flowLuid, versionNumber);

        response.setHeader("Content-Type", "application/x-tfl");
        WebClientRestControllerHelper.setContentDisposition(response, userAgent, flowFileData.getFilename(), "flow");
        response.setHeader("X-SENDFILE", flowFileData.getFile().getAbsolutePath());
    }

    @ApiRegistry(teamAlias = "prep-integrationstation",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 dependencies = {"FileServer"},
                 supports = {"Flow UI"})
    @RequestMapping(value = "/graphimage/{id}")
    @Instrumented("api.webClientRest.getFlowGraphImage")
    public void getFlowGraphImage(
        HttpServletRequest request,
        HttpServletResponse response,
        IAuthenticatedUser user,
        @PathVariable Integer id
    )throws Exception
    {
        if (!m_app.getBool("features.MaestroServerV1")) {
            m_logger.info("Maestro server V1 feature not enabled");
            response.sendError(CommonErrorCode.FEATURE_NOT_ENABLED.getErrorCode(), "Feature not enabled");
            return;
        }
        m_logger.debug("Request for flow ({}) graph image received", id);

        // The id is bound as an Integer from the path, so a non-numeric segment fails before this
        // method runs.
        ImageData imageData = m_webClientRestService.getFlowGraphImage(user, id);

        // A null result is answered with 304 and an empty body, and no content type or cache
        // headers are set.
        if (imageData == null) {
            // Set a 304 response code and return
            response.setStatus(304);
            return;
        }

        response.setContentType("image/png;charset=utf-8");
        // Lets clients cache the image for 7200 seconds, which is two hours; the Last-Modified
        // value comes from the image's update time in RFC 1123 format.
        WebClientRestControllerHelper.setCacheControlTimeout(response, 7200);
        // Set Last-Modified
        response.setHeader("Last-Modified", WebClientRestControllerHelper.RFC1123_DATE_FORMAT.print(imageData.getUpdatedAt().getTime()));

        byte[] graphImage = imageData.getData();
        // Content length is set from the byte array before writing, so it matches exactly what is
        // sent.
        response.setContentLength(graphImage.length);

        OutputStream out = response.getOutputStream();
        // The whole array is written in one call, and the stream is left for the container to
        // flush and close.
        out.write(graphImage, 0, graphImage.length);
    }

}
