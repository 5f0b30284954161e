package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.PermissionSetClass;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Permission set data structure built from permissions at runtime.
 * Since there is no permission set id, permission sets are deduplicated based on deeper equality.
 * Equality comparison of permission sets is based on permission set class and contained permission set items (but no other permission set member).
 */
class PermissionSetComparable
{
    private final PermissionSetClass m_permissionSetClass;
    private final Set<PermissionSetItemComparable> m_permissionSetItemComparables;

    public PermissionSetComparable(PermissionSetClass permissionSetClass, Set<PermissionSetItemComparable> permissionSetItemComparables)
    {
        m_permissionSetClass = permissionSetClass;
        // The item set is stored as given, so later changes to it change equals and hashCode too.
        m_permissionSetItemComparables = permissionSetItemComparables;
    }

    /**
     * Items go into a HashSet, so input order does not affect equality. Permissions with the same
     * grantee id, grantee type, capability id and permission value collapse into one item.
     */
    static PermissionSetComparable toPermissionSetComparable(PermissionSetClass permissionSetClass, Collection<IPermission> permissions)
    {
        Set<PermissionSetItemComparable> itemsList = new HashSet<>();
        for (IPermission permission: permissions)
        {
            PermissionSetItemComparable item = new PermissionSetItemComparable(
                permission.getGranteeId(),
                permission.getGranteeType(),
                permission.getCapability().getId(),
                permission.getPermission().getIntValue()
            );
            itemsList.add(item);
        }

        return new PermissionSetComparable(permissionSetClass, itemsList);
    }

    public Set<PermissionSetItemComparable> getPermissionSetItemComparables()
    {
        return m_permissionSetItemComparables;
    }

    /**
     * Hashes exactly the two fields that equals compares, so equal instances share a hash code and
     * deduplicate in hash-based collections.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(m_permissionSetClass, m_permissionSetItemComparables);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof PermissionSetComparable))
        {
            return false;
        }
        PermissionSetComparable other = (PermissionSetComparable) obj;
        // Objects.equals also counts two null classes, or two null item sets, as equal.
        return Objects.equals(m_permissionSetClass, other.m_permissionSetClass) && Objects.equals(m_permissionSetItemComparables, other.m_permissionSetItemComparables);
    }
}
