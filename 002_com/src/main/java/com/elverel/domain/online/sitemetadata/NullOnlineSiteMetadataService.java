package com.elverel.domain.online.sitemetadata;

/**
 * A null implementation of IOnlineSiteMetadataService, which is intended for situations where the feature isn't enabled.
 */
public class NullOnlineSiteMetadataService implements IOnlineSiteMetadataService {
  @Override
  public IOnlineSiteMetadata getMetadata(String siteLuid, String urlNamespace) {
    // Always null; callers must cope with missing metadata.
    return null;
  }
}
