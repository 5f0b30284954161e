package com.elverel.domain.online.sitemetadata;

public interface IOnlineSiteMetadataService
{
    /**
     * Looks up the metadata of the site with the given LUID and URL namespace.
     */
    IOnlineSiteMetadata getMetadata(String siteLuid, String urlNamespace);
}
