/*
 * Immutable value pairing a grantee (id plus user or group type) with a capability and an allow or
 * disallow mode. Equality and hashing go field by field, so equal entries collapse in sets and can
 * be compared across separately built instances.
 */
package com.elverel.domain.authorization;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Explicit permission to be used to represent one capability that is being allowed/disallowed (or removed from
 * DB if allowed/disallowed) for grantee-authorizable combination
 */
public class ExplicitPermission {

  private final int m_granteeId;
  private final IPermission.GranteeType m_granteeType;
  private final ICapability m_cap;
  private final IPermission.ExplicitPermissionMode m_perm;

  public ExplicitPermission(int granteeId, IPermission.GranteeType granteeType, ICapability cap,
                            IPermission.ExplicitPermissionMode perm) {
    m_granteeId = granteeId;
    m_granteeType = granteeType;
    m_cap = cap;
    m_perm = perm;
  }

  public int getGranteeId() {
    return m_granteeId;
  }

  public IPermission.GranteeType getGranteeType() {
    return m_granteeType;
  }

  public ICapability getCap() {
    return m_cap;
  }

  public IPermission.ExplicitPermissionMode getPerm() {
    return m_perm;
  }

  /**
   * Hashes the capability through its Cap value to agree with equals, so two capability objects
   * with the same Cap share a bucket. A null capability adds nothing.
   */
  @Override
  public int hashCode() {
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder().
      append(getGranteeId()).append(getGranteeType()).append(getPerm());

    if (getCap() != null) {
      hashCodeBuilder = hashCodeBuilder.append(getCap().getCap());
    }

    return hashCodeBuilder.toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // An exact class check, so a subclass instance is never equal, even with matching fields.
    if (getClass() != obj.getClass()) {
      return false;
    }

    ExplicitPermission other = (ExplicitPermission) obj;

    EqualsBuilder equalsBuilder = new EqualsBuilder().
      append(getGranteeId(), other.getGranteeId()).
      append(getGranteeType(), other.getGranteeType()).
      append(getPerm(), other.getPerm());

    // A null capability equals only another null capability. Otherwise only the Cap values are
    // compared, ignoring capability id and display order.
    if (getCap() == null) {
      if (other.getCap() != null) {
        return false;
      }
    } else if (other.getCap() == null) {
      return false;
    } else {
      equalsBuilder = equalsBuilder.append(getCap().getCap(), other.getCap().getCap());
    }

    return equalsBuilder.isEquals();
  }
}
