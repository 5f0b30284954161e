package com.elverel.tabadmin.exceptions;

/**
 * Why a bootstrapper run (fetching service manifests and packages from an artifact repository)
 * failed, with the code its process exits with. Codes step by ten like the installer's; the
 * numbers are this project's choice.
 */
public enum BootstrapperExitCode
{
  InternalError(10),
  InvalidArtifactProperties(20),
  ArtifactBucketNotFound(30),
  InvalidArtifactoryEndpoint(40),
  BadCredentials(50);

  private final int m_exitCode;

  private BootstrapperExitCode(int exitCode)
  {
    m_exitCode = exitCode;
  }

  public int getExitCode()
  {
    return m_exitCode;
  }
}
