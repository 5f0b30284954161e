package com.elverel.domain.refreshtoken.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.refreshtoken.entity.RefreshToken;
import com.elverel.domain.user.SystemUserId;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The user-and-device lookup and delete are named for a client ID but take a parameter called
 * deviceId. Callers pass the same device string to both.
 */
public interface IRefreshTokenDao extends IBaseDao<RefreshToken> {
    /**
     * Finds a refresh token by its Guid.
     *
     * @param refreshTokenGuid The refresh token Guid to find in the database.
     * @return a Refresh Token instance in its latest state, null if it couldn't find one whose Guid matched passed in parameter.
     */
    RefreshToken findByGuid(UUID refreshTokenGuid);

    /**
     * Finds a refresh token by session ID.
     *
     * @param sessionId The sessionId of calling service.
     * @return a Refresh Token instance in its latest state, null if it couldn't find one whose sessionId matched passed in parameter.
     */
    RefreshToken findBySessionId(String sessionId);

    /**
     * Returns the refresh token for a user and device ID.
     * @param systemUserId Target user's system user ID.
     * @param deviceId Initiated device ID.
     * @return The matching refresh token.
     */
    RefreshToken findBySystemUserIdAndClientId(SystemUserId systemUserId,
            final String deviceId);

    /**
     * Creates or updates a refresh token record.
     *
     * @param refreshToken the Refresh Token object to save to persistent repo.
     */
    @Override
    void persist(RefreshToken refreshToken);

    /**
     * Finds the refresh tokens for a system user.
     * @param systemUserId The target system user.
     * @return A list of refresh token records.
     */
    List<RefreshToken> findBySystemUserId(SystemUserId systemUserId);

    /**
     * Removes a refresh token.
     *
     * @param systemUserId the user the device belongs to.
     * @param deviceId     the device ID of the refresh token.
     */
    void deleteBySystemUserIdAndClientId(SystemUserId systemUserId, String deviceId);

    /**
     * Removes the refresh token objects associated with the provided refreshTokenIds.
     *
     * @param refreshTokenIds Collection of primary keys to the refresh tokens
     * @return                deleted row count
     */
    int deleteAllByIds(final List<Integer> refreshTokenIds);

    /**
     * Gets all refresh tokens up to the limit size
     *
     * @param limit The limit of the quantity of refresh tokens to return.
     * @param offset The offset from the start to start returning
     * @return List of refresh tokens that satisfied the limit.
     */
    List<RefreshToken> findAll(final int limit, final int offset);

    /**
     * Gets expired refresh tokens to maxResults beyond the expiringSince dateTime.
     *
     * @param expiringSince All tokens that hit expiration on or after this moment are fetched.
     * @param maxResults The limit of how many results to return
     * @return List of expired refresh tokens that satisfied the limit.
     */
    List<RefreshToken> findAllExpired(final Date expiringSince, final int maxResults, final int offset, final int batchSize);

    /**
     * Gets the number of all refresh tokens.
     * @return fetched result
     */
    long getTotalRefreshTokenCount();

    /**
     * Returns the number of valid refresh tokens for a user.
     * @param systemUserId Target user's system user ID.
     * @param currentDateTime The date time now.
     * @return The fetched count.
     */
    long getValidRefreshTokenCountForSystemUser(final SystemUserId systemUserId, final Date currentDateTime, final int batchSize);

    /**
     * Return all RefreshToken records that match provided parameters.
     * @param deviceFk Target device's foreign key.
     * @param systemUserId Target user's system user ID.
     * @return List of fetched refresh tokens.
     */
    List<RefreshToken> findAllByDeviceAndUser(int deviceFk, final SystemUserId systemUserId);

}
