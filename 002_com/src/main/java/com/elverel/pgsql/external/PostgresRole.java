/*
 * Data holder for one Postgres role as read from the JSON produced during backup. Each field is
 * bound to a lowercase JSON key, and the getters expose values without setters. dup builds a copy
 * whose membership set is a new set, while the config list and strings are shared with the
 * original.
 */
package com.elverel.pgsql.external;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An object that represents a Postgres role/user. This data will be saved in the backup metadata file
 * for external database backups.
 */
public class PostgresRole
{
  /**
   * Fields are package-private with no setters; Jackson fills them through the annotations, and
   * dup assigns them directly.
   */
  @JsonProperty("rolename")
  String m_roleName;

  @JsonProperty("superuser")
  boolean m_superuser;

  @JsonProperty("inherit")
  boolean m_inherit;

  @JsonProperty("createrole")
  boolean m_createrole;

  @JsonProperty("createdb")
  boolean m_createdb;

  @JsonProperty("canlogin")
  boolean m_canlogin;

  @JsonProperty("replication")
  boolean m_replication;

  /**
   * Stays 0 when the key is absent from the JSON, just as the boolean flags stay false.
   */
  @JsonProperty("connlimit")
  int m_connlimit;

  @JsonProperty("validuntil")
  String m_validuntil;

  @JsonProperty("memberof")
  Set<String> m_rolememberships;

  @JsonProperty("bypassrls")
  boolean m_bypassrls;

  @JsonProperty("config")
  List<String> m_config;

  @JsonProperty("comment")
  String m_comment;

  public String getRolename()
  {
    return m_roleName;
  }

  public boolean isSuperuser()
  {
    return m_superuser;
  }

  public boolean isInherit()
  {
    return m_inherit;
  }

  public boolean isCreaterole()
  {
    return m_createrole;
  }

  public boolean isCreatedb()
  {
    return m_createdb;
  }

  public boolean isCanlogin()
  {
    return m_canlogin;
  }

  public boolean isReplication()
  {
    return m_replication;
  }

  public int getConnlimit()
  {
    return m_connlimit;
  }

  public String getValiduntil()
  {
    return m_validuntil;
  }

  public Set<String> getMemberof()
  {
    return m_rolememberships;
  }

  public boolean isBypassrls()
  {
    return m_bypassrls;
  }

  public List<String> getUserConfig()
  {
    return m_config;
  }

  public String getComment()
  {
    return m_comment;
  }

  @JsonIgnore
  public PostgresRole dup()
  {
    PostgresRole copy = new PostgresRole();
    copy.m_roleName = m_roleName;
    copy.m_superuser = m_superuser;
    copy.m_inherit = m_inherit;
    copy.m_createrole = m_createrole;
    copy.m_createdb = m_createdb;
    copy.m_canlogin = m_canlogin;
    copy.m_replication = m_replication;
    copy.m_connlimit = m_connlimit;
    copy.m_validuntil = m_validuntil;
    // A new set, so membership changes on the copy do not affect the original.
    copy.m_rolememberships = new HashSet<>( m_rolememberships );
    copy.m_bypassrls = m_bypassrls;
    // The config list is the same object in both instances, so a change made through one shows in
    // the other.
    copy.m_config = m_config;
    copy.m_comment = m_comment;
    return copy;
  }
}
