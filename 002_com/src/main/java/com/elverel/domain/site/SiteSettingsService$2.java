/*
 * Evicts a site from the owning service's site cache once the surrounding Spring transaction
 * commits.
 */
package com.elverel.domain.site;

import org.springframework.transaction.support.TransactionSynchronization;

class SiteSettingsService$2 implements TransactionSynchronization {
   final com.elverel.domain.site.entity.Site site;
   final SiteSettingsService service;

   SiteSettingsService$2(SiteSettingsService service, com.elverel.domain.site.entity.Site site) {
      this.service = service;
      this.site = site;
   }

   /**
    * Spring skips this on rollback, so an uncommitted change leaves the cache entry in place.
    */
   public void afterCommit() {
      this.service.m_sitesCache.evict(this.site);
   }
}
