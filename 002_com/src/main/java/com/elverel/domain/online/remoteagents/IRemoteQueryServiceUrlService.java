/*
 * Builds a session-creation URL from a path, credentials, a viewer id and a connection, and
 * separately supplies the authentication string.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.content.Connection;

import java.util.Optional;

public interface IRemoteQueryServiceUrlService {

    /**
     * Returns an Optional URL. enableLogging is a boxed Boolean, so it may be null.
     */
    Optional<String> getCreateRqsSessionUrl(final String rqsPath,
                                            final String rqsCredentials,
                                            final String viewerId,
                                            final Connection connection,
                                            final Boolean enableLogging);

    String getRqsAuthentication();
}
