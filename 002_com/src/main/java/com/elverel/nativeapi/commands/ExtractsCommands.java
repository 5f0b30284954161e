/*
 * Builds extract-related commands for a session, sends them to a worker, and turns the replies
 * into result objects. There are two paths. Some methods fill a Parameters builder with named
 * values and call the worker's invokeCommandInternal directly, then decode the reply through
 * CommandResultDeserializer. Others fill a param pres model and pass it to the
 * PresModelParamResultCommandHandler, then repackage the returned result pres model into the
 * interface's result types. The injected worker and handler are shared by every call, and the
 * class keeps no other state between calls.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.enums.PublishedResourceType;
import com.elverel.nativeapi.presmodels.AppendExtractParamPresModel;
import com.elverel.nativeapi.presmodels.AppendExtractResultPresModel;
import com.elverel.nativeapi.presmodels.CreateExtractsParamPresModel;
import com.elverel.nativeapi.presmodels.CreateExtractsResultPresModel;
import com.elverel.nativeapi.presmodels.ExtractSettingsInfoPresModel;
import com.elverel.nativeapi.presmodels.IncrementExtractsParamPresModel;
import com.elverel.nativeapi.presmodels.IncrementExtractsResultPresModel;
import com.elverel.nativeapi.presmodels.InjectExtractParamPresModel;
import com.elverel.nativeapi.presmodels.MapExtractPathsParamPresModel;
import com.elverel.nativeapi.presmodels.MaterializationResultPresModel;
import com.elverel.nativeapi.presmodels.MaterializedQueriesForDataSourcePresModel;
import com.elverel.nativeapi.presmodels.MaterializedQueriesForDataSourcesPresModel;
import com.elverel.nativeapi.presmodels.MaterializedSheetNamesPresModel;
import com.elverel.nativeapi.presmodels.PrepareAppendExtractParamPresModel;
import com.elverel.nativeapi.presmodels.PrepareAppendExtractResultPresModel;
import com.elverel.nativeapi.presmodels.PrepareIncrementExtractsParamPresModel;
import com.elverel.nativeapi.presmodels.PrepareIncrementExtractsResultPresModel;
import com.elverel.nativeapi.presmodels.RefreshExtractsParamPresModel;
import com.elverel.nativeapi.presmodels.RefreshExtractsResultPresModel;
import com.elverel.nativeapi.presmodels.RemoveExtractsParamPresModel;
import com.elverel.nativeapi.presmodels.RemoveExtractsResultPresModel;
import com.elverel.nativeapi.presmodels.ReplaceExtractParamPresModel;
import com.elverel.nativeapi.presmodels.ReplaceExtractResultPresModel;
import com.elverel.nativeapi.presmodels.SetAccelerationStatesParamPresModel;
import com.elverel.nativeapi.presmodels.SetSessionExtractsParamPresModel;
import com.elverel.nativeapi.presmodels.SheetCustomizedViewXMLsListPresModel;
import com.elverel.nativeapi.presmodels.SheetCustomizedViewXMLsPresModel;
import com.elverel.nativeapi.presmodels.UpdateExtractLocationsInSessionParamPresModel;
import com.elverel.nativeapi.presmodels.UpdateExtractPathsParamPresModel;
import com.elverel.nativeapi.presmodels.UpdateExtractPathsResultPresModel;
import com.elverel.nativeapi.presmodels.UpgradeExtractsParamPresModel;
import com.elverel.nativeapi.presmodels.UpgradeExtractsResultPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.nativeapi.util.GenericPresModelParameter;
import com.elverel.nativeapi.util.MaterializationResultParameter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ExtractsCommands implements IExtractsCommands
{
    /**
     * Used only when serializing the precomputed materialized queries fails.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    /**
     * Receives the commands built with Parameters. Its CommandResult is decoded by the methods
     * that return a value and ignored by the void ones.
     */
    private final IVizqlWorker m_worker;
    /**
     * Carries the commands whose arguments and replies are pres models. An overload without a
     * result class is used where no reply is read.
     */
    private final PresModelParamResultCommandHandler m_pmCmdHandler;

    @Autowired
    public ExtractsCommands(IVizqlWorker vizqlWorker, PresModelParamResultCommandHandler pmCmdHandler)
    {
        m_worker = vizqlWorker;
        m_pmCmdHandler = pmCmdHandler;
    }

    /**
     * Sends four strings under minified doc parameter names: the keychain, the datasource name,
     * the source path and the target file path. Nothing is read back from the reply.
     */
    @Override
    public void downloadDatasourceTdeExtracts(IVqlSessionId vqlSessionId, String xmlKeychain,
            String datasourceName, String srcTdsPath, String filePath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.DownloadDatasourceTdeExtracts);
        bld.add(ParamName.getDocParamMinified(2789), xmlKeychain);
        bld.add(ParamName.getDocParamMinified(2420), datasourceName);
        bld.add(ParamName.getDocParamMinified(2462), srcTdsPath);
        bld.add(ParamName.getDocParamMinified(2426), filePath);
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * Uses the same four parameter keys as the TDE download and differs only in command name. A
     * change to one parameter list should be matched in the other.
     */
    @Override
    public void downloadDatasourceConnectedExtracts(IVqlSessionId vqlSessionId, String xmlKeychain,
            String datasourceName, String srcTdsPath, String filePath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.DownloadDatasourceConnectedExtracts);
        bld.add(ParamName.getDocParamMinified(2789), xmlKeychain);
        bld.add(ParamName.getDocParamMinified(2420), datasourceName);
        bld.add(ParamName.getDocParamMinified(2462), srcTdsPath);
        bld.add(ParamName.getDocParamMinified(2426), filePath);
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * The workbook name goes under a different key (2739) than the datasource downloads use. The
     * keychain, source path and file path keys are shared with them.
     */
    @Override
    public void downloadWorkbookTdeExtracts(IVqlSessionId vqlSessionId, String xmlKeychain,
            String workbookName, String srcTwbPath, String filePath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.DownloadWorkbookTdeExtracts);
        bld.add(ParamName.getDocParamMinified(2789), xmlKeychain);
        bld.add(ParamName.getDocParamMinified(2739), workbookName);
        bld.add(ParamName.getDocParamMinified(2462), srcTwbPath);
        bld.add(ParamName.getDocParamMinified(2426), filePath);
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * Same parameter layout as downloadWorkbookTdeExtracts, sent under the connected-extracts
     * command name.
     */
    @Override
    public void downloadWorkbookConnectedExtracts(IVqlSessionId vqlSessionId, String xmlKeychain,
            String workbookName, String srcTwbPath, String filePath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.DownloadWorkbookConnectedExtracts);
        bld.add(ParamName.getDocParamMinified(2789), xmlKeychain);
        bld.add(ParamName.getDocParamMinified(2739), workbookName);
        bld.add(ParamName.getDocParamMinified(2462), srcTwbPath);
        bld.add(ParamName.getDocParamMinified(2426), filePath);
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * The two working paths, the keychain and the view directory are always sent. Every other
     * argument is added only when present. The reply's "materializationResult" entry is decoded
     * into a MaterializationResultPresModel.
     */
    @Override
    public MaterializationResultPresModel materializeWorkbookViews(IVqlSessionId vqlSessionId, String xmlKeychain,
        List<String> allowedDatasourcesByName, String materializedViewDirectoryPath,
        String materializedQuerySosWorkingPath, String materializedViewSosWorkingPath,
        String secondaryWhiteListString, Integer encryptedType, String kek, List<String> sheetNames,
        String workbookLuid, Map<String, String[]> customizedViewXMLs)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
            CommandName.MaterializeWorkbookViews);
        // These two working paths use plain literal keys, while most other values use minified
        // parameter names.
        bld.add("queryDirectoryPath", materializedQuerySosWorkingPath);
        bld.add("viewDirectoryPath", materializedViewSosWorkingPath);
        bld.add(ParamName.getDocParamMinified(2789), xmlKeychain);
        bld.add(ParamName.getVizqlserverParamMinified(7504), materializedViewDirectoryPath);
        // Null when the list is null or empty, so in that case no datasource filter parameter is
        // sent at all.
        String filter = convertListToBracketDelimitedString(allowedDatasourcesByName);
        if (filter != null) {
            bld.add(ParamName.getDocParamMinified(2404), filter);
        }
        // StringUtils.isEmpty treats null and "" alike, so both leave the whitelist out.
        if (!StringUtils.isEmpty(secondaryWhiteListString))
        {
            bld.add("secondaryWhiteList", secondaryWhiteListString);
        }
        // A null type is skipped. A non-null one is sent unboxed as an int.
        if (encryptedType != null) {
            bld.add("materializedViewsEncType", encryptedType.intValue());
        }
        // Only null is checked here, so an empty kek string is still sent.
        if (kek != null) {
            bld.add("materializedViewsEncKek", kek);
        }
        // A null or empty list sends nothing. Otherwise the names are copied into an array inside
        // a sheet-names pres model.
        if (!CollectionUtils.isEmpty(sheetNames)) {
            MaterializedSheetNamesPresModel sheetNamesPresModel = new MaterializedSheetNamesPresModel();
            sheetNamesPresModel.sheetNames = sheetNames.stream().toArray(String[]::new);
            bld.add(ParamName.getVizqlserverParamMinified(7572), sheetNamesPresModel);
        }
        // Each map entry becomes one per-sheet pres model. For example, {"Sheet1": [a, b],
        // "Sheet2": [c]} gives a two-element array: Sheet1 with [a, b] and Sheet2 with [c]. The
        // array order follows the map's iteration order.
        if (!CollectionUtils.isEmpty(customizedViewXMLs)) {
            // Sized to the map so the loop below fills every slot exactly once.
            SheetCustomizedViewXMLsPresModel[] sheetCustomizedViewXMLsPresModels = new SheetCustomizedViewXMLsPresModel[customizedViewXMLs.size()];
            // Walks the slots in step with the entry iterator and ends equal to the map size.
            int i = 0;
            for (Map.Entry<String, String[]> entry : customizedViewXMLs.entrySet()) {
                sheetCustomizedViewXMLsPresModels[i] = new SheetCustomizedViewXMLsPresModel();
                sheetCustomizedViewXMLsPresModels[i].sheetName = entry.getKey();
                // The caller's String[] is stored by reference, not copied.
                sheetCustomizedViewXMLsPresModels[i].customizedViewXMLLists = entry.getValue();
                i++;
            }
            SheetCustomizedViewXMLsListPresModel sheetCustomizedViewXMLsListPresModel = new SheetCustomizedViewXMLsListPresModel();
            sheetCustomizedViewXMLsListPresModel.sheetCustomizedViewXMLsLists = sheetCustomizedViewXMLsPresModels;
            bld.add(ParamName.getVizqlserverParamMinified(7580), sheetCustomizedViewXMLsListPresModel);
        }
        // The workbook LUID is left out when null or empty.
        if (!StringUtils.isEmpty(workbookLuid)) {
            bld.add(ParamName.getVizqlserverParamMinified(7513), workbookLuid);
        }
        // The deserializer receives the command's name along with the result key and the parameter
        // type to decode.
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return CommandResultDeserializer.extract(result, "materializationResult", new MaterializationResultParameter(), CommandName.MaterializeWorkbookViews.toString());
    }

    /**
     * Copies the caller's map into a new HashMap before sending, so later changes by the caller do
     * not reach the pres model. A null map fails in the HashMap constructor. No reply is read.
     */
    @Override
    public void setAccelerationStatesForWorkbook(IVqlSessionId vqlSessionId, Map<String, String> accelerationStateMap)
    {
        SetAccelerationStatesParamPresModel pm = new SetAccelerationStatesParamPresModel();
        pm.states = new HashMap<>(accelerationStateMap);
        m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.SetAccelerationStates, pm);
    }

    /**
     * Sends the key under a minified vizqlserver name and returns the string list found under
     * another minified name in the reply.
     */
    @Override
    public List<String> loadStatsFromRedis(IVqlSessionId vqlSessionId, String key)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv, CommandName.LoadStatsFromRedis);
        bld.add(ParamName.getVizqlserverParamMinified(7516), key);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return CommandResultDeserializer.extractStringList(result, ParamName.getVizqlserverParamMinified(7530), CommandName.LoadStatsFromRedis.toString());
    }

    /**
     * Uses the same key parameter as loadStatsFromRedis and ignores the reply.
     */
    @Override
    public void dropStatsFromRedis(IVqlSessionId vqlSessionId, String key)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv, CommandName.DropStatsFromRedis);
        bld.add(ParamName.getVizqlserverParamMinified(7516), key);
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * Like materializeWorkbookViews, but the caller supplies, per datasource, the query file names
     * to use, and these are sent as a single JSON string. Encryption, sheet, customized-view and
     * LUID options are not sent. If serialization fails, the method returns null without
     * contacting the worker. workbookId only appears in the log message.
     */
    @Override
    public MaterializationResultPresModel materializeWorkbookViewsGivenQueries(
        IVqlSessionId vqlSessionId,
        String xmlKeychain,
        List<String> allowedDatasourcesByName,
        String materializedViewDirectoryPath,
        String materializedQuerySosWorkingPath,
        String materializedViewSosWorkingPath,
        String secondaryWhiteListString,
        Map<String, List<String>> materializedQueries,
        int workbookId)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
            CommandName.MaterializeWorkbookViewsGivenQueries);
        bld.add("queryDirectoryPath", materializedQuerySosWorkingPath);
        bld.add("viewDirectoryPath", materializedViewSosWorkingPath);
        bld.add(ParamName.getDocParamMinified(2789), xmlKeychain);
        bld.add(ParamName.getVizqlserverParamMinified(7504), materializedViewDirectoryPath);

        // Stays null unless Jackson succeeds; the check after the try block depends on that.
        String serializedMaterializedQueries = null;
        MaterializedQueriesForDataSourcesPresModel presModel = new MaterializedQueriesForDataSourcesPresModel();
        // One element per map entry, in map iteration order. For example, {"ds1": [q1, q2]} yields
        // a single element whose datasourceName is "ds1" and whose queryFileNames is [q1, q2].
        presModel.materializedQueries = new MaterializedQueriesForDataSourcePresModel[materializedQueries.size()];
        int k = 0;
        for (Map.Entry<String, List<String>> entry : materializedQueries.entrySet()) {
            MaterializedQueriesForDataSourcePresModel query  = new MaterializedQueriesForDataSourcePresModel();
            query.datasourceName = entry.getKey();
            // A null list as a map value fails here with a NullPointerException.
            query.queryFileNames = entry.getValue().toArray(new String[] {});
            presModel.materializedQueries[k] = query;
            k++;
        }

        try {
            // A new ObjectMapper is created on each call, and Jackson renders the whole pres model
            // as one JSON string.
            ObjectMapper mapper = new ObjectMapper();
            serializedMaterializedQueries = mapper.writeValueAsString(presModel);
        } catch (IOException e) {
            m_logger.error("tableau-materialized-views: cannot serialize materialized queries.\n"
                    + "Workbook ID: " + workbookId + "\n" + "Error message: " + e.getMessage());
        }

        if (serializedMaterializedQueries == null)
        {
            // Callers must handle null, which here means nothing was sent to the worker.
            return null;
        }
        // The JSON travels under a literal key, while the filter and whitelist that follow use the
        // same rules as materializeWorkbookViews.
        bld.add("materializedQueriesForDatasources", serializedMaterializedQueries);

        // With a null or empty list, no filter is sent.
        String filter = convertListToBracketDelimitedString(allowedDatasourcesByName);
        if (filter != null)
        {
            bld.add(ParamName.getDocParamMinified(2404), filter);
        }
        if (!StringUtils.isEmpty(secondaryWhiteListString))
        {
            bld.add("secondaryWhiteList", secondaryWhiteListString);
        }
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        // Decoded the same way as in materializeWorkbookViews.
        return CommandResultDeserializer.extract(result, "materializationResult", new MaterializationResultParameter(), CommandName.MaterializeWorkbookViews.toString());
    }

    /**
     * Fills a CreateExtracts param pres model and sends it through the pres-model handler. The
     * reply's old and new extract lists are each converted with TypedExtractPath.fromPresModel
     * into the interface's result.
     */
    @Override
    public CreateExtractsResult createExtracts(
            IVqlSessionId vqlSessionId,
            String xmlKeychain,
            List<String> allowedDatasourcesByName,
            String suggestedPath,
            String secondaryWhiteListString,
            String materializedCalcOption,
            PublishedResourceType resourceType,
            ExtractSettingsInfoPresModel extractSettings)
    {
        CommandName cmdName = CommandName.CreateExtracts;
        CreateExtractsParamPresModel param = new CreateExtractsParamPresModel();
        param.keychain = xmlKeychain;
        param.suggestedPath = suggestedPath;
        // A null list stays null, but an empty list becomes an empty array.
        // convertListToBracketDelimitedString treats both cases alike.
        param.dataSources = allowedDatasourcesByName != null ? allowedDatasourcesByName.toArray(new String[]{}) : null;
        param.secondaryWhitelist = secondaryWhiteListString;
        param.materializedCalcOption = materializedCalcOption;
        param.resourceType = resourceType;
        // Same pres model type that getExtractSettings returns, so settings read from one
        // datasource can be passed back in here.
        param.extractSettingsInfo = extractSettings;
        CreateExtractsResultPresModel pm = m_pmCmdHandler.invokeCommand(vqlSessionId,
                cmdName,
                param,
                CreateExtractsResultPresModel.class);
        // Converts the old and new extract lists separately, keeping the two sets distinct in the
        // result.
        return new CreateExtractsResult(TypedExtractPath.fromPresModel(pm.oldExtracts),
                TypedExtractPath.fromPresModel(pm.newExtracts));
    }

    /**
     * Sends keychain, suggested path, allowed datasources, whitelist and calc option. Refreshed
     * names, skipped typed paths and the upgradeDocumentVersion value are returned.
     */
    @Override
    public RefreshExtractsResult refreshExtracts(
            IVqlSessionId vqlSessionId,
            String xmlKeychain,
            List<String> allowedDatasourcesByName,
            String suggestedPath,
            String secondaryWhiteListString,
            String materializedCalcOption)
    {
        RefreshExtractsParamPresModel param = new RefreshExtractsParamPresModel();
        param.keychain = xmlKeychain;
        param.suggestedPath = suggestedPath;
        // As in createExtracts, null passes as null and an empty list becomes an empty array.
        param.allowedDataSources = allowedDatasourcesByName != null ? allowedDatasourcesByName.toArray(new String[]{}) : null;
        param.secondaryWhitelist = secondaryWhiteListString;
        param.materializedCalcOption = materializedCalcOption;

        RefreshExtractsResultPresModel pm = m_pmCmdHandler.invokeCommand(vqlSessionId,
                CommandName.RefreshExtracts,
                param,
                RefreshExtractsResultPresModel.class);
        // A null refreshed array becomes an empty immutable list. Otherwise ImmutableList.copyOf
        // takes a copy, detaching the result from the pres model's array.
        return new RefreshExtractsResult(pm.refreshedExtracts != null ?
                ImmutableList.copyOf(pm.refreshedExtracts) : ImmutableList.<String>of(),
                TypedExtractPath.fromPresModel(pm.skippedExtracts),
                pm.upgradeDocumentVersion);
    }

    /**
     * Sends keychain, suggested path and destination path, and returns the handler's result pres
     * model as is, without repackaging.
     */
    @Override
    public UpgradeExtractsResultPresModel upgradeExtracts(
            IVqlSessionId vqlSessionId,
            String xmlKeychain,
            String suggestedPath,
            String dstPath)
    {
        UpgradeExtractsParamPresModel param = new UpgradeExtractsParamPresModel();
        param.keychain = xmlKeychain;
        param.suggestedPath = suggestedPath;
        param.destinationPath = dstPath;

        return m_pmCmdHandler.invokeCommand(vqlSessionId,
                CommandName.UpgradeExtracts,
                param,
                UpgradeExtractsResultPresModel.class);
    }


    /**
     * Like refreshExtracts, but also sends the individualExtractStorage flag. The reply's summary
     * and upgradeDocumentVersion are returned alongside the refreshed names.
     */
    @Override
    public IExtractsCommands.IncrementExtractsResult incrementExtracts(
            IVqlSessionId vqlSessionId,
            String xmlKeychain,
            String suggestedPath,
            String secondaryWhiteListString,
            List<String> allowedDatasourcesByName,
            boolean individualExtractStorage)
    {
        IncrementExtractsParamPresModel param = new IncrementExtractsParamPresModel();
        param.keychain = xmlKeychain;
        param.suggestedPath = suggestedPath;
        param.allowedDataSources = allowedDatasourcesByName != null ? allowedDatasourcesByName.toArray(new String[]{}) : null;
        param.secondaryWhitelist = secondaryWhiteListString;
        param.individualExtractStorage = individualExtractStorage;

        IncrementExtractsResultPresModel pm = m_pmCmdHandler.invokeCommand(vqlSessionId,
                CommandName.IncrementExtracts,
                param,
                IncrementExtractsResultPresModel.class);
        // Arrays.asList gives a fixed-size list backed by the reply's array, not a copy as in
        // refreshExtracts.
        return new IExtractsCommands.IncrementExtractsResult(Arrays.asList(pm.refreshedExtracts), pm.summary, pm.upgradeDocumentVersion);
    }

    /**
     * Sends only the keychain. The reply is split into incrementable datasource names,
     * incrementable typed extract paths and non-incrementable typed extract paths.
     */
    @Override
    public IExtractsCommands.PrepareIncrementExtractsResult prepareIncrementExtracts(
            IVqlSessionId vqlSessionId,
            String xmlKeychain)
    {
        PrepareIncrementExtractsParamPresModel param = new PrepareIncrementExtractsParamPresModel();
        param.keychain = xmlKeychain;

        PrepareIncrementExtractsResultPresModel pm = m_pmCmdHandler.invokeCommand(vqlSessionId,
                CommandName.PrepareIncrementExtracts,
                param,
                PrepareIncrementExtractsResultPresModel.class);
        return new IExtractsCommands.PrepareIncrementExtractsResult(
            Arrays.asList(pm.incrementableDataSources),
            TypedExtractPath.fromPresModel(pm.incrementableExtracts),
            TypedExtractPath.fromPresModel(pm.nonIncrementableExtracts));
    }

    /**
     * Sends only the keychain and returns the typed path of the extract to append plus those that
     * cannot be appended.
     */
    @Override
    public IExtractsCommands.PrepareAppendExtractResult prepareAppendExtract(
        IVqlSessionId vqlSessionId,
        String xmlKeychain)
    {
        PrepareAppendExtractParamPresModel param = new PrepareAppendExtractParamPresModel();
        param.keychain = xmlKeychain;

        PrepareAppendExtractResultPresModel pm = m_pmCmdHandler.invokeCommand(vqlSessionId,
            CommandName.PrepareAppendExtract,
            param,
            PrepareAppendExtractResultPresModel.class);
        return new IExtractsCommands.PrepareAppendExtractResult(
            TypedExtractPath.fromPresModel(pm.extractToAppend),
            TypedExtractPath.fromPresModel(pm.nonAppendableExtracts));
    }

    /**
     * The caller's path is sent as deltaPath, next to the suggested path. The result holds the
     * appended extract, the summary and the upgradeDocumentVersion value.
     */
    @Override
    public IExtractsCommands.AppendExtractResult appendExtract(
        IVqlSessionId vqlSessionId,
        String xmlKeychain,
        String path,
        String suggestedPath)
    {
        AppendExtractParamPresModel param = new AppendExtractParamPresModel();
        param.keychain = xmlKeychain;
        param.deltaPath = path;
        param.suggestedPath = suggestedPath;

        AppendExtractResultPresModel pm = m_pmCmdHandler.invokeCommand(vqlSessionId,
            CommandName.AppendExtract,
            param,
            AppendExtractResultPresModel.class);
        return new IExtractsCommands.AppendExtractResult(TypedExtractPath.fromPresModel(pm.appendedExtract), pm.summary, pm.upgradeDocumentVersion);
    }

    /**
     * Here the caller's path is sent as extractPath, not deltaPath as in appendExtract. The
     * replaced and skipped extracts come back as typed paths, with the upgradeDocumentVersion
     * value.
     */
    @Override
    public IExtractsCommands.ReplaceExtractResult replaceExtract(
        IVqlSessionId vqlSessionId, String xmlKeychain, String path, String suggestedPath)
    {
        ReplaceExtractParamPresModel param = new ReplaceExtractParamPresModel();
        param.keychain = xmlKeychain;
        param.extractPath = path;
        param.suggestedPath = suggestedPath;

        ReplaceExtractResultPresModel pm = m_pmCmdHandler.invokeCommand(vqlSessionId,
            CommandName.ReplaceExtract,
            param,
            ReplaceExtractResultPresModel.class);
        return new IExtractsCommands.ReplaceExtractResult(
            TypedExtractPath.fromPresModel(pm.replacedExtract),
            TypedExtractPath.fromPresModel(pm.skippedExtracts),
            pm.upgradeDocumentVersion);
    }

    /**
     * Joins the names with "<". For example, ["Sales", "Orders"] gives "Sales<Orders", and a
     * one-element list gives that element unchanged. A null or empty list returns null, and
     * callers use that to leave the filter parameter out.
     */
    private static String convertListToBracketDelimitedString(List<String> input)
    {
        if (input != null && !input.isEmpty())
        {
            return StringUtils.join(input, "<");
        }
        return null;
    }

    /**
     * Sends keychain, storage flag, suggested path, file names and an extract name map through the
     * handler. No reply is read.
     */
    @Override
    public void updateExtractsLocationsInSession(
            IVqlSessionId vqlSessionId,
            String xmlKeychain,
            boolean individualExtractStorage,
            String suggestedPath,
            List<String> fakeHyperFileNames,
            Map<String, String> extractNameMap)
    {
        UpdateExtractLocationsInSessionParamPresModel param = new UpdateExtractLocationsInSessionParamPresModel();
        param.keychain = xmlKeychain;
        param.individualExtractStorage = individualExtractStorage;
        param.suggestedPath = suggestedPath;
        // A null list or map passes as null. A non-null map is copied into a new HashMap before
        // sending.
        param.fakeHyperFiles = fakeHyperFileNames != null ? fakeHyperFileNames.toArray(new String[]{}) : null;
        param.extractPaths = extractNameMap != null ? new HashMap<>(extractNameMap): null;

        m_pmCmdHandler.invokeCommand(vqlSessionId,
                CommandName.UpdateExtractLocationsInSession,
                param);
    }

    /**
     * Sends current and new kek plus source and destination paths. Three of these four keys are
     * the ones addEncryptDecryptParamsAndInvokeCmd uses; only the new-kek key is extra.
     */
    @Override
    public void performRekey(IVqlSessionId vqlSessionId, String currentKek, String newKek, String srcAbsPath,
            String dstAbsPath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.RekeyExtracts);
        bld.add(ParamName.getVizqlserverParamMinified(7507), currentKek);
        bld.add(ParamName.getVizqlserverParamMinified(7508), newKek);
        bld.add(ParamName.getVizqlserverParamMinified(7509), srcAbsPath);
        bld.add(ParamName.getVizqlserverParamMinified(7506), dstAbsPath);
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * The caller creates the builder with the command name, and this method adds current kek,
     * source and destination, then builds and sends it. All four encrypt and decrypt methods share
     * it so their parameters stay identical. Nothing should be added to bld after this call,
     * because it has already been sent.
     */
    private void addEncryptDecryptParamsAndInvokeCmd(String currentKek, String srcAbsPath,
            String dstAbsPath, Parameters bld)
    {
        bld.add(ParamName.getVizqlserverParamMinified(7507), currentKek);
        bld.add(ParamName.getVizqlserverParamMinified(7509), srcAbsPath);
        bld.add(ParamName.getVizqlserverParamMinified(7506), dstAbsPath);
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * Differs from performDecryption only in command name.
     */
    @Override
    public void performEncryption(IVqlSessionId vqlSessionId, String currentKek, String srcAbsPath,
            String dstAbsPath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.EncryptExtracts);
        addEncryptDecryptParamsAndInvokeCmd(currentKek, srcAbsPath, dstAbsPath, bld);
    }

    /**
     * Same parameters as performEncryption, under the DecryptExtracts command.
     */
    @Override
    public void performDecryption(IVqlSessionId vqlSessionId, String currentKek, String srcAbsPath,
            String dstAbsPath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.DecryptExtracts);
        addEncryptDecryptParamsAndInvokeCmd(currentKek, srcAbsPath, dstAbsPath, bld);
    }

    /**
     * Same parameter layout as performRekey, sent as RekeyFlows.
     */
    @Override
    public void performFlowRekey(IVqlSessionId vqlSessionId, String currentKek, String newKek, String srcAbsPath,
            String dstAbsPath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.RekeyFlows);
        bld.add(ParamName.getVizqlserverParamMinified(7507), currentKek);
        bld.add(ParamName.getVizqlserverParamMinified(7508), newKek);
        bld.add(ParamName.getVizqlserverParamMinified(7509), srcAbsPath);
        bld.add(ParamName.getVizqlserverParamMinified(7506), dstAbsPath);
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * Flow counterpart of performEncryption, sharing the same helper.
     */
    @Override
    public void performFlowEncryption(IVqlSessionId vqlSessionId, String currentKek, String srcAbsPath,
            String dstAbsPath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.EncryptFlows);
        addEncryptDecryptParamsAndInvokeCmd(currentKek, srcAbsPath, dstAbsPath, bld);
    }

    /**
     * Flow counterpart of performDecryption, sharing the same helper.
     */
    @Override
    public void performFlowDecryption(IVqlSessionId vqlSessionId, String currentKek, String srcAbsPath,
            String dstAbsPath)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.DecryptFlows);
        addEncryptDecryptParamsAndInvokeCmd(currentKek, srcAbsPath, dstAbsPath, bld);
    }

    /**
     * targetDsNames must be non-null, since it is converted with toArray without a check. The
     * removed names come back as a fixed-size list backed by the reply's array, and the remaining
     * extracts as typed paths.
     */
    @Override
    public IExtractsCommands.RemoveExtractsResult removeExtracts(
        IVqlSessionId vqlSessionId, String xmlKeychain, List<String> targetDsNames) {

        RemoveExtractsParamPresModel param = new RemoveExtractsParamPresModel();
        param.dataSources = targetDsNames.toArray(new String[]{});
        param.keychain = xmlKeychain;

        RemoveExtractsResultPresModel pm = m_pmCmdHandler.invokeCommand(vqlSessionId,
            CommandName.RemoveExtracts,
            param,
            RemoveExtractsResultPresModel.class);
        return new IExtractsCommands.RemoveExtractsResult(Arrays.asList(pm.removedExtracts),
            TypedExtractPath.fromPresModel(pm.remainingExtracts));
    }

    /**
     * Converts the typed-path map with TypedExtractPath.toPresModel, sends it with the document
     * path and resource type, and returns the reply pres model unchanged.
     */
    @Override
    public UpdateExtractPathsResultPresModel updateExtractPaths(
        IVqlSessionId vqlSessionId, String documentPath,
        PublishedResourceType resourceType,
        Map<String, TypedExtractPath> extractNameMap) {

        UpdateExtractPathsParamPresModel pm = new UpdateExtractPathsParamPresModel();
        pm.documentPath = documentPath;
        pm.documentType = resourceType;
        pm.paths = TypedExtractPath.toPresModel(extractNameMap);

        return m_pmCmdHandler.invokeCommand(vqlSessionId,
            CommandName.UpdateExtractPaths,
            pm,
            UpdateExtractPathsResultPresModel.class);
    }

    /**
     * Sends a datasource's name, XML, keychain, storage flag, store path, path map and
     * session-extract settings in one pres model. No reply is read.
     */
    @Override
    public void injectExtract(
            IVqlSessionId vqlSessionId, String datasourceName, String datasourceXml,
            String keychainXML, boolean individualExtractStorage, String extractFileStorePath,
            Map<String, String> extractNameMap, Object setSessionExtractsParam)
    {
        InjectExtractParamPresModel pm = new InjectExtractParamPresModel();
        pm.dataSourceName = datasourceName;
        pm.dataSourceXML = datasourceXml;
        pm.keychainXML = keychainXML;
        pm.individualExtractStorage = individualExtractStorage;
        pm.extractFileStorePath = extractFileStorePath;
        // The map is copied, so the caller's map is not shared with the pres model. Null stays
        // null.
        pm.extractPaths = extractNameMap != null ? new HashMap<>(extractNameMap) : null;
        // The parameter is typed Object but cast here. Anything other than a
        // SetSessionExtractsParamPresModel throws ClassCastException, while null passes through.
        pm.sessionExtracts = (SetSessionExtractsParamPresModel) setSessionExtractsParam;

        m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.InjectExtract, pm);
    }

    /**
     * Sends the datasource name and returns the string under the reply key that
     * createDataSourceXmlFromExtractFile also reads.
     */
    @Override
    public String serializeExtractDataSource(IVqlSessionId vqlSessionId,
            String datasourceName) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.SerializeExtractDataSource);
        bld.add(ParamName.getVizqlserverParamMinified(7497), datasourceName);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return CommandResultDeserializer.extractString(result, ParamName.getVizqlserverParamMinified(7498),
            CommandName.SerializeExtractDataSource.toString());
    }

    /**
     * The flag selects both the command and the namespace. True sends
     * ClearHistoryButOverrideWorkbookModified in TabSrv, and false sends ClearHistory in TabDoc.
     * Neither carries parameters beyond the session.
     */
    @Override
    public void clearHistory(IVqlSessionId vqlSessionId, boolean setModifiedFlag)
    {
        Parameters bld;
        if (setModifiedFlag)
        {
            bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.ClearHistoryButOverrideWorkbookModified);
        }
        else
        {
            bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc,
                CommandName.ClearHistory);
        }
        m_worker.invokeCommandInternal(bld.build());
    }

    /**
     * Copies the caller's map before sending, and a null map fails in the HashMap constructor.
     */
    @Override
    public void mapExtractPaths(IVqlSessionId vqlSessionId, Map<String, String> extractPathMap)
    {
        MapExtractPathsParamPresModel pm = new MapExtractPathsParamPresModel();
        pm.paths = new HashMap<>(extractPathMap);
        m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.MapExtractPaths, pm);
    }

    /**
     * The caller's pres model is passed on as is, without a copy.
     */
    @Override
    public void setSessionExtracts(IVqlSessionId vqlSessionId, SetSessionExtractsParamPresModel pm)
    {
        m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.SetSessionExtracts, pm);
    }

    /**
     * The datasource name goes under the same key that serializeExtractDataSource uses. The reply
     * entry is decoded with GenericPresModelParameter into an ExtractSettingsInfoPresModel.
     */
    @Override
    public ExtractSettingsInfoPresModel getExtractSettings(IVqlSessionId vqlSessionId, String dsName)
    {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.GetExtractSettings);
        bld.add(ParamName.getVizqlserverParamMinified(7497), dsName);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return CommandResultDeserializer.extract(result, ParamName.getVizqlserverParamMinified(7678), new GenericPresModelParameter<>(ExtractSettingsInfoPresModel.class), CommandName.GetExtractSettings.toString());
    }

    /**
     * Unlike the other lookups here, the input goes under a data parameter name. The extract name
     * is read from its own reply key.
     */
    @Override
    public String getExtractName(IVqlSessionId vqlSessionId,
            String connectionName) {
        Parameters bld =
            Parameters.builder(vqlSessionId, CommandNamespace.TabSrv, CommandName.GetExtractName);
        bld.add(ParamName.getDataParamMinified(245), connectionName);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return CommandResultDeserializer.extractString(result, ParamName.getVizqlserverParamMinified(7502),
            CommandName.GetExtractName.toString());
    }

    /**
     * The datasource name uses a doc parameter key here, not the key used by the other
     * datasource-name lookups, and the extract file path goes alongside it.
     */
    @Override
    public String createDataSourceXmlFromExtractFile(IVqlSessionId vqlSessionId,
            String dsName, String extractFilePath) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabSrv,
                CommandName.CreateDataSourceXmlFromExtractFile);
        bld.add(ParamName.getDocParamMinified(2055), dsName);
        bld.add(ParamName.getVizqlserverParamMinified(7503), extractFilePath);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        // Reads the same reply key as serializeExtractDataSource.
        return CommandResultDeserializer.extractString(result, ParamName.getVizqlserverParamMinified(7498),
            CommandName.CreateDataSourceXmlFromExtractFile.toString());
    }
}
