/*
 * Runs filter searches, child expansion and item paging by calling native commands and unpacking
 * their results. The map-based commands return a status code under one key and JSON under another.
 * A missing sheet or an invalid field becomes a VizqlException, and the JSON string is passed back
 * unchanged. Item paging instead returns null unless the status is ok.
 */
package com.elverel.model.vizql.service.filter;

import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.service.command.IInternalCommandService;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.WithCapabilities;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.nativeapi.commands.IFilterCommands;
import com.elverel.nativeapi.presmodels.FilterShowChildrenResponsePresModel;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FilterServiceImpl implements IFilterService {
    /**
     * Optional injection: with no MessageHelper bean this field stays null. It is used only to
     * build the error messages that are thrown.
     */
    @Autowired(required = false)
    MessageHelper m_messageHelper;

    @Autowired
    IInternalCommandService m_internalCommands;

    @Autowired
    IFilterCommands m_filterCommands;

    protected Logger m_logger = LoggerFactory.getLogger(FilterServiceImpl.class);

    @Override
    @WithCapabilities(Capabilities.FILTER)
    public String search(SearchFilterParams params) throws Exception {
        // Raw map from the command; both the status key and the JSON key are specific to this
        // command.
        HashMap response =
                m_internalCommands.filterSearchJson(params.session, params.getSessionIdString(), params.sheetName,
                        params.fieldId, params.m_membershipTarget, params.m_query, params.m_maxRows);

        String code = (String) response.get("filter-search-json-response");
        // Only no-sheet and invalid-field throw; any other code falls through and the JSON is
        // returned.
        switch (code) {
        case "no-sheet":
            throw new VizqlException(m_messageHelper.getString(Code.FILTER_S_NO_SHEET, params.sheetName));
        case "invalid-field":
            throw new VizqlException(m_messageHelper.getString(Code.FILTER_S_INVALID_FIELD, params.fieldId));
        }

        return (String) response.get("filter-search-json");
    }

    @Override
    @WithCapabilities(Capabilities.FILTER)
    public String searchWithIndex(SearchFilterParams params) throws Exception {
        // Same as search, but it also passes the domain and reads its results from the with-index
        // keys.
        HashMap response =
                m_internalCommands.filterSearchWithIndexJson(params.session, params.getSessionIdString(),
                        params.sheetName, params.fieldId, params.m_membershipTarget, params.m_query,
                        params.m_maxRows, params.m_domain);

        String code = (String) response.get("filter-search-with-index-json-response");
        handleStandardJsonResponseErrors(code, params.sheetName, params.fieldId);
        return (String) response.get("filter-search-with-index-json");
    }

    /**
     * Turns the two known error codes into a VizqlException that names the sheet or the field.
     * Every other code returns normally, so the caller then reads its JSON.
     */
    private void handleStandardJsonResponseErrors(String code, String sheetId, String fieldId) throws Exception {
        switch (code) {
        case "no-sheet":
            throw new VizqlException(m_messageHelper.getString(Code.FILTER_S_NO_SHEET, sheetId));
        case "invalid-field":
            throw new VizqlException(m_messageHelper.getString(Code.FILTER_S_INVALID_FIELD, fieldId));
        }
    }

    @Override
    @WithSession
    public String showChildren(ShowChildrenParams params) throws Exception {
        // Uses the typed filter command instead of the map-based one.
        FilterShowChildrenResponsePresModel response =
                m_filterCommands.filterShowChildren(params.sessionId, params.sheetName, params.fieldId, params.depth,
                        params.spec);
        // The response code is turned into a string so it can go through the same string checks as
        // the map-based commands.
        String code = response.responseCode.toString();
        handleStandardJsonResponseErrors(code, params.sheetName, params.fieldId);
        return response.json;
    }

    @Override
    @WithCapabilities(Capabilities.FILTER)
    @WithSession
    public String getFilterItems(GetFilterItemsParams params) throws Exception {
        // Passes the membership target and the from and to bounds to the command unchanged.
        HashMap ret =
                m_internalCommands.getFilterItemsJson(params.session, params.getSessionIdString(), params.sheetName,
                        params.fieldId, params.membershipTarget, params.from, params.to);
        // Returns the JSON only when the status key exists and equals ok. A missing key or any
        // other status gives null, not an exception, so callers must handle null.
        if (ret.containsKey("get-filter-items-json-response")
                && ((String) ret.get("get-filter-items-json-response")).equals("ok")) {
            return (String) ret.get("get-filter-items-json");
        }
        return null;
    }
}
