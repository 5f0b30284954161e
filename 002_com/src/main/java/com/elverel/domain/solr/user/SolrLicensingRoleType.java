/*
 * Maps each LicensingRoleType to the name its value is stored under in search documents, and back
 * again. Two immutable lookup tables are built once, when the enum class is initialized, from the
 * constants' own pairings. fromLicensingRoleType and fromSolrName query these tables and return
 * null for a value that has no constant.
 */
package com.elverel.domain.solr.user;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.licensing.LicensingRoleType;

/**
 * Solr - domain mapping for {@link LicensingRoleType}.
 */
public enum SolrLicensingRoleType {
  UNLICENSED(LicensingRoleType.UNLICENSED, "UNLICENSED"),
  GUEST(LicensingRoleType.GUEST, "GUEST"),
  SUPPORT(LicensingRoleType.SUPPORT, "SUPPORT"),
  /**
   * Stored names need not match constant names: VIEWER is stored as TIER_BASIC, so
   * fromSolrName("TIER_BASIC") yields VIEWER.
   */
  VIEWER(LicensingRoleType.VIEWER, "TIER_BASIC"),
  EXPLORER(LicensingRoleType.EXPLORER, "TIER_INTERACTOR"),
  CREATOR(LicensingRoleType.CREATOR, "TIER_AUTHOR");

  private static final ImmutableMap<LicensingRoleType, SolrLicensingRoleType> LICENSING_ROLE_TO_SOLR_LICENSING_ROLE;
  private static final ImmutableMap<String, SolrLicensingRoleType> SOLR_NAME_TO_SOLR_LICENSING_ROLE;

  static {
    // Runs after all constants are constructed, so values() returns them with their fields already
    // set. ImmutableMap.Builder.build throws on a duplicate key, so two constants sharing a
    // LicensingRoleType or a stored name would make class initialization fail.
    final ImmutableMap.Builder<LicensingRoleType, SolrLicensingRoleType> licensingRoleToSolrLicensingRole = ImmutableMap.builder();
    final ImmutableMap.Builder<String, SolrLicensingRoleType> solrNameToSolrLicensingRoleBuilder = ImmutableMap.builder();
    for (final SolrLicensingRoleType solrLicensingRole : SolrLicensingRoleType.values()) {
      licensingRoleToSolrLicensingRole.put(solrLicensingRole.getLicensingRoleType(), solrLicensingRole);
    }
    for (final SolrLicensingRoleType solrLicensingRole : SolrLicensingRoleType.values()) {
      solrNameToSolrLicensingRoleBuilder.put(solrLicensingRole.getSolrName(), solrLicensingRole);
    }
    LICENSING_ROLE_TO_SOLR_LICENSING_ROLE = licensingRoleToSolrLicensingRole.build();
    SOLR_NAME_TO_SOLR_LICENSING_ROLE = solrNameToSolrLicensingRoleBuilder.build();
  }

  private LicensingRoleType m_licensingRoleType;
  private String m_solrName;

  private SolrLicensingRoleType(LicensingRoleType licensingRoleType, String solrName) {
    this.m_licensingRoleType = licensingRoleType;
    this.m_solrName = solrName;
  }

  public LicensingRoleType getLicensingRoleType() {
    return m_licensingRoleType;
  }

  public String getSolrName() {
    return m_solrName;
  }

  public static SolrLicensingRoleType fromLicensingRoleType(LicensingRoleType licensingRoleType) {
    return LICENSING_ROLE_TO_SOLR_LICENSING_ROLE.get(licensingRoleType);
  }

  public static SolrLicensingRoleType fromSolrName(String solrName) {
    return SOLR_NAME_TO_SOLR_LICENSING_ROLE.get(solrName);
  }
}
