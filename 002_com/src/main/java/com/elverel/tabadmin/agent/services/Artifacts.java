/*
 * Value object pairing two string multimaps, packages and manifests, that Jackson builds through
 * the nested Builder. A new Builder starts an instance with empty multimaps. copyOf and the
 * with-methods replace the map references without copying them, and build returns that same
 * instance. equals and hashCode cover both maps, and equality also requires the exact same class.
 */
package com.elverel.tabadmin.agent.services;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;

@JsonDeserialize(builder = Artifacts.Builder.class)
public final class Artifacts
{
  /**
   * Returns the live map, so callers' changes alter this object and its hash code.
   */
  public HashMultimap<String, String> getPackages()
  {
    return m_packages;
  }

  public HashMultimap<String, String> getManifests()
  {
    return m_manifests;
  }

  /**
   * Start empty so that a missing JSON field, or a builder never given maps, leaves empty
   * multimaps rather than null.
   */
  private HashMultimap<String, String> m_manifests = HashMultimap.create();
  private HashMultimap<String, String> m_packages = HashMultimap.create();

  private Artifacts()
  {
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper(this)
      .add("packages", m_packages)
      .add("manifests", m_manifests)
      .toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }

    // Exact class comparison instead of instanceof.
    if (obj.getClass() != getClass())
    {
      return false;
    }

    Artifacts other = (Artifacts)obj;

    return Objects.equal(m_manifests, other.m_manifests) &&
           Objects.equal(m_packages, other.m_packages);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(m_manifests, m_packages);
  }

  public static final class Builder
  {
    private Artifacts m_target;

    /**
     * Jackson calls this no-argument constructor and then matches JSON fields to the with-prefixed
     * methods before calling build.
     */
    @JsonCreator
    public Builder()
    {
      m_target = new Artifacts();
    }

    public Artifacts build()
    {
      return m_target;
    }

    /**
     * Shares the other object's map instances, so later changes to those maps show in both
     * objects.
     */
    public Builder copyOf(Artifacts other)
    {
      Preconditions.checkNotNull(other);
      m_target.m_manifests = other.m_manifests;
      m_target.m_packages = other.m_packages;
      return this;
    }

    public Builder withManifests(HashMultimap<String, String> manifests)
    {
      // A null map fails here with a NullPointerException instead of leaving a null field behind.
      Preconditions.checkNotNull(manifests);
      m_target.m_manifests = manifests;
      return this;
    }

    public Builder withPackages(HashMultimap<String, String> packages)
    {
      Preconditions.checkNotNull(packages);
      m_target.m_packages = packages;
      return this;
    }
  }
}
