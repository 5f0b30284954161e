/*
 * Params for a shared view: never authoring, and its cache key extends the normal workbook key
 * with the shared view guid.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

public class SharedViewPayloadParams extends NormalWorkbookPayloadParams {
    public String guid;

    public SharedViewPayloadParams() {
        super(false);
    }

    @Override
    public CacheKeyGenerator<Object> getCacheKey() {
        CacheKeyGenerator<Object> cacheKeyGenerator = super.getCacheKey();
        // Appending guid keeps shared views that match on every inherited field under distinct
        // keys.
        cacheKeyGenerator.add("guid", guid);
        return cacheKeyGenerator;
    }
}
