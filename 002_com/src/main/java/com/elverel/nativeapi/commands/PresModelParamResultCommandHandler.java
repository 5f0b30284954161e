/*
 * Sends one command to the worker whose only argument is a presentation model, then optionally
 * turns the reply back into a typed presentation model. Three static maps keyed by CommandName
 * supply what each command needs: its namespace, an integer that ParamName converts into the
 * argument name, and the key under which the result is read. A call looks up all three, builds the
 * request with Parameters, passes it to the injected IVizqlWorker, and for the typed overload
 * hands the CommandResult to CommandResultDeserializer. Supporting a new command means adding
 * entries to these maps.
 */
package com.elverel.nativeapi.commands;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.nativeapi.util.GenericPresModelParameter;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Spring bean; the single package-private constructor is used for injection, so the worker is
 * supplied by the container.
 */
@Component
class PresModelParamResultCommandHandler {
    PresModelParamResultCommandHandler(IVizqlWorker worker)
    {
        this.m_worker = worker;
    }

    /**
     * Traced for AssembleWorkbook: namespace TabSrv, argument name from
     * getVizqlserverParamMinified(0x1DF4), paramPM serialized to JSON under that name, then the
     * reply is read under "assembleWorkbookResult" and deserialized into resultPresModelClass. The
     * command name string is also passed to extract alongside the result.
     */
    public <P extends IPresentationModel, R extends IPresentationModel> R invokeCommand(
            IVqlSessionId vqlSessionId, CommandName cmdName, P paramPM, Class<R> resultPresModelClass)
    {
        Parameters bld = Parameters.builder(vqlSessionId, S_NS_MAP.get(cmdName), cmdName)
                .add(ParamName.getVizqlserverParamMinified(S_PARAM_MAP.get(cmdName)), paramPM);

        // Blocking round trip through the worker; its CommandResult is the only input to the
        // deserialization below.
        final VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());

        return CommandResultDeserializer.extract(result, S_RESULT_MAP.get(cmdName),
                new GenericPresModelParameter<>(resultPresModelClass),
                cmdName.toString());
    }

    /**
     * Builds exactly the same request as the typed overload but ignores whatever the worker
     * returns, so no result key or result class is needed.
     */
    public <P extends IPresentationModel> void invokeCommand(IVqlSessionId vqlSessionId, CommandName cmdName, P paramPM)
    {
        Parameters bld = Parameters.builder(vqlSessionId, S_NS_MAP.get(cmdName), cmdName)
                .add(ParamName.getVizqlserverParamMinified(S_PARAM_MAP.get(cmdName)), paramPM);

        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * Namespace per command; every entry shown maps to TabSrv.
     */
    private static final Map<CommandName, CommandNamespace> S_NS_MAP = new HashMap<CommandName, CommandNamespace>() {{
        put(CommandName.AppendExtract                       , CommandNamespace.TabSrv);
        put(CommandName.AssembleDatasource                  , CommandNamespace.TabSrv);
        put(CommandName.AssembleWorkbook                    , CommandNamespace.TabSrv);
        put(CommandName.BeginDisassembleDatasource          , CommandNamespace.TabSrv);
        put(CommandName.BeginDisassembleWorkbook            , CommandNamespace.TabSrv);
        put(CommandName.CreateExtracts                      , CommandNamespace.TabSrv);
        put(CommandName.FinishDisassembleDatasource         , CommandNamespace.TabSrv);
        put(CommandName.FinishDisassembleWorkbook           , CommandNamespace.TabSrv);
        put(CommandName.IncrementExtracts                   , CommandNamespace.TabSrv);
        put(CommandName.InjectExtract                       , CommandNamespace.TabSrv);
        put(CommandName.MapExtractPaths                     , CommandNamespace.TabSrv);
        put(CommandName.PrepareAppendExtract                , CommandNamespace.TabSrv);
        put(CommandName.PrepareIncrementExtracts            , CommandNamespace.TabSrv);
        put(CommandName.RefreshExtracts                     , CommandNamespace.TabSrv);
        put(CommandName.RemoveExtracts                      , CommandNamespace.TabSrv);
        put(CommandName.ReplaceExtract                      , CommandNamespace.TabSrv);
        put(CommandName.SetAccelerationStates               , CommandNamespace.TabSrv);
        put(CommandName.SetSessionExtracts                  , CommandNamespace.TabSrv);
        put(CommandName.UpdateExtractLocationsInSession     , CommandNamespace.TabSrv);
        put(CommandName.UpdateExtractPaths                  , CommandNamespace.TabSrv);
        put(CommandName.UpdateGeocodingPaths                , CommandNamespace.TabSrv);
        put(CommandName.UpgradeExtracts                     , CommandNamespace.TabSrv);
    }};

    /**
     * Integer per command, handed to ParamName.getVizqlserverParamMinified to produce the name of
     * the single argument that carries the parameter model.
     */
    private static final Map<CommandName, Integer> S_PARAM_MAP = new HashMap<CommandName, Integer>() {{
        put(CommandName.AppendExtract                       , 0x1dd6);
        put(CommandName.AssembleDatasource                  , 0x1DF8);
        put(CommandName.AssembleWorkbook                    , 0x1DF4);
        put(CommandName.BeginDisassembleDatasource          , 0x1DEC);
        put(CommandName.BeginDisassembleWorkbook            , 0x1DE4);
        put(CommandName.CreateExtracts                      , 0x1DCE);
        put(CommandName.FinishDisassembleDatasource         , 0x1DF0);
        put(CommandName.FinishDisassembleWorkbook           , 0x1DE8);
        put(CommandName.IncrementExtracts                   , 0x1DC6);
        put(CommandName.InjectExtract                       , 0x1DA6);
        put(CommandName.MapExtractPaths                     , 0x1DAA);
        put(CommandName.PrepareAppendExtract                , 0x1DDA);
        put(CommandName.PrepareIncrementExtracts            , 0x1DCA);
        put(CommandName.RemoveExtracts                      , 0x1DD2);
        put(CommandName.RefreshExtracts                     , 0x1DBE);
        put(CommandName.ReplaceExtract                      , 0x1DDE);
        put(CommandName.SetAccelerationStates               , 0x1D96);
        put(CommandName.SetSessionExtracts                  , 0x1DAC);
        put(CommandName.UpdateExtractLocationsInSession     , 0x1DE2);
        put(CommandName.UpdateExtractPaths                  , 0x1D9E);
        put(CommandName.UpdateGeocodingPaths                , 0x1DA2);
        put(CommandName.UpgradeExtracts                     , 0x1DC2);
    }};

    /**
     * Key per command that CommandResultDeserializer.extract reads from the CommandResult when a
     * typed result is requested.
     */
    private static final Map<CommandName, String> S_RESULT_MAP = new HashMap<CommandName, String>() {{
        put(CommandName.AppendExtract                       , "appendExtractResult");
        put(CommandName.AssembleDatasource                  , "assembleDatasourceResult");
        put(CommandName.AssembleWorkbook                    , "assembleWorkbookResult");
        put(CommandName.BeginDisassembleDatasource          , "beginDisassembleDatasourceResult");
        put(CommandName.BeginDisassembleWorkbook            , "beginDisassembleWorkbookResult");
        put(CommandName.CreateExtracts                      , "createExtractsResult");
        put(CommandName.FinishDisassembleDatasource         , "finishDisassembleDatasourceResult");
        put(CommandName.FinishDisassembleWorkbook           , "finishDisassembleWorkbookResult");
        put(CommandName.IncrementExtracts                   , "incrementExtractsResult");
        put(CommandName.InjectExtract                       , "injectExtractResult");
        put(CommandName.PrepareAppendExtract                , "prepareAppendExtractResult");
        put(CommandName.PrepareIncrementExtracts            , "prepareIncrementExtractsResult");
        put(CommandName.RefreshExtracts                     , "refreshExtractsResult");
        put(CommandName.RemoveExtracts                      , "removeExtractsResult");
        put(CommandName.ReplaceExtract                      , "replaceExtractResult");
        put(CommandName.UpdateExtractPaths                  , "updateExtractPathsResult");
        put(CommandName.UpdateGeocodingPaths                , "updateGeocodingPathsResult");
        put(CommandName.UpgradeExtracts                     , "upgradeExtractsResult");
    }};

    /**
     * Transport used for every call; set once by the constructor.
     */
    private final IVizqlWorker m_worker;
}
