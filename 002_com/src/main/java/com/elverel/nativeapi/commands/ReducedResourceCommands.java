/*
 * Exposes the reduce-and-restore document operations of IReducedResourceCommands as plain Java
 * methods. Each method copies its arguments into a command-specific parameter presentation model
 * and sends it through PresModelParamResultCommandHandler under the matching CommandName.
 * Disassembly is split into begin and finish calls: begin returns extract paths wrapped in a
 * BeginDisassembleResult, and finish takes a map of named TypedExtractPath values. Assembly is a
 * single call per document kind. The class holds no state beyond the injected handler, so calls on
 * different sessions do not interact here.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.presmodels.AssembleDatasourceParamPresModel;
import com.elverel.nativeapi.presmodels.AssembleDatasourceResultPresModel;
import com.elverel.nativeapi.presmodels.AssembleWorkbookParamPresModel;
import com.elverel.nativeapi.presmodels.AssembleWorkbookResultPresModel;
import com.elverel.nativeapi.presmodels.BeginDisassembleDatasourceParamPresModel;
import com.elverel.nativeapi.presmodels.BeginDisassembleDatasourceResultPresModel;
import com.elverel.nativeapi.presmodels.BeginDisassembleWorkbookParamPresModel;
import com.elverel.nativeapi.presmodels.BeginDisassembleWorkbookResultPresModel;
import com.elverel.nativeapi.presmodels.FinishDisassembleDatasourceParamPresModel;
import com.elverel.nativeapi.presmodels.FinishDisassembleDatasourceResultPresModel;
import com.elverel.nativeapi.presmodels.FinishDisassembleWorkbookParamPresModel;
import com.elverel.nativeapi.presmodels.FinishDisassembleWorkbookResultPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReducedResourceCommands implements IReducedResourceCommands
{
    /**
     * Constructor injection of the package-private handler; this is the only way the handler
     * reaches the public API.
     */
    @Autowired
    public ReducedResourceCommands(PresModelParamResultCommandHandler pmCmdHandler)
    {
        m_pmCmdHandler = pmCmdHandler;
    }

    /**
     * Sends BeginDisassembleDatasource with the source document, keychain and extract destination
     * folder, then converts the returned extractPaths with TypedExtractPath.fromPresModel. The
     * geocoding flag of the result is always false for a datasource because no geocoding folder is
     * involved.
     */
    @Override
    public BeginDisassembleResult beginDisassembleDatasource(IVqlSessionId vqlSessionId,
                                                                                                 String tdsOrCompleteTdsxPath,
                                                                                                 String keychainXML,
                                                                                                 String extractDestinationDir)
    {
        BeginDisassembleDatasourceParamPresModel pm = new BeginDisassembleDatasourceParamPresModel();
        pm.documentPath             = tdsOrCompleteTdsxPath;
        pm.keychainXML              = keychainXML;
        pm.extractDestinationFolder = extractDestinationDir;

        BeginDisassembleDatasourceResultPresModel resultPM = m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.BeginDisassembleDatasource, pm, BeginDisassembleDatasourceResultPresModel.class);

        // A null or empty extractPaths reaches fromPresModel, whose null and empty branches return
        // empty collections instead of failing.
        return new BeginDisassembleResult(TypedExtractPath.fromPresModel(resultPM.extractPaths), false);
    }

    /**
     * Same as the datasource variant but also passes a geocoding destination folder, and the
     * geocoding flag in the result comes from the worker's hasHyperGeocoding instead of a
     * constant.
     */
    @Override
    public BeginDisassembleResult beginDisassembleWorkbook(IVqlSessionId vqlSessionId,
                                                                                           String completeTwbxPath,
                                                                                           String keychainXML,
                                                                                           String extractDestinationDir,
                                                                                           String geocodingDestinationDir)
    {
        BeginDisassembleWorkbookParamPresModel pm = new BeginDisassembleWorkbookParamPresModel();
        pm.documentPath              = completeTwbxPath;
        pm.keychainXML               = keychainXML;
        pm.extractDestinationFolder  = extractDestinationDir;
        pm.geocodingDestinationFolder = geocodingDestinationDir;

        BeginDisassembleWorkbookResultPresModel resultPM = m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.BeginDisassembleWorkbook, pm, BeginDisassembleWorkbookResultPresModel.class);

        return new BeginDisassembleResult(TypedExtractPath.fromPresModel(resultPM.extractPaths), resultPM.hasHyperGeocoding);
    }

    /**
     * Sends FinishDisassembleDatasource to write the reduced document to reducedTdsxPath under
     * datasourceName. The extract map is converted per entry with toPresModel; a null map is sent
     * as a null field rather than an empty one. The typed handler overload is used, so the reply
     * is still deserialized, but nothing is returned to the caller.
     */
    @Override
    public void finishDisassembleDatasource(IVqlSessionId vqlSessionId,
                                            String keychainXML,
                                            String datasourceName,
                                            String reducedTdsxPath,
                                            String extractFileStorePath,
                                            Map<String, TypedExtractPath> extractPathMap,
                                            boolean individualExtractStorage)
    {
        FinishDisassembleDatasourceParamPresModel pm = new FinishDisassembleDatasourceParamPresModel();
        pm.destinationDocumentPath = reducedTdsxPath;
        pm.documentName            = datasourceName;
        pm.keychainXML             = keychainXML;
        pm.extractFileStorePath    = extractFileStorePath;
        // Each map value is converted with its own toPresModel, so a null value in extractPathMap
        // throws a NullPointerException before anything is sent.
        pm.extractPaths            = TypedExtractPath.toPresModel(extractPathMap);
        pm.individualExtractStorage = individualExtractStorage;

        m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.FinishDisassembleDatasource, pm, FinishDisassembleDatasourceResultPresModel.class);
    }


    /**
     * Workbook counterpart of finishDisassembleDatasource with one extra field,
     * geocodingFileStorePath; the map conversion and the discarded result behave the same way.
     */
    @Override
    public void finishDisassembleWorkbook(IVqlSessionId vqlSessionId,
                                          String keychainXML,
                                          String workbookName,
                                          String reducedTwbxPath,
                                          String extractFileStorePath,
                                          Map<String, TypedExtractPath> extractPathMap,
                                          String geocodingFileStorePath,
                                          boolean individualExtractStorage)
    {
        FinishDisassembleWorkbookParamPresModel pm = new FinishDisassembleWorkbookParamPresModel();
        pm.destinationDocumentPath  = reducedTwbxPath;
        pm.documentName             = workbookName;
        pm.keychainXML              = keychainXML;
        pm.extractFileStorePath     = extractFileStorePath;
        pm.extractPaths             = TypedExtractPath.toPresModel(extractPathMap);
        pm.geocodingFileStorePath   = geocodingFileStorePath;
        pm.individualExtractStorage = individualExtractStorage;

        m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.FinishDisassembleWorkbook, pm, FinishDisassembleWorkbookResultPresModel.class);
    }

    /**
     * Rebuilds a complete workbook: the reduced document at reducedTwbxPath is the input
     * documentPath and completeTwbxPath is the destination. The extract and geocoding directories
     * are sent as temp directories for the worker to read from; individualExtractStorage is passed
     * through unchanged.
     */
    @Override
    public void assembleWorkbook(IVqlSessionId vqlSessionId,
                                 String keychainXML,
                                 String workbookName,
                                 String reducedTwbxPath,
                                 String completeTwbxPath,
                                 String extractDirectory,
                                 boolean individualExtractStorage,
                                 String geocodingDirectory)
    {
        AssembleWorkbookParamPresModel pm = new AssembleWorkbookParamPresModel();
        // Note the crossing of names: the complete path becomes the destination and the reduced
        // path becomes the source, the reverse of the finish-disassemble methods.
        pm.destinationDocumentPath      = completeTwbxPath;
        pm.documentName                 = workbookName;
        pm.documentPath                 = reducedTwbxPath;
        pm.extractTempDirectory         = extractDirectory;
        pm.geocodingTempDirectory       = geocodingDirectory;
        pm.keychainXML                  = keychainXML;
        pm.individualExtractStorage     = individualExtractStorage;

        m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.AssembleWorkbook, pm, AssembleWorkbookResultPresModel.class);
    }

    /**
     * Datasource counterpart of assembleWorkbook: same source and destination mapping, no
     * geocoding directory.
     */
    @Override
    public void assembleDatasource(IVqlSessionId vqlSessionId,
                                   String keychainXML,
                                   String datasourceName,
                                   String reducedTdsxPath,
                                   String completeTdsxPath,
                                   String extractDirectory,
                                   boolean individualExtractStorage)
    {
        AssembleDatasourceParamPresModel pm = new AssembleDatasourceParamPresModel();
        pm.destinationDocumentPath = completeTdsxPath;
        pm.documentName            = datasourceName;
        pm.documentPath            = reducedTdsxPath;
        pm.extractTempDirectory    = extractDirectory;
        pm.keychainXML             = keychainXML;
        pm.individualExtractStorage = individualExtractStorage;


        m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.AssembleDatasource, pm, AssembleDatasourceResultPresModel.class);
    }

    /**
     * Final and set once in the constructor; shared by every method.
     */
    final private PresModelParamResultCommandHandler m_pmCmdHandler;
}
