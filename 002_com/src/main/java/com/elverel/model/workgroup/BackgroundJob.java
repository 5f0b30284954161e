/*
 * Maps one row of the background_jobs table as a JPA entity whose columns are bound through its
 * annotated getters. Hibernate's dynamic insert and update keep each statement to the non-null or
 * changed columns. Most properties are plain getter and setter pairs. The job type and argument
 * list are kept as YAML text and decoded on read, the finish code is held as its integer code, and
 * a read-only Task association is loaded from the same task_id column as the writable taskId.
 * copyFrom, also used by the copying constructor, takes another IBackgroundJob's values, leaving
 * id, luid, lock version and the Task association as they are.
 */
package com.elverel.model.workgroup;

import com.elverel.core.entity.BaseEntity;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.utils.yaml.YamlHelper;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.annotations.Type;
import org.yaml.snakeyaml.error.YAMLException;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="background_jobs")
public class BackgroundJob extends BaseEntity implements Serializable, IBackgroundJob {

    protected Integer m_id;
    protected UUID m_luid;
    /**
     * YAML text of the job type name, exactly as stored in job_type; getJobTypeStr and getJobType
     * decode it.
     */
    protected String m_jobTypeYaml;
    protected Integer m_progress;
    protected String m_jobName;
    protected String m_title;
    protected String m_subtitle;
    protected Integer m_priority;
    protected String m_createdOnWorker;
    protected String m_processedOnWorker;
    protected Integer m_siteId;
    /**
     * YAML text of the whole argument list, stored in the args column; getArgs decodes it.
     */
    protected String m_argsYaml;
    protected Integer m_lockVersion;
    protected String m_language;
    protected String m_locale;
    /**
     * Integer form of the finish code; filled from a FinishCode and turned back into one by
     * FinishCode.valueOf.
     */
    protected Integer m_finishCode;
    protected String m_backgrounderId;
    protected String m_notes;
    protected Date m_promotedAt;
    protected Date m_startedAt;
    protected Date m_completedAt;
    protected Integer m_serialCollectionId;
    protected String m_link;
    protected Integer m_correlationId;
    protected Integer m_attemptsRemaining;
    protected Long m_jobRank;
    /**
     * Primitive, so a new row reads false until it is set.
     */
    protected boolean m_overflow;
    protected Integer m_queueId;
    /**
     * The writable task id; m_task below is only the row loaded for it.
     */
    protected Integer m_taskId;
    protected Integer m_creatorId;
    protected Task m_task;
    /**
     * Boxed, so unlike m_overflow it stays null when never set.
     */
    protected Boolean m_runNow;

    public BackgroundJob() {
    }

    /**
     * A new row holding the values of the given job. Id and luid are left to the caller.
     */
    public BackgroundJob(IBackgroundJob job) {
        copyFrom(job);
    }

    /**
     * Copies the values of the given job onto this row. Id, luid and lock version stay as they are.
     */
    public void copyFrom(IBackgroundJob job) {
        setJobTypeStr(job.getJobTypeStr());
        setProgress(job.getProgress());
        setJobName(job.getJobName());
        setTitle(job.getTitle());
        setSubtitle(job.getSubtitle());
        setPriority(job.getPriority());
        setCreatedOnWorker(job.getCreatedOnWorker());
        setProcessedOnWorker(job.getProcessedOnWorker());
        setSiteId(job.getSiteId());
        // Copies the decoded list, so getArgs' conversion carries over: a byte array third
        // argument is stored back as a string, and a source with malformed YAML stores the
        // one-item error list.
        setArgs(job.getArgs());
        setLanguage(job.getLanguage());
        setLocale(job.getLocale());
        // setFinishCode ignores null, so a source with no finish code leaves this row's code
        // unchanged.
        setFinishCode(job.getFinishCode());
        setBackgrounderId(job.getBackgrounderId());
        setNotes(job.getNotes());
        setPromotedAt(job.getPromotedAt());
        setStartedAt(job.getStartedAt());
        setCompletedAt(job.getCompletedAt());
        setSerialCollectionId(job.getSerialCollectionId());
        setLink(job.getLink());
        setCorrelationId(job.getCorrelationId());
        setAttemptsRemaining(job.getAttemptsRemaining());
        setJobRank(job.getJobRank());
        setOverflow(job.isOverflow());
        setQueueId(job.getQueueId());
        setTaskId(job.getTaskId());
        setCreatorId(job.getCreatorId());
        setRunNow(job.isRunNow());
        // Only a non-null creation time is copied, so copying never clears a created time this row
        // already holds.
        if (job.getCreatedAt() != null) {
            setCreatedAt(job.getCreatedAt());
        }
    }

    /**
     * Ids come from the background_jobs_id_seq sequence when the row is first persisted; neither
     * constructor nor copyFrom sets one.
     */
    @Id
    @SequenceGenerator(name = "backgroundJobsIdGen", sequenceName = "background_jobs_id_seq")
    @GeneratedValue(generator = "backgroundJobsIdGen")
    @Override
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Transient
    public String getLuid() {
        // Not mapped to a column; it is the string form of the stored UUID.
        return getLuidUUID().toString();
    }

    @Type(type = "pg-uuid")
    @Column(name = "luid")
    @Override
    public UUID getLuidUUID() {
        return m_luid;
    }

    public void setLuidUUID(UUID luid) {
        m_luid = luid;
    }

    @Override
    @Transient
    public BackgroundJobType getJobType() {
        String jobTypeYaml = getJobTypeYaml();
        // Decodes the YAML scalar back to the type name and looks the enum up by that name; a null
        // column gives null without a lookup.
        return jobTypeYaml == null ? null : BackgroundJobType.fromJobTypeNameString((String) YamlHelper.loadFromYaml(jobTypeYaml));
    }
    public void setJobType(String jobType) {
        // Same encoding as setJobTypeStr; it takes the name string, not a BackgroundJobType.
        setJobTypeYaml(YamlHelper.dumpToYamlBlock(jobType));
    }
    @Column(name="job_type")
    protected String getJobTypeYaml() {
        return m_jobTypeYaml;
    }
    private void setJobTypeYaml(String jobTypeYaml) {
        m_jobTypeYaml = jobTypeYaml;
    }

    @Override
    @Transient
    public String getJobTypeStr() {
        String jobTypeYaml = getJobTypeYaml();
        // The decoded value is cast to String, so the column must hold a YAML string scalar.
        return jobTypeYaml == null ? null : (String) YamlHelper.loadFromYaml(jobTypeYaml);
    }
    @Transient
    public void setJobTypeStr(String jobTypeStr) {
        setJobTypeYaml(YamlHelper.dumpToYamlBlock(jobTypeStr));
    }

    @Override
    @Column(name="progress")
    public Integer getProgress() {
        return m_progress;
    }
    public void setProgress(Integer progress) {
        m_progress = progress;
    }

    @Override
    @Column(name="job_name")
    public String getJobName() {
        return m_jobName;
    }
    public void setJobName(String jobName) {
        m_jobName = jobName;
    }

    @Override
    @Column(name="title")
    public String getTitle() {
        return m_title;
    }
    public void setTitle(String title) {
        m_title = title;
    }

    @Override
    @Column(name="subtitle")
    public String getSubtitle() {
        return m_subtitle;
    }
    public void setSubtitle(String subtitle) {
        m_subtitle = subtitle;
    }

    @Override
    @Column(name="priority")
    public Integer getPriority() {
        return m_priority;
    }
    public void setPriority(Integer priority) {
        m_priority = priority;
    }

    @Override
    @Column(name="serial_collection_id")
    public Integer getSerialCollectionId() {
        return m_serialCollectionId;
    }
    public void setSerialCollectionId(Integer serialCollectionId) {
        m_serialCollectionId = serialCollectionId;
    }

    @Override
    @Column(name = "finish_code")
    public FinishCode getFinishCode() {
        return FinishCode.valueOf(m_finishCode);
    }
    public void setFinishCode(FinishCode finish) {
        // Null is ignored rather than clearing the column, so once set, a finish code can only be
        // replaced by another code.
        if (finish == null)
        {
            return;
        }
        m_finishCode = finish.getCode();
    }

    @Override
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="promoted_at")
    public Date getPromotedAt() {
        return m_promotedAt;
    }
    public void setPromotedAt(Date promotedAt) {
        m_promotedAt = promotedAt;
    }

    @Override
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="started_at")
    public Date getStartedAt() {
        return m_startedAt;
    }
    public void setStartedAt(Date startedAt) {
        m_startedAt = startedAt;
    }

    @Override
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="completed_at")
    public Date getCompletedAt() {
        return m_completedAt;
    }

    public void setCompletedAt(Date completedAt) {
        m_completedAt = completedAt;
    }

    @Override
    @Column(name="backgrounder_id")
    public String getBackgrounderId() {
        return m_backgrounderId;
    }
    public void setBackgrounderId(String backgrounderId) {
        m_backgrounderId = backgrounderId;
    }

    @Override
    @Column(name="notes")
    public String getNotes() {
        return m_notes;
    }
    public void setNotes(String notes) {
        m_notes = notes;
    }

    /**
     * Each note ends with a newline. Starting from null notes, addNote("a") then addNote("b")
     * gives "a\nb\n"; a null note adds nothing (the runner finishes a job with its notes, null
     * when its worker wrote none on it).
     */
    public void addNote(String note) {
        // Runs even when the note is null, so addNote(null) on a row with null notes leaves ""
        // rather than null.
        if (m_notes == null)
        {
            m_notes = "";
        }
        if (note != null) {
            m_notes = m_notes.concat(note + "\n");
        }
        setNotes(m_notes);
    }

    @Override
    @Column(name="link")
    public String getLink() {
        return m_link;
    }
    public void setLink(String link) {
        m_link = link;
    }

    @Override
    @Column(name="created_on_worker")
    public String getCreatedOnWorker() {
        return m_createdOnWorker;
    }
    public void setCreatedOnWorker(String createdOnWorker) {
        m_createdOnWorker = createdOnWorker;
    }

    @Override
    @Column(name="processed_on_worker")
    public String getProcessedOnWorker() {
        return m_processedOnWorker;
    }
    public void setProcessedOnWorker(String processedOnWorker) {
        m_processedOnWorker = processedOnWorker;
    } 

    @Override
    @Transient
    public List<Object> getArgs() {
        List<Object> args;
        try 
        {
            // The YAML must decode to a list; malformed text raises a YAMLException that is caught
            // below, while a decoded value that is not a list throws ClassCastException here and
            // is not caught.
            args = (List<Object>) YamlHelper.loadFromYaml(getArgsYaml());
        }
        catch (YAMLException e)
        {
            // On malformed YAML the caller gets a one-item list holding an error message instead
            // of an exception, so reading args never fails on bad stored text.
            args = new ArrayList<>();
            args.add("Failed to get args due to a YAMLException");
        }
        // A byte array in the third argument is returned as a UTF-8 string
        if (args != null && args.size() > 2 && (args.get(2) instanceof byte[]))
        {
            // Only index 2 is converted, in the decoded list alone; byte arrays at other positions
            // come back as byte arrays, and the stored YAML keeps the bytes.
            args.set(2, new String((byte[])args.get(2), StandardCharsets.UTF_8));
        }
        return args;
    }

    public void setArgs(List<Object> args) {
        // The list is serialized whole at this call, so later changes to the passed list are not
        // stored unless it is set again.
        setArgsYaml(YamlHelper.dumpToYamlBlock(args));
    }
    /**
     * Mapped as a text LOB column, read and written only through getArgs and setArgs from outside.
     */
    @Type(type="org.hibernate.type.TextType")
    @Lob
    @Column(name="args")
    protected String getArgsYaml() {
        return m_argsYaml;
    }
    protected void setArgsYaml(String argsYaml) {
        m_argsYaml = argsYaml;
    }


    @Override
    @Column(name="site_id")
    public Integer getSiteId() {
        return m_siteId;
    }
    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }


    /**
     * JPA increments this on every update and compares it when writing, so saving a stale copy
     * fails with an optimistic lock error; the setter is protected and copyFrom leaves it
     * untouched.
     */
    @Version
    @Override
    @Column(name="lock_version")
    public Integer getLockVersion() {
        return m_lockVersion;
    }
    protected void setLockVersion(Integer lockVersion) {
        m_lockVersion = lockVersion;
    }

    @Override
    @Column(name="language")
    public String getLanguage() {
        return m_language;
    }

    @Transient
    public LanguageCode getLanguageCode() {
        // Wraps the stored code only when present; a null column gives null rather than a
        // LanguageCode, and getLocaleCode below works the same way.
        return (null == m_language) ? null : new LanguageCode(m_language);
    }

    public void setLanguage(String language) {
        m_language = language;
    }

    @Override
    @Column(name="locale")
    public String getLocale() {
        return m_locale;
    }

    @Transient
    public LocaleCode getLocaleCode() {
        return (null == m_locale) ? null : new LocaleCode(m_locale);
    }

    public void setLocale(String locale) {
        m_locale = locale;
    }

    @Override
    @Column(name="correlation_id")
    public Integer getCorrelationId() {
        return m_correlationId;
    }
    public void setCorrelationId(Integer correlationId) {
        m_correlationId = correlationId;
    }

    @Override
    @Column(name="attempts_remaining")
    public Integer getAttemptsRemaining() {
        return m_attemptsRemaining;
    }
    public void setAttemptsRemaining(Integer attemptsRemaining) {
        this.m_attemptsRemaining = attemptsRemaining;
    }

    @Override
    @Column(name="job_rank")
    public Long getJobRank() {
        return m_jobRank;
    }
    public void setJobRank(Long jobRank) {
        m_jobRank = jobRank;
    }

    @Override
    @Column(name="overflow")
    public boolean isOverflow() {
        return m_overflow;
    }
    public void setOverflow(boolean overflow) {
        m_overflow = overflow;
    }

    @Override
    @Column(name="queue_id")
    public Integer getQueueId() {
        return m_queueId;
    }

    public void setQueueId(Integer queueId) {
        m_queueId = queueId;
    }

    @Override
    @Column(name="creator_id")
    public Integer getCreatorId() {
        return m_creatorId;
    }
    public void setCreatorId(Integer creatorId) {
        m_creatorId = creatorId;
    }

    @Override
    @Column(name="task_id")
    public Integer getTaskId()
    {
        return m_taskId;
    }
    public void setTaskId(Integer taskId)
    {
        m_taskId = taskId;
    }
    /**
     * Shares task_id with getTaskId but is neither inserted nor updated through this side, so
     * changing the task means setting the id. No foreign key is declared, and a task_id with no
     * matching task row loads as a null task instead of an error.
     */
    @JoinColumn(name = "task_id",
            insertable = false,
            updatable = false,
            foreignKey = @ForeignKey(name="none", value= ConstraintMode.NO_CONSTRAINT))
    @ManyToOne
    @NotFound(action = NotFoundAction.IGNORE)
    public Task getTask()
    {
        return m_task;
    }
    public void setTask(Task jobTask)
    {
        m_task = jobTask;
    }

    @Override
    @Column(name="run_now")
    public Boolean isRunNow()
    {
        return m_runNow;
    }
    public void setRunNow(Boolean runNow)
    {
        m_runNow = runNow;
    }
}
