/*
 * Holds an artifact's name, version and OS and turns them into the file names and
 * repository-relative paths of its package archive and its manifest. Instances are made only
 * through the nested builder. The builder writes the fields directly, and build rejects a null or
 * empty value for any of the three with a BootstrapperException. Both file names share one format
 * and differ only in extension, and both paths put name/os in front of them.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.base.Strings;
import com.elverel.tabadmin.exceptions.BootstrapperException;
import com.elverel.tabadmin.exceptions.BootstrapperExitCode;

public final class ArtifactProperties
{
  private String m_name;
  private String m_version;
  private String m_os;

  /**
   * Name, version, OS and extension in that order, so name "agent", version "1.2", OS "linux"
   * gives "agent.1.2_linux.tar.bz2" or "agent.1.2_linux.json".
   */
  private final static String ARTIFACT_NAME_FORMAT = "%s.%s_%s.%s";

  private ArtifactProperties()
  { }

  public static ArtifactPropertiesBuilder builder()
  {
    return new ArtifactPropertiesBuilder();
  }

  public String getName()
  {
    return m_name;
  }

  public String getVersion()
  {
    return m_version;
  }

  public String getOS()
  {
    return m_os;
  }

  String getPackageArtifactName()
  {
    return String.format(ARTIFACT_NAME_FORMAT, m_name, m_version, m_os, "tar.bz2");
  }

  String getManifestArtifactName()
  {
    return String.format(ARTIFACT_NAME_FORMAT, m_name, m_version, m_os, "json");
  }

  /**
   * Shared directory prefix of both paths, e.g. "agent/linux".
   */
  private String getBaseArtifactPath()
  {
    return String.format("%s/%s", m_name, m_os);
  }

  /**
   * With the example values this gives "agent/linux/agent.1.2_linux.tar.bz2".
   */
  public String getPackageArtifactPath()
  {
    return String.format("%s/%s", getBaseArtifactPath(), getPackageArtifactName());
  }

  public String getManifestArtifactPath()
  {
    return String.format("%s/%s", getBaseArtifactPath(), getManifestArtifactName());
  }

  public static final class ArtifactPropertiesBuilder
  {
    private ArtifactProperties m_target;

    ArtifactPropertiesBuilder()
    {
      m_target = new ArtifactProperties();
    }

    public ArtifactPropertiesBuilder withName(String name)
    {
      m_target.m_name = name;
      return this;
    }

    public ArtifactPropertiesBuilder withVersion(String version)
    {
      m_target.m_version = version;
      return this;
    }

    public ArtifactPropertiesBuilder withOS(String os)
    {
      m_target.m_os = os;
      return this;
    }

    /**
     * Checks run in order name, version, OS, so only the first missing field is reported. The
     * returned object is the builder's own instance, so with-calls made after build still change
     * it.
     */
    public ArtifactProperties build()
    {
      if (Strings.isNullOrEmpty(m_target.m_name))
      {
        throw new BootstrapperException("Artifact name was not set", BootstrapperExitCode.InvalidArtifactProperties);
      }
      if (Strings.isNullOrEmpty(m_target.m_version))
      {
        throw new BootstrapperException("Artifact version was not set", BootstrapperExitCode.InvalidArtifactProperties);
      }
      if (Strings.isNullOrEmpty(m_target.m_os))
      {
        throw new BootstrapperException("Artifact OS was not set", BootstrapperExitCode.InvalidArtifactProperties);
      }

      return m_target;
    }
  }

}
