/*
 * Handles the database-server kind of record. It normalizes host, port, name and service, copies
 * those properties onto a stored asset, finds an existing asset by them and supplies lock-key
 * values. Canonicalization may derive the name from host and port. It applies case rules for the
 * name and the service, looked up per connection type in the injected connection-type properties.
 * Both lock-field overloads build their arrays through one builder, so params and assets yield
 * values in the same order.
 */
package com.elverel.domain.content.databases.types;

import com.google.common.base.Strings;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.content.databases.DatabaseConnectionTypeProperties;
import com.elverel.domain.content.databases.DatabaseParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseServerTypeHelper extends DatabaseTypeSpecificHelper {

    private final IDatabaseAssetDao m_databaseDao;
    private final IGlobalSettingService m_globalSettingService;
    /**
     * Compared with a connection type the base step has already lower-cased, so it matches only
     * while it stays lower-case.
     */
    private static final String S_GOOGLE_BIGQUERY_CONNECTION_TYPE = "bigquery";

    private final DatabaseConnectionTypeProperties m_databaseTypeProperties;

    @Autowired
    public DatabaseServerTypeHelper(IDatabaseAssetDao databaseAssetDao,
        IGlobalSettingService globalSettingService,
        DatabaseConnectionTypeProperties databaseTypeProperties) {

        m_databaseDao = databaseAssetDao;
        m_globalSettingService = globalSettingService;
        m_databaseTypeProperties = databaseTypeProperties;
    }

    @Override
    public IDatabase.DatabaseType getType() {
        return IDatabase.DatabaseType.DatabaseServer;
    }

    @Override
    protected DatabaseParams getTypeSpecificCanonicalizedParams(DatabaseParams databaseParams) {

        final DatabaseParams.Builder builder = DatabaseParams.Builder.fromDatabaseParams(
            databaseParams);

        String name = databaseParams.getName();

        final DatabaseParams.DatabaseServerProperties extendedDatabaseParams =
            (DatabaseParams.DatabaseServerProperties) databaseParams.getExtendedProperties();

        // Zero and negative ports count as absent. For example, a port of 0 becomes null and is
        // then stored and matched as no port.
        Integer port = extendedDatabaseParams.getPort();
        if (port != null && port < 1) {
            port = null;
        }

        // An empty host name becomes null, so missing and empty hosts both skip the host-based
        // naming below.
        String host = Strings.emptyToNull(extendedDatabaseParams.getHostName());
        // With the BigQuery setting on, a bigquery connection drops its host entirely. It is then
        // stored without one and never gets a name derived from host and port.
        if (databaseParams.getConnectionType().equals(S_GOOGLE_BIGQUERY_CONNECTION_TYPE)
            && m_globalSettingService.getBoolean(
            GlobalSetting.Setting.DB_SVC_BIG_QUERY_HOST_STARTED)) {
            host = null;
        }

        if (host != null) {
            // The host is re-read from the input, then lower-cased and trimmed. A host made only
            // of spaces passes the emptiness check above and ends up as an empty string.
            host = extendedDatabaseParams.getHostName().toLowerCase().trim();
            if (StringUtils.isBlank(name)) {
                // A blank name becomes the host, or host:port when a valid port remains. For
                // example, host " DB01 " with port 5432 gives "db01:5432". The appended port is
                // read from the input, which equals the local port whenever that is not null.
                name = port == null ? host : (host + ":" + extendedDatabaseParams.getPort());
            }
        }

        // Whether the name is lower-cased depends on the connection type. This step needs a
        // non-null name, which the base step supplies by turning null into an empty string.
        if (!m_databaseTypeProperties.isDatabaseNameCaseSensitive(databaseParams.getConnectionType())) {
            name = name.toLowerCase();
        }

        String service = extendedDatabaseParams.getService();
        // The service is lower-cased only for connection types whose service names are
        // case-insensitive, and null is left alone. An empty service becomes null when the
        // properties are rebuilt below.
        if (!m_databaseTypeProperties.isServiceNameCaseSensitive(databaseParams.getConnectionType()) && (service != null)) {
            service = service.toLowerCase();
        }

        // The rebuilt properties carry only host, port, extended connection type and service, with
        // empty values for the last two turned into null. The embedded flag is not among the
        // values passed.
        builder.setExtendedProperties(new DatabaseParams.DatabaseServerProperties(
            host,
            port,
            Strings.emptyToNull(extendedDatabaseParams.getExtendedConnectionType()),
            Strings.emptyToNull(service)));

        builder.setName(name);

        return builder.build();
    }

    @Override
    public void setExtendedProperties(final DatabaseAsset database,
        final DatabaseParams.IExtendedProperties params) {

        final DatabaseParams.DatabaseServerProperties databaseServerParams =
            (DatabaseParams.DatabaseServerProperties) params;
        database.setHostName(databaseServerParams.getHostName());
        database.setPort(databaseServerParams.getPort());
        database.setIsEmbedded(databaseServerParams.getIsEmbedded());
        database.setExtendedConnectionType(databaseServerParams.getExtendedConnectionType());
        database.setService(databaseServerParams.getService());
    }

    @Override
    public DatabaseAsset findDatabaseByParams(int siteId, DatabaseParams databaseParams,
        boolean safeFindEnabled) {

        final DatabaseParams.DatabaseServerProperties databaseServerParams =
            (DatabaseParams.DatabaseServerProperties) databaseParams.getExtendedProperties();

        // The match covers name, connection type, grouped-parent flag, host, port, extended
        // connection type and service.
        return m_databaseDao.findDatabaseServer(safeFindEnabled, siteId, databaseParams.getName(),
            databaseParams.getConnectionType(), databaseParams.getIsGroupedParent(),
            databaseServerParams.getHostName(), databaseServerParams.getPort(),
            databaseServerParams.getExtendedConnectionType(), databaseServerParams.getService());
    }

    @Override
    public String[] getTypeSpecificFieldsForDatabaseLock(DatabaseParams database) {

        final DatabaseParams.DatabaseServerProperties databaseServerProperties =
            (DatabaseParams.DatabaseServerProperties) database.getExtendedProperties();

        return getLockFields(database.getName(), database.getConnectionType(),
            databaseServerProperties.getPort(), databaseServerProperties.getHostName(),
            databaseServerProperties.getExtendedConnectionType(),
            databaseServerProperties.getService());
    }

    @Override
    public String[] getTypeSpecificFieldsForDatabaseLock(DatabaseAsset database) {

        return getLockFields(database.getName(), database.getConnectionType(), database.getPort(),
            database.getHostName(), database.getExtendedConnectionType(), database.getService());
    }

    /**
     * Objects.toString turns a null port into the string "null", so an absent port still gives a
     * fixed lock value. The array order is name, connection type, port, host, extended connection
     * type, service.
     */
    private String[] getLockFields(String name, String connectionType, Integer port,
        String hostName, String extendedConnectionType, String service) {

        return new String[]{
            name,
            connectionType,
            Objects.toString(port),
            hostName,
            extendedConnectionType,
            service};
    }
}
