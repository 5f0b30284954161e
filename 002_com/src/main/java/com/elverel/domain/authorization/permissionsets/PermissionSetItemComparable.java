/*
 * Holds the four fields of a permission set item as a value that can be hashed, tested for
 * equality and sorted. The static factory copies these fields from a PermissionSetItem entity.
 * Equality, hashing and ordering all use the same four fields, so compareTo returns zero exactly
 * when equals is true for non-null grantee types.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetItem;

import java.util.Objects;

/**
 * An immutable (permission set item) value that we can hash and compare.
 */
class PermissionSetItemComparable implements Comparable<PermissionSetItemComparable> {

    private final int m_granteeId;
    private final IPermission.GranteeType m_granteeType;
    private final int m_capabilityId;
    private final int m_permission;

    public PermissionSetItemComparable(int granteeId, IPermission.GranteeType granteeType, int capabilityId, int permission) {
        m_granteeId = granteeId;
        m_granteeType = granteeType;
        m_capabilityId = capabilityId;
        m_permission = permission;
    }

    static PermissionSetItemComparable toPermissionSetItemComparable(PermissionSetItem item) {
        return new PermissionSetItemComparable(item.getGranteeId(),
                                               item.getGranteeType(),
                                               item.getCapabilityId(),
                                               item.getPermission());
    }

    @Override
    public int compareTo(PermissionSetItemComparable other) {
        // Sorts by grantee id first, then grantee type, then capability id, then permission value,
        // and moves to the next field only on a tie.
        int comparisonResult = Integer.compare(m_granteeId, other.m_granteeId);
        if (comparisonResult != 0) {
            return comparisonResult;
        }

        // Grantee types are ordered by enum declaration position, and a null grantee type throws
        // here even though equals and hashCode accept it.
        comparisonResult = Integer.compare((m_granteeType.ordinal()), other.m_granteeType.ordinal());
        if (comparisonResult != 0) {
            return comparisonResult;
        }

        comparisonResult = Integer.compare(m_capabilityId, other.m_capabilityId);
        if (comparisonResult != 0) {
            return comparisonResult;
        }

        comparisonResult = Integer.compare(m_permission, other.m_permission);
        return comparisonResult;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps equal values in the same
        // hash bucket.
        return Objects.hash(m_granteeId, m_granteeType, m_capabilityId, m_permission);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PermissionSetItemComparable)) {
            return false;
        }
        PermissionSetItemComparable other = (PermissionSetItemComparable) obj;
        // The int fields are boxed for Objects.equals, which gives the same result as comparing
        // them with ==.
        return Objects.equals(m_capabilityId, other.m_capabilityId) &&
                Objects.equals(m_granteeId, other.m_granteeId) &&
                Objects.equals(m_granteeType, other.m_granteeType) &&
                Objects.equals(m_permission, other.m_permission);
    }
}
