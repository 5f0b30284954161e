/*
 * Decides whether a data source connection should go through the remote query service and, when it
 * should, builds the REST URL that creates a session for it. It also precomputes the Base64
 * credential that callers send to that service. The URL template and credentials come from app
 * configuration once, at construction. getCreateRqsSessionUrl validates its arguments and then
 * returns empty for connections that have no db class or are file-based. It also returns empty
 * when the connection is neither flagged for the remote agent nor recommended by the publish
 * checker. Otherwise it fills the site, datasource and connection into the template.
 */
package com.elverel.domain.online.remoteagents;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.Connection;
import com.elverel.domain.content.publishing.IDatasourceConnectionRemoteQueryPublishChecker;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.connections.ConnectionInfo;

import java.util.Base64;
import java.util.Optional;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RemoteQueryServiceUrlService implements IRemoteQueryServiceUrlService {

    /**
     * A template holding three placeholders (%site%, %datasource%, %connection%), each filled once
     * per request.
     */
    private final String m_urlPattern;
    /**
     * The Base64 of "username:password", the value format used by HTTP Basic authentication,
     * without the "Basic " prefix.
     */
    private final String m_clientAuthentication;
    private final IDatasourceConnectionRemoteQueryPublishChecker m_publishChecker;

    private static final String UNKNOWN_CONNECTION_NAME_PLACEHOLDER = "CONNECTION_NAME";

    private Logger m_logger = LoggerFactory.getLogger(RemoteQueryServiceUrlService.class);

    @Autowired
    public RemoteQueryServiceUrlService(final IAppConfig app,
                                        final IDatasourceConnectionRemoteQueryPublishChecker publishChecker) {
        String urlPrefix = app.getString("remoteQueryService.rest.url.prefix");
        if (!urlPrefix.endsWith("/")) {
            urlPrefix += "/";
        }
        m_urlPattern = urlPrefix + "site/%site%/datasource/%datasource%/connection/%connection%/session/new";


        final String passwords = app.getString("remoteQueryService.client.passwords");
        // Only the first password in the comma-separated list is used, the same rule the Thrift
        // client provider follows.
        final String password = passwords.split(",")[0];
        final String username = app.getString("remoteQueryService.client.username");
        // getBytes uses the platform default charset; for example, user "u" with password "p"
        // encodes "u:p" to "dTpw".
        m_clientAuthentication = Base64.getEncoder().encodeToString((username + ":" + password).getBytes());

        m_publishChecker = publishChecker;
    }

    @Override
    @Instrumented("service.remoteQueryServiceUrlService.getCreateRqsSessionUrl")
    public Optional<String> getCreateRqsSessionUrl(final String siteUri,
                                           final String datasourceUri,
                                           final String datasourceDbClass,
                                           final Connection connection,
                                           final Boolean usingRemoteQueryAgentForConnection) {
        // Any null argument fails fast with a NullPointerException that carries the given message,
        // before any decision is made.
        Preconditions.checkNotNull(siteUri, "siteUri is required.");
        Preconditions.checkNotNull(datasourceUri, "datasourceUri is required.");
        Preconditions.checkNotNull(datasourceDbClass, "datasourceDbClass is required.");
        Preconditions.checkNotNull(connection, "connection is required.");
        Preconditions.checkNotNull(usingRemoteQueryAgentForConnection, "usingRemoteQueryAgentForConnection is required.");

        // Connections without a db class are skipped silently, without a log line.
        if (Strings.isNullOrEmpty(connection.getDbClass())) {
            return Optional.empty();
        }

        if (ConnectionInfo.isFileBased(connection.getDbClass())) {
            m_logger.info("RQS not used for datasource={}, connection={}: Connection is filed-based.",
                datasourceUri, connection);
            return Optional.empty();
        }

        // The Boolean is safe to unbox because it was null-checked above. Either condition is
        // enough to use RQS, and the publish checker is consulted only when the flag is false.
        if (!usingRemoteQueryAgentForConnection && !m_publishChecker.isRemoteQueryRecommended(connection)) {
            m_logger.info("RQS not used for datasource={}, connection={}: " +
                    "usingRemoteQueryAgent is false for this connection and connection is not recommended by publishChecker.",
                datasourceUri, connection);
            return Optional.empty();
        }

        // A null or empty connection name falls back to the fixed placeholder, so the URL never
        // has an empty path segment.
        final String connUrlName = Strings.isNullOrEmpty(connection.getName()) ?
            UNKNOWN_CONNECTION_NAME_PLACEHOLDER :
            connection.getName();

        // replaceFirst reads its first argument as a regex, where these placeholders are literal.
        // quoteReplacement makes "$" and "\" in the values literal; for example, a site of "a$1"
        // is inserted as is rather than read as a group reference.
        final String url =  m_urlPattern
            .replaceFirst("%site%", Matcher.quoteReplacement(siteUri))
            .replaceFirst("%datasource%", Matcher.quoteReplacement(datasourceUri))
            .replaceFirst("%connection%", Matcher.quoteReplacement(connUrlName));

        return Optional.of(url);
    }

    @Override
    public String getRqsAuthentication() {
        return m_clientAuthentication;
    }
}
