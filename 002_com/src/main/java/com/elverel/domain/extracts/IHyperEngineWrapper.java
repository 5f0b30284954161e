/*
 * Declares the extract operations callers run against the Hyper engine for a content item, plus
 * two result types. Most operations return HyperCommandResult. Creating extracts for a temporary
 * workbook returns ExtractCreationResult, which adds a name map. Removing extracts in web
 * authoring returns RemoveExtractActionResult, carrying a locator, an encryption key id and a
 * size. HyperEngineWrapperFactory picks the implementation per site, so the same call may take
 * either the older path or the new-storage path.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateActionBatch;
import com.elverel.domain.extracts.dataupdate.SourceArtifact;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.nativeapi.presmodels.ExtractSettingsInfoPresModel;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * An interface for wrapping the calls that interact with the Hyper Engine.
 * This interface provides functionality for:
 * - Creating extracts
 * - Incrementing/Refreshing/Appending/Replacing/Removing extracts
 */
public interface IHyperEngineWrapper {
	boolean isIndividualExtractStorageEnabled();

	HyperCommandResult refreshExtracts(
			IContentItemWithExtracts contentItem, List<String> extractNames, String xmlKeyChain, String encryptionKeyId);

	HyperCommandResult incrementExtracts(
			IContentItemWithExtracts contentItem, List<String> extractNames, String xmlKeyChain);

	HyperCommandResult appendExtract(IContentItemWithExtracts contentItem, String xmlKeyChain);

	HyperCommandResult replaceExtract(IContentItemWithExtracts contentItem, String xmlKeyChain);

	HyperCommandResult createExtracts(IContentItemWithExtracts contentItem, List<String> extractNames, String xmlKeyChain, String encryptionKeyId);

	HyperCommandResult removeExtracts(IContentItemWithExtracts contentItem, List<String> extractNames);

	/**
	 * The storage item set is marked nullable, so every implementation must accept null here.
	 */
	ExtractCreationResult createExtractsForTempWorkbook(int siteId, @Nullable ExtractStorageItemSet extractStorageItemSet,
			List<String> extractNames, ExtractSettingsInfoPresModel newExtractSettings);

	class ExtractCreationResult extends HyperCommandResult {
		/**
		 * This field is public, non-final and never set in this class, so it stays null until an
		 * implementation assigns it.
		 */
		public Map<String, String> extractNameMap;
	}

	RemoveExtractActionResult removeExtractsFromDatasourceInWebAuth(
			int siteId, ExtractStorageItemSet extractStorageItemSet, String xmlKeyChain);

	class RemoveExtractActionResult {
		public final ExtractLocator extractLocator;
		public final String encryptionKeyId;
		public final long size;

		/**
		 * The constructor is package-private, so only code in this package can build the result,
		 * while readers get its public final fields.
		 */
		RemoveExtractActionResult(ExtractLocator locator, String keyId, long size) {
			extractLocator = locator;
			encryptionKeyId = keyId;
			this.size = size;
		}
	}

	HyperCommandResult updateHyperData(
	  IContentItemWithExtracts contentItem, List<SourceArtifact> sourceArtifacts, String encryptionSecret,
	  IHyperDataUpdateActionBatch actionBatch);
}
