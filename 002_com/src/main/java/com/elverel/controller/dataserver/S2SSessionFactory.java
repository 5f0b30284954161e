/*
 * Creates, checks, refreshes and tears down service sessions for a data source, pairing each
 * native session with an entry in the expiry service keyed by routing id. createSession looks up
 * the data source, asks the session creator for a service session, builds a SessionInfo from the
 * success reply and records its expiry. destroySession disposes of the session and then removes
 * the expiry entry. validateSession and activateSession only read or refresh that entry, and
 * idleSession only logs.
 */
package com.elverel.controller.dataserver;

import com.elverel.domain.content.datasources.IDatasource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class S2SSessionFactory implements IS2SSessionFactory
{
    private final ISessionCreator m_sessionCreator;
    private final ExpireSessionsService m_expireSessionsService;
    private final DataSourceServiceAdapter m_dataSourceServiceAdapter;
    private final SessionDisposer m_sessionDisposer;

    private Logger m_logger = LoggerFactory.getLogger( S2SSessionFactory.class );

    @Autowired
    public S2SSessionFactory( ISessionCreator sessionCreator,
                              DataSourceServiceAdapter dataSourceServiceAdapter,
                              ExpireSessionsService expireSessionsService,
                              SessionDisposer sessionDisposer )
    {
        m_sessionCreator = sessionCreator;
        m_dataSourceServiceAdapter = dataSourceServiceAdapter;
        m_expireSessionsService = expireSessionsService;
        m_sessionDisposer = sessionDisposer;
    }

    public SessionInfo createSession( int dataSourceId ) throws Exception
    {
        IDatasource dataSource = m_dataSourceServiceAdapter.getDatasourceWithId( dataSourceId );

        DataServiceReply reply = m_sessionCreator.createServiceSession( dataSource.getRepositoryUrl(), dataSource.getSiteId() );
        if (reply.isFailure()) {
            // A failed reply is thrown as its failure, so no SessionInfo or expiry entry is
            // created.
            throw reply.getFailure();
        }
        DataServerSuccess success = reply.getSuccess();
        SessionInfo sessionInfo = new SessionInfo.Builder().withUserName( success.getViewerName() )
                                                           .withSiteName( success.getSiteName() )
                                                           .withDataServerSessionId( success.getSessionId() )
                                                           .withRoutingId( success.getRoutingId() )
                                                           .withDatasourceId( success.getDatasourceId() )
                                                           .build();

        // The routing id is the key that validateSession, activateSession and destroySession use
        // later.
        m_expireSessionsService.updateSessionExpiry( success.getRoutingId(), sessionInfo );
        m_logger.debug("Created session {}", sessionInfo);

        return sessionInfo;
    }

    public void destroySession( SessionInfo session ) throws Exception
    {
        m_sessionDisposer.dispose( session );
        // Disposal runs first; if it throws, the expiry entry is left in place.
        m_expireSessionsService.deleteSessionExpiry( session.routingId );
        m_logger.debug("Destroyed session {}", session);
    }

    public boolean validateSession( SessionInfo session )
    {
        boolean isValid = false;

        SessionInfo sessionInfo = m_expireSessionsService.getSessionInfo( session.routingId );
        // Valid only when the expiry service still holds info for the routing id and its
        // workgroupSessionId compares equal with ==; a deleted or expired entry makes the session
        // invalid.
        if (sessionInfo != null && session.workgroupSessionId == sessionInfo.workgroupSessionId) {
            isValid = true;
        }
        m_logger.debug("Validated session {}", session);

        return isValid;
    }

    public void activateSession( SessionInfo session ) throws Exception
    {
        m_expireSessionsService.updateSessionExpiry( session.routingId, session );
        m_logger.debug("Activated session {}", session);
    }

    public void idleSession( SessionInfo session ) throws Exception
    {
        m_logger.debug("Idled session {}", session);
    }
}
