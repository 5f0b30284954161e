/*
 * Stores and queries refresh-token devices through the "workgroup" persistence context, treating a
 * device as active while its refreshTokens collection (mapped by RefreshToken.refreshTokenDevice)
 * is non-empty. Lookups filter by system user, and deleteAllNonActiveDevices bulk-removes devices
 * with no tokens, so a device qualifies only once its token deletions have reached the database.
 */
package com.elverel.domain.refreshtoken.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.refreshtoken.dao.IRefreshTokenDeviceDao;
import com.elverel.domain.refreshtoken.entity.RefreshTokenDevice;
import com.elverel.domain.user.SystemUserId;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

/**
 * The JPA implementation of the RefreshTokenDevice DAO
 */
@Repository
public class RefreshTokenDeviceDaoJpa extends BaseDaoJpa< RefreshTokenDevice > implements IRefreshTokenDeviceDao
{
    @PersistenceContext( unitName = "workgroup" )
    protected EntityManager m_entityManager;

    /**
     * Hands the entity class to BaseDaoJpa so inherited helpers operate on RefreshTokenDevice.
     */
    protected RefreshTokenDeviceDaoJpa()
    {
        super( RefreshTokenDevice.class );
    }

    /**
     * Persists the specified refresh token device to the database.
     */
    @Override
    public void persist( RefreshTokenDevice object )
    {
        m_entityManager.persist( object );
    }

    @Override
    public List< RefreshTokenDevice > findAllActiveBySystemUserId( SystemUserId systemUserId )
    {
        // size() counts refresh_tokens rows pointing at the device, so a user's devices with zero
        // tokens are left out.
        TypedQuery< RefreshTokenDevice > query = m_entityManager.createQuery(
                "SELECT rtd from RefreshTokenDevice rtd " +
                        "WHERE rtd.systemUserId = :systemUserId " +
                        "AND size(rtd.refreshTokens) != 0",
                RefreshTokenDevice.class );

        query.setParameter( "systemUserId", systemUserId );

        return query.getResultList();
    }

    @Override
    public RefreshTokenDevice findBySystemUserIdAndDeviceId(
            SystemUserId systemUserId, String deviceId )
    {
        // Build the query
        TypedQuery< RefreshTokenDevice > query = m_entityManager.createQuery(
                "SELECT rtd from RefreshTokenDevice rtd " +
                        "WHERE rtd.systemUserId = :systemUserId " +
                        "AND rtd.deviceId = :deviceId ", RefreshTokenDevice.class );
        query.setParameter( "systemUserId", systemUserId );
        query.setParameter( "deviceId", deviceId );

        // Get the list of results
        List< RefreshTokenDevice > result = query.getResultList();
        // With several rows for the same user and device ID, the first one returned wins; an empty
        // result gives null rather than an exception.
        if ( result.size() > 0 )
        {
            return result.get( 0 );
        }
        else
        {
            return null;
        }
    }

    @Override
    public void deleteAllNonActiveDevices()
    {
        // This bulk JPQL delete skips the persistence context, so RefreshTokenDevice instances
        // already loaded stay in memory.
        Query query = m_entityManager.createQuery(
                "DELETE from RefreshTokenDevice rtd " +
                        "WHERE size(rtd.refreshTokens) = 0" );
        query.executeUpdate();
    }
}
