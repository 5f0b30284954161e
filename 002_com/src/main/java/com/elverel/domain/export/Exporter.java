package com.elverel.domain.export;

import au.com.bytecode.opencsv.CSVWriter;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.exportimport.ISiteExportOperator;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.datasources.IDatasourceVersionService;
import com.elverel.domain.content.workbooks.IWorkbookVersionService;
import com.elverel.domain.export.entity.ExportableColumnTransformation;
import com.elverel.domain.export.modifiers.IColumnTransformationHelper;
import com.elverel.domain.export.modifiers.IColumnTransformationHelperFactory;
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
import com.elverel.sos.virtualfolders.FolderIdentifierResponse;
import com.elverel.sos.virtualfolders.IVirtualFolderManager;
import com.elverel.utils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Object responsible for handling the actual data export process.
 */
@Component
	class Exporter {

	@Autowired
	private RepositoryItemHelperFactory m_repoItemHelperFactory;

	@PersistenceContext(unitName = "workgroup")
	private EntityManager m_entityManager;

	private final Logger m_logger;
	private final IExportableTypeDao m_exportableTypeDao;
	private final IColumnTransformationHelperFactory m_columnTransformationHelperFactory;
	private final IWorkbookVersionService m_workbookVersionService;
	private final IDatasourceVersionService m_datasourceVersionService;
	private final IRegistry m_registry;
	private final IAppConfig m_app;
	private final List<ISiteExportOperator> m_siteExportOperators;
	private final IVirtualFolderManager m_virtualFolderManager;
	private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

	@Autowired
	Exporter(IExportableTypeDao exportableTypeDao,
			 IColumnTransformationHelperFactory columnTransformationHelperFactory,
			 IWorkbookVersionService workbookVersionService,
			 IDatasourceVersionService datasourceVersionService,
			 IRegistry registry,
			 IAppConfig app,
			 ISingleSiteQueryHandler singleSiteQueryHandler,
			 Optional<List<ISiteExportOperator>> siteExportOperators,
			 IVirtualFolderManager virtualFolderManager) {
		m_exportableTypeDao = exportableTypeDao;
		m_columnTransformationHelperFactory = columnTransformationHelperFactory;
		m_logger = LoggerFactory.getLogger(Exporter.class);
		m_workbookVersionService = workbookVersionService;
		m_datasourceVersionService = datasourceVersionService;
		m_registry = registry;
		m_app = app;
		m_siteExportOperators = siteExportOperators.orElse(Collections.emptyList());
		m_virtualFolderManager = virtualFolderManager;
		m_singleSiteQueryHandler = singleSiteQueryHandler;
	}

	/**
	 * Copies data out of the production schema into a new schema for all applicable
	 * records of the export helper's table actions.
	 * Then dumps the contents of that set of records into a SQL file. Creates a {@link ExportResult}
	 * object to track the details of the export such as errors that occurred and
	 * the location of the final export product. Once the export completes the new schema with the
	 * exported records is removed.
	 * 
	 * The {@link ExportResult#m_outputFile} field holds the actual 
	 * output of the export process.
	 */
	public ExportResult export(Config config, IExportHelper exportHelper, String exportName) throws InterruptedException, IOException {

		// Config is in minutes, so 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms.
		Long timeoutInMs = m_app.getLong("wgserver.siteimportexport.postgres.timeout.minutes") * 60 * 1000;
		// Config is in seconds, so 120 seconds gives 120 * 1000 = 120,000 ms.
		Long outputTimeoutInMs = m_app.getLong("wgserver.siteimportexport.postgres.output_timeout.seconds") * 1000;
		PostgresUtils pgUtils = new PostgresUtils(timeoutInMs, outputTimeoutInMs, config);

		File workingDir = new File(config.m_tempDirectory, exportName);
		// mkdirs also returns false when the directory already exists, so reusing an export name
		// whose directory is still present fails here.
		if (!workingDir.mkdirs()) {
			throw new TableauRuntimeException("failed to create the directory " + workingDir.getAbsolutePath(),
												new ServerStatusInfo(new TableauErrorCode(1278884546),
																	 TableauErrorSource.NeedsClassification,
																	 TableauStatusCode.UNKNOWN));
		}

		PostgresUtils.DBInfo dbInfo = new PostgresUtils.DBInfo(config);
		// The export name is used for the schema, the working directory, the zip and the SQL file
		// alike.
		String exportSchema = exportName;
		// This runs before the main try, so if the copy throws, only the schema is dropped and the
		// content cleanup in the finally below does not run. The schema may not exist yet, so a
		// failed drop is kept as suppressed and the copy failure is rethrown.
		try {
			pgUtils.copySchema(config.m_productionSchema, exportSchema, config.m_databaseName, dbInfo, workingDir);
		} catch (Exception e) {
			try {
				pgUtils.dropSchema(dbInfo, config.m_databaseName, exportSchema);
			} catch (Exception dropFailure) {
				e.addSuppressed(dropFailure);
			}
			throw e;
		}

		ExportResult result = new ExportResult();
		ExportFile.Writer exportWriter = null;

		try {
			result.m_outputFile = new File(workingDir, String.format("%s.zip", exportName));
			exportWriter = new ExportFile.Writer(result.m_outputFile, exportHelper.getExportType(), exportHelper.getExportableName(), config.m_systemName);

			// External content is written into the zip before any rows are copied into the export
			// schema.
			executeContentExport(exportWriter, result, workingDir, exportHelper.getSite().getLuid());

			// Triggers on the export schema stay off only while rows are copied and transformed.
			disableTriggers(exportSchema);
			//Triggers are re-enabled even if copying or transforming the data fails.
			try {
				exportData(config.m_productionSchema, exportSchema, exportHelper);
				handleColumnTransformations(exportSchema, exportHelper);
			} finally {
				enableTriggers(exportSchema);
			}

			// The dump is taken only after triggers are re-enabled and all transformations have
			// been applied.
			File sqlFile = new File(workingDir, String.format("%s.sql", exportName));
			pgUtils.dumpSchema(exportSchema, config.m_databaseName, dbInfo, sqlFile);

			exportSos(exportWriter, result, workingDir, exportHelper);
			exportWriter.setSQLDump(exportSchema, sqlFile);

			// The SQL file is deleted only after it has been handed to the writer.
			sqlFile.delete();
			exportWriter.close();
			exportWriter = null;
		} finally {
			// Runs whether or not the export succeeded. The working directory and zip are not
			// removed here.
			try {
				if (exportWriter != null) {
					exportWriter.close();
				}
			} catch (RuntimeException e) {
				// Only reached after a failure; the original exception is the one that propagates.
				m_logger.warn("Failed to close the export file after a failed export", e);
			} finally {
				pgUtils.dropSchema(dbInfo, config.m_databaseName, exportSchema);
				cleanContentExport(exportHelper.getSite().getLuid());
			}
		}

		return result;
	}

	/**
	 * Prepares all external content exporters for the site to be exported.
	 */
	private void prepareContentExport(String siteLuid) {
		// Every operator is prepared before any of them exports.
		m_siteExportOperators.forEach(op -> op.getExporter().prepare(siteLuid));
	}

	/**
	 * Calls each export operator by retrieving the records out as an input stream and then
	 * writing the records into the export zip as the archive
	 */
	private void executeContentExport(ExportFile.Writer exportWriter, ExportResult result, File workingDir,
									  String siteLuid) throws IOException {
		prepareContentExport(siteLuid);

		File errorFile = new File(workingDir, "failed_content_export_items.csv");

		// Each row holds a single name, written with no quoting or escaping.
		CSVWriter errorWriter = new CSVWriter(FileUtil.newUTF8FileWriter(errorFile), ',', CSVWriter.NO_QUOTE_CHARACTER,
				CSVWriter.NO_ESCAPE_CHARACTER);

		m_logger.info("Proceeding to export External Content, failed export types will be written to file : " + errorFile.getAbsolutePath());

		try {
			for (ISiteExportOperator operator : m_siteExportOperators) {
				performContentExportOperation(siteLuid, operator, exportWriter, result, errorWriter);
			}
		} finally {
			errorWriter.close();
		}
		// The error file is attached to the archive even when no type failed.
		exportWriter.setContentExportErrorList(errorFile);
	}

	/**
	 * Each export operation ensures the export process continues if there are any errors with
	 * any of the content types.
	 */
	private void performContentExportOperation(String siteLuid, ISiteExportOperator operator, ExportFile.Writer exportWriter, ExportResult result,
											   CSVWriter errorWriter) {
		String typeName = operator.getName();
		// The stream is closed after each operator. Only IOException is caught here, so any other
		// exception from an operator ends the whole export.
		try (InputStream inputStream = operator.getExporter().export(siteLuid)) {
			m_logger.info("Started export of '{}' content type", typeName);
			exportWriter.addContentExportItem(typeName, inputStream);
			m_logger.info("Completed export of '{}' content type", typeName);
		} catch (IOException e) {
			String error = "Failed to export of '" + typeName + "' content type";
			m_logger.error(error, e);
			result.addError(error);
			errorWriter.writeNext(new String[]{typeName});
		}
	}

	/**
	 * Calls each export operator to cleanup all its data, if any.
	 */
	private void cleanContentExport(String siteLuid) {
		m_siteExportOperators.forEach(op -> op.getExporter().cleanup(siteLuid));
	}

	/**
	 * Exports and zips all items in simple object storage belonging to a site.
	 */
	private void exportSos(ExportFile.Writer exportWriter, ExportResult result, File workingDir,
						   IExportHelper exportHelper) throws IOException {
		File errorFile = new File(workingDir, "failed_simple_object_storage_items.csv");

		CSVWriter errorWriter = new CSVWriter(FileUtil.newUTF8FileWriter(errorFile), ',', CSVWriter.NO_QUOTE_CHARACTER,
				CSVWriter.NO_ESCAPE_CHARACTER);

		m_logger.info("Proceeding to export Simple Object Storage, failed items will be written to file : " + errorFile.getAbsolutePath());

		Set<String> typeNames = m_registry.getTypeConfigurations().keySet();

		ISupportsSiteImportExport.ISiteDetails exportedSiteDetails = new SiteDetails(exportHelper.getSite().getId(), exportHelper.getSite().getLuid());
		ISosSiteContext siteContext = new SosSiteContext(exportHelper.getSite().getId(), exportHelper.getSite().getLuid());

		try {
			for (String typeName : typeNames) {
				Type type = m_registry.getType(typeName);
				// Types that list all or list paged items take the site-context path. Every other
				// registered type goes through the older per-site-id path.
				boolean isV2Type = (type instanceof ISupportsListAll || type instanceof ISupportsListPaged);

				if (isV2Type) {
					// Any failure on this path is recorded once for the whole type, with a generic
					// message and no CSV row. The older path records failures per item instead.
					try {
						exportSosForTypeWithSiteContext(type, siteContext, exportWriter, result, errorWriter);
					} catch (Exception ex) {
						String error = "Couldn't export sos data";
						m_logger.error(error, ex);
						result.addError(error);
					}
				} else {
					exportSosForType(type, exportedSiteDetails, exportWriter, result, errorWriter);
				}

				m_logger.info("Completed export of " + typeName);
			}
		} finally {
			errorWriter.close();
		}
		exportWriter.setSosErrorList(errorFile);
		m_logger.info("Simple Object Storage export completed");
	}

	private void exportSosForType(Type type, ISupportsSiteImportExport.ISiteDetails exportedSiteDetails, ExportFile.Writer exportWriter,
								  ExportResult result, CSVWriter errorWriter) {
		// A type that does not support site import/export contributes nothing and is not reported.
		if (type != null && type instanceof ISupportsSiteImportExport) {

			String typeName = type.getName();
			ISupportsSiteImportExport sie = (ISupportsSiteImportExport) type;

			List<String> ids = sie.listSite(exportedSiteDetails.getSiteId());

			// A null or empty id list skips the type, including the virtual folder lookup.
			if (ids == null || ids.isEmpty()) {
				return;
			}

			// Virtual folder ids are fetched once per type, so checking each item is just a set
			// lookup.
			Set<String> virtualIds = m_virtualFolderManager.listVirtualFolderIds(typeName).stream()
					.map(FolderIdentifierResponse::getId)
					.collect(Collectors.toSet());

			m_logger.info("Found " + ids.size() + " " + typeName + " items to be exported");

			IAccess access = m_registry.getAccess(typeName);

			for (String id : ids) {
				m_logger.debug("Exporting " + typeName + " item for id " + id);
				try {
					// The same virtual flag goes to both the type's exporter and the archive
					// entry.
					boolean isVirtual = virtualIds.contains(id);
					File file = sie.exportFromSite(access, exportedSiteDetails, id, isVirtual);
					exportWriter.addSosItem(typeName, id, file, isVirtual);
				} catch (Exception e) {
					String error = "Couldn't export " + typeName + " item for id " + id;
					m_logger.error(error, e);
					result.addError(error);
					errorWriter.writeNext(new String[] { id });
				}
			}
		}
	}

	private void exportSosForTypeWithSiteContext(Type type, ISosSiteContext siteContext,
												 ExportFile.Writer exportWriter, ExportResult result,
												 CSVWriter errorWriter) {
		// Types that list all or list paged items but do not implement the V2 interface export
		// nothing and are not reported.
		if (type != null && type instanceof ISupportsSiteImportExportV2) {

			String typeName = type.getName();
			ISupportsSiteImportExportV2 sie = (ISupportsSiteImportExportV2) type;

			List<String> ids = sie.listSite(siteContext);

			if (ids == null || ids.isEmpty()) {
				return;
			}

			Set<String> virtualIds = m_virtualFolderManager.listVirtualFolderIds(typeName).stream()
					.map(FolderIdentifierResponse::getId)
					.collect(Collectors.toSet());

			m_logger.info("Found " + ids.size() + " " + typeName + " items to be exported");

			IAccess access = m_registry.getAccess(typeName);

			for (String id : ids) {
				m_logger.debug("Exporting " + typeName + " item for id " + id);
				try {
					boolean isVirtual = virtualIds.contains(id);
					File file = sie.exportWithSiteContext(siteContext, access, id, isVirtual);
					exportWriter.addSosItem(typeName, id, file, isVirtual);
				} catch (Exception e) {
					String error = "Couldn't export " + typeName + " item for id " + id;
					m_logger.error(error, e);
					result.addError(error);
					errorWriter.writeNext(new String[]{id});
				}
			}
		}
	}
	
	
	/**
	 * Copies rows out of the production server schema into the export schema for
	 * each table action of the export helper, using that table's {@link ICopyAction}.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	private void exportData(String sourceSchema, String targetSchema, IExportHelper exportHelper) { 
		// Called once before any table is copied, so it applies to every copy below.
		m_exportableTypeDao.deferConstraintChecking();
		// Paired with uncastCustomTypes in the finally, so the types are uncast even if a copy
		// fails. If this call itself throws, no uncast happens.
		m_exportableTypeDao.castCustomTypes(sourceSchema, targetSchema);
		
		try {
			for(TableAction tableInfo : exportHelper.getTableActions()) {
				ICopyAction action = tableInfo.getExportAction();
				m_logger.info(String.format("Copying records for table %s.", tableInfo.getTableName()));
				// Tables are copied in the order the export helper returns its table actions.
				int rowCount = action.copy(m_entityManager, sourceSchema, targetSchema);
				
				// The check skips the String.format work when debug logging is off.
				if(m_logger.isDebugEnabled()) {
					m_logger.debug(String.format("copied %d records for table %s", rowCount, tableInfo.getTableName()));
				}
			}
		} finally {
			m_exportableTypeDao.uncastCustomTypes(sourceSchema, targetSchema);
		}
	}

	/**
	 * Gets the column transformation helper which defines the way a column should be modified (or left
	 * unchanged) prior to being output with the export, and applies it to the export schema.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	private void handleColumnTransformations(String exportSchema, IExportHelper exportHelper) {
		for(ExportableColumnTransformation column : exportHelper.getColumnTransformations()) {
			// A column without a helper keeps the value it was copied with.
			IColumnTransformationHelper helper = m_columnTransformationHelperFactory.getHelper(column);
			
			if(helper != null) {
				m_logger.debug(String.format("Transforming column [%s] from table [%s] using helper [%s].", 
											column.getColumnName(), 
											column.getExportableTable().getName(),
											column.getOperation().toString()));
				
				helper.onExport(exportSchema, column);
			}
		}
	}
	
	/**
	 * Disables triggers on all tables in the given schema.
	 * 
	 * @param schemaName
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	private void disableTriggers(String schemaName) {
		m_exportableTypeDao.disableTriggers(schemaName);
	}
	/**
	 * Re-enables triggers on all tables in the given schema.
	 * 
	 * @param schemaName
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	private void enableTriggers(String schemaName) {
		// Called from a finally block in export, so this also runs after a failed copy or
		// transformation.
		m_exportableTypeDao.enableTriggers(schemaName);
	}
}
