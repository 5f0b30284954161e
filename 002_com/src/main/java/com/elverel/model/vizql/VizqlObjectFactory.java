package com.elverel.model.vizql;

import com.elverel.nativeapi.dll.FieldName;
import com.elverel.nativeapi.dll.FieldNameVec;
import com.elverel.nativeapi.dll.MapTStringInt;
import com.elverel.nativeapi.dll.SharedUtil;
import com.elverel.nativeapi.dll.TRect;
import com.elverel.nativeapi.dll.WorksheetRegionRect;

/**
 * A set of utils for creating native VizQL objects
 *
 */
public final class VizqlObjectFactory
{
    private VizqlObjectFactory() {
        throw new UnsupportedOperationException();
    }

    /**
     * Create a WorksheetRegionRect, or throw an exception if the region name is invalid.
     * @param regionName Name of the region, which must appear as a key for 
     *                   SharedUtil.GetWorksheetRegionRectRegionNamesMap
     * @param fieldName Optional field name
     * @param x X coord
     * @param y Y coord
     * @param w Width
     * @param h Height
     * @return Fresh WorksheetRegionRect
     * @throws Exception If regionName is invalid
     */
    public static WorksheetRegionRect createWorksheetRegionRect(String regionName, String fieldName, int x, int y, int w, int h)
        throws Exception
    {
        // Width and height become corners: x=10, y=20, w=100, h=50 gives (10, 20, 110, 70).
        TRect r = new TRect( x, y, x + w, y + h );
        // Region names are checked against the native map, not against
        // ObjectMapUtils.REGION_NAMES.
        MapTStringInt rgnNameIndexes = SharedUtil.GetWorksheetRegionRectRegionNamesMap();
        if (!rgnNameIndexes.has_key(regionName))
        {
            // Rejected before any field name is parsed.
            throw new IllegalArgumentException("Invalid region '" + regionName + "'");
        }
        if ( fieldName == null )
        {
            return new WorksheetRegionRect(r, rgnNameIndexes.get(regionName));
        }
        else
        {
            FieldNameVec fns = new FieldNameVec();
            // Newline-separated, one FieldName per line, the same format that ObjectMapUtils
            // produces.
            for( String fnRaw: fieldName.split("\n") )
            {
                fns.add( FieldName.ParseGlobal( fnRaw ) );
            }
            return new WorksheetRegionRect(r, rgnNameIndexes.get(regionName), fns);
        }
    }
}
