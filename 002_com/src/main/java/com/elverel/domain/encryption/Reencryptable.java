package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.content.IEncryptionProperty;
import com.elverel.domain.content.IReencryptable;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is an abstract class that provides logic for
 * batch re-encrypting rows in the database. Fetching a batch and
 * pushing its updates each run in their own transaction.
 * @param <T> The type of entity that is being re-encrypted by this component
 */
public abstract class Reencryptable<T> implements IReencryptable {

	/**
	 * The service that re-encrypts the fetched keychains.
	 */
	private final IEncryptedAttributesService m_encryptionAttributesService;

	/**
	 * An instance of logger for this class
	 */
	private Logger m_logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * @param encryptedAttributesService the service used to re-encrypt
	 * the keychains.
	 */
	public Reencryptable(IEncryptedAttributesService encryptedAttributesService) {
	  m_encryptionAttributesService = encryptedAttributesService;
	}

	/**
	 * Re-encrypts a column in the database with a batch size
	 * The heart of this class. It queries for some entities with an
	 * out of date key, re-encrypts them, then pushes the updates. This
	 * is repeated until the query returns no entities, signifying that
	 * all entities that match the table and column have been re-encrypted
	 * with the correct asset key.
	 * @param batchSize The number of rows to be re-encrypted at a time.
	 * @param assetKeyIdToEncryptTo The id of the key we are re-encrypting
	 *              to
	 * @return The number of rows that reported they were updated.
	 */
	public int reencryptEncryptedKeychains(int batchSize,
			IEncryptionProperty assetKeyIdToEncryptTo) {
	  // Total of rows reported updated across all batches. It stays 0 if the first fetch is empty.
	  int updated = 0;
	  List<IEncryptedKeychainColumnItem> keychainsToUpdate =
	          getKeychainsToReencrypt(batchSize, assetKeyIdToEncryptTo);

	  // Each fetch reruns the same query instead of paging, so the loop ends only when no row
	  // still has a different key. Rows pushed in one pass must drop out of the next fetch.
	  while (keychainsToUpdate != null && keychainsToUpdate.size() != 0) {

      // This has to come before updateBatch, which writes only the items that report an update.
      m_encryptionAttributesService.reencryptKeychainList(
              keychainsToUpdate, assetKeyIdToEncryptTo);

			//This actually does the updating in the database. It is separate
      //so it runs in its own transaction
			int updatedForBatch = updateBatch(keychainsToUpdate);
			// The count comes from what the subclass DAO reports, so it can differ from the batch
			// size.
			updated += updatedForBatch;
      m_logger.debug(
              String.format("Asset Key update count from batch: %s",
                      updatedForBatch));
	    // Refetch with the same arguments. Rows already moved to the target key no longer match.
	    keychainsToUpdate =
		        getKeychainsToReencrypt(batchSize, assetKeyIdToEncryptTo);
	  }
	  return updated;
	}

	/**
	 * Applies all of the updates to the entity encryption column.
	 * Only entries that report an update are pushed.
	 * @param keychainList The list of updates that should be applied
	 * @return The number of rows the database reports that were updated,
	 *         or 0 if no updates occurs.
	 */
	@Transactional(
			rollbackFor = Exception.class,
			propagation = Propagation.REQUIRED
	)
	private int updateBatch(List<IEncryptedKeychainColumnItem> keychainList) {
	  int updated = 0;
	  for (IEncryptedKeychainColumnItem tableEntry : keychainList) {
	    // Items with no update are skipped and add nothing to the total.
	    if (tableEntry.hasUpdate()) {
	      updated += pushEncryptionChanges(tableEntry);
	    }
	  }
	  return updated;
	}



	/**
	 * Fetches a batch of rows whose asset key does not match the key
	 * to encrypt to, and converts them into column items.
	 * @param batchSize How many rows should be fetched.
	 * @param assetKeyIdToEncryptTo Holds the id of the key to encrypt to.
	 * @return A List of column items that need to be updated due to a
	 *         key mismatch.
	 */
	@Transactional(
			rollbackFor = Exception.class,
			propagation = Propagation.REQUIRED
	)
	protected final List<IEncryptedKeychainColumnItem> getKeychainsToReencrypt(
			int batchSize, IEncryptionProperty assetKeyIdToEncryptTo) {
    // The key id is read once here and used as the mismatch filter for this fetch.
    int id = assetKeyIdToEncryptTo.getEncryptToKeyId();
    
	  List<T> neededRows = findNonMatchingRowsOfAssetKeyID(id, batchSize);
	  
	  // Null entities are dropped before conversion, so a batch can hold fewer items than were
	  // fetched. The collected list is never null, and is empty when nothing matched.
	  return neededRows.stream()
        .filter(Objects::nonNull)
        .map(this::convertToColumn)
        .collect(Collectors.toCollection(LinkedList::new));
	}

  /**
   * Converts an entity into the column item that holds its
   * encrypted keychain.
   * @param entity The entity to convert
   * @return The column item for the entity
   */
	protected abstract EncryptedKeychainColumnItem convertToColumn(T entity);

  /**
   * Pushes the changes of the provided keychain to the database.
   * @param updatedKeychain The updates that should be persisted
   * @return The number  of rows the database reported as changed.
   */
  protected abstract int pushEncryptionChanges(
          IEncryptedKeychainColumnItem updatedKeychain);

  /**
   * Searches the database to find rows that should be modified,
   * i.e. rows whose asset key does not match the given key.
   * @param id The id of the key to encrypt to.
   * @param batchSize The number of results that should be returned.
   * @return The rows that have column information that may need to be
   *         updated.
   */
  protected abstract List<T> findNonMatchingRowsOfAssetKeyID(int id, int batchSize);
}
