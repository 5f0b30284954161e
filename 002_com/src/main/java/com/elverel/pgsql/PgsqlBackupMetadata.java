/*
 * Holds what is written to and read from pg_backup_metadata.json: the source type and the set of
 * PostgreSQL roles. Nulls coming from JSON are replaced by "default" and an empty set.
 */
package com.elverel.pgsql;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.pgsql.external.PostgresRole;
import com.elverel.service.repository.RepositoryFlavor;

import java.util.HashSet;
import java.util.Set;

/**
 * Metadata about the PostgreSQL repository such as which kind 
 * of repository the backup originated from and its roles.
 */
public class PgsqlBackupMetadata {
  // Source type for packaged PostgreSQL backups.
  public static String DEFAULT_PGSQL_TYPE = "default";

  @JsonProperty("sourceType")
  private String m_sourceType;

  @JsonProperty("postgresRoles")
  private Set<PostgresRole> m_postgresRoles;

  public PgsqlBackupMetadata() {
    this(DEFAULT_PGSQL_TYPE, new HashSet<>());
  }

  @JsonCreator
  public PgsqlBackupMetadata(@JsonProperty("sourceType") String sourceType,
                             @JsonProperty("postgresRoles") Set<PostgresRole> postgresRoles) {
    m_sourceType = sourceType != null ? sourceType : DEFAULT_PGSQL_TYPE;
    m_postgresRoles = postgresRoles != null ? postgresRoles : new HashSet<>();
  }

  public String getSourceType() {
    return m_sourceType;
  }

  @JsonIgnore
  public RepositoryFlavor getSourceRepositoryFlavor() {
    if (DEFAULT_PGSQL_TYPE.equals(m_sourceType)) {
      return RepositoryFlavor.PACKAGED;
    } else {
      return RepositoryFlavor.fromString(m_sourceType);
    }
  }

  public Set<PostgresRole> getPostgresRoles() {
    return m_postgresRoles;
  }
}
