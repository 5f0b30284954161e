/*
 * Reads the marks data of a worksheet through a VQL session and wraps it as IViewData, and asks
 * the same session whether the view has user-specific content. fetchData first parses the raw JSON
 * to see whether a dataTablePresModel is present. Only then does it hand the same string to
 * ViewData, which parses it again in full. JSON read failures in the emptiness check and in
 * isUserSpecific become runtime exceptions carrying a server status.
 */
package com.elverel.recommendations.datamonitoring;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSession;
import com.elverel.recommendations.datamonitoring.interfaces.IViewData;
import com.elverel.recommendations.datamonitoring.interfaces.IViewDataFetcher;
import com.elverel.recommendations.exceptions.MalformedDataException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ViewDataFetcher implements IViewDataFetcher {

    private final IAuthorizationService m_authorizationService;

    private final IWorkbookService m_workbookService;

    @Autowired
    public ViewDataFetcher(IAuthorizationService authorizationService, IWorkbookService workbookService) {
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;

    }

    @Override
    public Optional<IViewData> fetchData(ViewIdentifier viewIdentifier, IDataMonitoringVQLSession vqlSession) throws MalformedDataException {
        WorkbookSessionRenderingService.SessionAction session = DataMonitoringVQLSession.getSession(vqlSession);
        // The worksheet UUID is passed in its standard hyphenated string form.
        String raw = session.getViewMarksData(viewIdentifier.getWorksheetId().toString());
        // A blank view gives an empty Optional rather than an exception; otherwise ViewData can
        // still throw MalformedDataException when the pres model cannot be built.
        if (isDataTablePresModelEmpty(raw)) {
            return Optional.empty();
        }
        return Optional.of(new ViewData(raw));
    }

    /**
     * Looks for the dataTablePresModel field. If not in the JSONObject, this means the view is empty.
     * @param raw - the JSON returned by getViewMarksData
     * @return true if the view is blank.
     */
    private boolean isDataTablePresModelEmpty(String raw) {
        final ObjectMapper mapper = new ObjectMapper();
        final JsonNode dataTableNode;
        try {
            dataTableNode = mapper.readTree(raw).get("dataTablePresModel");
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-732248917), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                    e);
        }
        // Only an absent key counts as empty: JsonNode.get returns null for a missing field, while
        // a field present with a JSON null value returns a NullNode and is treated as non-empty.
        return dataTableNode == null;
    }

    /**
     * Asks VQL to determine if the given view session has user specific content (Row Level Security).
     * @param vqlSession session on which the view is opened on.
     * @return true if RLS is used in the viz.
     */
    @Override
    public boolean isUserSpecific(IDataMonitoringVQLSession vqlSession) {
        final String vqlResponse;
        try {
            vqlResponse = DataMonitoringVQLSession.getSession(vqlSession).isViewUserSpecific();
            final ObjectMapper mapper = new ObjectMapper();
            // asText() of a JSON boolean true and of the string "true" both read as "true", so
            // either form counts as user-specific; any other value gives false.
            return mapper.readTree(vqlResponse).get("hasUserSpecificContent").asText().equals("true");
        } catch (JsonProcessingException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(914276036), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }
}
