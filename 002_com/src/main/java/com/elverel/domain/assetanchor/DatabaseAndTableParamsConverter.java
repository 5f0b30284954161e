/*
 * Converts marshaller models into domain query parameters: one DatabaseParams per connection and
 * one TableParams per table, each stamped with the request's site, source type and source id. Both
 * public methods log a conversion error and rethrow it unchanged, so AssetAnchorService can map it
 * to an invalid-parameter error. Database conversion maps the marshaller's database type to the
 * domain type and attaches the matching extended properties.
 */
package com.elverel.domain.assetanchor;

import com.google.common.base.Strings;
import com.vallalor.databaseasset.marshaller.model.DatabaseAssetParams;
import com.vallalor.databaseasset.marshaller.model.DatabaseTypeProperties;
import com.vallalor.databaseasset.marshaller.model.TableAssetParams;
import com.vallalor.domain.content.database.v2.DatabaseServiceOuterClass;
import com.elverel.domain.content.databases.DatabaseParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.tables.TableParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DatabaseAndTableParamsConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseAndTableParamsConverter.class);

	/**
	 * The caller passes request.isFromArchive() as isEmbedded; it only affects FileProperties.
	 */
	public DatabaseParams getDatabaseParams(
			int siteId,
			boolean isEmbedded,
			SourceType sourceType,
			Integer sourceId,
			DatabaseAssetParams databaseAssetParams) {

		try {
			return convertToDatabaseParams(siteId, isEmbedded, sourceType, sourceId, databaseAssetParams);
		} catch (Exception e) {
			LOGGER.error("Error converting DatabaseAssetParams to DatabaseParams.", e);
			throw e;
		}
	}

	/**
	 * The stream is collected inside the try, so per-table errors are logged too; a null
	 * collection throws NullPointerException, and an empty one yields an empty list.
	 */
	public List<TableParams> getTableParamsList(
			int siteId,
			int databaseId,
			SourceType sourceType,
			Integer sourceId,
			Collection<TableAssetParams> tableAssetParamsList) {
		try {
			return tableAssetParamsList.stream()
					.map(t -> convertToTableParams(siteId, databaseId, sourceType, sourceId, t))
					.collect(Collectors.toList());
		} catch (Exception e) {
			LOGGER.error("Error converting TableAssetParams to TableParams.", e);
			throw e;
		}
	}

	private DatabaseParams convertToDatabaseParams(int siteId, boolean isEmbedded, SourceType sourceType, Integer sourceId, DatabaseAssetParams params) {
		DatabaseParams.Builder builder = new DatabaseParams.Builder();
		builder.setName(params.getDatabaseName());
		builder.setConnectionType(params.getConnectionType());
		builder.setSiteId(siteId);
		builder.setSourceType(sourceType);
		builder.setSourceId(sourceId);
		builder.setInternalIdentifier(params.getInternalIdentifier());
		final DatabaseTypeProperties databaseTypeProperties = params.getDatabaseAssetTypeProperties();
		// Null type properties throw NullPointerException here, and a null databaseType throws it
		// at the switch.
		final DatabaseServiceOuterClass.DatabaseType databaseType = databaseTypeProperties.getDatabaseType();
		// Types without a case, including UNRECOGNIZED, fall to default and leave the type and
		// extended properties unset.
		switch (databaseType) {
			case DATABASE_SERVER:
				builder.setType(IDatabase.DatabaseType.DatabaseServer);
				DatabaseServiceOuterClass.DatabaseServerProperties server = databaseTypeProperties.getDatabaseServerProperties();
				// emptyToNull turns an empty extended connection type or service into null, so ""
				// and null mean the same downstream; host name and port pass through as given.
				builder.setExtendedProperties(new DatabaseParams.DatabaseServerProperties(
						server.getHostName(),
						server.getPort(),
						Strings.emptyToNull(server.getExtendedConnectionType()),
						Strings.emptyToNull(server.getService())));
				break;
			case FILE:
				builder.setType(IDatabase.DatabaseType.File);
				builder.setExtendedProperties(new DatabaseParams.FileProperties(
						databaseTypeProperties.getFileProperties().getFilePath(),
						isEmbedded));
				break;
			case WEB_DATA_CONNECTOR:
				builder.setType(IDatabase.DatabaseType.WebDataConnector);
				builder.setExtendedProperties(new DatabaseParams.WebDataConnectorProperties(
						databaseTypeProperties.getWebDataConnectorProperties().getConnectorUrl()));
				break;
			case CLOUD_FILE:
				builder.setType(IDatabase.DatabaseType.CloudFile);
				DatabaseServiceOuterClass.CloudFileProperties cloud = databaseTypeProperties.getCloudFileProperties();
				builder.setExtendedProperties(new DatabaseParams.CloudFileProperties(
						cloud.getProvider(),
						cloud.getFileExtension(),
						cloud.getMimeType(),
						cloud.getFileId(),
						cloud.getRequestUrl()));
				break;
			default:
				break;
		}
		return builder.build();
	}

	private TableParams convertToTableParams(int siteId, int databaseId, SourceType sourceType, Integer sourceId, TableAssetParams params) {
		TableParams.Builder builder = new TableParams.Builder();
		builder.setSiteId(siteId);
		builder.setDatabaseId(databaseId);

		// Source id is set only when present, leaving the builder's default otherwise, whereas
		// database params receive a null source id directly.
		if (sourceId != null) {
			builder.setSourceId(sourceId);
		}

		builder.setSourceType(sourceType);
		builder.setName(params.getName());
		builder.setFullName(params.getFullName());
		builder.setSchema(params.getSchema());
		// Tables start with an empty column list.
		builder.setColumnParamsList(new ArrayList<>());
		return builder.build();
	}
}
