/*
 * Runs a two-step PDF export against the vizql worker. getExportPdfOptions fetches the session's
 * current PDF options. exportPdfServer sends the pdfOptions of an ExportPdfOptionsResult back to
 * produce the file, so a result from the first call, adjusted through its setters, is the natural
 * input to the second. Both replies are UTF-8 JSON parsed with a shared Jackson mapper. Parse
 * failures become TableauRuntimeException with a different error code for each step.
 */
package com.elverel.domain.vizexport.commands;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.commands.CommandNamespace;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.commands.Parameters;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

// Pdf Export commands
@Component
public class ExportPdfCommands {
    private final ObjectMapper m_mapper = new ObjectMapper();
    private final IVizqlWorker m_worker;

    // GetExportPdfOptions
    public ExportPdfOptionsResult getExportPdfOptions(IVqlSessionId vqlSessionId) {

        // The options query carries nothing beyond the session, namespace and command name.
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv, CommandName.GetExportPdfOptions);

        final VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());

        return  deserializeGetExportPdfOptionsResult(result.getResult().toStringUtf8());
    }

    ExportPdfOptionsResult deserializeGetExportPdfOptionsResult(String result) {
        try {
            final ExportPdfOptionsResult info = m_mapper.readValue(result, ExportPdfOptionsResult.class);
            return info;
        } catch (IOException e) {
            // Wraps the Jackson error in an unchecked TableauRuntimeException. This error code
            // differs from the one used for the export reply, so the failing step can be told
            // apart.
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1091439508), TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), e);
        }
    }

    // ExportPdfServer
    public ExportFileResult exportPdfServer(IVqlSessionId vqlSessionId, ExportPdfOptionsResult exportOptions) {
        // Only the pdfOptions field is sent. The worker sees any page size, layout or sheet
        // selection changes made on it before this call.
        final VizqlWorkerCommand.CommandParameters params = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv, CommandName.ExportPdfServer)
                .add(ParamName.getDocParamMinified(5250), exportOptions.pdfOptions)
                .build();
        final VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(params);
        return deserializeExportPdfServerResult(result.getResult().toStringUtf8());
    }

    ExportFileResult deserializeExportPdfServerResult(String result) {
        try {
            final ExportFileResult info = m_mapper.readValue(result, ExportFileResult.class);
            return info;
        } catch (IOException e) {
            // Same wrapping as the options parse, with its own error code for the export step.
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1665327033), TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Spring supplies the worker, and the mapper is created per instance.
     */
    @Autowired
    public ExportPdfCommands(IVizqlWorker vizqlWorker) {
        m_worker = vizqlWorker;
    }
}
