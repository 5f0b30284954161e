package com.elverel.model.workgroup.util;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.nativeapi.commands.IDomCommands;
import com.elverel.nativeapi.commands.IFileFormatCommands;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.util.FileSaveFlags;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Wraps the creation and use of transient sessions.
 */
@Component
public class TransientSessionUtil {

    private final ITransientSessionFactory m_transientSessionFactory;
    private final IDomCommands m_domCommands;
    private final IFileFormatCommands m_fileFormatCommands;

    /**
     * Constructor for a new TransientSessionUtil.
     *
     * @param transientSessionFactory The transient session factory.
     * @param domCommands             The Dom commands.
     * @param fileFormatCommands      The file format commands.
     */
    @Autowired
    TransientSessionUtil(
            ITransientSessionFactory transientSessionFactory,
            IDomCommands domCommands,
            IFileFormatCommands fileFormatCommands) {

        m_transientSessionFactory = transientSessionFactory;
        m_domCommands = domCommands;
        m_fileFormatCommands = fileFormatCommands;
    }

    /**
     * Prepares the Dom from a TDS file and writes it to an XML file.
     *
     * @param authUser      The user.
     * @param inputTdsFile  The TDS file.
     * @param outputXmlFile The output XML file.
     */
    public void prepareAndWriteDomFromTds(
            IAuthenticatedUser authUser,
            File inputTdsFile,
            File outputXmlFile) {


        // try-with-resources closes the transient session handle when the method returns or
        // throws, so each call owns one session for just its own duration.
        try (ITransientSessionHandle transientSession =
                     m_transientSessionFactory.create(authUser)) {

            // The session must be created before its id is handed to the DOM command.
            transientSession.createSession(null, false);
            m_domCommands.prepareAndWriteDomFromTds(
                    transientSession.getSessionId(),
                    inputTdsFile, outputXmlFile);
        }
    }

    /**
     * Gets the degradations from a workbook Dom.
     *
     * @param domPathName    The Dom path name
     * @param workbook       The workbook.
     * @param authUser       The user.
     * @param productVersion The product version to get the degradations for.
     * @return The workbook degradations.
     */
    public String getWorkbookDegradations(IAuthenticatedUser authUser,
                                          IWorkbook workbook,
                                          String domPathName,
                                          String productVersion) {
        try (ITransientSessionHandle transientSession =
                     m_transientSessionFactory.create(authUser)) {
            // Setup must come before loadWorkbook, and both before the degradation query, which
            // runs against the loaded session.
            transientSession.setupSessionForWorkbook(workbook, false, null, false, true);
            transientSession.loadWorkbook(domPathName, workbook, null);
            // The result is read while the session is still open; the handle closes only after the
            // return value is computed.
            return m_fileFormatCommands.getWorkbookDegradations(transientSession.getSessionId(), productVersion);
        }
    }

    /**
     * Creates a workbook and returns the created sheet name.
     *
     * @param outputWorkbookPath The path of the output workbook.
     * @param datasource         The data source.
     * @param user               The user.
     * @param cookieSessionId    The cookie workgroup session id.
     * @return The name of the sheet created in the workbook.
     */
    public String createWorkbook(File outputWorkbookPath,
                                 IDatasource datasource,
                                 IUser user,
                                 String cookieSessionId) {
        try (ITransientSessionHandle transientSession =
                     m_transientSessionFactory.create(user, cookieSessionId)) {
            transientSession.createSession(null, false);
            // The cast requires the handle's VQL session to be a VQLSessionPtr, or a
            // ClassCastException is thrown.
            VQLSessionPtr vqlSession = (VQLSessionPtr) transientSession.getVqlSession();
            // A null data source still yields a saved workbook holding just a new sheet.
            if (datasource != null) {
                vqlSession.NewDataSourceFromDataServer(datasource.getName(), datasource.getRepositoryUrl());
                // Checks the session's error state right after the load, so a failed load throws
                // before anything is saved.
                transientSession.throwIfError("datasources.messages.load_error", datasource.getName());
            }
            // The sheet is created before saving so the saved file contains it; its name is what
            // the caller gets back.
            String sheetName = vqlSession.NewSheet();
            vqlSession.SaveWorkbookFile(outputWorkbookPath.getAbsolutePath(), FileSaveFlags.Save_Default.getValue());
            return sheetName;
        }
    }

    /**
     * Creates a scratchpad workbook and returns the created sheet name.
     *
     * @param outputWorkbookPath    The path of the output workbook.
     * @param datasource            The data source.
     * @param user                  The user.
     * @param cookieSessionId       The cookie workgroup session id.
     * @param exportDirectoryLocalPath The path of the data source file.
     * @return The name of the sheet created in the workbook.
     */
    public String createScratchpadWorkbook(File outputWorkbookPath,
                                           IDatasource datasource,
                                           IUser user,
                                           String cookieSessionId,
                                           String exportDirectoryLocalPath) {
        try (ITransientSessionHandle transientSession =
                     m_transientSessionFactory.create(user, cookieSessionId)) {
            transientSession.createSession(null, false);
            VQLSessionPtr vqlSession = (VQLSessionPtr) transientSession.getVqlSession();
            // An empty export path skips loading the data source. A null path throws
            // NullPointerException when a data source is given.
            if (datasource != null && !exportDirectoryLocalPath.isEmpty()) {
                // Set before the load so it applies to the data source loaded next.
                transientSession.setLoadingDataSourceWithLazyConnections(true);
                String datasourceKey = "";
                vqlSession.NewDatasourceFromFile(datasource.getName(), exportDirectoryLocalPath, "");
                transientSession.throwIfError("datasources.messages.load_error", datasource.getName());
            }
            String sheetName = vqlSession.NewSheet();

            // save as a packaged archive
            vqlSession.SaveWorkbookFile(outputWorkbookPath.getAbsolutePath(), FileSaveFlags.Save_Default.getValue()
                    | FileSaveFlags.Save_Archive.getValue());
            return sheetName;
        }
    }
}
