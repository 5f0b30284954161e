/*
 * Holds an immutable version number and hash pair, built through a fluent Builder and turned into
 * and back from the text form "version-hash".
 */
package com.elverel.domain.publishedconnection.model;

public final class Change {

  private final int m_version;
  private final String m_hash;

  private Change(Builder builder) {
    m_version = builder.m_version;
    m_hash = builder.m_hash;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public String toString() {
    // Writes the version, a dash, then the hash, so version 7 and hash "abc" give "7-abc", which
    // parse reads back into the same pair.
    return String.format("%d-%s", m_version, m_hash);
  }

  public static final class Builder {

    private int m_version;
    private String m_hash;

    private Builder() {
    }

    public Builder withVersion(final int val) {
      m_version = val;
      return this;
    }

    public Builder withHash(final String val) {
      m_hash = val;
      return this;
    }

    public Change build() {
      return new Change(this);
    }
  }

  public static Change parse(final String changeString) {
    // The limit of 2 splits only at the first dash, so "3-ab-cd" gives version 3 and hash "ab-cd";
    // text with no dash makes splits[1] throw, and a non-numeric version makes parseInt throw
    // NumberFormatException.
    final String[] splits = changeString.split("-", 2);
    final Builder builder = Change.newBuilder();
    final Change result =
        builder.withVersion(Integer.parseInt(splits[0])).withHash(splits[1]).build();

    return result;
  }

}
