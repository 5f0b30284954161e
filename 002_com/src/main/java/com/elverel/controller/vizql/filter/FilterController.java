/*
 * Serves filter requests for one field of a sheet by URL-decoding the sheet and field ids passed
 * in, reading further options from the request parameters and handing a params object to
 * IFilterService. The JSON string the service returns is written out through the base class's
 * writeJsonToResponse. Both search variants require maxRows and throw VizqlException with a
 * localized message when it is absent. Of all the handlers, getFilterItems alone treats a null
 * service result specially, answering with an empty 410 Gone response.
 */
package com.elverel.controller.vizql.filter;

import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.VizqlController;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.service.filter.GetFilterItemsParams;
import com.elverel.model.vizql.service.filter.IFilterService;
import com.elverel.model.vizql.service.filter.SearchFilterParams;
import com.elverel.model.vizql.service.filter.ShowChildrenParams;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.utils.EncodingUtils;
import com.elverel.web.utils.SimpleParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Component
public class FilterController extends VizqlController {

    /**
     * Assigned once in the constructor and shared by all four request methods.
     */
    private final IFilterService m_filterService;

    @Autowired
    public FilterController(IAppConfig app,
                            MessageHelper messageHelper,
                            ViewerLocalizationHelper viewerLocalizationHelper,
                            IFilterService filterService) {

        super(app,
              messageHelper,
              viewerLocalizationHelper);

        m_filterService = filterService;
    }

    public void showChildren(IAuthenticatedUser authUser,
                             String sessionId,
                             String sheetId,
                             String fieldId,
                             MultipartHttpServletRequest request,
                             HttpServletResponse response) throws Exception {

        // Sheet and field ids arrive URL-encoded and are decoded here, before the service sees
        // them; each method below repeats this step.
        ShowChildrenParams params = new ShowChildrenParams(sessionId,
                                                           EncodingUtils.urlDecode(sheetId));

        params.fieldId = EncodingUtils.urlDecode(fieldId);
        MultipartFile file = request.getFile("file");
        // The spec is the raw bytes of the multipart part named "file", decoded as UTF-8; when
        // that part is missing the spec is an empty string, never null.
        params.spec = (file != null) ? new String(file.getBytes(), "UTF-8") : "";

        SimpleParams sp = new SimpleParams(request.getParameterMap());
        // Without a depth parameter the service is asked for one level of children.
        params.depth = sp.getInteger("depth", 1);

        super.writeJsonToResponse(m_filterService.showChildren(params), response);
    }

    public void getFilterItems(IAuthenticatedUser authUser,
                               String sessionId,
                               String sheetId,
                               String fieldId,
                               String membershipTarget,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {

        GetFilterItemsParams params = new GetFilterItemsParams(sessionId, EncodingUtils.urlDecode(sheetId));
        params.fieldId = EncodingUtils.urlDecode(fieldId);

        SimpleParams paramMap = new SimpleParams(request.getParameterMap());
        // Missing index bounds are passed as -1 and a missing domain as an empty string, so the
        // params object never holds null for these three fields.
        params.from = paramMap.getInteger("fromIndex", -1);
        params.to = paramMap.getInteger("toIndex", -1);
        params.domain = paramMap.getString("domain", "");
        params.membershipTarget = membershipTarget;

        String json = m_filterService.getFilterItems(params);

        // A null result is answered with status 410 and no body, instead of writing JSON.
        if (json == null) {
            super.renderEmptyResponse(response, HttpServletResponse.SC_GONE);
        } else {
            super.writeJsonToResponse(json, response);
        }
    }

    public void search(IAuthenticatedUser authUser,
                       String sessionId,
                       String sheetId,
                       String fieldId,
                       String membershipTarget,
                       HttpServletRequest request,
                       HttpServletResponse response) throws Exception {

        SearchFilterParams params = new SearchFilterParams(sessionId,
                                                           EncodingUtils.urlDecode(sheetId));

        params.fieldId = EncodingUtils.urlDecode(fieldId);

        // maxRows parameter is required
        SimpleParams paramsMap = new SimpleParams(request.getParameterMap());
        // A null default is used so that absence can be detected; any integer the client sends,
        // including 0, passes this check.
        Integer maxRows = paramsMap.getInteger("maxRows", null);
        if (maxRows == null) {
            // The localized message is a format string that receives the parameter name "maxRows"
            // as its argument.
            throw new VizqlException(String.format(m_messageHelper.getString(Code.FILTER_C_VALID_PARAM),
                                                   "maxRows"));
        }
        params.m_maxRows = maxRows;
        // The query is read straight from the request and may be null when the client omits it.
        params.m_query = request.getParameter("query");
        // This plain search sets no domain; only searchWithIndex fills m_domain.
        params.m_membershipTarget = membershipTarget;

        String tableJson = m_filterService.search(params);

        writeJsonToResponse(tableJson, response);
    }

    public void searchWithIndex(IAuthenticatedUser authUser,
                                String sessionId,
                                String sheetId,
                                String fieldId,
                                String membershipTarget,
                                HttpServletRequest request,
                                HttpServletResponse response) throws Exception {

        SearchFilterParams params = new SearchFilterParams(sessionId,
                                                           EncodingUtils.urlDecode(sheetId));

        params.fieldId = EncodingUtils.urlDecode(fieldId);

        // maxRows parameter is required
        SimpleParams paramsMap = new SimpleParams(request.getParameterMap());
        Integer maxRows = paramsMap.getInteger("maxRows", null);
        if (maxRows == null) {
            throw new VizqlException(String.format(m_messageHelper.getString(Code.FILTER_C_VALID_PARAM),
                                                   "maxRows"));
        }
        params.m_maxRows = maxRows;
        params.m_query = request.getParameter("query");

        // Read with getParameter rather than SimpleParams, so only a missing parameter turns into
        // "all" below, while an empty value is passed through as an empty string.
        params.m_domain = request.getParameter("domain");
        params.m_membershipTarget = membershipTarget;
        if (params.m_domain == null) { // no domain given: search all
            params.m_domain = "all";
        }

        String tableJson = m_filterService.searchWithIndex(params);

        writeJsonToResponse(tableJson, response);
    }
}
