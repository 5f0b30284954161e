/*
 * Declares how data server sessions are created, for a resolved user or for a service tied to a
 * data source, and how the reply for a request with no user is built; each method returns a
 * DataServiceReply and may throw any exception.
 */
package com.elverel.controller.dataserver;

import com.google.common.collect.ImmutableSet;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;

public interface ISessionCreator
{
    /**
     * Fixed, immutable set of parameter key names, such as password and username, that are grouped
     * as sensitive; an ImmutableSet can be shared across threads without copying.
     */
    @SuppressWarnings("unchecked")
    public static final ImmutableSet<String> SESITIVE_PARAM_KEY = ImmutableSet.of( "server-userid",
                                                                                   "server-viewerid",
                                                                                   "password",
                                                                                   "federated-keychain",
                                                                                   "key_id",
                                                                                   "federated-keychain-key",
                                                                                   "username" );

    /**
     * Ordinary and sensitive option tables are passed separately, together with the already
     * resolved user.
     */
    public DataServiceReply createUserSession(StringOptionTable normalParams, StringOptionTable sensitiveParams, ResolvedUserInfo resolvedUser)
        throws Exception;

    /**
     * A service session is identified only by a data source URL and a site id, with no user
     * involved.
     */
    public DataServiceReply createServiceSession( String dataSourceUrl, int siteId )
        throws Exception;

    public DataServiceReply getNoUserErrorReply(StringOptionTable params) throws Exception;
}
