/*
 * Feeds the cleanup service a DAO proxy that hands out two batches of expired images and then
 * empty lists, checks each fetch gets the given expiry date, and records every list passed to any
 * other method as deleted.
 */
package com.elverel.domain.sheetimage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.vizexport.dao.ISheetExportDao;
import com.elverel.domain.vizexport.entity.SheetExport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class SheetExportCleanupServiceTest {

    /** Expired images are deleted a batch at a time until none is left; the count is of all deleted. */
    @Test
    void deletesExpiredImagesBatchByBatch() {
        // Ids 1 and 2, then 3; the outer list is mutable because each fetch removes its head.
        List<List<SheetExport>> batches = new ArrayList<>(List.of(images(1, 2), images(3)));
        List<Object> deleted = new ArrayList<>();
        Date expiry = new Date();
        ISheetExportDao dao = (ISheetExportDao) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISheetExportDao.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getOldSheetImages")) {
                        assertEquals(expiry, args[0]);
                        // After both batches each fetch returns an empty list, which the service
                        // must take as the end of its loop.
                        return batches.isEmpty() ? Collections.emptyList() : batches.remove(0);
                    }
                    // Any call other than the fetch counts as the delete, so the order 1, 2, 3
                    // shows the batches were deleted as fetched.
                    deleted.addAll((List<?>) args[0]);
                    return null;
                });

        // Two images from the first batch plus one from the second give the count 3.
        assertEquals(3, new SheetExportCleanupService(dao).cleanUp(expiry));
        assertEquals(List.of(1, 2, 3), deleted);
    }

    private static List<SheetExport> images(int... ids) {
        List<SheetExport> images = new ArrayList<>();
        for (int id : ids) {
            // Every image is built with the same arguments; only the id set next differs and is
            // checked.
            SheetExport image = new SheetExport("en", "en_US", 1, 100, 100, 1f, "", 0, 1);
            image.setId(id);
            images.add(image);
        }
        return images;
    }
}
