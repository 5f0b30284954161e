/*
 * Requests a PowerPoint export from the vizql worker for a session and parses the UTF-8 JSON reply
 * into an ExportFileResult. createParams is static, so the command parameters can be built without
 * a worker. It passes the origin URL as given and the selected sheet ids as one JSON array string
 * made with Gson. A reply that fails to parse surfaces as IllegalArgumentException.
 */
package com.elverel.domain.vizexport.commands;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.commands.CommandNamespace;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.commands.Parameters;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * To export powerpoint
 */
@Component
public class PowerPointExportCommands {
    private final IVizqlWorker m_worker;
    private final ObjectMapper m_mapper = new ObjectMapper();

    public ExportFileResult getPowerPointExportServer(IVqlSessionId vqlSessionId, PowerPointExportParams powerPointExportParams) {
        final VizqlWorkerCommand.CommandParameters params = createParams(vqlSessionId, powerPointExportParams);
        final VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(params);
        return deserializePowerPointExportResult(result.getResult().toStringUtf8());
    }

    static VizqlWorkerCommand.CommandParameters createParams(IVqlSessionId vqlSessionId, PowerPointExportParams powerPointExportParams) {
        // The whole id list travels as a single string: ids a and b give ["a","b"], and an empty
        // list gives [].
        String selectedSheetIDsAsString = new Gson().toJson(powerPointExportParams.selectedSheetIDs);
        return Parameters.builder(vqlSessionId, CommandNamespace.TabSrv, CommandName.PowerPointExportServer)
                .add(ParamName.getDocParamMinified(2751), powerPointExportParams.exportOriginURL)
                .add(ParamName.getDocParamMinified(2887), selectedSheetIDsAsString)
                .build();
    }

    ExportFileResult deserializePowerPointExportResult(String result) {
        try {
            return m_mapper.readValue(result, ExportFileResult.class);
        } catch (IOException e) {
            // Wraps the checked Jackson error as an unchecked exception so callers need no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
    }

    @Autowired
    public PowerPointExportCommands(IVizqlWorker vizqlWorker) {
        m_worker = vizqlWorker;
    }
}
