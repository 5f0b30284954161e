/*
 * Snapshots a content item's extract-related state into a mutable holder that callers then adjust
 * through setters. The constructor copies the item's size, versions, refresh and increment dates,
 * repository ids, URL, refresh flags, encryptable flag and storage format. Data id and checksum
 * are copied only for workbooks. The constructor never sets the separated data id, the TDS luid or
 * the separated-ids flag, so they keep their defaults until a setter runs.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentType;

import java.util.Date;

public class ExtractParams {
	public ExtractParams( IContentItemWithExtracts content ) {
		this.m_size = content.getSize();
		this.m_documentVersion = content.getDocumentVersion();
		this.m_extractsRefreshedAt = content.getExtractsRefreshedAt();
		this.m_extractsIncrementedAt = content.getExtractsIncrementedAt();
		this.m_updatedAt = content.getUpdatedAt();

		this.m_repositoryDataId = content.getRepositoryDataId();
		this.m_reducedDataId = content.getReducedDataId();
		this.m_repositoryExtractDataId = content.getRepositoryExtractDataId();

		// The item's encryption state must be non-null because value() is called on it directly;
		// the state is stored as its integer code, e.g. PendingDecryption becomes 3.
		this.m_extractEncryptionState = content.getExtractEncryptionState().value();
		// Always starts at 0, whatever the item's isExtractCreationPending() reports; only
		// setExtractCreationPending changes it.
		this.m_extractCreationPending = 0;

		this.m_repositoryUrl = content.getRepositoryUrl();
		this.m_refreshableExtracts = content.getRefreshableExtracts();
		this.m_incrementableExtracts = content.getIncrementableExtracts();
		this.m_hasEncryptableExtracts = content.hasEncryptableExtracts();

		this.m_extractStorageFormat = content.getExtractStorageFormat();
		// Starts as false rather than being copied from the item, so shouldUpdateDataConnection
		// reports false until setUpdateDataConnection is called.
		this.m_updateDataConnection = false;

		// For every other content type, m_dataId and m_checksum stay null.
		if (content.getType() == ContentType.WORKBOOK) {
			this.m_dataId = content.getDataId();
			this.m_checksum = content.getChecksum();
		}
	}

	/**
	 * Every field except m_shouldUpdateSeparatedIds is a wrapper or reference type, so any of them
	 * can be null, e.g. when the item returns null or a setter is passed null.
	 */
	private Long m_size;
	private String m_documentVersion;
	private Date m_extractsRefreshedAt;
	private Date m_extractsIncrementedAt;
	private Date m_updatedAt;
	private String m_dataId;
	private Long m_repositoryDataId;
	private String m_reducedDataId;
	private Long m_repositoryExtractDataId;
	private String m_checksum;
	/**
	 * Integer code of an ExtractEncryptionState, not the enum; ExtractEncryptionState.fromValue
	 * converts it back, mapping null to Unencrypted and throwing on an unknown code.
	 */
	private Integer m_extractEncryptionState;
	private Integer m_extractCreationPending;
	private String m_repositoryUrl;
	private Boolean m_refreshableExtracts;
	private Boolean m_incrementableExtracts;
	private Boolean m_updateDataConnection;
	private Boolean m_hasEncryptableExtracts;
	/**
	 * Primitive boolean, unlike the Boolean flags, so it defaults to false and
	 * getShouldUpdateSeparatedDataIds never returns null.
	 */
	private boolean m_shouldUpdateSeparatedIds;
	private String m_separatedDataId;
	private String m_tdsLuid;
	private ExtractStorageFormat m_extractStorageFormat;
	
	public Long getSize() {
		return m_size;
	}

	public void setSize( Long size ) {
		this.m_size = size;
	}

	public String getDocumentVersion() {
		return m_documentVersion;
	}

	public void setDocumentVersion( String documentVersion ) {
		this.m_documentVersion = documentVersion;
	}

	public Date getExtractsRefreshedAt() {
		return m_extractsRefreshedAt;
	}

	public void setExtractsRefreshedAt( Date extractsRefreshedAt ) {
		this.m_extractsRefreshedAt = extractsRefreshedAt;
	}

	public Date getExtractsIncrementedAt() {
		return m_extractsIncrementedAt;
	}

	public void setExtractsIncrementedAt( Date extractsIncrementedAt ) {
		this.m_extractsIncrementedAt = extractsIncrementedAt;
	}

	public Date getUpdatedAt() {
		return m_updatedAt;
	}

	public void setUpdatedAt( Date updatedAt ) {
		this.m_updatedAt = updatedAt;
	}

	public String getDataId() {
		return m_dataId;
	}

	public void setDataId( String dataId ) {
		this.m_dataId = dataId;
	}

	public Long getRepositoryDataId() {
		return m_repositoryDataId;
	}

	public void setRepositoryDataId( Long repositoryDataId ) {
		this.m_repositoryDataId = repositoryDataId;
	}

	public String getReducedDataId() {
		return m_reducedDataId;
	}

	public void setReducedDataId( String reducedDataId ) {
		this.m_reducedDataId = reducedDataId;
	}

	public Long getRepositoryExtractDataId() {
		return m_repositoryExtractDataId;
	}

	public void setRepositoryExtractDataId( Long repositoryExtractDataId ) {
		this.m_repositoryExtractDataId = repositoryExtractDataId;
	}

	public String getChecksum() {
		return m_checksum;
	}

	public void setChecksum( String checksum ) {
		this.m_checksum = checksum;
	}

	public void setExtractEncryptionState(Integer extractEncryptionState) {
		this.m_extractEncryptionState = extractEncryptionState;
	}

	public Integer getExtractEncryptionState() {
		return m_extractEncryptionState;
	}

	public void setExtractCreationPending(Integer extractCreationPending) {
		this.m_extractCreationPending = extractCreationPending;
	}

	public Integer getExtractCreationPending() {
		return m_extractCreationPending;
	}

	public String getRepositoryUrl() {
		return m_repositoryUrl;
	}

	public void setRepositoryUrl( String repositoryUrl ) {
		this.m_repositoryUrl = repositoryUrl;
	}

	public Boolean getRefreshableExtracts() {
		return m_refreshableExtracts;
	}

	public void setRefreshableExtracts( Boolean refreshableExtracts ) {
		this.m_refreshableExtracts = refreshableExtracts;
	}

	public Boolean getIncrementableExtracts() {
		return m_incrementableExtracts;
	}

	public void setIncrementableExtracts( Boolean incrementableExtracts ) {
		this.m_incrementableExtracts = incrementableExtracts;
	}

	/**
	 * Returns null only if a caller passed null to setUpdateDataConnection, because the
	 * constructor stores false.
	 */
	public Boolean shouldUpdateDataConnection() {
		return m_updateDataConnection;
	}

	public void setUpdateDataConnection( Boolean updateDataConnection ) {
		this.m_updateDataConnection = updateDataConnection;
	}

	/**
	 * The constructor copies this from the item's primitive hasEncryptableExtracts, so it is
	 * non-null unless a setter passes null.
	 */
	public Boolean hasEncryptableExtracts() {
		return m_hasEncryptableExtracts;
	}
	
	public void setHasEncryptableExtracts(Boolean hasEncryptableExtracts) {
		this.m_hasEncryptableExtracts = hasEncryptableExtracts;
	}
	
	public boolean getShouldUpdateSeparatedDataIds() {
		return m_shouldUpdateSeparatedIds;
	}

	public void setShouldUpdateSeparatedDataIds(boolean shouldUpdateSeparatedDataIds) {
		this.m_shouldUpdateSeparatedIds = shouldUpdateSeparatedDataIds;
	}

	public String getSeparatedDataId() {
		return m_separatedDataId;
	}

	public void setSeparatedDataId(String separatedDataId) {
		this.m_separatedDataId = separatedDataId;
	}

	public String getTdsLuid() {
		return m_tdsLuid;
	}
	
	public void setTdsLuid(String tdsLuid) {
		this.m_tdsLuid = tdsLuid;
	}

	public ExtractStorageFormat getExtractStorageFormat() {
		return m_extractStorageFormat;
	}
	
	public void setExtractStorageFormat(ExtractStorageFormat extractStorageFormat) {
		this.m_extractStorageFormat = extractStorageFormat;
	}
}
