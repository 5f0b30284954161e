/*
 * Declares a lookup for how many bytes of storage a site has left.
 */
package com.elverel.domain.quota.interfaces;

public interface IGetSiteStorage
{
    Long getRemainingStorageInBytes(String siteId);
}
