/*
 * Maps a site-scoped message text to the subscription_messages table, with the id drawn from a
 * database sequence and only non-null or changed columns written.
 */
package com.elverel.domain.subscription.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="subscription_messages")
public class SubscriptionMessage implements Serializable
{
    private String m_message;
    private Integer m_siteId;
    private Integer m_id;

    /**
     * JPA needs this no-argument constructor to create instances when it loads rows.
     */
    public SubscriptionMessage(){
    }

    /**
     * Leaves the id null so the sequence assigns it on first persist.
     */
    public SubscriptionMessage(String message, Integer siteId){
        this.m_message = message;
        this.m_siteId = siteId;
    }

    @Column(name="site_id")
    public Integer getSiteId(){
        return m_siteId;
    }

    public void setSiteId(Integer siteId){
        this.m_siteId = siteId;
    }

    @Column(name="message_text")
    public String getMessage(){
        return m_message;
    }

    public void setMessage(String message){
        this.m_message = message;
    }

    @Id
    @SequenceGenerator(name = "SubscriptionMessageIdGenerator", sequenceName = "subscription_messages_id_seq")
    @GeneratedValue(generator = "SubscriptionMessageIdGenerator")
    public Integer getId()
    {
        return m_id;
    }

    /**
     * The setter is private so Hibernate can assign the sequence id through property access while
     * other code cannot change it.
     */
    private void setId(final Integer id)
    {
        this.m_id = id;
    }
}
