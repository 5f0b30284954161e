/*
 * An immutable record of a revision's extract result: it ties an extract id and result id to a
 * revision's id, luid and type, its published connection's luid and its site. Instances come only
 * from the nested Builder, whose setters can be chained in any order. build passes the builder to
 * the private constructor, which throws NullPointerException naming the first unset field.
 * Equality and hashing cover all seven fields.
 */
package com.elverel.domain.content.publishedconnections.entity;

import java.util.Objects;
import java.util.UUID;

public final class RevisionExtractResult {
  private final String m_extractId;
  /**
   * Stored as primitives; the builder holds boxed values so an unset field can be detected before
   * unboxing.
   */
  private final int m_extractResultId;
  private final int m_revisionId;
  private final UUID m_pconnLuid;
  private final UUID m_revisionLuid;
  private final RevisionType m_revisionType;
  private final int m_siteId;

  private RevisionExtractResult(final Builder builder) {
    m_extractId = Objects.requireNonNull(builder.m_extractId, "extractId required");
    // requireNonNull returns the Integer, which is then unboxed to int; an unset builder field
    // fails here with the message rather than with a bare unboxing error.
    m_extractResultId = Objects.requireNonNull(builder.m_extractResultId,
        "extractResultId required");
    m_revisionId = Objects.requireNonNull(builder.m_revisionId, "revisionId required");
    m_pconnLuid = Objects.requireNonNull(builder.m_pconnLuid, "pconnLuid required");
    m_revisionLuid = Objects.requireNonNull(builder.m_revisionLuid, "revisionLuid required");
    m_revisionType = Objects.requireNonNull(builder.m_revisionType, "revisionType required");
    m_siteId = Objects.requireNonNull(builder.m_siteId, "siteId required");
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getExtractId() {
    return m_extractId;
  }

  public int getExtractResultId() {
    return m_extractResultId;
  }

  public int getSiteId() {
    return m_siteId;
  }

  public int getRevisionId() {
    return m_revisionId;
  }

  public UUID getPconnLuid() {
    return m_pconnLuid;
  }

  public UUID getRevisionLuid() {
    return m_revisionLuid;
  }

  public RevisionType getRevisionType() {
    return m_revisionType;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final RevisionExtractResult that = (RevisionExtractResult) o;
    // The int fields and the enum are compared with ==, and the string and UUID fields with
    // equals; no field can be null after construction.
    return m_extractResultId == that.m_extractResultId
        && m_extractId.equals(that.m_extractId)
        && m_siteId == that.m_siteId
        && m_revisionId == that.m_revisionId
        && m_revisionLuid.equals(that.m_revisionLuid)
        && m_revisionType == that.m_revisionType
        && m_pconnLuid.equals(that.m_pconnLuid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_extractId,
        m_extractResultId, m_siteId, m_revisionId, m_revisionLuid, m_revisionType, m_pconnLuid);
  }

  /**
   * Mutable and not synchronized; build can be called more than once, and each call yields a
   * separate instance from the current values.
   */
  public static final class Builder {
    private String m_extractId;
    private Integer m_extractResultId;
    private Integer m_siteId;
    private Integer m_revisionId;
    private UUID m_revisionLuid;
    private RevisionType m_revisionType;
    private UUID m_pconnLuid;


    /**
     * Private, so newBuilder is the only way to get a builder.
     */
    private Builder() {
    }

    public Builder withExtractId(final String val) {
      m_extractId = val;
      return this;
    }

    public Builder withExtractResultId(final int val) {
      m_extractResultId = val;
      return this;
    }

    public Builder withSiteId(final int val) {
      m_siteId = val;
      return this;
    }

    public Builder withRevisionId(final int val) {
      m_revisionId = val;
      return this;
    }

    public Builder withRevisionLuid(final UUID val) {
      m_revisionLuid = val;
      return this;
    }

    public Builder withRevisionType(final RevisionType val) {
      m_revisionType = val;
      return this;
    }

    public Builder withPconnLuid(final UUID val) {
      m_pconnLuid = val;
      return this;
    }

    /**
     * Validation happens here, not in the setters, so a missing field surfaces only when build is
     * called.
     */
    public RevisionExtractResult build() {
      return new RevisionExtractResult(this);
    }
  }
}
