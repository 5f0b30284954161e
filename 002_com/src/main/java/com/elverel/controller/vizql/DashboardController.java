package com.elverel.controller.vizql;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.service.dashboard.ApplyLinkResponse;
import com.elverel.model.vizql.service.dashboard.ApplylinkParams;
import com.elverel.model.vizql.service.dashboard.IDashboardService;
import com.elverel.model.vizql.service.dashboard.LayoutParams;
import com.elverel.model.vizql.service.filter.AutocompleteParams;
import com.elverel.model.vizql.service.filter.AutocompleteResponse;
import com.elverel.model.vizql.service.session.GetTempFileParams;
import com.elverel.model.vizql.service.session.GetTempFileResponse;
import com.elverel.model.vizql.service.vizexport.ExportParams;
import com.elverel.model.vizql.service.vizexport.ExportResponse;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.utils.EncodingUtils;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.SimpleParams;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Dashboard controller handles dashboard interactions (layout, links, etc.).
 */
@Component
public class DashboardController extends VizqlController {      
    IDashboardService m_dashboardService;
  
    @Autowired
    public DashboardController(IAppConfig app, MessageHelper messageHelper, ViewerLocalizationHelper viewerLocalizationHelper,
            IDashboardService dashboardService) {
        super(app, messageHelper, viewerLocalizationHelper);
        m_dashboardService = dashboardService;
    }
    
    /**
     * Gets the layout for a dashboard, using the request's query string as options.
     *
     * @param sessionId  The session id, GUID-like.
     * @param layoutId   The layout GUID.
     * @param request    Contains the request query string.
     * @param response   The response to write the layout JSON to.
     */
    public void layoutShow(String sessionId, String layoutId, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        LayoutParams params = new LayoutParams(sessionId, layoutId);
        // A request without a query string passes empty options, never null.
        params.opts = request.getQueryString() != null ? request.getQueryString() : "";
        String layoutJson = m_dashboardService.doWebLayout(params);
        // A missing layout is raised as a VizqlException that names the layout id, not written as
        // an empty body.
        if (layoutJson == null) {
            if(m_logger.isDebugEnabled()) {
                m_logger.debug("layoutJson is null, converting into Empty");
            }
            throw new VizqlException(m_messageHelper.getString(
                Code.FILTER_S_LAYOUT_OBTAINED, new Object[]{params.layoutId}));
        }
        writeJsonToResponse(layoutJson, response);
    }
    
    /**
     * Exports the dashboard in the requested format, with optional overlay, zone,
     * watermark and point parameters (those starting with "s-").
     *
     * @param sessionId   The session id, GUID-like.
     * @param layoutId    The layout GUID.
     * @param request     Contains the export parameters.
     * @param response    The response to write the exported file to.
     */
    public void export(IAuthenticatedUser authUser, String sessionId, String layoutId,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        SimpleParams paramMap = new SimpleParams(request.getParameterMap());
        // The overlay is off unless ":overlay" is given.
        boolean showOverlay = paramMap.getBoolean(":overlay", Boolean.FALSE);

        ExportParams params = new ExportParams(sessionId, layoutId);
        params.mimeType = MimeType.getMimeType(request.getParameter("format"));
        params.zoneId =  request.getParameter("zone_id");
        params.watermarkType =  request.getParameter("watermark");
        params.showOverlay = showOverlay;

        // Find all points in params starting with "s-" and map it out.
        params.pointMap = new HashMap<String,Integer>();
        Enumeration<String> e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String s = e.nextElement();
            // Keys keep their "s-" prefix in the map. A non-numeric value makes Integer.parseInt
            // throw, which fails the whole export.
            if (s.startsWith("s-")) {
                params.pointMap.put(s, Integer.parseInt(request.getParameter(s)));
            }
        }

        ExportResponse image = m_dashboardService.export(params);
        // A null export result means nothing was produced, and the request gets a 404 with an
        // empty body.
        if (image == null) {
            renderEmptyResponse(response, javax.servlet.http.HttpServletResponse.SC_NOT_FOUND);
        } else {
            String userAgent = request.getHeader("User-Agent");
            writeFileWithMimeTypeToResponse(image.file, params.mimeType.getBaseType(),
                    image.name, true, false, response, userAgent);
        }
    }

    /**
     * Gets the specified temporary file generated during a viz export.
     *
     * @param sessionId   The session id, GUID-like.
     * @param layoutId    The layout GUID.
     * @param request     Contains the key, keepfile, attachment and format parameters.
     * @param response    The response to write the file to.
     */
    public void renderTempFile(IAuthenticatedUser authUser, String sessionId, String layoutId,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        GetTempFileParams p = new GetTempFileParams(sessionId, layoutId);
        p.key =  request.getParameter("key");
        // The key is the only required parameter. Without it the request fails with a 400 before
        // the service is called.
        if (p.key == null) {
            response.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        
        String keepfileParam = request.getParameter("keepfile");
        if (keepfileParam != null) {
            // Only the exact lowercase values yes, y and true enable it. Anything else, including
            // "TRUE", leaves the default of false.
            if ("yes".equals(keepfileParam) || "y".equals(keepfileParam) || "true".equals(keepfileParam)) {
                p.keepfile = true;
            }
        }
       
        boolean attachment = false;
        String attachmentParam = request.getParameter("attachment");
        if (attachmentParam != null) {
            // The same exact-match rule applies as for keepfile, and the default is false.
            if ("yes".equals(attachmentParam) || "y".equals(attachmentParam) || "true".equals(attachmentParam)) {
                attachment = true;
            }
        }

        GetTempFileResponse r = m_dashboardService.getTempFile(p);
        if (r != null) {
            // Precedence for the type is the format parameter, then the stored type if it is
            // non-empty, then octet-stream.
            MimeType t = MimeType.APPLICATION_OCTET_STREAM;
            String requestedType = request.getParameter("format");
            if (requestedType != null) {
                t = MimeType.getMimeType(requestedType);
            } else if (r.mimeType.length() != 0) {
                t = MimeType.getMimeType(r.mimeType);
            }

            String userAgent = request.getHeader("User-Agent");
            writeFileWithMimeTypeToResponse(r.file, t.toString(), r.name, attachment, true, response, userAgent);
        } else {
            response.setStatus(javax.servlet.http.HttpServletResponse.SC_NOT_FOUND);
        }
    }
    
    /**
     * Applies a link using the protocol, target, query and source parameters.
     *
     * @param sessionId  The session id, GUID-like.
     * @param layoutId   The layout GUID.
     * @param request    Contains the link parameters.
     * @param response   Set to 404 if the result carries a message.
     */
    public ApplyLinkResponse applyLink(String sessionId, String layoutId, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ApplylinkParams params = new ApplylinkParams(sessionId, layoutId);
        params.protocol = request.getParameter("protocol");
        // The target arrives URL-encoded and is decoded before it is passed on. The other
        // parameters are passed unchanged.
        params.target = EncodingUtils.urlDecode(request.getParameter("target"));
        params.query = request.getParameter("query");
        params.source = request.getParameter("source");
        // The source is never null for the service. A missing parameter becomes an empty string.
        params.source = Strings.nullToEmpty(params.source);

        ApplyLinkResponse ret = m_dashboardService.applyLink(params);
        // A message marks a failed link. The status becomes 404, but the response object is still
        // returned to the caller.
        if (ret.message != null) {
            response.setStatus(javax.servlet.http.HttpServletResponse.SC_NOT_FOUND);
        }
        return ret;
    }
    
    /**
     * Responds to a request for a list of autocompletions for a given field
     * name and input string.
     *
     * @param sessionId  The session id, GUID-like.
     * @param layoutId   The layout GUID.
     * @param request    The Field name and input string for autocompletion.
     * @param response   The HTTP response.
     */
    public AutocompleteResponse getAutocomplete(IAuthenticatedUser authUser, String sessionId, String layoutId,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        AutocompleteParams params = new AutocompleteParams(sessionId, layoutId);
        // Missing parameters pass through as null. No validation is done here.
        params.m_fieldname = request.getParameter("fieldname");
        String inputString = request.getParameter("input_string");
        params.m_inputString = inputString;  
        return m_dashboardService.getAutocomplete(params);
    }
}
