package com.elverel.domain.mobilesecurity.entity;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * A stored mobile security setting: its key and its value (the setting as JSON). Server and site
 * settings are kept in tables of their own.
 */
@MappedSuperclass
public abstract class SecuritySetting {
    private Integer m_id;
    private String m_key;
    private String m_value;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "key", nullable = false)
    public String getKey() {
        return m_key;
    }

    public void setKey(String key) {
        m_key = key;
    }

    @Column(name = "value")
    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }
}
