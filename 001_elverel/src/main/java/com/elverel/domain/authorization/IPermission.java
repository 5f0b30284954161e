package com.elverel.domain.authorization;

/**
 * IPermission may be used to represent effective or explicit permissions. If this represents an
 * effective permission, then the EffectivePermissionReason will be set. For explicit permissions (yes/no),
 * the ExplicitPermission field will be set. This is a cross internal/external representation implementation
 * of this interface.
 */
public interface IPermission {

  /**
   * Each identifier string equals its constant name. Owner, leader, admin and guest reasons allow;
   * IMPLICIT_DENY and USER_LICENSING deny.
   */
  public enum EffectivePermissionReason {
    IMPLICIT_DENY("IMPLICIT_DENY", false),
    GROUP_ALLOW("GROUP_ALLOW", true),
    GROUP_DISALLOW("GROUP_DISALLOW", false),
    USER_ALLOW("USER_ALLOW", true),
    USER_DISALLOW("USER_DISALLOW", false),
    USER_AUTHORIZABLE_OWNER("USER_AUTHORIZABLE_OWNER", true),
    GROUP_PROJECT_LEADER("GROUP_PROJECT_LEADER", true),
    USER_PROJECT_LEADER("USER_PROJECT_LEADER", true),
    USER_PROJECT_OWNER("USER_PROJECT_OWNER", true),
    USER_LICENSING("USER_LICENSING", false),
    USER_ADMIN("USER_ADMIN", true),
    GUEST_ALLOWED("GUEST_ALLOWED",true),
    // Allowed because of permissions on related content (e.g. a downstream workbook).
    DERIVED_ALLOW("DERIVED_ALLOW", true),
    DERIVED_WRITE_ALLOW("DERIVED_WRITE_ALLOW", true),
    PERSONAL_SPACE_OWNER("PERSONAL_SPACE_OWNER", true),
    // Denied by a rule of the system, whatever the permissions say.
    SYSTEM_DENIED("SYSTEM_DENIED", false);

    private final String m_strIdentifier;
    private final boolean m_isAllowed;

    EffectivePermissionReason(String strIdentifier, boolean isAllowed) {
      m_strIdentifier = strIdentifier;
      m_isAllowed = isAllowed;
    }

    public String getStrIdentifier() {
      return m_strIdentifier;
    }

    public boolean isAllowed() {
      return m_isAllowed;
    }
  }

  /**
   * Values are fixed by hand, so getIntValue survives reordering while ordinal() does not. GROUP_*
   * take 1 and 2 and USER_* take 3 and 4; odd values allow and even values disallow.
   */
  public enum ExplicitPermissionMode {
    GROUP_ALLOW(1, true),
    GROUP_DISALLOW(2, false),
    USER_ALLOW(3, true),
    USER_DISALLOW(4, false);

    private final int m_intValue;
    private final boolean m_isAllowed;

    ExplicitPermissionMode(int intValue, boolean isAllowed) {
      m_intValue = intValue;
      m_isAllowed = isAllowed;
    }

    public int getIntValue() {
      return m_intValue;
    }

    public boolean isAllowed() {
      return m_isAllowed;
    }
  }

  /**
   * Read together with a grantee id; the same id number means different entities for User and
   * Group.
   */
  public enum GranteeType {
    User, Group
  }

  int getId();
  ExplicitPermissionMode getPermission();
  ICapability getCapability();
  Integer getGranteeId();
  GranteeType getGranteeType();
  Integer getAuthorizableId();
  AuthorizableType getAuthorizableType();
}
