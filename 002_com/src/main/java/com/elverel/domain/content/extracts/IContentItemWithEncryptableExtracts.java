package com.elverel.domain.content.extracts;

import com.elverel.domain.content.IContentItem;

/**
 * Content whose extracts can be encrypted. ExtractParams calls getExtractEncryptionState and needs
 * a non-null result.
 */
public interface IContentItemWithEncryptableExtracts extends IContentItem {
	/**
	 * Returns true if the content item has encryptable extracts.
	 */
	public boolean hasEncryptableExtracts();

	/**
	 * Returns the encryption state of this content item's encryptable extracts. See {@link ExtractEncryptionState} for a description
	 * of the possible values of the getter.
	 */
	public ExtractEncryptionState getExtractEncryptionState();

	/**
	 * Returns true if the content item has a pending extract encryption job.
	 */
	public boolean hasPendingExtractEncryptionJob();
}
