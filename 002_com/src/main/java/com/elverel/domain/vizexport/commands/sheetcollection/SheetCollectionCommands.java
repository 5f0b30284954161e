package com.elverel.domain.vizexport.commands.sheetcollection;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.commands.CommandNamespace;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.commands.Parameters;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Wrapper type around VizQLServer sheet collection commands
 */
@Service
public class SheetCollectionCommands {
    /**
     * Shared by every call of this singleton service and never reconfigured, so concurrent reads
     * can use it.
     */
    private final ObjectMapper m_mapper = new ObjectMapper();
    private final IVizqlWorker m_worker;

    @Autowired
    public SheetCollectionCommands(IVizqlWorker vizqlWorker)
    {
        m_worker = vizqlWorker;
    }

    /**
     * Executes the "GetSheetIdentifierForSheetName" command and
     * returns a potentially null result from VizQLServer
     *
     * @param vqlSessionId
     *  vtsession and psession id info
     *
     * @param sheetParams
     *  The parameters for the request which is the sheetName or viewName
     *
     * @return
     *  Potentially null result, or a populated object with the
     *  'sheetdocId' value
     */
    public GetSheetIdentifierForSheetNameResult getSheetIdentifierForSheetName(
        IVqlSessionId vqlSessionId, GetSheetIdentifierForSheetNameParams sheetParams) {

        // A null sheetParams fails here with NullPointerException before any command is sent.
        VizqlWorkerCommand.CommandParameters commandParams = Parameters.builder(
            vqlSessionId, CommandNamespace.TabDoc, CommandName.GetSheetIdentifierForSheetName)
            .add(ParamName.getDocParamMinified(2735), sheetParams.sheetName)
            .build();

        final VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(commandParams);
        // The payload is read as UTF-8; a JSON null yields a null result.
        return deserializeResult(result.getResult().toStringUtf8());
    }

    /**
     * Converts the JSON string returned for this request into an instance
     * of the type GetSheetIdentifierForSheetNameResult.
     *
     * @param result
     *  The json string result returned from VizQLServer
     *
     * @return
     *  A populated GetSheetIdentifierForSheetNameResult instance constructed
     *  from the JSON string argument.
     *
     * @throws IllegalArgumentException
     *  If the JSON string could not be read
     *
     */
    GetSheetIdentifierForSheetNameResult deserializeResult(String result) {
        try {
            // A default ObjectMapper fails on unknown properties, so an extra key in the reply
            // ends in IllegalArgumentException.
            return m_mapper.readValue(result, GetSheetIdentifierForSheetNameResult.class);
        } catch (IOException e) {
            // Parse errors are IOExceptions too; wrapping keeps the cause and spares callers a
            // checked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
