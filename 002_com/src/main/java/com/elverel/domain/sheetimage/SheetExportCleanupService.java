package com.elverel.domain.sheetimage;

import com.elverel.domain.vizexport.dao.ISheetExportDao;
import com.elverel.domain.vizexport.entity.SheetExport;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Removes the cached sheet images (sheet_images) whose freshness was last verified before the expiry date, a batch
 * at a time. Their stored data is then unreferenced and reaped with the other orphaned repository data.
 */
@Service
public class SheetExportCleanupService implements ISheetExportCleanupService {

    private static final int BATCH_SIZE = 1000;

    private final ISheetExportDao m_sheetExportDao;

    @Autowired
    public SheetExportCleanupService(ISheetExportDao sheetExportDao) {
        m_sheetExportDao = sheetExportDao;
    }

    @Override
    @Transactional
    public int cleanUp(Date expiryDate) {
        int deleted = 0;
        List<SheetExport> expired;
        while (!(expired = m_sheetExportDao.getOldSheetImages(expiryDate, BATCH_SIZE)).isEmpty()) {
            m_sheetExportDao.deleteAllByIds(expired.stream().map(SheetExport::getId).collect(Collectors.toList()));
            deleted += expired.size();
        }
        return deleted;
    }
}
