/*
 * Maps one row of credentials_service.internal_credentials: a sequence-generated id, an optional
 * asset key ID and a required data string. The mapping annotations sit on the getters, so
 * Hibernate reads and writes through the getter and setter pairs, and those pairs must stay
 * matched.
 */
package com.elverel.domain.credentials.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * DynamicInsert makes Hibernate build each INSERT from the non-null properties only, and
 * DynamicUpdate builds each UPDATE from the changed properties only.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="internal_credentials", schema="credentials_service")
public class InternalCredentialEntity implements Serializable
{
    private Integer m_id;
    private Integer m_assetKeyId;
    private String m_data;

    @Id
    @SequenceGenerator(name="internalCredentialEntityGen", sequenceName="internal_credential_id_seq")
    @GeneratedValue(generator="internalCredentialEntityGen")
    public Integer getId()
    {
        return m_id;
    }

    @Column(name="asset_key_id")
    public Integer getAssetKeyId()
    {
        return m_assetKeyId;
    }

    @Column(name="data", nullable=false)
    public String getData()
    {
        return m_data;
    }

    public void setId(Integer id)
    {
        m_id = id;
    }

    public void setAssetKeyId(Integer assetKeyId)
    {
        m_assetKeyId = assetKeyId;
    }

    public void setData(String data)
    {
        m_data = data;
    }
}
