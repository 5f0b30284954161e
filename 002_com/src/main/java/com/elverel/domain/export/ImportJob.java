/*
 * Lays out and tracks the on-disk working directory of one import. A new import uses the
 * three-argument constructor and then init, which creates the subdirectories, writes the import
 * name and context into text files and extracts the ExportFile contents into place. A later step
 * can rebuild the job from the directory alone with the one-argument constructor, which reads
 * those files back along with tempDBName.txt from setTempDBName. The other getters only compute
 * File paths under the working directory and create nothing.
 */
package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableRepositoryIdColumn;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class ImportJob implements IImportJob {

    private static final String MAPPING_ERROR_FILE_NAME_EXTENSION = ".txt";
    private static final String MAPPING_ERROR_FILE_NAME_PREFIX = "mappingErrors";
    private static final String FAILED_REPO_ITEMS_FILE = "failedRepoItems.csv";
    private static final String RAW_EXPORT_SQL = "rawExport.sql";
    private static final String MIGRATED_EXPORT_SQL = "migratedExport.sql";

    private final File m_workingDir;
    private final String m_importName;
    private final String m_context;
    private String m_dbName = null;

    /**
     * m_dbName stays null here until setTempDBName is called.
     */
    public ImportJob(File parentDirectory, String importName, String context) {
        m_importName = importName;
        m_workingDir = new File(parentDirectory, importName);
        m_context = context;
    }

    /**
     * Reads three files from the directory; if any is absent, such as tempDBName.txt before
     * setTempDBName has run, readFileToString throws a TableauRuntimeException.
     */
    public ImportJob(File workingDirectory) {
        m_workingDir = workingDirectory;
        m_importName = retrieveImportName();
        m_context = retrieveContext();
        m_dbName = retrieveTempDBName();
    }

    public File getWorkingDirectory() {
        return m_workingDir;
    }

    /**
     * Each makeDirectories call throws when File.mkdirs returns false, which also happens for a
     * directory that already exists, so init needs a fresh working directory and runs once per
     * job. The order matters: creating the errors directory first would also create mappings, and
     * the later call for mappings would then fail.
     */
    void init(ExportFile exportFile) {
        makeDirectories(m_workingDir);
        makeDirectories(getRepoFilesDirectory());
        makeDirectories(getMappingFilesDirectory());
        makeDirectories(getMappingErrorsDirectory());
        persistImportName(m_importName);
        persistContext(m_context);
        exportFile.extractSqlDump(getRawSqlDumpFile());
        exportFile.extractSosItems(m_workingDir);
        exportFile.extractContentExportItems(m_workingDir);
        File dir = getRepoFilesDirectory();
        // The repo files directory already exists from the makeDirectories call above, so this
        // mkdirs returns false and its result is ignored.
        dir.mkdirs();
        exportFile.extractRepoFiles(dir);
        exportFile.extractFailedRepoItems(getFailedRepoItemsFile());
        File workbookRevisionsFolder = new File(getFileStorageDirectory(), "workbook-revisions");
        // The result is not checked here, so an existing workbook-revisions folder does not stop
        // init.
        workbookRevisionsFolder.mkdirs();
        exportFile.extractContentVersionFiles(workbookRevisionsFolder);
        exportFile.extractFileStorageFiles(m_workingDir);
    }

    public File getRepoFilesDirectory() {
        return new File(m_workingDir, "repoFiles");
    }

    public File getFileStorageDirectory() {
        return ExportFile.getFileStorageFolder(m_workingDir);
    }

    public File getSosDirectory() {
        return ExportFile.getSosFolder(m_workingDir);
    }

    public File getContentExportDirectory() {
        return ExportFile.getContentExportFolder(m_workingDir);
    }

    public File getMappingFilesDirectory() {
        return new File(m_workingDir, "mappings");
    }

    private File getMappingErrorsDirectory() {
        return new File(getMappingFilesDirectory(), "errors");
    }

    File getRawSqlDumpFile() {
        return new File(m_workingDir, RAW_EXPORT_SQL);
    }

    File getMigratedSqlDumpFile() {
        return new File(m_workingDir, MIGRATED_EXPORT_SQL);
    }

    File getSourceMappingInfoFile(String mapperName) {
        return new File(m_workingDir, String.format("source%sEntries.txt", mapperName));
    }

    File getBuiltInInfoFile(String mapperName) {
        return new File(m_workingDir, String.format("builtIn%sEntries.txt", mapperName));
    }

    File getFailedRepoItemsFile() {
        return new File(m_workingDir, FAILED_REPO_ITEMS_FILE);
    }

    @Override
    public File getMappingFile(String mapperName) {
        // For mapper name Users this gives mappings/mappingsUsers.csv under the working directory.
        return new File(getMappingFilesDirectory(), String.format("mappings%s.csv", mapperName));
    }

    @Override
    public File getMappingErrorsFile(String mapperName) {
        // For mapper name Users this gives mappings/errors/mappingErrorsUsers.txt, which matches
        // the prefix and extension filter in deleteMappingErrorsFiles.
        return new File(getMappingErrorsDirectory(),
                String.format("%s%s%s", MAPPING_ERROR_FILE_NAME_PREFIX, mapperName, MAPPING_ERROR_FILE_NAME_EXTENSION));
    }

    void deleteMappingErrorsFiles() {
        File mappingErrorsDirectory = getMappingErrorsDirectory();
        FilenameFilter filter =
                (dir, name) -> name.startsWith(MAPPING_ERROR_FILE_NAME_PREFIX)
                        && name.endsWith(MAPPING_ERROR_FILE_NAME_EXTENSION);
        // Stops and throws at the first file that cannot be deleted, leaving the files after it in
        // place; files in the errors directory with other names are never touched.
        for (File mappingErrorFile : mappingErrorsDirectory.listFiles(filter)) {
            if (!mappingErrorFile.delete()) {
                throw new TableauRuntimeException(
                        String.format("unable to delete the file %s", mappingErrorFile.getAbsolutePath()),
                        new ServerStatusInfo(new TableauErrorCode(-1300329260), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        }
    }

    public String getImportName() {
        return m_importName;
    }

    public String getContext() {
        return m_context;
    }

    File getRepoIdsFile(ExportableRepositoryIdColumn repoIdColumn) {
        // Builds the name from the column's table and column, so table views with column
        // workbook_id gives repoIds_views_workbook_id.txt.
        return new File(m_workingDir, String.format("repoIds_%s_%s.txt", repoIdColumn.getExportableTable().getName(),
                repoIdColumn.getName()));
    }

    /**
     * The name is written to tempDBName.txt as well as the field, so a job rebuilt from the
     * directory returns the same name from getTempDBName.
     */
    void setTempDBName(String tempDBName) {
        m_dbName = tempDBName;
        writeStringToFile(tempDBName, getTempDBNameFile());
    }

    public String getTempDBName() {
        return m_dbName;
    }

    private String retrieveTempDBName() {
        return readFileToString(getTempDBNameFile());
    }

    private File getTempDBNameFile() {
        return new File(m_workingDir, "tempDBName.txt");
    }

    private String retrieveImportName() {
        return readFileToString(getImportNameFile());
    }

    private void persistImportName(String importName) {
        writeStringToFile(importName, getImportNameFile());
    }

    private File getImportNameFile() {
        return new File(m_workingDir, "importName.txt");
    }

    private String retrieveContext() {
        return readFileToString(getContextFile());
    }

    private void persistContext(String context) {
        writeStringToFile(context, getContextFile());
    }

    private File getContextFile() {
        return new File(m_workingDir, "context.txt");
    }

    private void makeDirectories(File dir) {
        if (!dir.mkdirs()) {
            throw new TableauRuntimeException(
                    String.format("failed to create the directory %s", dir.getAbsolutePath()),
                    new ServerStatusInfo(new TableauErrorCode(-176957296), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Writing and reading both use UTF-8, so persisted names round-trip unchanged; an IOException
     * is wrapped in a TableauRuntimeException carrying the file's absolute path.
     */
    private void writeStringToFile(String string, File file) {
        try {
            FileUtils.writeStringToFile(file, string, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new TableauRuntimeException(
                    String.format("caught exception while trying to write the file %s", file.getAbsolutePath()),
                    new ServerStatusInfo(new TableauErrorCode(-1132713809), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    private String readFileToString(File file) {
        try {
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            throw new TableauRuntimeException(
                    String.format("caught exception while trying to read the file %s", file.getAbsolutePath()),
                    new ServerStatusInfo(new TableauErrorCode(-582095820), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }
}
