/*
 * Maps one row of the historical_events table as a JPA/Hibernate entity: a numeric event type,
 * worker, duration, failure flag, free-text details and a creation time, plus nullable many-to-one
 * links to Hist* snapshot rows such as users, sites, projects, workbooks and data sources. Because
 * the mapping annotations sit on the getters, the provider reads and writes state through each
 * getter/setter pair rather than through the fields. The id comes from a database sequence and
 * created_at is stamped by a persist callback, so callers set only the attributes and references
 * that apply and then persist. Dynamic insert and update keep null or unchanged columns out of the
 * generated SQL.
 */
package com.elverel.model.auditing.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The HistoricalEvent object represents a record logged to the historical_events table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "historical_events")
public class HistoricalEvent implements Serializable {

	protected Integer m_id;
	protected Integer m_historicalEventTypeId;
	protected String m_worker;
	protected Integer m_durationInMs;
	protected Boolean m_isFailure;
	protected String m_details;
	protected Date m_createdAt;
	protected HistUser m_histActorUser;
	protected HistUser m_histTargetUser;
	protected HistSite m_histActorSite;
	protected HistSite m_histTargetSite;
	protected HistProject m_histProject;
	protected HistWorkbook m_histWorkbook;
	protected HistCollection m_histCollection;
	protected HistMetric m_histMetric;
	protected HistView m_histView;
	protected HistDatasource m_histDatasource;
	protected HistDataRole m_histDataRole;
	protected HistFlow m_histFlow;
	protected HistComment m_histComment;
	protected HistTag m_histTag;
	protected HistGroup m_histGroup;
	protected HistLicensingRole m_histLicensingRole;
	protected HistSchedule m_histSchedule;
	protected HistTask m_histTask;
	protected HistDataConnection m_histDataConnection;
	protected HistConfig m_histConfig;
	protected HistCapability m_histCapability;
	protected HistRemoteAgent m_histRemoteAgent;
	protected HistTableAsset m_histTableAsset;
	protected HistColumnAsset m_histColumnAsset;
	protected HistDatabaseAsset m_histDatabaseAsset;
	protected HistPublishedConnection m_histPublishedConnection;
	protected HistFlowDraft m_histFlowDraft;
	protected HistDataQualityIndicator m_histDataQualityIndicator;

	/**
	 * Runs when the entity is persisted, before its INSERT, and writes the field directly. The
	 * getter then returns this value to the provider, so any date passed to setCreatedAt earlier
	 * is replaced by the JVM's current time. Later updates do not re-run it.
	 */
	@PrePersist
	protected void onCreate() {
		m_createdAt = new Date();
	}

	@Id
	@SequenceGenerator(name = "historicalEventGen", sequenceName = "historical_events_id_seq")
    @GeneratedValue(generator = "historicalEventGen")
    public Integer getId() {
        return m_id;
    }

    public void setId( final Integer id ) {
        m_id = id;
    }

    /**
     * This is a plain integer column, not a mapped association, so loading an event never loads a
     * type row; any lookup of the type has to be done separately by value.
     */
    @Column(name="historical_event_type_id")
    public Integer getHistoricalEventTypeId() {
        return m_historicalEventTypeId;
    }

    public void setHistoricalEventTypeId( final Integer historicalEventTypeId ) {
        m_historicalEventTypeId = historicalEventTypeId;
    }

    public String getWorker() {
        return m_worker;
    }

    public void setWorker( final String worker ) {
        m_worker = worker;
    }

    /**
     * Integer caps the duration at 2,147,483,647 ms, about 24.8 days; a longer span would overflow
     * before it reached this setter.
     */
    @Column(name="duration_in_ms")
    public Integer getDurationInMs() {
        return m_durationInMs;
    }

    public void setDurationInMs( final Integer durationInMs ) {
        m_durationInMs = durationInMs;
    }

    @Column(name="is_failure")
    public Boolean getIsFailure() {
        return m_isFailure;
    }

    public void setIsFailure( final Boolean isFailure ) {
        m_isFailure = isFailure;
    }

    public String getDetails() {
        return m_details;
    }

    public void setDetails( final String details ) {
        m_details = details;
    }

    /**
     * TIMESTAMP keeps both date and time; DATE here would truncate the value stamped by onCreate
     * to the day.
     */
    @Temporal(TemporalType.TIMESTAMP)
	@Column(name="created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt( final Date createdAt ) {
        m_createdAt = createdAt;
    }

    @ManyToOne
	@JoinColumn(name = "hist_actor_user_id")
    public HistUser getHistActorUser() {
        return m_histActorUser;
    }

    public void setHistActorUser( final HistUser histActorUser ) {
        m_histActorUser = histActorUser;
    }

    /**
     * A second foreign key to the same HistUser mapping; actor and target are kept in separate
     * columns, so both can point to the same row or to different rows.
     */
    @ManyToOne
	@JoinColumn(name = "hist_target_user_id")
    public HistUser getHistTargetUser() {
        return m_histTargetUser;
    }

    public void setHistTargetUser( final HistUser targetUser ) {
        m_histTargetUser = targetUser;
    }

    @ManyToOne
	@JoinColumn(name = "hist_actor_site_id")
    public HistSite getHistActorSite() {
        return m_histActorSite;
    }

    public void setHistActorSite( final HistSite histActorSite ) {
        m_histActorSite = histActorSite;
    }

    @ManyToOne
	@JoinColumn(name = "hist_target_site_id")
    public HistSite getHistTargetSite() {
        return m_histTargetSite;
    }

    public void setHistTargetSite( final HistSite histTargetSite ) {
        m_histTargetSite = histTargetSite;
    }

    /**
     * From here each reference is independent and optional: any subset may be set, and unset ones
     * stay null and, on insert, are omitted from the SQL.
     */
    @ManyToOne
	@JoinColumn(name = "hist_project_id")
	public HistProject getHistProject() {
		return m_histProject;
	}

	public void setHistProject(HistProject histProject) {
		this.m_histProject = histProject;
	}

    @ManyToOne
	@JoinColumn(name = "hist_workbook_id")
	public HistWorkbook getHistWorkbook() {
		return m_histWorkbook;
	}

	public void setHistWorkbook(HistWorkbook histWorkbook) {
		this.m_histWorkbook = histWorkbook;
	}

	@ManyToOne
	@JoinColumn(name = "hist_view_id")
	public HistView getHistView() {
		return m_histView;
	}

	public void setHistView(final HistView histView) {
		this.m_histView = histView;
	}

	@ManyToOne
	@JoinColumn(name = "hist_datasource_id")
	public HistDatasource getHistDatasource() {
		return m_histDatasource;
	}

	public void setHistDatasource(final HistDatasource histDatasource) {
		this.m_histDatasource = histDatasource;
	}

	@ManyToOne
	@JoinColumn(name = "hist_data_role_id")
	public HistDataRole getHistDataRole() {
		return m_histDataRole;
	}

	public void setHistDataRole(final HistDataRole histDataRole) {
		this.m_histDataRole = histDataRole;
	}

	@ManyToOne
	@JoinColumn(name = "hist_flow_id")
	public HistFlow getHistFlow() {
		return m_histFlow;
	}

	public void setHistFlow(final HistFlow histFlow) {
		this.m_histFlow = histFlow;
	}

	@ManyToOne
	@JoinColumn(name = "hist_flow_draft_id")
	public HistFlowDraft getHistFlowDraft() {
		return m_histFlowDraft;
	}

	public void setHistFlowDraft(final HistFlowDraft histFlowDraft) {
		this.m_histFlowDraft = histFlowDraft;
	}

	@ManyToOne
	@JoinColumn(name = "hist_comment_id")
	public HistComment getHistComment() {
		return m_histComment;
	}

	public void setHistComment(final HistComment histComment) {
		this.m_histComment = histComment;
	}

	@ManyToOne
	@JoinColumn(name = "hist_tag_id")
	public HistTag getHistTag() {
		return m_histTag;
	}

	public void setHistTag(final HistTag histTag) {
		this.m_histTag = histTag;
	}

	@ManyToOne
	@JoinColumn(name = "hist_group_id")
	public HistGroup getHistGroup() {
		return m_histGroup;
	}

	public void setHistGroup(final HistGroup histGroup) {
		this.m_histGroup = histGroup;
	}

    @ManyToOne
	@JoinColumn(name = "hist_licensing_role_id")
    public HistLicensingRole getHistLicensingRole() {
        return m_histLicensingRole;
    }

    public void setHistLicensingRole(final HistLicensingRole histLicensingRole) {
        this.m_histLicensingRole = histLicensingRole;
    }

    @ManyToOne
	@JoinColumn(name = "hist_schedule_id")
    public HistSchedule getHistSchedule() {
        return m_histSchedule;
    }

    public void setHistSchedule(final HistSchedule histSchedule) {
        this.m_histSchedule = histSchedule;
    }

    @ManyToOne
	@JoinColumn(name = "hist_task_id")
    public HistTask getHistTask() {
        return m_histTask;
    }

    public void setHistTask(final HistTask histTask) {
        this.m_histTask = histTask;
    }

    @ManyToOne
	@JoinColumn(name = "hist_data_connection_id")
    public HistDataConnection getHistDataConnection() {
        return m_histDataConnection;
    }

    public void setHistDataConnection(final HistDataConnection histDataConnection) {
        this.m_histDataConnection = histDataConnection;
    }

    @ManyToOne
	@JoinColumn(name = "hist_config_id")
    public HistConfig getHistConfig() {
        return m_histConfig;
    }

    public void setHistConfig(final HistConfig histConfig) {
        this.m_histConfig = histConfig;
    }

    @ManyToOne
	@JoinColumn(name = "hist_capability_id")
    public HistCapability getHistCapability() {
        return m_histCapability;
    }

    public void setHistCapability(final HistCapability histCapability) {
        this.m_histCapability = histCapability;
    }

    @ManyToOne
	@JoinColumn(name = "hist_remote_agent_id")
    public HistRemoteAgent getHistRemoteAgent() {
        return m_histRemoteAgent;
    }

    public void setHistRemoteAgent(final HistRemoteAgent histRemoteAgent) {
        this.m_histRemoteAgent = histRemoteAgent;
    }

    /**
     * The join column name does not follow the property name here; hist_table_id, not the getter
     * name, is what must match the table. The same holds for the column and database assets below.
     */
    @ManyToOne
	@JoinColumn(name = "hist_table_id")
	public HistTableAsset getHistTableAsset() {
		return m_histTableAsset;
	}

	public void setHistTableAsset(final HistTableAsset histTableAsset) {
		this.m_histTableAsset = histTableAsset;
	}

    @ManyToOne
	@JoinColumn(name = "hist_column_id")
	public HistColumnAsset getHistColumnAsset() {
		return m_histColumnAsset;
	}

	public void setHistColumnAsset(final HistColumnAsset histColumnAsset) {
		this.m_histColumnAsset = histColumnAsset;
	}

    @ManyToOne
	@JoinColumn(name = "hist_database_id")
	public HistDatabaseAsset getHistDatabaseAsset() {
		return m_histDatabaseAsset;
	}

	public void setHistDatabaseAsset(final HistDatabaseAsset histDatabaseAsset) {
		this.m_histDatabaseAsset = histDatabaseAsset;
	}

	/**
	 * The setter comes before its getter here, but order does not matter: the mapping is read from
	 * the annotations on the getter, and annotations placed on a setter would not map anything.
	 */
	public void setHistMetric(final HistMetric histMetric) {
		m_histMetric = histMetric;
	}

	@ManyToOne
	@JoinColumn(name = "hist_metric_id")
	public HistMetric getHistMetric() {
		return m_histMetric;
	}

	public void setHistCollection(final HistCollection histCollection) {
		m_histCollection = histCollection;
	}

	@ManyToOne
	@JoinColumn(name = "hist_collection_id")
	public HistCollection getHistCollection() {
		return m_histCollection;
	}

	public void setHistPublishedConnection(final HistPublishedConnection histPublishedConnection) {
		m_histPublishedConnection = histPublishedConnection;
	}

	@ManyToOne
	@JoinColumn(name = "hist_published_connection_id")
	public HistPublishedConnection getHistPublishedConnection() {
		return m_histPublishedConnection;
	}

	/**
	 * @return the histDataQualityIndicator
	 */
	@ManyToOne
	@JoinColumn(name="hist_data_quality_indicator_id")
	public HistDataQualityIndicator getHistDataQualityIndicator() {
		return m_histDataQualityIndicator;
	}

	/**
	 * @param histDataQualityIndicator the histDataQualityIndicator to set
	 */
	public void setHistDataQualityIndicator(final HistDataQualityIndicator histDataQualityIndicator) {
		m_histDataQualityIndicator = histDataQualityIndicator;
	}

}
