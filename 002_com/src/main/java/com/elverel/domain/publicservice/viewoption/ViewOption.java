/*
 * Holds the value, key and site id shared by view-option entities; as a mapped superclass it has
 * no table of its own, and its columns are inherited by the subclass entities. Setters other than
 * setSiteId return this so calls can be chained.
 */
package com.elverel.domain.publicservice.viewoption;

import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class ViewOption implements Serializable {

    protected int m_viewOptionId;
    protected String m_value;
    protected ViewOptionKey m_viewOptionKey;
    protected String m_assetType;
    protected Integer m_siteId;

    public ViewOption() {

    }

    /**
     * Only stores the id; no id mapping is declared in this class.
     */
    public ViewOption setId(Integer id) {
        this.m_viewOptionId = id;
        return this;
    }

    @Column(name="value")
    public String getValue() {
        return m_value;
    }

    public ViewOption setValue(String value) {
        this.m_value = value;
        return this;
    }

    /**
     * The key is required and fetched eagerly, so it is loaded with every option;
     * view_option_key_id may not be null.
     */
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name="view_option_key_id", nullable=false)
    public ViewOptionKey getViewOptionKey() {
        return m_viewOptionKey;
    }

    public ViewOption setViewOptionKey(ViewOptionKey viewOptionKey) {
        this.m_viewOptionKey = viewOptionKey;
        return this;
    }

    @Column(name="site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }

}
