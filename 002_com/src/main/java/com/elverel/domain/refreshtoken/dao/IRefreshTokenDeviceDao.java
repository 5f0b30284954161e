package com.elverel.domain.refreshtoken.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.refreshtoken.entity.RefreshTokenDevice;
import com.elverel.domain.user.SystemUserId;

import java.util.List;

public interface IRefreshTokenDeviceDao extends IBaseDao<RefreshTokenDevice> {
    /**
     * Active devices are presumably those deleteAllNonActiveDevices keeps: devices still linked to
     * a valid refresh token.
     */
    List<RefreshTokenDevice> findAllActiveBySystemUserId(SystemUserId systemUserId);

    /**
     * Finds the refresh token device for a user and device ID.
     * @param systemUserId the user that authorized the device.
     * @param deviceId     the device that was authorized.
     * @return the entity in its latest state.
     */
    RefreshTokenDevice findBySystemUserIdAndDeviceId(SystemUserId systemUserId, String deviceId);

    /**
     * Delete all devices that are not associated with a valid refresh token
     */
    void deleteAllNonActiveDevices();
}
