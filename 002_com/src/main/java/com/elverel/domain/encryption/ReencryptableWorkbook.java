/*
 * Covers workbooks for the Reencryptable<Workbook> base using IWorkbookDao.
 * findNonMatchingRowsOfAssetKeyID fetches a batch of workbooks for a key. convertToColumn pairs
 * each workbook's id with its embedded encrypted attribute. pushEncryptionChanges sends the new
 * and old attributes and the id to updateEmbedded. It follows the same pattern as the flow hooks,
 * with the workbook DAO in place of the flow DAO.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReencryptableWorkbook extends Reencryptable<Workbook> {

    private final IWorkbookDao m_workbookDao;

    private Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ReencryptableWorkbook(IEncryptedAttributesService encryptedAttributesService, IWorkbookDao workbookDao) {
        super(encryptedAttributesService);
        m_workbookDao = workbookDao;
    }


    @Override
    protected List<Workbook> findNonMatchingRowsOfAssetKeyID(int key, int batchSize) {
        List<Workbook> result = m_workbookDao.findNonMatchingRowsOfAssetKeyID(key, batchSize);

        // An immutable empty list stands in for a null DAO result, so the caller and the loop
        // below can iterate it directly.
        if (result == null) {
            result = Collections.emptyList();
        }

        // All debug formatting happens inside this guard. With key 5, batch size 20 and no rows,
        // only the summary line with result size 0 is written.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format("Query for Non-Matching Asset Keys in workbooks. Current Key: %s Batch Size: %s Result Size: %s",
                    key, batchSize, result.size()));

            for (Workbook workbook : result) {
                // The embedded attribute can be null; the log then prints asset_key_id null
                // instead of throwing.
                EncryptedAttribute embeddedPasswordAndAssetKey = workbook.getEmbeddedAndAssetKey();

                m_logger.debug(String.format("Non-Matching Asset Key workbook id: %s asset_key_id: %s",
                        workbook.getId(), embeddedPasswordAndAssetKey != null ? embeddedPasswordAndAssetKey.getAssetKeyId() : null));
            }
        }

        return result;
    }


    @Override
    protected EncryptedKeychainColumnItem convertToColumn(Workbook row) {
        return new EncryptedKeychainColumnItem(row.getId(), row.getEmbeddedAndAssetKey());
    }


    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedAttribute) {
        m_logger.debug(String.format("Updating workbook row id: %s", updatedAttribute.getId()));

        // Both the new and the old attribute go to the DAO with the row id, and its int result is
        // returned as is.
        return m_workbookDao.updateEmbedded(updatedAttribute.getNewEncryptedAttribute(), updatedAttribute.getOldEncryptedAttribute(), updatedAttribute.getId());
    }
}
