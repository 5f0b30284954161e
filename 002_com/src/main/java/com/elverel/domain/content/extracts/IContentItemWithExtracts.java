/*
 * Adds to the encryptable-extracts contract the extract metadata that ExtractParams copies, plus
 * queries for pending creation, data-engine extracts and storage format. The wrapper return types
 * allow null, while the primitive ones do not.
 */
package com.elverel.domain.content.extracts;

import java.util.Date;

public interface IContentItemWithExtracts extends IContentItemWithEncryptableExtracts {

	Long getSize();

	String getDocumentVersion();

	Date getExtractsRefreshedAt();

	Date getExtractsIncrementedAt();

	Date getUpdatedAt();

	String getDataId();

	Long getRepositoryDataId();

	String getReducedDataId();

	Long getRepositoryExtractDataId();

	String getChecksum();

	String getRepositoryUrl();

	Boolean getRefreshableExtracts();

	Boolean getIncrementableExtracts();

	boolean isExtractCreationPending();

	boolean hasDataEngineExtracts();

	ExtractStorageFormat getExtractStorageFormat();
}
