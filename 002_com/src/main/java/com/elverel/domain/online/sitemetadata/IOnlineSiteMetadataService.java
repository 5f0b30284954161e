package com.elverel.domain.online.sitemetadata;

public interface IOnlineSiteMetadataService
{
    /**
     * Looks up the metadata of the site named by pod and site LUID.
     */
    IOnlineSiteMetadata getMetadata(String podName, String siteLuid);
}
