/*
 * Imports an exported site into the production database in phases that share one ImportJob.
 * startImport loads the export's SQL dump into a temporary database under the production schema
 * name. continueAfterMigration queries that database for each mapper's source data and dumps it
 * under the import name. generateMappingFiles and validateMappingFiles write and check one CSV
 * mapping file per mapper. The job carries file locations, the temporary database name and the
 * import name between phases, so for one job they must run in that order. finishImport loads the
 * migrated dump as an import schema, imports SOS items, rewrites the schema's ids, copies rows
 * into production and imports content files, then drops the schema; its transactional steps pack
 * their arguments into a closure that the Spring transaction aspect runs through the matching
 * static Around method.
 */
package com.elverel.domain.export;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.exportimport.IContentImporter;
import com.vallalor.exportimport.ISiteExportOperator;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.export.entity.ExportableColumnTransformation;
import com.elverel.domain.export.entity.ExportableTable;
import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.export.entity.ImportMappableTable;
import com.elverel.domain.export.entity.ImportMappableTableImplicitFK;
import com.elverel.domain.export.entity.ImportableTable;
import com.elverel.domain.export.entity.ImportableTableImplicitFK;
import com.elverel.domain.export.modifiers.IColumnTransformationHelper;
import com.elverel.domain.export.modifiers.IColumnTransformationHelperFactory;
import com.elverel.domain.export.util.SequenceReader;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.site.ISite;
import com.elverel.model.repository.service.IRevisionFileStoreService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.sos.ISupportsSiteImportExport;
import com.elverel.sos.SiteDetails;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsListPaged;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;
import com.elverel.utils.file.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
public class Importer {
    private final Logger             m_logger;
    private final IExportableTypeDao m_exportableTypeDao;
    private final RepositoryItemHelperFactory         m_repoItemHelperFactory;
    private final ExtractReapPreventer m_extractReapPreventer;
    private final IColumnTransformationHelperFactory m_columnTransformationHelperFactory;
    private final IRevisionFileStoreService          m_revisionFileStoreService;
    private final IPendingSearchItemsService         m_pendingItemsService;
    private final IAuthorizationService              m_authorizationService;
    private final IRegistry                          m_registry;
    private final IAppConfig m_app;
    /**
     * Content importers keyed by their operator's name; importContentType looks one up by the name
     * of each content type directory, so the two names must match exactly.
     */
    private final Map<String, IContentImporter> m_contentImporters;
    private final ISingleSiteQueryHandler       m_singleSiteQueryHandler;

    @Autowired
    public Importer(IExportableTypeDao exportableTypeDao,
            RepositoryItemHelperFactory repoItemHelperFactory,
            ExtractReapPreventer extractReapPreventer,
            IColumnTransformationHelperFactory columnTransformationHelperFactory,
            IRevisionFileStoreService revisionFileStoreService,
            IPendingSearchItemsService pendingItemsService,
            IAuthorizationService authorizationService,
            IRegistry registry,
            IAppConfig app,
            Optional<List<ISiteExportOperator>> siteExportOperators,
            ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_exportableTypeDao = exportableTypeDao;
        m_repoItemHelperFactory = repoItemHelperFactory;
        m_logger = LoggerFactory.getLogger(Importer.class);
        m_extractReapPreventer = extractReapPreventer;
        m_columnTransformationHelperFactory = columnTransformationHelperFactory;
        m_revisionFileStoreService = revisionFileStoreService;
        m_pendingItemsService = pendingItemsService;
        m_authorizationService = authorizationService;
        m_registry = registry;
        m_app = app;

        // With no operator beans the Optional is empty and the map stays empty, so every content
        // type is skipped; two operators with the same name make Collectors.toMap throw
        // IllegalStateException and construction fails.
        m_contentImporters = siteExportOperators.orElse
            (Collections.emptyList())
            .stream()
            .collect(Collectors.toMap(ISiteExportOperator::getName, ISiteExportOperator::getImporter));
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Unpacks the export into the job's working directory, loads its one schema into a new
     * temporary database and prepares the content importers for the target site. The returned job
     * carries the temporary database name that continueAfterMigration needs; the matching
     * cleanContentImport call happens only at the end of finishImport.
     */
    public ImportJob startImport(Config config, IImportHelper importHelper, String importName, ExportFile exportFile) throws InterruptedException {
        PostgresUtils pgUtils  = createPostgresUtils(config);
        ImportJob importJob = new ImportJob(config.m_tempDirectory, importName, importHelper.getContext());
        importJob.init(exportFile);
        final PostgresUtils.DBInfo dbInfo = new PostgresUtils.DBInfo(config);
        // The dump is loaded under the schema name recorded in the export manifest; the temporary
        // database name returned here is used both for the steps below and for cleanup on failure.
        String tempDBName = pgUtils.loadSingleSchemaDumpIntoTempDB(importJob.getRawSqlDumpFile(), dbInfo, exportFile.getManifest().getExportSchema());
        try {
            prepareContentImport(importHelper.getSite().getLuid());

            // fixSequences runs first; then any schema already named like production is dropped
            // inside the temporary database so the export schema can take that name, which the
            // mappers' queries in continueAfterMigration use.
            pgUtils.fixSequences(config.m_tempDirectory, tempDBName, dbInfo);
            pgUtils.dropSchema(dbInfo, tempDBName, config.m_productionSchema);
            pgUtils.renameSchema(exportFile.getManifest().getExportSchema(), config.m_productionSchema, dbInfo, tempDBName);
            // Stored only once every step above has succeeded.
            importJob.setTempDBName(tempDBName);

        }
        catch (RuntimeException ex) {
            // A runtime failure drops the temporary database before rethrowing so it is not left
            // behind.
            pgUtils.dropTemporaryDB(dbInfo, tempDBName);
            throw ex;
        }
        return importJob;
    }

    /**
     * Works on the temporary database from startImport: each mapper's source data query result is
     * written to its source mapping info file, and mappers whose built-in reference table is empty
     * get a warning in the result. The schema is then renamed to the import name and dumped to the
     * job's migrated SQL dump, which finishImport loads. The temporary database is dropped in
     * finally, on success too, so this can run only once per startImport.
     */
    public MappingSourceResult continueAfterMigration(Config config, SiteImportHelper importHelper, ImportJob importJob) throws InterruptedException {
        PostgresUtils pgUtils = createPostgresUtils(config);
        final PostgresUtils.DBInfo dbInfo = new PostgresUtils.DBInfo(config);
        String tempDBName = importJob.getTempDBName();

        try
        {
            String schema = config.m_productionSchema;

            MappingSourceResult results = new MappingSourceResult(importJob);
            for (IImportMapper importMapper : importHelper.getImportMappers())
            {
                // The query targets the production-named schema; its output file is the source
                // data that generateMappingFiles and the validation methods read for this mapper.
                String sql = importMapper.getSourceDataQuery(schema);
                File mappingInfoFile = importJob.getSourceMappingInfoFile(importMapper.getName());
                pgUtils.runQuery(dbInfo, tempDBName, sql, mappingInfoFile);

                // An empty built-in table only adds a warning to the result; the loop carries on
                // with the next mapper.
                if (importMapper.hasBuiltInItems() && !builtInsTablePopulated(importJob, dbInfo, schema, pgUtils, importMapper))
                    results.warnAboutMissingBuiltIns(importMapper.getName());
            }

            String importName = importJob.getImportName();
            // After the rename the dump holds the schema under the import name, the same name
            // finishImport later uses as the import schema.
            pgUtils.renameSchema(schema, importName, dbInfo, tempDBName);
            pgUtils.dumpSchema(importName, tempDBName, dbInfo, importJob.getMigratedSqlDumpFile());
            return results;
        }
        finally {
            pgUtils.dropTemporaryDB(dbInfo, tempDBName);
        }
    }

    /**
     * Returns true when the mapper has no built-ins. Otherwise runs the built-ins query into the
     * job's built-in info file and reports whether that file has at least one line; any exception,
     * from the query or from reading the file, is logged and counted as not populated, so the
     * caller only warns.
     */
    private boolean builtInsTablePopulated(ImportJob importJob, PostgresUtils.DBInfo dbInfo, String schema, PostgresUtils pgUtils, IImportMapper importMapper) {
        if (importMapper.hasBuiltInItems())
        {
            File outfile = importJob.getBuiltInInfoFile(importMapper.getName());
            String tempDBName = importJob.getTempDBName();
            String sql = importMapper.getBuiltIns().getBuiltInsQuery(schema);
            Scanner sc = null;
            try {
                pgUtils.runQuery(dbInfo, tempDBName, sql, outfile);

                sc =  new Scanner(new FileReader(outfile));
                return sc.hasNextLine();
            }
            catch(Exception e)
            {
                m_logger.error(String.format("Error while trying to determine whether built-in reference tables for %s are populated", importMapper.getName()), e);
                return false;
            }
            finally
            {
                if (sc != null)
                    sc.close();
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Writes one mapping file per mapper. When the config names an override file for a mapper,
     * that file is validated against the mapper's source data and, if valid, copied in sanitized
     * form; otherwise the DAO generates the mapping file from the source data. A failing override
     * throws and stops the loop, leaving files already written for earlier mappers in place.
     */
    public void generateMappingFiles(Config config, IImportHelper importHelper, ImportJob importJob) throws InterruptedException {

        for (IImportMapper importMapper : importHelper.getImportMappers())
        {
            File sourceFile =  importJob.getSourceMappingInfoFile(importMapper.getName());
            File mappingFile = importJob.getMappingFile(importMapper.getName());

            if (importMapper.hasOverrideMapperFile(config))
            {
                File overrideMappingFile = new File(importMapper.getOverrideMapperFileName(config));
                File errorsFile = importJob.getMappingErrorsFile(importMapper.getName());
                m_logger.info(String.format("Overriding %s mapping file with input file at %s", importMapper.getName(), overrideMappingFile.getAbsolutePath()));
                // The override is the input and the job's mapping file the output, so nothing is
                // written to the mapping file unless the override validates.
                boolean success = validateAndRewriteMappingFile(importMapper, config, overrideMappingFile, mappingFile, sourceFile, errorsFile, importJob.getContext());
                if (!success)
                    throw new TableauRuntimeException("Error validating override mapping file, see " + errorsFile.getAbsolutePath() + " for details.",
                            new ServerStatusInfo(
                                    new TableauErrorCode(249618694),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN
                            ));
            }
            else
            {
                Writer out = null;
                Reader sourceData = null;
                try
                {
                    out = FileUtil.newUTF8FileWriter(mappingFile);
                    sourceData = FileUtil.newUTF8FileReader(sourceFile);
                    m_exportableTypeDao.createEntityMappingFile(importMapper, sourceData, out, config.m_productionSchema);
                }
                catch (IOException e)
                {
                    throw (new TableauRuntimeException(new ServerStatusInfo(
                            new TableauErrorCode(-483960891),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN), e));
                } finally
                {
                    // closeQuietly swallows close errors, so they cannot replace the IOException
                    // being wrapped above.
                    IOUtils.closeQuietly(out);
                    IOUtils.closeQuietly(sourceData);
                }
            }
        }
    }

    /**
     * Checks every mapper's mapping file in place and collects each failing mapping file with its
     * errors file, rather than stopping at the first failure. deleteMappingErrorsFiles runs before
     * any new errors file is written.
     */
    public ValidationResult validateMappingFiles(Config config,
            IImportHelper importHelper,
            ImportJob importJob) throws InterruptedException {
        importJob.deleteMappingErrorsFiles();

        ValidationResult result = new ValidationResult();
        for (IImportMapper importMapper : importHelper.getImportMappers()) {
            File sourceFile = importJob.getSourceMappingInfoFile(importMapper.getName());
            File mappingFile = importJob.getMappingFile(importMapper.getName());
            File errorsFile = importJob.getMappingErrorsFile(importMapper.getName());

            // Input and output are the same file: a passing file is rewritten in sanitized form, a
            // failing one is left as it was.
            boolean success = validateAndRewriteMappingFile(importMapper, config, mappingFile, mappingFile, sourceFile, errorsFile, importJob.getContext());
            if (!success)
                result.addError(mappingFile, errorsFile);
        }

        return result;
    }

    /**
     * Sanitizes the mapping CSV into memory, has the DAO validate it against the source data and
     * the target site's URL namespace while writing problems to errorsFile, and only on success
     * writes the sanitized text to outputMappingFile. The write happens after every stream is
     * closed, which lets sourceMappingFile and outputMappingFile be the same file. Any IOException
     * is rethrown as a runtime exception.
     */
    public boolean validateAndRewriteMappingFile(IImportMapper importMapper, Config config, File sourceMappingFile, File outputMappingFile, File sourceFile, File errorsFile, String targetSiteUrlNamespace) throws InterruptedException {
        InputStream sourceMappingFileStream = null;
        Reader sourceData = null;
        Reader mappings = null;
        String sanitizedMappingCSV = null;
        Writer errors = null;
        boolean success;
        try {
            sourceMappingFileStream = new FileInputStream(sourceMappingFile);
            sanitizedMappingCSV = getSanitizedCSV(sourceMappingFileStream);
            mappings = new StringReader(sanitizedMappingCSV);
            sourceData = FileUtil.newUTF8FileReader(sourceFile);
            errors = FileUtil.newUTF8FileWriter(errorsFile);
            success = m_exportableTypeDao.validateEntityMappings(importMapper, sourceData, mappings, errors, config.m_productionSchema, targetSiteUrlNamespace);
        }
        catch (IOException e) {
            throw(new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(-294207563),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN
            ), e));
        }
        finally {
            // closeQuietly ignores nulls, so streams never opened because an earlier step threw
            // are skipped.
            IOUtils.closeQuietly(sourceMappingFileStream);
            IOUtils.closeQuietly(mappings);
            IOUtils.closeQuietly(sourceData);
            IOUtils.closeQuietly(errors);
        }

        // sanitizedMappingCSV is set whenever success is, since the DAO call comes after the
        // sanitized text is built.
        if (success) {
            writeSanitizedCSV(outputMappingFile, sanitizedMappingCSV);
        }
        return success;
    }

    /**
     * Overwrites the file with the UTF-8 text; an IOException becomes a runtime exception, and the
     * writer is closed in every case.
     */
    private void writeSanitizedCSV(File mappingFile, String sanitizedMappingCSV) {
        Writer sanitizedCSVWriter = null;
        try {
            sanitizedCSVWriter = FileUtil.newUTF8FileWriter(mappingFile);
            sanitizedCSVWriter.write(sanitizedMappingCSV);
        }
        catch (IOException e) {
            throw(new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(697721497),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN
            ), e));
        }
        finally {
            IOUtils.closeQuietly(sanitizedCSVWriter);
        }
    }

    /**
     * Removes rows with exactly one field from the end only, since a blank line reads back as a
     * one-field row; for rows [a,b], [""], [""] just [a,b] remains. A trailing one-field row is
     * removed whatever its text, rows before it are kept, and an empty list is left as is.
     */
    private static void removeTrailingBlankLines(List<String[]> allLines) {
        while(!allLines.isEmpty() && allLines.get(allLines.size() - 1).length == 1) {
            allLines.remove(allLines.size() - 1);
        }
    }

    /**
     * Parses the whole stream as UTF-8 CSV, drops trailing one-field rows and writes the rows back
     * with commas through CSVWriter into a string. Quotes are ordinary characters on both sides,
     * so a field never spans a comma: the line a,"b,c" reads as three fields and is written back
     * as a,"b,c" again. The reader and writer are closed in finally.
     */
    static String getSanitizedCSV(InputStream mappingFile) throws IOException {
        CSVReader csvReader = null;
        CSVWriter csvWriter = null;
        try {
            // Passing '\0' as the quote character makes the reader keep double quotes as plain
            // text.
            csvReader = new CSVReader(FileUtil.newUTF8InputStreamReader(mappingFile), ',', '\0');
            List<String[]> allLines = validateCSV(csvReader);
            removeTrailingBlankLines(allLines);
            StringWriter stringWriter = new StringWriter();
            // '\0' turns off both quoting and escaping
            csvWriter = new CSVWriter(stringWriter, ',', '\0', '\0');
            csvWriter.writeAll(allLines);
            return stringWriter.toString();
        } finally {
            //IOUtils.closeQuietly(null) handles null
            IOUtils.closeQuietly(new Closeable[]{csvReader, csvWriter});
        }
    }

    /**
     * Reads every row at once; a read failure surfaces as the IOException from readAll.
     */
    private static List<String[]> validateCSV(CSVReader csvReader) throws IOException {
        return csvReader.readAll();
    }

    /**
     * Gives the DAO the mapper's mapping file, followed by generated built-in mappings when the
     * mapper has any, to apply against the import schema named by the job and the production
     * schema. An IOException, such as an absent mapping file, becomes a runtime exception, and the
     * reader is closed either way.
     */
    private void applyMappingFile(IImportMapper importMapper, ImportJob importJob, String importSchema, String prodSchema) {
        Reader mappings = null;
        try {
            mappings = getMappingsReader(importMapper, importJob, importSchema, prodSchema);
            m_exportableTypeDao.applyEntityMappings(importMapper, mappings, importJob.getImportName(), prodSchema);

        }
        catch (IOException e) {
            throw(new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(1895175236),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN
            ), e));
        }
        finally {
            IOUtils.closeQuietly(mappings);
        }
    }

    /**
     * With built-ins, the DAO writes the built-in mapping rows from import to production schema
     * into a string, and a SequenceReader yields the file's content and then that string as one
     * stream; without built-ins the file reader is returned alone. An absent mapping file throws
     * FileNotFoundException before anything else is built.
     */
    private Reader getMappingsReader(IImportMapper importMapper, ImportJob importJob, String importSchema, String prodSchema) throws FileNotFoundException {
        File mappingFile = importJob.getMappingFile(importMapper.getName());
        Reader mappingsFromFile = FileUtil.newUTF8FileReader(mappingFile);
        if (importMapper.hasBuiltInItems()) {
            Writer writer = new StringWriter();
            m_exportableTypeDao.createBuiltinEntityMappingFile(importMapper.getBuiltIns(), writer, importSchema, prodSchema);
            Reader mappingsBuiltIn = new StringReader(writer.toString());
            return new SequenceReader(mappingsFromFile, mappingsBuiltIn);
        }
        else {

            return mappingsFromFile;
        }
    }

    /**
     * Loads the migrated dump into the production database as the import schema, then runs, in
     * this order: triggers off, column transformations, SOS items, id negation, mapping files, id
     * remapping, row copy into production and content import. A failure in any step is rethrown
     * after cleanup, whose own errors are then only logged; after a successful run a cleanup error
     * is rethrown instead. afterImport is called only when every step and the cleanup succeeded.
     */
    public ImportResult finishImport(Config config, IImportHelper importHelper, ImportJob importJob, boolean continueOnIgnorableErrors) throws Exception {
        PostgresUtils pgUtils = createPostgresUtils(config);
        String importSchema = importJob.getImportName();
        final ImportResult result = new ImportResult();

        final PostgresUtils.DBInfo dbInfo = new PostgresUtils.DBInfo(config);
        pgUtils.loadSingleSchemaDump(importJob.getMigratedSqlDumpFile(), dbInfo, config.m_databaseName, importSchema);

        // begin is paired with the end call at the start of the finally block, which runs whether
        // the steps succeed or fail.
        m_extractReapPreventer.begin();
        boolean failedImport = false;
        ExportedToImportedIdMapping idMapping;
        IPendingItemsTracker tracker;

        try {

            // Triggers are turned off before any step below changes rows of the import schema.
            disableTriggers(importSchema);
            handleColumnModifications(config, importHelper, importJob, importSchema);
            // SOS items are imported with the search path on the import schema, before its ids are
            // negated or remapped.
            handleSos(importHelper.getSite(), importJob, result, continueOnIgnorableErrors);
            // Negating ids first means, for example, an exported id 5 becomes -5 and cannot equal
            // a positive production id 5 while mapping files and id remapping rewrite rows.
            makeIdColumnsCollisionProof(importHelper.getExportableType(), importSchema);

            String productionSchema = config.m_productionSchema;
            for (IImportMapper importMapper : importHelper.getImportMappers()) {
                applyMappingFile(importMapper, importJob, importSchema, productionSchema);
            }

            // Remapping runs after the mappings are applied and before rows are copied; its result
            // is held for afterImport.
            idMapping = makeIdsImportable(importHelper.getExportableType(), productionSchema, importSchema);
            // The tracker belongs to the authenticated service process user and is shared by
            // importRows and afterImport.
            tracker = m_pendingItemsService.getPendingItemsTracker(m_authorizationService.getAuthenticatedServiceProcessUser());
            importRows(tracker, importHelper, productionSchema, importSchema, importHelper.getExportableType());

            // Content files are imported last, after the row copy's transaction has returned.
            executeContentImport(importHelper.getSite().getLuid(), importJob, result, continueOnIgnorableErrors);
        }
        catch (Throwable t) {
            // Marks the failure for the finally block; Java's precise rethrow lets the caught
            // Throwable be rethrown under the method's throws Exception clause.
            failedImport = true;
            throw t;
        }
        finally {
            try {
                // The cleanup steps run in this order; if one throws, those after it are skipped,
                // so the import schema may remain.
                m_extractReapPreventer.end();
                cleanContentImport(importHelper.getSite().getLuid());
                pgUtils.dropSchema(dbInfo, config.m_databaseName, importSchema);
            }
            catch(Throwable t) {
                // After a failed import the original exception is already propagating, so a
                // cleanup error is only logged and that exception still reaches the caller.
                if (!failedImport) {
                    m_logger.error("Failed to clean up after a successful import.");
                    throw t;
                }
                else {
                    m_logger.warn("Failed to clean up after a failed import ", t);
                }
            }

        }

        // Reached only when nothing above threw, which is why idMapping and tracker are certain to
        // be assigned.
        importHelper.afterImport(tracker, idMapping);

        return result;
    }

    /**
     * Calls prepare with the target site's luid on every registered content importer; an exception
     * stops the loop and propagates to startImport, which then drops the temporary database.
     */
    private void prepareContentImport(String siteLuid) {
        m_contentImporters.values()
            .forEach(op -> op.prepare(siteLuid));
    }

    /**
     * Each subdirectory of the job's content export directory is one content type; plain files are
     * ignored, and an absent or empty directory means there is nothing to import. File.listFiles
     * guarantees no order, so content types are imported in no fixed order.
     */
    private void executeContentImport(String siteLuid, final ImportJob importJob, final ImportResult result, final boolean continueOnIgnorableErrors) {
        File root = importJob.getContentExportDirectory();
        final File[] typeDirs = root.listFiles();
        if (typeDirs == null || typeDirs.length <= 0) {
            return;
        }

        for (File file : typeDirs) {
            if (file.isDirectory()) {
                importContentType(siteLuid, file, result, continueOnIgnorableErrors);
            }
        }
    }

    /**
     * Streams the type directory's export.bin to the importer registered under the directory's
     * name. An absent file or an unregistered type is logged and skipped. An import failure stops
     * the whole import as a wrapped runtime exception unless continueOnIgnorableErrors is set, in
     * which case its message is recorded in the result and the next type is tried.
     */
    private void importContentType(String siteLuid, File typeDir, ImportResult result, boolean continueOnIgnorableErrors) {
        File exportFile = getContentExportFile(typeDir);
        if(exportFile == null) {
            return;
        }

        String typeName = typeDir.getName();
        IContentImporter importer = m_contentImporters.get(typeName);
        if(importer == null) {
            m_logger.info("No importer is configured for Content Type '{}'", typeName);
            return;
        }

        m_logger.info("Importing Content Type '{}'", typeName);
        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(exportFile));
            importer.importData(siteLuid, is);
            m_logger.info("Imported data for '{}'", typeName);
        }
        catch (Throwable t) {
            if (!continueOnIgnorableErrors) {
                ServerStatusInfo errInfo = new ServerStatusInfo(
                        new TableauErrorCode(-1845420877),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN
                );

                throw new TableauRuntimeException(errInfo, t);
            }
            result.addError(t.getMessage());
            m_logger.warn("Continuing with import, ignoring error while importing '"+typeName+"'", t);
        }
        finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Matches export.bin case-insensitively, so export.bin and EXPORT.BIN in one directory count
     * as two files and raise IllegalStateException. No match, or a listing that fails and returns
     * null, logs a warning and returns null.
     */
    private File getContentExportFile(File typeDir) {
        File items[] = typeDir.listFiles((dir, name) -> name.equalsIgnoreCase("export.bin"));
        if(items != null && items.length > 0) {
            if(items.length > 1) {
                throw new IllegalStateException(String.format("There are %d files for the %s content type. This should never happen." , items.length, typeDir.getName()));
            }

            return items[0];
        }

        m_logger.warn("No files were found for content type: " + typeDir.getName());
        return null;
    }

    /**
     * Calls cleanup on every content importer for the site; the first exception stops the loop and
     * reaches the cleanup handling in finishImport.
     */
    private void cleanContentImport(String siteLuid) {
       m_contentImporters.values()
       .forEach(op -> op.cleanup(siteLuid));
    }

    /**
     * Imports the SOS type directories under the job's SOS directory into the target site. Only
     * exceptions that escape handleSosTypeDirs arrive here: with continueOnIgnorableErrors they
     * are recorded and logged, otherwise rethrown so finishImport fails.
     */
    private void handleSos(ISite targetSite, final ImportJob importJob, final ImportResult result, final boolean continueOnIgnorableErrors) {
        m_logger.info("Importing SOS data for site(id:{}, luid:{})", targetSite.getId(), targetSite.getLuid());
        File root = importJob.getSosDirectory();
        String importName = importJob.getImportName();

        try {
            handleSosTypeDirs(targetSite, importName, root, result, continueOnIgnorableErrors, false);
        }
        catch (Throwable t) {
            if (!continueOnIgnorableErrors)
                throw(t);
            result.addError(t.getMessage());
            m_logger.warn("Continuing with import, ignoring error: "+t.getMessage());
        }
    }

    /**
     * Each child of root names an SOS type. A child named virtual is searched again with isVirtual
     * set, so every item under it is imported as a virtual folder. Types the registry does not
     * return are skipped with a message in the result; the others go through the site-context path
     * when they support listing all or paged listing, and through the site path otherwise.
     */
    private void handleSosTypeDirs(ISite targetSite, String importName, File root, ImportResult result, boolean continueOnIgnorableErrors, boolean isVirtual) {
        File[] typeDirs = root.listFiles();

        if (typeDirs == null || typeDirs.length <= 0)
            return;

        for (File typeDir: typeDirs) {
            String typeName = typeDir.getName();
            if ("virtual".equals(typeName)) {
                m_logger.info("Importing VirtualFolders");
                handleSosTypeDirs(targetSite, importName, typeDir, result, continueOnIgnorableErrors, true);
            } else {
                Type type = m_registry.getType(typeName);
                if (type == null) {
                    String msg = "Skipping Simple Object Storage type " +  typeName + ", it is not enabled.";
                    m_logger.info(msg);
                    result.addError(msg);
                } else {
                    // Only the listing interfaces choose the path; a type that has them but is not
                    // ISupportsSiteImportExportV2 is then skipped by
                    // importSosForTypeWithSiteContext.
                    boolean isV2Type = type instanceof ISupportsListAll || type instanceof ISupportsListPaged;
                    if (isV2Type) {
                        try {
                            // The context carries both the id and the luid of the target site.
                            ISosSiteContext siteContext = new SosSiteContext(targetSite.getId(), targetSite.getLuid());
                            importSosForTypeWithSiteContext(
                                    type, siteContext, importName, typeDir, continueOnIgnorableErrors, isVirtual, result);
                        } catch (Exception ex) {
                            // A failure here is recorded and the loop goes on to the next type,
                            // whatever continueOnIgnorableErrors says.
                            String msg = "Failed to import sos data";
                            m_logger.info(msg, ex);
                            result.addError(msg);
                        }
                    }
                    else {
                        importSosForType(type, targetSite, importName, typeDir, continueOnIgnorableErrors, isVirtual, result);
                    }
                }
            }
        }
    }

    /**
     * Imports each entry inside typeDir, file or directory, as one item whose id is its file name,
     * each in a separate call to performV1ImportInTransaction. Types that are not
     * ISupportsSiteImportExport are skipped with a message. A failing item is logged and recorded
     * and the loop goes on, so count is the number of items that succeeded: 5 entries with 1
     * failure log 4.
     */
    private void importSosForType(Type type, ISite targetSite, String importName, File typeDir, boolean continueOnIgnorableErrors, boolean isVirtual, ImportResult result) {
        String typeName = type.getName();
        if (!(type instanceof ISupportsSiteImportExport)) {
            String msg = "Skipping Simple Object Storage type " + typeName +", it doesn't support import.";
            m_logger.info(msg);
            result.addError(msg);
            return;
        }

        // An unreadable or empty type directory returns here, so no count is logged for it.
        File[] items = typeDir.listFiles();
        if (items == null || items.length <= 0)
            return;

        m_logger.info("Importing Simple Object Storage items for "+typeName);
        int count = 0;
        for (File item: items) {
            String id = item.getName();
            try {
                performV1ImportInTransaction(type, targetSite, importName, continueOnIgnorableErrors, isVirtual, item, id);
                count++;
            }
            catch (Exception e) {
                String msg = "Failed to import " + typeName + " with id " + id;
                m_logger.info(msg, e);
                result.addError(msg);
            }
        }
        m_logger.info("Imported " + count + " items for " + typeName);
    }

    // The @Transactional methods below hand their arguments to the transaction advice, which runs the
    // matching *Around body through a closure.
    @Transactional(propagation=Propagation.REQUIRED)
    private void performV1ImportInTransaction(Type type,
            ISite targetSite,
            String importName,
            boolean continueOnIgnorableErrors,
            boolean isVirtual,
            File item,
            String id) {
        // Packed in the order Importer$AjcClosure1.run reads them, booleans boxed; with REQUIRED
        // propagation the item joins a running transaction or gets its own.
        Type typeArg=type;
        ISite targetSiteArg=targetSite;
        String importNameArg=importName;
        boolean continueOnIgnorableErrorsArg=continueOnIgnorableErrors;
        boolean isVirtualArg=isVirtual;
        File itemArg=item;
        String idArg=id;
        Importer theImporter = this;
        AroundClosure closure = new Importer$AjcClosure1(new Object[]
                {
                        theImporter,typeArg,targetSiteArg,importNameArg,Conversions.booleanObject(continueOnIgnorableErrorsArg),Conversions.booleanObject(isVirtualArg),itemArg,idArg
                });
        // The aspect runs the closure inside the transaction; the static join point names this
        // method so its @Transactional settings apply.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,closure,performV1ImportJoinPoint);
    }

    /**
     * Same per-item loop as importSosForType, for types implementing ISupportsSiteImportExportV2,
     * each item in its own call to performImportWithSiteContextInTransaction with the shared site
     * context. That method takes isVirtual last, after item and id.
     */
    private void importSosForTypeWithSiteContext(Type  type, ISosSiteContext siteContext, String importName,
                                                    File typeDir, boolean continueOnIgnorableErrors, boolean isVirtual, ImportResult result) {
        String typeName = type.getName();
        if (!(type instanceof ISupportsSiteImportExportV2)) {
            String msg = "Skipping Simple Object Storage type " + typeName + ", it doesn't support import.";
            m_logger.info(msg);
            result.addError(msg);
            return;
        }

        File[] items = typeDir.listFiles();
        if (items == null || items.length <= 0)
            return;

        m_logger.info("Importing Simple Object Storage items for type {}", typeName);
        int count = 0;
        for (File item: items) {
            String id = item.getName();
            try {
                performImportWithSiteContextInTransaction(type, siteContext, importName, continueOnIgnorableErrors,  item, id, isVirtual);
                count++;
            }
            catch (Exception e) {
                String msg = "Failed to import " + typeName + " with id " + id;
                m_logger.info(msg, e);
                result.addError(msg);
            }
        }
        m_logger.info("Imported " + count + " items for " + typeName);
    }

    /**
     * Packs the arguments for Importer$AjcClosure3, whose state order is type, site context,
     * import name, continue flag, item, id and isVirtual.
     */
    @Transactional(propagation=Propagation.REQUIRED)
    private void performImportWithSiteContextInTransaction(
            Type  type, ISosSiteContext siteContext, String importName, boolean continueOnIgnorableErrors,
                                                File item,
                                                String id,
                                                boolean isVirtual) {

        Type typeArg=type;
        ISosSiteContext siteContextArg=siteContext;
        String importNameArg=importName;
        boolean continueOnIgnorableErrorsArg=continueOnIgnorableErrors;
        File itemArg=item;
        String idArg=id;
        boolean isVirtualArg=isVirtual;
        Importer theImporter = this;
        AroundClosure closure = new Importer$AjcClosure3(new Object[]
                {
                        theImporter,typeArg,siteContextArg,importNameArg,Conversions.booleanObject(continueOnIgnorableErrorsArg),itemArg,idArg,Conversions.booleanObject(isVirtualArg)
                });
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,closure,performImportWithSiteContextJoinPoint);
    }

    /**
     * Gives the ordinal of the item type: virtual folder whenever isVirtual is set, else file or
     * folder by what is on disk. The Around methods turn it back with IAccess.ItemType.values(),
     * so both sides rely on the same enum order.
     */
    private int getItemType(File item, boolean isVirtual) {
        return (isVirtual ? IAccess.ItemType.VIRTUAL_FOLDER : (item.isFile() ? IAccess.ItemType.FILE : IAccess.ItemType.FOLDER)).ordinal();
    }

    /**
     * With noRollbackFor=Exception an exception from disabling a trigger does not roll back the
     * transaction, so triggers already disabled stay disabled; the exception still reaches
     * finishImport.
     */
    @Transactional(noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    private void disableTriggers(String importSchema) {
            String importSchemaArg=importSchema;
            Importer theImporter = this;
            AroundClosure closure = new Importer$AjcClosure5(new Object[]
                    {
                            theImporter,importSchemaArg
                    });
            AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,closure,disableTriggersJoinPoint);

    }

    /**
     * rollbackFor=Exception makes any exception, checked or not, roll back the cleanup and all row
     * copies done in this transaction together.
     */
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    private void importRows(IPendingItemsTracker tracker, IImportHelper importHelper, String productionSchema, String importSchema, ExportableType exportableType) {

            IPendingItemsTracker trackerArg=tracker;
            IImportHelper importHelperArg=importHelper;
            String productionSchemaArg=productionSchema;
            String importSchemaArg=importSchema;
            ExportableType exportableTypeArg=exportableType;
            Importer theImporter = this;
            AroundClosure closure = new Importer$AjcClosure7(new Object[]
                    {
                            theImporter,trackerArg,importHelperArg,productionSchemaArg,importSchemaArg,exportableTypeArg
                    });
            AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,closure,
                    importRowsJoinPoint);

    }

    private String readLine(BufferedReader reader) {
        try {
            return reader.readLine();
        }
        catch (IOException e) {
            throw(new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(-1623818690),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN
            ), e));
        }
    }

    /**
     * Converts the configured timeouts to milliseconds, the first from minutes and the second from
     * seconds: 30 minutes gives 30 * 60 * 1000 = 1800000 ms, and 10 seconds gives 10000 ms.
     */
    private PostgresUtils createPostgresUtils(Config config) {
        Long timeoutInMs = m_app.getLong("wgserver.siteimportexport.postgres.timeout.minutes") * 60L *  1000L;
        Long outputTimeoutInMs = m_app.getLong("wgserver.siteimportexport.postgres.output_timeout.seconds") * 1000L;

        return new PostgresUtils(timeoutInMs, outputTimeoutInMs, config);
    }

    /**
     * Returns the id mapping built by makeIdsImportableAround; under noRollbackFor=Exception an
     * exception does not roll back the work done so far and still propagates.
     */
    @Transactional(noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    private ExportedToImportedIdMapping makeIdsImportable(ExportableType exportableType, String productionSchema, String importSchema) {

            ExportableType exportableTypeArg=exportableType;
            String productionSchemaArg=productionSchema;
            String importSchemaArg=importSchema;
            Importer theImporter = this;
            AroundClosure closure = new Importer$AjcClosure9(new Object[]
                    {
                            theImporter,exportableTypeArg,productionSchemaArg,importSchemaArg
                    });
            return (ExportedToImportedIdMapping) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,closure,
                    makeIdsImportableJoinPoint);

    }

    /**
     * Negation runs under REQUIRED propagation with the same no-rollback rule as the other id
     * steps.
     */
    @Transactional(noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    private void makeIdColumnsCollisionProof(ExportableType exportableType, String schemaName) {
            ExportableType exportableTypeArg=exportableType;
            String schemaNameArg=schemaName;
            Importer theImporter = this;
            AroundClosure closure = new Importer$AjcClosure11(new Object[]
                    {
                            theImporter,exportableTypeArg,schemaNameArg
                    });
            AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,closure,makeIdColumnsCollisionProofJoinPoint);
    }

    /**
     * Built-in and ad hoc column changes share one transaction that is not rolled back on
     * exception, so changes made before a failure remain.
     */
    @Transactional(noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    private void handleColumnModifications(Config config, IImportHelper importHelper, ImportJob importJob, String importSchema) {

            Config configArg=config;
            IImportHelper importHelperArg=importHelper;
            ImportJob importJobArg=importJob;
            String importSchemaArg=importSchema;
            Importer theImporter = this;
            AroundClosure closure = new Importer$AjcClosure13(new Object[]
                    {
                            theImporter,configArg,importHelperArg,importJobArg,importSchemaArg
                    });
            AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,closure,handleColumnModificationsJoinPoint);
    }

    /**
     * Applies, to the given schema, the helper the factory returns for each column transformation
     * of each exportable table; columns with no helper are left unchanged. The debug message is
     * built only when a helper exists.
     */
    private void handleBuiltinColumnModifications(ExportableType exportableType, String schemaName) {
        for (ExportableTable table : exportableType.getExportableTables()) {
           for (ExportableColumnTransformation column : table.getExportableColumnTransformations()) {
               IColumnTransformationHelper helper = m_columnTransformationHelperFactory.getHelper(column);
               if (helper != null) {
                   m_logger.debug(String.format("Transforming column [%s] from table [%s] using helper [%s].",
                                    column.getColumnName(), column.getExportableTable().getName(),
                                    column.getOperation().toString()));
                   helper.onImport(schemaName, column);
               }
           }
        }
    }

    /**
     * Reads the failed repository items file, one (column id, repository id) pair per line,
     * and groups the repository ids by column id.
     */
    private Map<Integer, Set<Long>> getFailedRepoItems(final ImportJob importJob) {

        Map<Integer, Set<Long>> failedRepoIdsByColumnId = Maps.newHashMap();

        if (!importJob.getFailedRepoItemsFile().exists()) {
            return failedRepoIdsByColumnId;
        }

        CSVReader reader = null;
        try {

            reader = new CSVReader(FileUtil.newUTF8FileReader(importJob.getFailedRepoItemsFile()), ',', '\0');
            final List<String[]> allLines = validateCSV(reader);

            for (String[] line : allLines) {
                if (line.length != 2) {
                    throw new TableauRuntimeException("Invalid line in failed repo items file.",
                                                      new ServerStatusInfo(
                                                         new TableauErrorCode(1267076390),
                                                         TableauErrorSource.NeedsClassification,
                                                         TableauStatusCode.UNKNOWN
                                                      ));
                }

                int columnId = Integer.valueOf(line[0]);
                long repoId = Long.valueOf(line[1]);

                Set<Long> failedRepoIds;
                if (failedRepoIdsByColumnId.containsKey(columnId)) {
                    failedRepoIds = failedRepoIdsByColumnId.get(columnId);
                }
                else {
                    failedRepoIds = Sets.newHashSet();
                }
                failedRepoIds.add(repoId);

                failedRepoIdsByColumnId.put(columnId, failedRepoIds);
            }

            if (m_logger.isDebugEnabled()) {
                for (Map.Entry<Integer, Set<Long>> entry : failedRepoIdsByColumnId.entrySet()) {
                    m_logger.debug(String.format("Column %d : Failed Items %s",
                                                 entry.getKey(),
                                                 entry.getValue().toString()));
                }
            }

            return failedRepoIdsByColumnId;
        }
        catch (Exception ex) {
            throw new TableauRuntimeException("Exception while reading failed repo items file.",
                                                 new ServerStatusInfo(
                                                    new TableauErrorCode(-187654580),
                                                    TableauErrorSource.NeedsClassification,
                                                    TableauStatusCode.UNKNOWN
                                                 ),
                                                 ex);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                    throw(new TableauRuntimeException(new ServerStatusInfo(
                            new TableauErrorCode(-1768670936),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ), ex));
                }
            }
        }

    }

    // Bodies of the @Transactional methods, run inside the transaction advice
    final static void performV1ImportInTransactionAround(Importer importer, Type type, ISite targetSite, String importName, boolean continueOnIgnorableErrors, boolean isVirtual,
            File item, String id)
    {
        // The DAO's schema search path points at the import schema while the item is imported and
        // is restored in finally, even when the import throws, so later statements see the
        // previous path again.
        String originalPath = importer.m_exportableTypeDao.changeSchemaSearchPath(importName);
        try {
            // The cast holds because importSosForType calls this only after checking
            // ISupportsSiteImportExport.
            ISupportsSiteImportExport ssie = (ISupportsSiteImportExport) type;
            IAccess access = importer.m_registry.getAccess(type.getName());
            IAccess.ItemType itemType = IAccess.ItemType.values()[importer.getItemType(item, isVirtual)];
            ISupportsSiteImportExport.ISiteDetails targetSiteDetails = new SiteDetails(targetSite.getId(), targetSite.getLuid());
            ssie.importIntoSite(access, targetSiteDetails, id, item, itemType, continueOnIgnorableErrors);
        }
        finally {
            importer.m_exportableTypeDao.changeSchemaSearchPath(originalPath);
        }

    }

    /**
     * Same search path switch and restore as the site-based variant, but the V2 type receives the
     * site context from handleSosTypeDirs rather than site details.
     */
    final static void performImportWithSiteContextInTransactionAround(Importer importer, Type type, ISosSiteContext siteContext, String importName, boolean continueOnIgnorableErrors,
                                                                      File item, String id, boolean isVirtual) {
        String originalPath = importer.m_exportableTypeDao.changeSchemaSearchPath(importName);
        try {
            ISupportsSiteImportExportV2 ssie = (ISupportsSiteImportExportV2) type;
            IAccess access = importer.m_registry.getAccess(type.getName());
            IAccess.ItemType itemType = IAccess.ItemType.values()[importer.getItemType(item, isVirtual)];
            ssie.importWithSiteContext(siteContext, access, id, item, itemType, continueOnIgnorableErrors);
        }
        finally {
            importer.m_exportableTypeDao.changeSchemaSearchPath(originalPath);
        }
    }

    /**
     * Disables triggers on the content tables and on projects_contents within the import schema,
     * one DAO call each. An exception from one call skips all the calls after it, and under
     * noRollbackFor those already made are not undone.
     */
    final static void disableTriggersAround(Importer importer, String importSchema)
    {
        importer.m_exportableTypeDao.disableTrigger(importSchema, "workbooks", "update_datasource_entry_for_workbook_connections_trigger");

        // triggers that keep projects_contents in sync with the content tables
        importer.m_exportableTypeDao.disableTrigger(importSchema, "workbooks", "delete_workbooks_in_projects_contents_on_delete");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "workbooks", "insert_workbooks_into_projects_contents");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "workbooks", "modify_workbooks_in_projects_contents_on_update");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "datasources", "delete_datasources_in_projects_contents_on_delete");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "datasources", "insert_datasources_into_projects_contents");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "datasources", "modify_datasources_in_projects_contents_on_update");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "flows", "delete_flows_in_projects_contents_on_delete");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "flows", "insert_flows_into_projects_contents");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "flows", "modify_flows_in_projects_contents_on_update");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "metrics", "delete_metrics_in_projects_contents_on_delete");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "metrics", "insert_metrics_into_projects_contents");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "metrics", "modify_metrics_in_projects_contents_on_update");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "data_roles", "delete_data_roles_in_projects_contents_on_delete");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "data_roles", "insert_data_roles_into_projects_contents");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "data_roles", "modify_data_roles_in_projects_contents_on_update");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "published_connections", "delete_published_connections_in_projects_contents_on_delete");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "lenses", "delete_lenses_in_projects_contents_on_delete");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "lenses", "insert_lenses_into_projects_contents");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "lenses", "modify_lenses_in_projects_contents_on_update");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "projects", "delete_projects_in_projects_contents_on_delete");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "projects", "insert_projects_into_projects_contents");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "projects", "modify_projects_in_projects_contents_on_update");
        // These last three sit on projects_contents itself rather than on a content table.
        importer.m_exportableTypeDao.disableTrigger(importSchema, "projects_contents", "update_content_project_id_after_update");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "projects_contents", "update_content_project_id_after_insert");
        importer.m_exportableTypeDao.disableTrigger(importSchema, "projects_contents", "null_out_content_project_id_on_delete");
    }

    /**
     * The helper first cleans up against the production schema, then constraint checks are
     * deferred so they are not applied after each copy statement. For every importable table
     * updateIndexColumn runs on the import schema before copyAllRows moves its rows into
     * production.
     */
    final static void importRowsAround(Importer importer, IPendingItemsTracker tracker, IImportHelper importHelper, String productionSchema, String importSchema, ExportableType exportableType)
    {
        importHelper.cleanupBeforeImportRows(tracker, productionSchema);

        importer.m_exportableTypeDao.deferConstraintChecking();

        // workbook_extension_connections, if present, is copied after all other tables
        boolean hasWorkbookExtensionConnections = false;
        for (ImportableTable importableTable : exportableType.getImportableTables()) {
            // The match is exact and case-sensitive, unlike the datasource_refresh_properties
            // check in makeIdsImportableAround.
            if(importableTable.getName().equals("workbook_extension_connections")){
                hasWorkbookExtensionConnections = true;
                continue;
            }
            importer.m_exportableTypeDao.updateIndexColumn(importSchema, importableTable.getName());
            importer.m_exportableTypeDao.copyAllRows(importSchema, productionSchema, importableTable.getName());
        }

        // Runs once after the loop wherever the table sat in the list.
        if(hasWorkbookExtensionConnections){
            importer.m_exportableTypeDao.updateIndexColumn(importSchema, "workbook_extension_connections");
            importer.m_exportableTypeDao.copyAllRows(importSchema, productionSchema, "workbook_extension_connections");
        }
    }

    /**
     * For each importable table the DAO builds an id mapping table from the import and production
     * schemas, the mapping is recorded in the result under the table's name, and the table's
     * primary key is rewritten in the import schema. Every implicit foreign key pointing at the
     * table is rewritten from the same mapping table, limited by its discriminator column and
     * value. Tables are handled in the order getImportableTables returns them.
     */
    final static ExportedToImportedIdMapping makeIdsImportableAround(Importer importer, ExportableType exportableType, String productionSchema, String importSchema)
    {
        final ExportedToImportedIdMapping mapping = new ExportedToImportedIdMapping();
        for (ImportableTable importableTable : exportableType.getImportableTables()) {
            // The comparison ignores case; besides getting no mapping entry, this table's ids and
            // implicit foreign keys are not rewritten.
            if("datasource_refresh_properties".equalsIgnoreCase(importableTable.getName())) {
                // no id mapping is made for this table
                continue;
            }

            String mappingTable = importer.m_exportableTypeDao.createIdMappingTable(productionSchema, importSchema, importableTable.getName(), importableTable.getPrimaryKeyColumnName());
            mapping.addMappingForTable(importableTable.getName(), importer.m_exportableTypeDao.getIdMapping(mappingTable));
            importer.m_exportableTypeDao.updateIdsUsingIdMappingTable(importSchema, importableTable.getName(), importableTable.getPrimaryKeyColumnName(), mappingTable);
            for (ImportableTableImplicitFK fk : importableTable.getImportableTableImplicitFKs()) {
                importer.m_exportableTypeDao.updateIdsUsingIdMappingTable(importSchema, fk.getTableName(), fk.getColumnName(), fk.getDiscriminatorColumnName(), fk.getDiscriminatorColumnValue(), mappingTable);
            }
       }
       return mapping;
    }

    /**
     * Negates the primary key of every importable and every import-mappable table in the schema,
     * plus the implicit foreign keys pointing at them, each limited by its discriminator column
     * and value. A row id 12 and a reference to it both become -12, so the reference still
     * matches. Negating twice restores the original ids, so this must run once per import schema.
     */
    final static void makeIdColumnsCollisionProofAround(Importer importer, ExportableType exportableType, String schemaName)
    {
        // defer constraints here too, so we don't go boom if we temporarily introduce a duplicate id
        importer.m_exportableTypeDao.deferConstraintChecking();
        for (ImportableTable importableTable : exportableType.getImportableTables()) {
            importer.m_exportableTypeDao.multiplyIdsByNegativeOne(schemaName, importableTable.getName(), importableTable.getPrimaryKeyColumnName());
            for (ImportableTableImplicitFK fk : importableTable.getImportableTableImplicitFKs()) {
                importer.m_exportableTypeDao.multiplyIdsByNegativeOne(schemaName, fk.getTableName(), fk.getColumnName(), fk.getDiscriminatorColumnName(), fk.getDiscriminatorColumnValue());
            }
       }
        // Import-mappable tables and their implicit foreign keys get the same negation as
        // importable ones.
        for (ImportMappableTable importableMappableTable : exportableType.getImportMappableTables()) {
            importer.m_exportableTypeDao.multiplyIdsByNegativeOne(schemaName, importableMappableTable.getName(), importableMappableTable.getPrimaryKeyColumnName());
            for (ImportMappableTableImplicitFK fk : importableMappableTable.getImportMappableTableImplicitFKs()) {
                importer.m_exportableTypeDao.multiplyIdsByNegativeOne(schemaName, fk.getTableName(), fk.getColumnName(), fk.getDiscriminatorColumnName(), fk.getDiscriminatorColumnValue());
            }
       }
    }

    /**
     * Built-in transformations from the exportable type run before the helper's ad hoc changes,
     * which also receive the production schema and the job's context.
     */
    final static void handleColumnModificationsAround(Importer importer, Config config,
            IImportHelper importHelper,
            ImportJob importJob, String importSchema)
    {
        importer.handleBuiltinColumnModifications(importHelper.getExportableType(), importSchema);
        importHelper.handleAdHocColumnModifications(importSchema, config.m_productionSchema, importJob.getContext());
    }

    /**
     * Static descriptions of the seven transactional methods, one per method, passed to the
     * transaction aspect on every call.
     */
    private static JoinPoint.StaticPart performV1ImportJoinPoint;
    private static JoinPoint.StaticPart performImportWithSiteContextJoinPoint;
    private static JoinPoint.StaticPart disableTriggersJoinPoint;
    private static JoinPoint.StaticPart importRowsJoinPoint;
    private static JoinPoint.StaticPart makeIdsImportableJoinPoint;
    private static JoinPoint.StaticPart makeIdColumnsCollisionProofJoinPoint;
    private static JoinPoint.StaticPart handleColumnModificationsJoinPoint;

    /**
     * Runs when the class loads, so every join point is set before any instance can call the
     * aspect.
     */
    static
    {
        initJoinPoints();
    }

    private static void initJoinPoints(){
        //this.class file name is Importer.java
        Factory factory = new Factory("Importer.java",Importer.class);

        performV1ImportJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "performV1ImportInTransaction",
                        "com.elverel.domain.export.Importer",
                        "com.elverel.sos.Type:com.elverel.domain.site.ISite:java.lang.String:boolean:boolean:java.io.File:java.lang.String",
                        "type:targetSite:importName:continueOnIgnorableErrors:isVirtual:item:id",
                        "",
                        "void"),
                794);

        // isVirtual comes last in this signature, as in performImportWithSiteContextInTransaction,
        // unlike the V1 signature above.
        performImportWithSiteContextJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "performImportWithSiteContextInTransaction",
                        "com.elverel.domain.export.Importer",
                        "com.elverel.sos.Type:com.elverel.sos.interfaces.ISosSiteContext:java.lang.String:boolean:java.io.File:java.lang.String:boolean",
                        "type:siteContext:importName:continueOnIgnorableErrors:item:id:isVirtual",
                        "",
                        "void"),
                849);

        disableTriggersJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "disableTriggers",
                        "com.elverel.domain.export.Importer",
                        "java.lang.String",
                        "importSchema",
                        "",
                        "void"),
                877);

        importRowsJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "importRows",
                        "com.elverel.domain.export.Importer",
                        "com.elverel.domain.search.IPendingItemsTracker:com.elverel.domain.export.IImportHelper:java.lang.String:java.lang.String:com.elverel.domain.export.entity.ExportableType",
                        "tracker:importHelper:productionSchema:importSchema:exportableType",
                        "",
                        "void"),
                938);

        // The only signature with a non-void return type, matching makeIdsImportable.
        makeIdsImportableJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "makeIdsImportable",
                        "com.elverel.domain.export.Importer",
                        "com.elverel.domain.export.entity.ExportableType:java.lang.String:java.lang.String",
                        "exportableType:productionSchema:importSchema",
                        "",
                        "com.elverel.domain.export.ExportedToImportedIdMapping"),
                993);

        makeIdColumnsCollisionProofJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "makeIdColumnsCollisionProof",
                        "com.elverel.domain.export.Importer",
                        "com.elverel.domain.export.entity.ExportableType:java.lang.String",
                        "exportableType:schemaName",
                        "",
                        "void"),
                1024);

        handleColumnModificationsJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleColumnModifications",
                        "com.elverel.domain.export.Importer",
                        "com.elverel.domain.export.Config:com.elverel.domain.export.IImportHelper:com.elverel.domain.export.ImportJob:java.lang.String",
                        "config:importHelper:importJob:importSchema",
                        "",
                        "void"),
                1046);
    }
}
