/*
 * JPA entity keeping per-site settings in their own table, adding a site id column to the
 * inherited setting fields.
 */
package com.elverel.domain.mobilesecurity.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name  = "mobile_security_site_settings")
public class SiteSecuritySetting extends SecuritySetting {
    /**
     * The DAO's JPQL refers to this column as s.site, a name derived from the getter.
     */
    @Column(name = "site_id")
    public Integer getSite() {
        return m_siteId;
    }

    public void setSite(Integer site) {
        m_siteId = site;
    }

    private Integer m_siteId;
}
