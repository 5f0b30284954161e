/*
 * Serves GET requests under /v1/vizsnapshots that return either the full image or the thumbnail of
 * a viz snapshot as PNG bytes. Each handler logs the id and asks the injected web client service
 * for the bytes on behalf of the authenticated user. It then writes them through
 * WebClientRestControllerHelper.writePngToResponse, so both share the content type and length
 * handling there.
 */
package com.elverel.api.webclient.rest.vizsnapshots;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.rest.IWebClientRestService;
import com.elverel.api.webclient.rest.util.WebClientRestControllerHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(teamAlias = "DDA-DevTeam")
@RestController
@RequestMapping(value = "/v1/vizsnapshots", method = RequestMethod.GET)
public class VizSnapshotsRestController {

    protected final Logger m_logger = LoggerFactory.getLogger(VizSnapshotsRestController.class);

    private final IWebClientRestService m_webClientRestService;

    @Autowired
    public VizSnapshotsRestController(final IWebClientRestService webClientRestService) {
        m_webClientRestService = webClientRestService;
    }

    /**
     * Runs once after construction and injection, and only logs startup.
     */
    @PostConstruct
    public void setUp() throws Exception {
        m_logger.info("VizSnapshots WebClient REST controller started successfully.");
    }

    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Postgres"},
            supports = { "@Mentions" })
    @RequestMapping(value = "/{id}/image")
    @Instrumented("api.webClientRest.getVizSnapshotImage")
    public void getVizSnapshotImage(HttpServletRequest request,
            HttpServletResponse response,
            IAuthenticatedUser user,
            @PathVariable int id) throws Exception {
        m_logger.info("Request for vizsnapshot image received. vizSnapshotId={}", id);

        // The returned bytes are sent unchanged; this handler sets no Cache-Control or
        // Content-Disposition header.
        byte [] data = m_webClientRestService.getVizSnapshotImage(user, id);

        WebClientRestControllerHelper.writePngToResponse(response, data);
    }

    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Postgres"},
            supports = { "@Mentions" })
    @RequestMapping(value = "/{id}/thumbnail")
    @Instrumented("api.webClientRest.getVizSnapshotThumbnail")
    public void getVizSnapshotThumbnail(HttpServletRequest request,
            HttpServletResponse response,
            IAuthenticatedUser user,
            @PathVariable int id) throws Exception {
        m_logger.info("Request for vizsnapshot thumbnail received. vizSnapshotId={}", id);

        // The thumbnail follows the same flow as the full image and differs only in the service
        // call, so header or writing changes belong in the shared helper.
        byte [] data = m_webClientRestService.getVizSnapshotThumbnail(user, id);

        WebClientRestControllerHelper.writePngToResponse(response, data);
    }
}
