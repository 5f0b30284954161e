/*
 * Maps one subscription row: who receives it, who created it, its site, schedule, subject,
 * delivery flags, and what it targets. It links to its content rows (workbooks, views, customized
 * views, a flow) and PDF options. Each of those child entities holds the foreign key and is
 * deleted when dropped from this entity's collections. The creation time is stamped on first
 * persist. The luid is stored as a database UUID but exposed to callers as a string.
 */
package com.elverel.domain.subscription.entity;

import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.util.SubscriptionTargetTypeConverter;
import com.elverel.model.workgroup.Schedule;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "subscriptions")
public class Subscription implements Serializable {

    public enum SubscriptionType {
        Workbook, View, Flow
    }

    private Integer m_id;

    private String m_subject;

    /**
     * The target user, mapped to the user_id column and exposed as getUserId, not necessarily the
     * creator.
     */
    private Integer m_targetUserId;

    private Integer m_creatorId;

    private Date m_createdAt;

    private Schedule m_schedule;

    private Date m_lastSent;

    private Integer m_siteId;

    private List<SubscriptionWorkbook> m_subscriptionWorkbooks;

    private List<SubscriptionView> m_subscriptionViews;

    private List<SubscriptionCustomizedView> m_subscriptionCustomizedViews;

    private UUID m_luid;

    private String m_dataConditionType;

    private SubscriptionMessage m_subscriptionMessage;

    /**
     * A boxed Boolean, so null (never set) stays distinct from false.
     */
    private Boolean m_contentHasUserReferences;

    /**
     * Primitive flags default to false in the no-arg constructor and are never null, so dynamic
     * insert always writes them.
     */
    private boolean m_attachImage;

    private boolean m_attachPdf;

    private boolean m_refreshExtractTriggered;

    private ISubscription.TargetType m_targetType;

    private Integer m_targetId;

    private PDFSubscriptionOptions m_pdfSubscriptionOptions;

    private SubscriptionFlow m_subscriptionFlow;

    /**
     * Sets the creation time just before the first insert, replacing any value from setCreatedAt.
     */
    @PrePersist
    protected void onCreate() {
        m_createdAt = new Date();
    }

    /**
     * Id, luid, last-sent time, message, target type and target id are left null here; the
     * sequence supplies the id at persist.
     */
    public Subscription(Integer targetUserId, Integer creatorId, Integer siteId, Schedule schedule, String subject,
            String dataConditionType, boolean attachImage, boolean attachPdf, boolean refreshExtractTriggered) {
        m_targetUserId = targetUserId;
        m_creatorId = creatorId;
        m_schedule = schedule;
        m_subject = subject;
        m_siteId = siteId;
        m_dataConditionType = dataConditionType;
        m_attachImage = attachImage;
        m_attachPdf = attachPdf;
        m_refreshExtractTriggered = refreshExtractTriggered;
    }

    /**
     * Makes the user both target and creator, and sets the flags to image true, PDF false, extract
     * refresh false; for example userId 7 gives user_id 7 and creator_id 7.
     */
    public Subscription(Integer userId, Integer siteId, Schedule schedule, String subject, String dataConditionType) {
        this(userId, userId, siteId, schedule, subject, dataConditionType, true, false, false);
    }

    /**
     * Used by JPA when loading rows, and leaves every reference and boxed field null.
     */
    public Subscription() {
    }

    /**
     * Ids come from the subscriptions_id_seq sequence when the entity is persisted.
     */
    @SequenceGenerator(name = "SubscriptionIdGenerator", sequenceName = "subscriptions_id_seq")
    @Id
    @GeneratedValue(generator = "SubscriptionIdGenerator")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "subject")
    public String getSubject() {
        return m_subject;
    }

    public void setSubject(String subject) {
        m_subject = subject;
    }

    @Column(name = "user_id")
    public Integer getUserId() {
        return m_targetUserId;
    }

    public void setUserId(Integer targetUserId) {
        this.m_targetUserId = targetUserId;
    }

    /**
     * Optional, so a subscription may exist with no schedule and a null schedule_id.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "schedule_id")
    public Schedule getSchedule() {
        return m_schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.m_schedule = schedule;
    }

    @Column(name = "last_sent")
    public Date getLastSent() {
        return m_lastSent;
    }

    public void setLastSent(Date lastSent) {
        this.m_lastSent = lastSent;
    }

    /**
     * The child's subscription field owns the link, so adding an item here alone stores nothing.
     * Removing an item does delete that child row on flush because of orphan removal.
     */
    @OneToMany(orphanRemoval = true, mappedBy = "subscription")
    public List<SubscriptionWorkbook> getSubscriptionWorkbooks() {
        return m_subscriptionWorkbooks;
    }

    public void setSubscriptionWorkbooks(List<SubscriptionWorkbook> subscriptionWorkbooks) {
        m_subscriptionWorkbooks = subscriptionWorkbooks;
    }

    @OneToMany(orphanRemoval = true, mappedBy = "subscription")
    public List<SubscriptionView> getSubscriptionViews() {
        return m_subscriptionViews;
    }

    public void setSubscriptionViews(List<SubscriptionView> subscriptionViews) {
        m_subscriptionViews = subscriptionViews;
    }

    /**
     * Inverse side: the link is written from the PDF options' subscription_id, and dropping the
     * options here deletes their row.
     */
    @OneToOne(orphanRemoval = true, mappedBy = "subscription")
    public PDFSubscriptionOptions getPDFSubscriptionOptions() {
        return m_pdfSubscriptionOptions;
    }

    public void setPDFSubscriptionOptions(PDFSubscriptionOptions pdfSubscriptionOptions) {
        this.m_pdfSubscriptionOptions = pdfSubscriptionOptions;
    }

    /**
     * Same ownership as the workbook list: each customized view's subscription field holds the
     * foreign key.
     */
    @OneToMany(orphanRemoval = true, mappedBy = "subscription")
    public List<SubscriptionCustomizedView> getSubscriptionCustomizedViews() {
        return m_subscriptionCustomizedViews;
    }

    public void setSubscriptionCustomizedViews(List<SubscriptionCustomizedView> subscriptionCustomizedViews) {
        m_subscriptionCustomizedViews = subscriptionCustomizedViews;
    }

    /**
     * Inverse one-to-one; the flow entity's subscription field owns the link.
     */
    @OneToOne(orphanRemoval = true, mappedBy = "subscription")
    public SubscriptionFlow getSubscriptionFlow() {
        return m_subscriptionFlow;
    }

    public void setSubscriptionFlow(SubscriptionFlow subscriptionFlow) {
        m_subscriptionFlow = subscriptionFlow;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }

    /**
     * Transient so the string form is not mapped as a second column; throws NullPointerException
     * when no luid has been set.
     */
    @Transient
    public String getLuid() {
        return getLuidUUID().toString();
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed value and
     * NullPointerException for null.
     */
    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    // Persisted UUID form of the luid; the public accessors expose it as a string.
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return m_luid;
    }

    private void setLuidUUID(UUID luid) {
        m_luid = luid;
    }

    @Column(name = "data_condition_type")
    public String getDataConditionType() {
        return m_dataConditionType;
    }

    public void setDataConditionType(String dataConditionType) {
        m_dataConditionType = dataConditionType;
    }

    @Column(name = "creator_id")
    public Integer getCreatorId() {
        return m_creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        m_creatorId = creatorId;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.m_createdAt = createdAt;
    }

    /**
     * Owning side, writing the message id into subscription_message_id; a null message leaves the
     * column null.
     */
    @OneToOne(optional = true)
    @JoinColumn(name = "subscription_message_id", referencedColumnName = "id")
    public SubscriptionMessage getSubscriptionMessage() {
        return m_subscriptionMessage;
    }

    public void setSubscriptionMessage(SubscriptionMessage subscriptionMessage) {
        m_subscriptionMessage = subscriptionMessage;
    }

    @Column(name = "content_has_user_references")
    public Boolean getContentHasUserReferences() {
        return m_contentHasUserReferences;
    }

    public void setContentHasUserReferences(Boolean contentHasUserReferences) {
        m_contentHasUserReferences = contentHasUserReferences;
    }

    @Column(name = "attach_image")
    public boolean getAttachImage() {
        return m_attachImage;
    }

    @Column(name = "attach_pdf")
    public boolean getAttachPdf() {
        return m_attachPdf;
    }

    @Column(name = "is_refresh_extract_triggered")
    public boolean getRefreshExtractTriggered() {
        return m_refreshExtractTriggered;
    }

    public void setAttachImage(boolean attachImage) {
        m_attachImage = attachImage;
    }

    public void setAttachPdf(boolean attachPdf) {
        m_attachPdf = attachPdf;
    }

    public void setRefreshExtractTriggered(boolean refreshExtractTriggered) {
        m_refreshExtractTriggered = refreshExtractTriggered;
    }

    /**
     * The converter decides what value goes into the target_type column for each target type.
     */
    @Column(name = "target_type")
    @Convert(converter = SubscriptionTargetTypeConverter.class)
    public ISubscription.TargetType getTargetType() {
        return m_targetType;
    }

    public void setTargetType(ISubscription.TargetType targetType) {
        m_targetType = targetType;
    }

    /**
     * Read together with the target type to identify what the subscription points at.
     */
    @Column(name = "target_id")
    public Integer getTargetId() {
        return m_targetId;
    }

    public void setTargetId(Integer targetId) {
        this.m_targetId = targetId;
    }

}
