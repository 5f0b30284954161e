/*
 * Each licensing role type wraps one LicensingRoleId. getLicensingRoleId and requiresLicense
 * simply defer to that id, and a static table built once when the class loads turns an integer id
 * back into its constant.
 */
package com.elverel.domain.licensing;

import com.google.common.collect.Maps;
import com.elverel.domain.user.ILicensingRole;

import java.util.Map;

/**
 * Enum to represent the licensing role type and redefine the LicensingRoleId.
 *
 * @see ILicensingRole.LicensingRoleId
 */
public enum LicenseRoleType
{
    NONE(ILicensingRole.LicensingRoleId.NONE),
    INTERACTOR(ILicensingRole.LicensingRoleId.INTERACTOR_ID),
    VIEWER(ILicensingRole.LicensingRoleId.VIEWER_ID),
    GUEST(ILicensingRole.LicensingRoleId.GUEST_ID),
    UNLICENSED(ILicensingRole.LicensingRoleId.UNLICENSED_ID);

    private ILicensingRole.LicensingRoleId m_licensingRoleId;
    /**
     * Keyed by the int value of each constant's id and filled in the static block below, after
     * every constant exists.
     */
    private static final Map<Integer, LicenseRoleType> INT_TO_ENUM;

    static
    {
        INT_TO_ENUM = Maps.newHashMap();
        for (LicenseRoleType e : values())
        {
            INT_TO_ENUM.put(e.getLicensingRoleId(), e);
        }
    }

    LicenseRoleType(ILicensingRole.LicensingRoleId licensingRoleId)
    {
        m_licensingRoleId = licensingRoleId;
    }

    public int getLicensingRoleId()
    {
        return m_licensingRoleId.getValue();
    }

    public boolean requiresLicense()
    {
        return m_licensingRoleId.requiresLicense();
    }

    /**
     * Returns null for a null roleId or for an id no constant carries; if two constants shared a
     * value, the later one would win.
     */
    public static LicenseRoleType fromRoleId(Integer roleId)
    {
        return INT_TO_ENUM.get(roleId);
    }


}
