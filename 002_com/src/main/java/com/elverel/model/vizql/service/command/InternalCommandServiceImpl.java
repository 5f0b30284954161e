/*
 * Runs named internal worker commands against a VizQL session and turns their JSON replies into
 * Java values. Each public method builds a string-to-string argument map keyed by doc parameter
 * names. It then hands the map to one of two doCommand overloads, which wrap it in CommandParams
 * and send it through the injected command service. The value-returning overload decodes the reply
 * as UTF-8 JSON, looks up one named field anywhere in the tree, and converts it with an IParse
 * strategy. When the reply is unreadable or the field is absent, an IDefault strategy supplies an
 * empty string, null, or an exception instead. The filter methods then move two entries of the
 * returned map to fixed key names.
 */
package com.elverel.model.vizql.service.command;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.web.utils.SimpleParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InternalCommandServiceImpl implements IInternalCommandService
{
    @Autowired
    private ICommandService m_commandService;

    /**
     * Converts the JSON node found for the requested return field into the caller's result type;
     * it is only called with a non-null node.
     */
    private interface IParse<X>
    {
        X result(JsonNode n);
    }


    private class ParseString implements IParse<String>
    {

        @Override
        public String result(JsonNode n)
        {
            // On an object or array node asText gives an empty string, so only scalar fields yield
            // meaningful text.
            return n.asText();
        }
    }

    private class ParseBoolean implements IParse<Boolean>
    {

        @Override
        public Boolean result(JsonNode n)
        {
            // Jackson's asBoolean gives true for a boolean true, the text "true" or a non-zero
            // number, and false for anything else.
            return n.asBoolean();
        }
    }

    private class ParsePresModelToStringMap implements IParse<HashMap<String, String>>
    {

        @Override
        public HashMap<String, String> result(JsonNode n) {
             // A non-object node gives null, which the filter methods then treat the same as a
             // missing field.
             if(!n.isObject()) {
                 return null;
             }
             HashMap<String, String> retval = new HashMap<String, String>();
             Iterator<Map.Entry<String, JsonNode>> iter = n.fields();
             while(iter.hasNext()) {
                 Map.Entry<String, JsonNode> item = iter.next();
                 // Values are flattened with asText, so a number 5 becomes "5", true becomes
                 // "true", and a nested object or array becomes an empty string.
                 retval.put(item.getKey(), item.getValue().asText());
             }
             return retval;
        }
    }



    /**
     * Supplies the result when the reply could not be read as JSON at all, or when the JSON
     * parses but lacks the field.
     */
    private interface IDefault<X>
    {
        X result() throws RuntimeException;
    }

    private class DefaultString implements IDefault<String>
    {

        @Override
        public String result()
        {
            // Used where a missing string field is tolerated; callers then get "" rather than
            // null.
            return "";
        }
    }

    private class DefaultHashMap implements IDefault<HashMap<String, String>>
    {

        @Override
        public HashMap<String, String> result()
        {
            // Returns null, matching what ParsePresModelToStringMap gives for a non-object; the
            // filter methods replace it with an empty map.
            return null;
        }
    }


    /**
     * Default for commands whose reply must carry the field: instead of returning a value it
     * throws, naming the command in the message.
     */
    private class DefaultError<X> implements IDefault<X>
    {

        private String m_command;

        public DefaultError(String c) {
            m_command = c;
        }

        @Override
        public X result()
        {
            throw new TableauRuntimeException("Expected response for command " + m_command + " was missing.", new ServerStatusInfo(new TableauErrorCode(-1297156627), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }


    /**
     * A non-null session is attached to the params and the command runs directly on it; with null
     * the service locks the session by id before running the command.
     */
    private <X> X doCommand(String sessionId, HashMap<String, String> args, String command, String returnParam, IParse<X> parsedReturn, IDefault<X> defaultReturn, VQLSessionPtr session)
    {
        CommandResponse response ;
        SimpleParams params = new SimpleParams(args);
        CommandParams p = new CommandParams(sessionId, "tabsrv", command, params);
        if (session != null) {
            p.session = session;
            VizqlWorkerCommand.CommandResult res = m_commandService.executeInternalCommand(p);
            response = new CommandResponse(res.getResult().toStringUtf8());
        }
        else {
            VizqlWorkerCommand.CommandResult res = m_commandService.lockSessionAndExecuteInternalCommand(p);
            response = new CommandResponse(res.getResult().toStringUtf8());
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = null ;
        // A parse failure is swallowed, leaving root null so the default strategy decides the
        // result, just as for a missing field.
        try {
            root = mapper.readTree(response.jsonResult);
        }
        catch (IOException e) {
        }

        // findValue searches the whole tree, not just the top level, and returns the first field
        // with that name, so a nested match also counts.
        JsonNode found = root != null ? root.findValue(returnParam) : null;
        if (found != null) {
            return parsedReturn.result(found);
        }
        else {
            return  defaultReturn.result();
        }

    }

    /**
     * Same dispatch as the value-returning overload, but the reply is discarded, so nothing is
     * parsed and no default applies.
     */
    private void doCommand(String sessionId, HashMap<String, String> args, String command, VQLSessionPtr session)
    {
        SimpleParams params = new SimpleParams(args);
        CommandParams p = new CommandParams(sessionId, "tabsrv", command, params);
        if (session != null) {
            p.session = session;
            m_commandService.executeInternalCommand(p);
        }
        else {
            m_commandService.lockSessionAndExecuteInternalCommand(p);
        }
    }


    @Override
    public String getBaseSheetAttribute(VQLSessionPtr session, String sessionId, String sheet, String key)
    {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2458), key);
        args.put(ParamName.getDocParamMinified(2734), sheet);

        // A missing attribute yields an empty string rather than an error.
        String json = doCommand(sessionId, args, "get-base-sheet-attribute",  ParamName.getDocParamMinified(2459), new ParseString(), new DefaultString(), session);
        return json;
    }

    @Override
    public String ensureLayoutExists(VQLSessionPtr session, String sessionId, String sheetName)
    {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2732), sheetName);

        // The reply field read here has the same doc parameter name that saveCustomizedView and
        // writeThumbnail use as the key for their layoutId argument.
        String layoutId = doCommand(sessionId, args, "ensure-layout-exists",  ParamName.getDocParamMinified(2179), new ParseString(), new DefaultString(), session);
        return layoutId;
    }

    @Override
    public String saveCustomizedView(VQLSessionPtr session, String sessionId, String layoutId)
    {
        String commandName = "save-customized-view";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2179), layoutId);

        // Unlike the two methods above, a reply without the expected field throws instead of
        // returning an empty string.
        String guid = doCommand(sessionId, args, commandName, ParamName.getDocParamMinified(2782), new ParseString(), new DefaultError(commandName), session);
        return  guid;
    }

    @Override
    public void writeThumbnail(VQLSessionPtr session, String sessionId, String path, String mimeType, String layoutId)
    {
        String commandName = "write-thumbnail";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2179), layoutId);
        args.put(ParamName.getDocParamMinified(2447), mimeType);
        args.put(ParamName.getDocParamMinified(2467), path);

        // The command's reply is not examined.
        doCommand(sessionId, args, commandName, session);
    }

    @Override
    public Boolean hasCapability(VQLSessionPtr session, String sessionId, Capabilities capability)
    {
        String commandName = "has-capability";
        HashMap<String, String> args = new HashMap<String, String>();
        // The capability goes out as its integer value in decimal text; a reply without the field
        // throws rather than answering false.
        args.put(ParamName.getDocParamMinified(3256), Integer.toString(capability.getValue()));

        Boolean hasCap = doCommand(sessionId, args, commandName, ParamName.getDocParamMinified(1216), new ParseBoolean(), new DefaultError(commandName), session);
        return hasCap;
    }

    @Override
    public String fillCache(VQLSessionPtr session, String sessionId, String viewId, int tileFactor, boolean forceCache)
    {
        String commandName = "fill-cache";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2470), viewId);
        // Numeric and boolean arguments travel as text, e.g. tileFactor 4 and forceCache true
        // become "4" and "true".
        args.put(ParamName.getDocParamMinified(3201), Integer.toString(tileFactor));
        args.put(ParamName.getDocParamMinified(1099), Boolean.toString(forceCache));

        String sheetName = doCommand(sessionId, args, commandName, ParamName.getDocParamMinified(2744), new ParseString(), new DefaultError(commandName), session);
        return sheetName;
    }

    @Override
    public HashMap<String, String> getFilterItemsJson(VQLSessionPtr session, String sessionId, String sheet, String fieldNameString, String membershipTarget, int from, int to)
    {
        String commandName = "get-filter-items";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2734), sheet);
        args.put(ParamName.getDocParamMinified(2128), fieldNameString);
        args.put(ParamName.getDocParamMinified(5943), membershipTarget);
        args.put(ParamName.getDocParamMinified(3099), Integer.toString(from));
        args.put(ParamName.getDocParamMinified(3103), Integer.toString(to));

        HashMap<String, String> retval = doCommand(sessionId, args, commandName, ParamName.getDocParamMinified(6590), new ParsePresModelToStringMap(), new DefaultHashMap() , session);
        // A missing field or a non-object reply becomes an empty map so that the renaming below
        // can still run.
        if (retval == null) {
            retval = new HashMap<String, String>();
        }

        // Copies two entries to fixed names; if a source entry is absent the fixed key is still
        // added, with a null value. For a reply map {A: x, B: y, C: z}, where A and B are the two
        // doc param names, the result is {get-filter-items-json-response: x,
        // get-filter-items-json: y, C: z}.
        retval.put("get-filter-items-json-response", retval.get(ParamName.getDocParamMinified(3998)));
        retval.put("get-filter-items-json", retval.get(ParamName.getDocParamMinified(2774)));

        // Removing the source keys afterwards leaves each value under its fixed name only.
        retval.remove(ParamName.getDocParamMinified(3998));
        retval.remove(ParamName.getDocParamMinified(2774));
        return retval;
    }

    @Override
    public HashMap<String, String> filterSearchJson(VQLSessionPtr session, String sessionId, String sheet, String fieldNameString, String membershipTarget, String query, int maxRows)
    {
        String commandName = "filter-search";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2734), sheet);
        args.put(ParamName.getDocParamMinified(2128), fieldNameString);
        args.put(ParamName.getDocParamMinified(5943), membershipTarget);
        args.put(ParamName.getDocParamMinified(2431), query);
        args.put(ParamName.getDocParamMinified(3317), Integer.toString(maxRows));

        HashMap<String, String> retval = doCommand(sessionId, args, commandName, ParamName.getDocParamMinified(6592), new ParsePresModelToStringMap(), new DefaultHashMap() , session);
        if (retval == null) {
            retval = new HashMap<String, String>();
        }
        // Same renaming as getFilterItemsJson, using this command's own source keys and target
        // names.
        retval.put("filter-search-json-response", retval.get(ParamName.getDocParamMinified(3999)));
        retval.put("filter-search-json", retval.get(ParamName.getDocParamMinified(2768)));

        retval.remove(ParamName.getDocParamMinified(3999));
        retval.remove(ParamName.getDocParamMinified(2768));
        return retval;
    }

    @Override
    public HashMap<String, String> filterSearchWithIndexJson(VQLSessionPtr session, String sessionId, String sheet, String fieldId, String membershipTarget, String query, int maxRows, String domain)
    {
        String commandName = "filter-search-with-index";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2734), sheet);
        args.put(ParamName.getDocParamMinified(2128), fieldId);
        args.put(ParamName.getDocParamMinified(5943), membershipTarget);
        args.put(ParamName.getDocParamMinified(2431), query);
        args.put(ParamName.getDocParamMinified(3317), Integer.toString(maxRows));
        args.put(ParamName.getDocParamMinified(2136), domain);

        HashMap<String, String> retval = doCommand(sessionId, args, commandName, ParamName.getDocParamMinified(6594), new ParsePresModelToStringMap(), new DefaultHashMap() , session);
        if (retval == null) {
            retval = new HashMap<String, String>();
        }
        // Same renaming again, with the with-index source keys and target names.
        retval.put("filter-search-with-index-json-response", retval.get(ParamName.getDocParamMinified(4000)));
        retval.put("filter-search-with-index-json", retval.get(ParamName.getDocParamMinified(2769)));

        retval.remove(ParamName.getDocParamMinified(4000));
        retval.remove(ParamName.getDocParamMinified(2769));
        return retval;
    }

    @Override
    public String exportCrossTab(VQLSessionPtr session, String sessionId, String viewId, boolean useTabs)
    {
        String commandName = "export-crosstab-to-csvserver";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2470), viewId);
        args.put(ParamName.getDocParamMinified(1805), Boolean.toString(useTabs));

        HashMap<String, String> fileDownloadPresModel = doCommand(sessionId, args, commandName, ParamName.getDocParamMinified(5268), new ParsePresModelToStringMap(), new DefaultHashMap() , session);

        // The reply carries a key rather than a path; the session's temp file owner resolves that
        // key to a file, and the file's path is returned.
        String resultKey = fileDownloadPresModel.get(ParamName.getDocParamMinified(2727));
        return session.GetServerTempFileOwner().GetServerTempFile(resultKey,true).Get().GetPath();
    }

    @Override
    public String showDataExportToCSV(VQLSessionPtr session, String sessionId, String viewId, boolean isSummary, boolean allColumns, String tableId, String fileFormat, String separator)
    {
        // Summary and underlying exports are separate commands; only the underlying export also
        // sends the all-columns flag and the table id.
        String commandName = isSummary ? "show-data-export-summary-to-csvserver"
                :  "show-data-export-underlying-to-csvserver";

        HashMap<String, String> args = new HashMap<String, String>();
        args.put(ParamName.getDocParamMinified(2470), viewId);
        args.put(ParamName.getDocParamMinified(2129), fileFormat);
        args.put(ParamName.getDocParamMinified(2135), separator);

        if(!isSummary)
        {
            args.put(ParamName.getDocParamMinified(1166), Boolean.toString(allColumns));
            args.put(ParamName.getDocParamMinified(2293), tableId);
        }

       // The result field comes back as text, or "" if it is missing.
       return doCommand(sessionId, args, commandName, ParamName.getDocParamMinified(2132), new ParseString(), new DefaultString() , session);
    }
}
