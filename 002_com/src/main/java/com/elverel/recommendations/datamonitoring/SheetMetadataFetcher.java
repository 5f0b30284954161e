/*
 * Resolves two facts about a sheet: the owner of its server view, looked up through the workbook
 * service as the given service user, and the worksheet identifiers it contains, read from a VQL
 * session's JSON reply. The worksheet path runs from fetchViewIdentifiers through
 * parseGetViewWorksheetIdsString to extractUUID once per entry. The lower steps signal bad input
 * with MalformedDataException, which fetchViewIdentifiers logs and rethrows unchecked. Apart from
 * the injected service and a shared compiled pattern the class keeps no state.
 */
package com.elverel.recommendations.datamonitoring;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.recommendations.proxies.AuthenticatedUserWrapper;
import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSession;
import com.elverel.recommendations.datamonitoring.interfaces.ISheetMetadataFetcher;
import com.elverel.recommendations.exceptions.MalformedDataException;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SheetMetadataFetcher implements ISheetMetadataFetcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(SheetMetadataFetcher.class);

    /**
     * Greedy capture from the first opening brace to the last closing brace, so "{a}{b}" yields
     * "a}{b", which then fails UUID parsing.
     */
    private static final String UUID_REGEX = "\\{(.*)\\}";
    private static final Pattern UUID_PATTERN = Pattern.compile(UUID_REGEX);

    private final IWorkbookService m_workbookService;

    @Autowired
    public SheetMetadataFetcher(IWorkbookService workbookService) {
        m_workbookService = workbookService;
    }

    @Override
    public int fetchOwnerId(IRemoteAuthenticatedUser remoteServiceUser, SheetIdentifier sheetIdentifier) {
        // The remote user is unwrapped to a local authenticated user, so the view lookup runs with
        // that user's permissions.
        IAuthenticatedUser serviceProcessUser = AuthenticatedUserWrapper.getUser(remoteServiceUser);
        Collection<IView> views = m_workbookService.getViewsForIds(serviceProcessUser, Collections.singleton(sheetIdentifier.getServerViewId()));
        // No view came back for the requested id, so there is no owner to return; the call logs a
        // warning and fails rather than returning a default id.
        if (views.isEmpty()) {
            final String msg = String.format("Could not find an owner for %s.", sheetIdentifier);
            LOGGER.warn(msg);
            throw new TableauRuntimeException(msg, new ServerStatusInfo(new TableauErrorCode(384541193), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        // Only one id was requested, so the first returned view supplies the owner.
        return views.iterator().next().getOwnerId();
    }


    @Override
    public Set<ViewIdentifier> fetchViewIdentifiers(SheetIdentifier sheetIdentifier, IDataMonitoringVQLSession vqlSession) {
        try {
            // A MalformedDataException from parsing is logged with the sheet identifier and
            // rethrown as an unchecked runtime exception, so callers handle no checked exception.
            WorkbookSessionRenderingService.SessionAction session = DataMonitoringVQLSession.getSession(vqlSession);
            return parseGetViewWorksheetIdsString(session.getViewWorksheetIds(), sheetIdentifier);
        } catch (MalformedDataException malformedDataException) {
            final String msg = String.format("Could not fetch worksheet ids from %s.", sheetIdentifier);
            LOGGER.warn(msg, malformedDataException);
            throw new TableauRuntimeException(msg, new ServerStatusInfo(new TableauErrorCode(-2005573934), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                    malformedDataException);
        }
    }

    private Set<ViewIdentifier> parseGetViewWorksheetIdsString(String raw, SheetIdentifier sheetIdentifier) throws MalformedDataException {
        ObjectMapper mapper = new ObjectMapper();

        final JsonNode root;
        try {
            // The reply must be a JSON object whose sheetIdsList field is an array of
            // brace-wrapped UUID strings; an IOException from reading it becomes a
            // MalformedDataException carrying only the original message.
            root = mapper.readTree(raw).get("sheetIdsList");
        } catch (IOException e) {
            throw new MalformedDataException(e.getMessage());
        }

        // Each array element becomes one ViewIdentifier paired with the given sheet; an empty
        // array gives an empty set, and the first bad element aborts the whole parse.
        Set<ViewIdentifier> viewIdentifiers = new HashSet<>();
        Iterator<JsonNode> nodeIterator = root.elements();

        while (nodeIterator.hasNext()) {
            JsonNode node = nodeIterator.next();
            String curlyBracedUUID = node.asText();

            //Extract the UUID from "{UUID}".
            final UUID worksheetId = extractUUID(curlyBracedUUID);
            viewIdentifiers.add(new ViewIdentifier(sheetIdentifier, worksheetId));
        }

        return viewIdentifiers;
    }

    private static UUID extractUUID(String str) throws MalformedDataException {
        final Matcher matcher = UUID_PATTERN.matcher(str);
        // find() searches anywhere in the string, so text around the braces is ignored:
        // "x{123e4567-e89b-12d3-a456-426614174000}y" still yields that UUID.
        if (matcher.find()) {
            try {
                return UUID.fromString(matcher.group(1));
            } catch (IllegalArgumentException e) {
                final String msg = String.format("Failed to parse UUID from %s", matcher.group(1));
                LOGGER.warn(msg, e);
                throw new MalformedDataException(msg);
            }
        } else {
            final String msg = String.format("Could not extract UUID from curly braces. Expected {UUID} but got %s", str);
            LOGGER.warn(msg);
            throw new MalformedDataException(msg);
        }
    }
}
