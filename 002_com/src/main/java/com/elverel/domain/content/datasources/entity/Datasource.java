/*
 * Maps one row of the datasources table to a JPA entity that uses property access, so each
 * persisted column is read and written through its annotated getter and matching setter, backed by
 * the protected fields at the end. Dynamic insert and update make Hibernate write only non-null
 * columns on insert and only changed columns on update, so a null wrapper field leaves the
 * database value alone. Most members are plain accessors. The ones with logic pair the encrypted
 * embedded text with its asset key, turn the certifier JSON into and out of a CertifierDetails
 * object, derive string LUIDs from the stored UUID, and convert the extract storage format enum to
 * its stored short.
 */
package com.elverel.domain.content.datasources.entity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.CertifierDetails;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.datasources.AskDataIndexing;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "datasources")
public class Datasource
		extends BaseEntity
		implements Serializable, IAuthorizable, ISiteResourceWithExtracts, IPublishedResource {
	
	public enum State {
		active,
	}
	
	/**
	 * The flags are Boolean wrappers, so null means unset, and dynamic insert leaves a null column
	 * out of the INSERT.
	 */
	@Column(name = "is_hierarchical")
	public Boolean getIsHierarchical() {
		return m_isHierarchical;
	}
	
	public void setIsHierarchical(Boolean isHierarchical) {
		m_isHierarchical = isHierarchical;		
	}

	@Column(name = "connectable")
	public Boolean getConnectable() {
		return m_connectable;
	}
	
	public void setConnectable(Boolean connectable) {
		m_connectable = connectable;		
	}
	
	@Override
	@Column(name = "data_engine_extracts")
	public Boolean getDataEngineExtracts() {
		return m_dataEngineExtracts;
	}
	
	public void setDataEngineExtracts(Boolean dataEngineExtracts) {
		m_dataEngineExtracts = dataEngineExtracts;		
	}
	
	/**
	 * The text and key accessors are private, so other classes can set or read them only as a pair
	 * through setEmbeddedAndAssetKey and getEmbeddedAndAssetKey.
	 */
	private String getEmbedded() {
		return m_embedded;
	}
	
	private void setEmbedded(String embedded) {
		m_embedded = embedded;
	}
	
	@Override
	public void setEmbeddedAndAssetKey(EncryptedAttribute embedded) {
		// null clears both the stored text and its key
		if (embedded == null) {
			m_embedded = null;
			m_assetKeyId = null;
		} else {
			// Both values come from the same EncryptedAttribute, which keeps the text and its key
			// id matched.
			setEmbedded(embedded.getEncryptedText());
			setAssetKeyId(embedded.getAssetKeyId());
		}
	}
	
	@Override
	@Transient
	public EncryptedAttribute getEmbeddedAndAssetKey() {
		// Builds a fresh wrapper on every call, even when both fields are null, so callers always
		// get an object but its contents may be null; @Transient keeps this pair out of the column
		// mapping.
		return new EncryptedAttribute(getAssetKeyId(), getEmbedded());
	}
	
	/**
	 * Nullable key id column, changed only through setEmbeddedAndAssetKey.
	 */
	@Column(name = "asset_key_id")
	private Integer getAssetKeyId() {
		return m_assetKeyId;
	}
	
	private void setAssetKeyId(Integer assetKeyId) {
		m_assetKeyId = assetKeyId;
	}
	
	@Override
	public String getName() {
		return m_name;
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	@Override
	@Column(name = "repository_url")
	public String getRepositoryUrl() {
		return m_repositoryUrl;
	}
	
	public void setRepositoryUrl(String repositoryUrl) {
		this.m_repositoryUrl = repositoryUrl;
	}
	
	@Override
	public void setRepositoryDataId(Long repositoryDataId) {
		m_repositoryDataId = repositoryDataId;
	}
	
	@Override
	@Column(name = "repository_data_id")
	public Long getRepositoryDataId() {
		return m_repositoryDataId;
	}
	
	@Override
	@Column(name = "data_id")
	public String getDataId() {
		return m_dataId;
	}
	
	@Override
	public void setDataId(final String dataId) {
		m_dataId = dataId;
	}
	
	@Column(name = "separated_data_id")
	public String getSeparatedDataId() {
		return m_separatedDataId;
	}
	
	public void setSeparatedDataId(final String separatedDataId) {
		m_separatedDataId = separatedDataId;
	}
	
	@Override
	public void setRepositoryExtractDataId(final Long repositoryId) {
		m_repositoryDataExtractId = repositoryId;
	}
	
	@Override
	@Column(name = "repository_extract_data_id")
	public Long getRepositoryExtractDataId() {
		return m_repositoryDataExtractId;
	}

	@Override
	@Column(name = "reduced_data_id")
	public String getReducedDataId() {
		return m_reducedDataId;
	}
	
	@Override
	public void setReducedDataId(final String reducedDataId) {
		m_reducedDataId = reducedDataId;
	}
	
	@Column(name = "tds_luid")
	public String getTdsLuid() {
		return m_tdsLuid;
	}
	
	public void setTdsLuid(final String tdsLuid) {
		m_tdsLuid = tdsLuid;
	}
	
	public void setRevision(String revision) {
		m_revision = revision;
	}
	
	@Column(name = "revision")
	public String getRevision() {
		return m_revision;
	}

	@Override
	@Column(name = "site_id")
	public Integer getSiteId() {
		return m_siteId;
	}

	public void setSiteId(Integer siteId) {
		m_siteId = siteId;
	}

	/**
	 * The id is drawn from datasources_id_seq when the entity is first persisted, so it is null on
	 * a new object until then.
	 */
	@Override
	@Id
	@SequenceGenerator(name = "DatasourceGen", sequenceName = "datasources_id_seq")
	@GeneratedValue(generator = "DatasourceGen")
	public Integer getId() {
		return m_id;
	}
		
	public void setId(Integer id) {
		m_id = id;
	}
	
	@Override
	@Column(name = "size")
	public Long getSize() {
		return m_size;
	}
	
	public void setSize(Long size) {
		m_size = size;
	}
	
	@Override
	@Column(name = "owner_id")
	public Integer getOwnerId() {
		return m_ownerId;
	}

	public void setOwnerId(Integer ownerId) {
		m_ownerId = ownerId;		
	}
	
	@Override
	@Deprecated
	@Column(name="project_id")
	public Integer getProjectId(){
		return m_projectId;
	}

	/**
	 * The setter is private, so other classes can read the project id but cannot change it through
	 * this entity.
	 */
	@Deprecated
	private void setProjectId(Integer projectId){
		m_projectId = projectId;
	}
	
	/**
	 * Optimistic lock counter: Hibernate increments lock_version on each update and rejects an
	 * update whose version no longer matches the row, which is why the setter is protected and the
	 * counter is left to Hibernate.
	 */
	@Version
	@Column(name = "lock_version")
	public Integer getLockVersion() {
		return m_lockVersion;
	}
	
	protected void setLockVersion(Integer lockVersion) {
		m_lockVersion = lockVersion;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "state")
	public Datasource.State getState() {
		return m_state;
	}

	public void setState(Datasource.State state) {
		m_state = state;
	}

	@Transient
	public boolean isActive() {
		// Calling equals on the constant makes a null state give false instead of throwing.
		return State.active.equals(m_state);
	}

	@Column(name = "db_class")
	public String getDbClass() {
		return m_dbClass;
	}
	
	public void setDbClass(String dbClass) {
		m_dbClass = dbClass;
	}
	
	@Column(name = "incrementable_extracts")
	public Boolean getIncrementableExtracts() {
		return m_incrementableExtracts;
	}
	
	public void setIncrementableExtracts(Boolean flag) {
		m_incrementableExtracts = flag;
	}
	
	@Column(name = "refreshable_extracts")
	public Boolean getRefreshableExtracts() {
		return m_refreshableExtracts;
	}
	
	public void setRefreshableExtracts(Boolean flag) {
		m_refreshableExtracts = flag;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
    @Column(name = "extracts_refreshed_at")	
	public Date getExtractsRefreshedAt() {
		return m_extractsRefreshedAt;
	}
	
	public void setExtractsRefreshedAt(Date extractsRefreshedAt) {
		m_extractsRefreshedAt = extractsRefreshedAt;
	}
	
	@Column(name = "extracts_incremented_at")	
	public Date getExtractsIncrementedAt() {
		return m_extractsIncrementedAt;
	}
	
	public void setExtractsIncrementedAt(Date extractsIncrementedAt) {
		m_extractsIncrementedAt = extractsIncrementedAt;
	}

	@Temporal(TemporalType.TIMESTAMP)
    @Column(name = "first_published_at")
	public Date getFirstPublishedAt() {
		return m_firstPublishedAt;
	}
	
	public void setFirstPublishedAt(Date firstPublishedAt) {
		m_firstPublishedAt = firstPublishedAt;
	}

	/**
	 * Constant answers, not stored; every instance reports the Datasource type.
	 */
	@Transient
	public AuthorizableType getAuthorizableType() {
		return AuthorizableType.Datasource;
	}

	@Override
	@Transient
	public IPublishedResource.Type getResourceType() {
		return IPublishedResource.Type.Datasource;
	}

	
	/**
	 * These three type labels are constants of the class, unlike DatasourceVersion, which stores
	 * its sos type per row.
	 */
	@Override
	@Transient
	public String getSosType() {
		return "datasource";
	}
	
	@Override
	@Transient
	public String getReducedSosType() {
		return "datasource_reduced";
	}

	
	@Transient
	public String getSeparatedSosType() {
		return "separated_datasource";
	}
	
	/**
	 * Not persisted by this entity; the set stays null until a caller fills it.
	 */
	@Transient
	public Set<String> getTagNames() {
		return m_tagNames;
	}
	
	public void setTagNames(Set<String> tagNames) {
		this.m_tagNames = tagNames;
	}

	
	@Column(name = "document_version")
	public String getDocumentVersion() {
		return m_documentVersion;
	}

	
	public void setDocumentVersion(String documentVersion) {
		m_documentVersion = documentVersion;
	}

	
	@Transient
	public String getAuthorizableLuid() {
		// Calls toString on the UUID directly, so it throws NullPointerException when no luid is
		// set; getLuid returns the same hyphenated 36-character string.
		return getLuidUUID().toString();
	}
	
	@Transient
	public String getLuid() {
		return getLuidUUID().toString();
	}
	
	/**
	 * Hibernate's pg-uuid type stores the luid as a native PostgreSQL uuid rather than as text.
	 */
	@org.hibernate.annotations.Type(type = "pg-uuid")
	@Column(name = "luid")
	public UUID getLuidUUID() {
		return m_luid;
	}

	public void setLuidUUID(UUID luid) {
		this.m_luid = luid;
	}

	
	@Column(name = "description")
	public String getDescription() {
		return m_description;
	}

	
	public void setDescription(String description) {
		this.m_description = description;
	}

	
	@Column(name = "is_certified")
	public Boolean isCertified() {
		return m_isCertified;
	}

	
	public void setCertified(Boolean isCertified) {
		this.m_isCertified = isCertified;
	}

	
	@Column(name = "certification_note")
	public String getCertificationNote() {
		return m_certificationNote;
	}

	
	public void setCertificationNote(String certificationNote) {
		this.m_certificationNote = certificationNote;
	}
	
	@Column(name = "certifier_user_id")
	public Integer getCertifierUserId()
	{
		return m_certifierUserId;
	}

	public void setCertifierUserId(Integer certifierUserId)
	{
		m_certifierUserId = certifierUserId;
	}

	
	@Column(name = "certifier_details")
	public String getCertifierDetails() {
		return m_certifierDetails;
	}
	
	public void setCertifierDetails(String certifierUserDetails) {
		this.m_certifierDetails = certifierUserDetails;
	}

	
	@Transient
	public Optional<CertifierDetails> getCertifierDetailsParsed() {
		// A null column gives an empty Optional without parsing.
		String rawUserDetails = getCertifierDetails();
		if (rawUserDetails == null) {
			return Optional.empty();
		}
		try {
			// Parses the stored JSON with the shared mapper. A malformed string is logged as a
			// warning with the datasource id and also yields empty, so readers never receive the
			// parse error.
			return Optional.of(JSON_MAPPER.readValue(rawUserDetails, CertifierDetails.class));
		} catch (IOException e) {
			LOGGER.warn("Error while parsing certifier details for datasource " + getId(), e);
			return Optional.empty();
		}
	}

	
	public void setCertifierDetailsParsed(CertifierDetails userDetails) {
		try {
			// Serializes the details to JSON for the certifier_details column, or stores null to
			// clear it; getCertifierDetailsParsed reverses this.
			m_certifierDetails = (userDetails == null) ? null : JSON_MAPPER.writeValueAsString(userDetails);
		} catch (IOException e) {
			// A write failure is handled differently from a read failure: it is rethrown as an
			// unchecked server exception with a fixed error code and the cause attached.
			throw new TableauRuntimeException(new ServerStatusInfo(
					new TableauErrorCode(221266658),
					TableauErrorSource.NeedsClassification,
					TableauStatusCode.UNKNOWN),
					e);
		}
	}

	
	@Override
	@Column(name = "content_version")
	public Integer getContentVersion() {
		return m_contentVersion;
	}

	
	public void setContentVersion(Integer contentVersion) {
		this.m_contentVersion = contentVersion;
	}

	@Column(name = "parent_workbook_id")
	public Integer getParentWorkbookId() {
		return m_parentWorkbookId;
	}

	public void setParentWorkbookId(Integer parentWorkbookId) {
		m_parentWorkbookId = parentWorkbookId;
	}

	@Column(name = "using_remote_query_agent")
	public Boolean isUsingRemoteQueryAgent() {
		return m_usingRemoteQueryAgent;
	}

	public void setUsingRemoteQueryAgent(Boolean usingRemoteQueryAgent) {
		m_usingRemoteQueryAgent = usingRemoteQueryAgent;
	}

	@Override
	@Column(name = "last_published_at")
	public Date getLastPublishedAt() {
		return m_lastPublishedAt;
	}

	public void setLastPublishedAt(Date lastPublishedAt) {
		m_lastPublishedAt = lastPublishedAt;
	}

	@Column(name = "hidden_name")
	public String getHiddenName() {
		return m_hiddenName;
	}

	public void setHiddenName(String hiddenName) {
		m_hiddenName = hiddenName;
	}

	@Override
	@Column(name = "extract_encryption_state")
	public Integer getExtractEncryptionState()
	{
		return m_extractEncryptionState;
	}

	@Override
	public void setExtractEncryptionState(Integer extractEncryptionState)
	{
		m_extractEncryptionState = extractEncryptionState;
	}

	@Column(name = "extract_creation_pending")
	public Integer getExtractCreationPending()
	{
		return m_extractCreationPending;
	}

	public void setExtractCreationPending(Integer extractCreationPending)
	{
		m_extractCreationPending = extractCreationPending;
	}
	
	@Enumerated(EnumType.STRING)
    @Column(name = "parent_type")
	public IDatasource.ParentType getParentType() {
		return m_parentType;
	}

	public void setParentType(IDatasource.ParentType parentType) {
		m_parentType = parentType;
	}

	@Column(name = "modified_by_user_id")
	public Integer getModifiedByUserId() {
		return m_modifiedByUserId;
	}

	public void setModifiedByUserId(Integer userId) {
		m_modifiedByUserId = userId;
	}

	/**
	 * Stored by name in ask_data_indexing_new, with AUTOMATIC as the starting value from the field
	 * initializer.
	 */
	@Enumerated(EnumType.STRING)
    @Column(name = "ask_data_indexing_new")
	public AskDataIndexing getAskDataIndexing() {
		return m_askDataIndexing;
	}

	public void setAskDataIndexing(AskDataIndexing askDataIndexing) {
		m_askDataIndexing = askDataIndexing;
	}

	
	/**
	 * Raw stored code; the enum overload below maps onto it.
	 */
	@Column(name = "extract_storage_format")
	public Short getExtractStorageFormat()
	{
		return m_extractStorageFormat;
	}

	
	public void setExtractStorageFormat(Short value)
	{
		m_extractStorageFormat = value;
	}

	
	@Transient
	public void setExtractStorageFormat(ExtractStorageFormat extractStorageFormat)
	{
		// Stores the enum's database value, or null when given null, which clears the column. A
		// bare null argument is ambiguous between the two overloads, so it needs a cast, as in
		// setExtractStorageFormat((ExtractStorageFormat) null).
		setExtractStorageFormat((extractStorageFormat != null) ? extractStorageFormat.getDbValue() : null);
	}

	/**
	 * Backing fields for the accessors above. They are protected so subclasses can reach them,
	 * while the mapping itself is driven by the getters.
	 */
	protected Integer m_id;
	protected String m_name;
	protected String m_repositoryUrl;
	protected Integer m_siteId;
	protected Integer m_ownerId;
	protected Integer m_projectId;
	protected Long m_size;
	protected Integer m_lockVersion;
	protected Datasource.State m_state;
	protected String m_dbClass;
	protected String m_revision;
	
	protected Long m_repositoryDataId;
	protected String m_dataId;

	protected String m_separatedDataId;
	protected Long m_repositoryDataExtractId;
	protected String m_reducedDataId;
	protected String m_tdsLuid;
	protected String m_embedded;
	protected Integer m_assetKeyId; // Nullable
	protected Boolean m_incrementableExtracts;
	protected Boolean m_refreshableExtracts;
	protected Boolean m_dataEngineExtracts;
	protected Date m_extractsRefreshedAt;
	protected Date m_extractsIncrementedAt;
	protected Date m_firstPublishedAt;
	protected Date m_lastPublishedAt;
	protected Boolean m_connectable;
	protected Boolean m_isHierarchical;
	
	protected Set<String> m_tagNames;

	protected String m_documentVersion;

	protected UUID m_luid;
	
	protected String m_description;
	
	protected Boolean m_isCertified;
	protected String m_certificationNote;
	protected Integer m_certifierUserId;
	// Certifier details serialized as JSON
	protected String m_certifierDetails;

	protected Integer m_contentVersion;
	
	protected Integer m_parentWorkbookId;

	protected Boolean m_usingRemoteQueryAgent;
	
	protected String m_hiddenName;
	protected Integer m_extractEncryptionState;
	protected Integer m_extractCreationPending;

	protected IDatasource.ParentType m_parentType;

	protected Integer m_modifiedByUserId;
	/**
	 * New instances start at AUTOMATIC, so dynamic insert writes this column unless it is set to
	 * null first.
	 */
	protected AskDataIndexing m_askDataIndexing = AskDataIndexing.AUTOMATIC;

	private Short m_extractStorageFormat;
		
	/**
	 * One mapper with default settings is shared by all instances; ObjectMapper is thread-safe for
	 * reading and writing once configured.
	 */
	private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
	private static final Logger LOGGER = LoggerFactory.getLogger(Datasource.class);
}
