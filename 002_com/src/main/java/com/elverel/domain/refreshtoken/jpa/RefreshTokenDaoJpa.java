package com.elverel.domain.refreshtoken.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.refreshtoken.dao.IRefreshTokenDao;
import com.elverel.domain.refreshtoken.entity.RefreshToken;
import com.elverel.domain.user.SystemUserId;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

/**
 * The JPA implementation of the RefreshToken DAO
 */
@Repository
public class RefreshTokenDaoJpa extends BaseDaoJpa< RefreshToken > implements IRefreshTokenDao
{
    @PersistenceContext( unitName = "workgroup" )
    protected EntityManager m_entityManager;

    public RefreshTokenDaoJpa()
    {
        super( RefreshToken.class );
    }

    /**
     * Retrieves a refresh token using the specified GUID from the database.
     */
    @Override
    public RefreshToken findByGuid( UUID guid )
    {
        // Build the query
        TypedQuery< RefreshToken > query = m_entityManager.createQuery(
                "select rt from RefreshToken rt where rt.guid = :guid", RefreshToken.class );
        query.setParameter( "guid", guid );

        // Get the list of results
        List< RefreshToken > result = query.getResultList();
        // If several rows share the GUID, the first one returned is used. The query has no ORDER
        // BY, so which one is not defined.
        if ( result.size() > 0 )
        {
            return result.get( 0 );
        }
        else
        {
            return null;
        }
    }

    /**
     * Persists the specified refresh token to the database.
     */
    @Override
    public void persist( RefreshToken object )
    {
        m_entityManager.persist( object );
    }

    /**
     * Deletes a refresh token using the specified system user ID and client ID from the database.
     */
    @Override
    public void deleteBySystemUserIdAndClientId( SystemUserId systemUserId, String clientId )
    {
        // Flush pending changes first so that the bulk delete sees them.
        m_entityManager.flush();

        // Build the query
        m_entityManager.createQuery(
                "DELETE FROM RefreshToken rt "
                        + "WHERE rt.systemUserId = :systemUserId AND rt.clientId = :clientId")
                .setParameter( "systemUserId", systemUserId )
                .setParameter( "clientId", clientId )
                .executeUpdate();
    }

    /**
     * Retrieves a refresh token using the specified session ID from the database.
     */
    @Override
    public RefreshToken findBySessionId( String sessionId )
    {
        // Build the query
        TypedQuery< RefreshToken > query = m_entityManager.createQuery(
                "select rt from RefreshToken rt where rt.sessionId = :sessionId", RefreshToken.class );
        query.setParameter( "sessionId", sessionId );

        List< RefreshToken > result = query.getResultList();
        // With several matches, the first row in database order is returned.
        return result.size() > 0 ? result.get( 0 ) : null;
    }

    /**
     * Retrieves a refresh token using the specified system user and client ID from the database.
     */
    @Override
    public RefreshToken findBySystemUserIdAndClientId( SystemUserId systemUserId, String clientId )
    {
        // Build the query
        TypedQuery< RefreshToken > query = m_entityManager.createQuery(
                "select rt from RefreshToken rt "
                        + "where rt.systemUserId = :systemUserId "
                        + "and rt.clientId = :clientId", RefreshToken.class );
        query.setParameter( "systemUserId", systemUserId );
        query.setParameter( "clientId", clientId );

        // Return the first element in the result list or null
        List< RefreshToken > result = query.getResultList();
        // With several matches, the first row in database order is returned.
        return result.size() > 0 ? result.get( 0 ) : null;
    }

    /**
     * Fetches the refresh tokens of the specified system user ID from the database.
     */
    @Override
    public List< RefreshToken > findBySystemUserId( SystemUserId systemUserId )
    {
        // Build the query
        TypedQuery< RefreshToken > selectRefreshTokenQuery = m_entityManager.createQuery(
                "select rt from RefreshToken rt " + "where rt.systemUserId = :systemUserId ", RefreshToken.class );
        selectRefreshTokenQuery.setParameter( "systemUserId", systemUserId );

        List< RefreshToken > refreshTokens = selectRefreshTokenQuery.getResultList();
        return refreshTokens;
    }

    @Override
    public List< RefreshToken > findAll( int startIndex, int maxItems )
    {
        // Ordering by id keeps pages stable, so consecutive pages neither repeat nor skip rows.
        String queryText = "SELECT rt from RefreshToken rt ORDER BY rt.id";
        return queryForMultipleResultsPaged( startIndex, maxItems, queryText );
    }

    @Override
    public int deleteAllByIds( List< Integer > ids )
    {
        // An empty IN list is not valid SQL, so the query is skipped and 0 rows are reported as
        // deleted.
        if ( ids.isEmpty() )
        {
            return 0;
        }

        // Build the query
        Query query = m_entityManager.createQuery( "DELETE from RefreshToken rt WHERE rt.id IN :ids" );
        query.setParameter( "ids", ids );
        // The bulk delete bypasses the persistence context, so tokens already loaded stay in
        // memory. It returns the number of rows removed.
        return query.executeUpdate();
    }

    @Override
    public List< RefreshToken > findAllExpired( Date now, int idleTimeInSecs, int startIndex, int maxItems )
    {
        // A token is expired when it is past its expiry date or, with a non-negative idle time,
        // has been idle for longer than that.
        Query q = m_entityManager.createNativeQuery(
                "SELECT * FROM refresh_tokens "
                        + "WHERE "
                        +
                        // `expires_at` timestamp
                        "(expires_at IS NOT NULL        AND expires_at < :now) "
                        + "OR    "
                        +
                        // `last_used_at` timestamp
                        "(:idleTimeInSecs >= 0 "
                        + "        AND age(:now, last_used_at) > (:idleTimeInSecs * interval '1' second))",
                RefreshToken.class );

        // This is a PostgreSQL native query using age(). A null expires_at never expires by date.
        // A negative idleTimeInSecs turns the idle check off. A null last_used_at makes age()
        // null, so that row can only expire by date. For example, with idleTimeInSecs 3600 and
        // last use two hours before now, the age of 2h exceeds 1h and the token is returned.
        q.setParameter( "now", now );
        q.setParameter( "idleTimeInSecs", idleTimeInSecs );

        // The native query has no ORDER BY, so rows reach each page in whatever order the database
        // returns them.
        q.setFirstResult( startIndex );
        q.setMaxResults( maxItems );

        return q.getResultList();
    }

    @Override
    public long getTotalRefreshTokenCount()
    {
        final String queryString = "SELECT COUNT(rt) FROM RefreshToken rt";
        return queryForCount( queryString );
    }

    @Override
    public long getValidRefreshTokenCountForSystemUser(
            SystemUserId systemUserId, Date now, int idleTimeInSecs )
    {
        // This must stay the negation of the condition in findAllExpired. With a non-negative idle
        // time and a null last_used_at, the inner condition evaluates to null and NOT null is
        // null. Such a row is neither counted here nor returned as expired.
        Query q = m_entityManager.createNativeQuery(
                "SELECT count(*) "
                        + "FROM refresh_tokens "
                        + "WHERE system_user_id = :systemUserId AND NOT ( "
                        + " (expires_at IS NOT NULL AND expires_at < :now) "
                        + "      OR  "
                        + "        (:idleTimeInSecs >= 0 "
                        + "        AND age(:now, last_used_at) > (:idleTimeInSecs * interval '1' second))"
                        + ")" );

        q.setParameter( "now", now );
        // Native queries do not apply SystemUserIdConverter, so the raw int is bound. A null
        // systemUserId throws here.
        q.setParameter( "systemUserId", systemUserId.unsafeToInt() );
        q.setParameter( "idleTimeInSecs", idleTimeInSecs );
        // The JDBC type of count(*) depends on the driver, so the value is read through Number.
        return ( (Number)q.getSingleResult() ).longValue();
    }

    @Override
    public List< RefreshToken > findAllByDeviceAndUser( int refreshTokenDeviceId, SystemUserId systemUserId )
    {
        // Filters on the read-only Integer column, so no join to the device is needed.
        TypedQuery< RefreshToken > query = m_entityManager.createQuery(
                "SELECT rt from RefreshToken rt " +
                        "WHERE rt.refreshTokenDeviceId = :refreshTokenDeviceId " +
                        "AND rt.systemUserId = :systemUserId",
                RefreshToken.class );

        query.setParameter( "refreshTokenDeviceId", refreshTokenDeviceId );
        query.setParameter( "systemUserId", systemUserId );

        return query.getResultList();
    }

}
