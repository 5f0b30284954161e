package com.elverel.model.vizql.service.customizedview;

import com.elverel.model.vizql.session.VizqlParams;

/**
 * Parameters for vizql commands that deal with the thumbnails of a customized
 * view 
 */
public class ThumbnailParams extends VizqlParams
{
   public String guid;
   public String sheetId;
   public ThumbnailParams(String sessionId) { super(sessionId); }
   /**
    * Setters return this for chaining, e.g. new
    * ThumbnailParams(sessionId).setGuid(guid).setSheetId(sheetId).
    */
   public ThumbnailParams setGuid(String guid) { this.guid = guid; return this; }
   public ThumbnailParams setSheetId(String sheetId) { this.sheetId = sheetId; return this; }
}
