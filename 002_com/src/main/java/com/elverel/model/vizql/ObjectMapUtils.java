/*
 * Converts native worksheet region rectangles to flat Java value objects and back again, using a
 * fixed table of region names whose array position is the native region index. The export path
 * reads each rectangle's bounds, region index and field names into a WorksheetRegionRectInfo. The
 * import path reads request-style maps of string arrays ("r", "x", "y", "w", "h", "fn") and builds
 * a native WorksheetRegionRect. Field names travel as one string with one name per line, joined on
 * export and split on import.
 */
package com.elverel.model.vizql;

import com.elverel.model.vizql.service.WorksheetRegionRectInfo;
import com.elverel.nativeapi.dll.FieldName;
import com.elverel.nativeapi.dll.FieldNameVec;
import com.elverel.nativeapi.dll.TRect;
import com.elverel.nativeapi.dll.WorksheetRegionRect;
import com.elverel.nativeapi.dll.WorksheetRegionRectList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ObjectMapUtils
{
    private ObjectMapUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Position matters: each entry's index is the native region number, so reg.Region() == 2 maps
     * to "leftaxis", and reordering or inserting entries changes every mapping.
     */
    public static final String[] REGION_NAMES =
         { "viz", "yheader", "leftaxis", "rightaxis", "xheader", "bottomaxis", "topaxis", "uleft", "uright", "lleft",
            "lright", "title", "caption", "color", "shape", "size", "highlight-legend", "map",
            "color-title", "shape-title", "size-title", "highlight-legend-title", "map-title",
            "color-body", "shape-body", "size-body", "highlight-legend-body", "map-body" };
    /**
     * Reverse lookup of REGION_NAMES, built once in the static block, e.g. "leftaxis" -> 2.
     */
    public static final Map<String, Integer> REGION_NAMES_MAP;
    static {
        REGION_NAMES_MAP = new HashMap<String, Integer>();
        for (int i = 0; i < REGION_NAMES.length; i++) {
            REGION_NAMES_MAP.put(REGION_NAMES[i], i);
        }
    }

    public static List<WorksheetRegionRectInfo> worksheetRegionRectListToList(WorksheetRegionRectList wrl)
    {
        List<WorksheetRegionRectInfo> rList = new ArrayList<WorksheetRegionRectInfo>();
        if ( wrl != null )
        {
            WorksheetRegionRectInfo regInfo;
            // The native list is iterated as plain Objects, so each element is cast to its
            // concrete type.
            for( Object regObj: wrl )
            {
                WorksheetRegionRect reg = (WorksheetRegionRect) regObj;
                regInfo = new WorksheetRegionRectInfo();
                regInfo.w = reg.Rect().Width();
                regInfo.h = reg.Rect().Height();
                regInfo.x = reg.Rect().getLeft();
                regInfo.y = reg.Rect().getTop();
                // The native region number is used directly as an array index, so it must fall
                // within 0..REGION_NAMES.length-1.
                regInfo.r = REGION_NAMES[reg.Region()];
                if ( !reg.FieldNames().isEmpty() )
                {
                    // Build the multiline string
                    StringBuilder fns = new StringBuilder();
                    for( Object fn: reg.FieldNames() )
                    {
                        fns.append( ((FieldName) fn).GetFullValue() );
                        fns.append( '\n' );
                    }
                    // Drops the trailing newline left by the loop, so names "A" and "B" give
                    // "A\nB".
                    regInfo.fn = fns.substring( 0, fns.length() - 1 );
                }
                rList.add(regInfo);
            }
        }
        return rList;
    }

    /**
     * Each coordinate comes from the first element of its array, parsed as a double and truncated
     * toward zero by the int cast ("12.7" gives 12, "-3.9" gives -3); a missing key gives 0. With
     * x=10, y=20, w=5, h=8 the rect spans left 10, top 20, right 15, bottom 28.
     */
    public static TRect getTRectFromMap( Map<?,String[]> map )
        throws Exception
    {
        // Note that Double.parseDouble will throw a NullPointerException if given null
        int x = map.get("x") != null ? (int) Double.parseDouble(map.get("x")[0]) : 0;
        int y = map.get("y") != null ? (int) Double.parseDouble(map.get("y")[0]) : 0;
        int w = map.get("w") != null ? (int) Double.parseDouble(map.get("w")[0]) : 0;
        int h = map.get("h") != null ? (int) Double.parseDouble(map.get("h")[0]) : 0;
        return new TRect( x, y, x + w, y + h );
    }

    public static WorksheetRegionRect getWorksheetRegionRectFromMap( Map<?, String[]> map )
        throws Exception
    {
        // Get the region
        String[] region = map.get("r");
        if ( region == null )
        {
            throw new IllegalArgumentException("Null region");
        }
        // Only the first value of "r" is used; it must exactly match an entry in REGION_NAMES.
        Integer rgnIdx = REGION_NAMES_MAP.get( region[0] );
        if ( rgnIdx == null )
        {
            throw new IllegalArgumentException("Invalid region");
        }
        TRect rect = getTRectFromMap(map);
        // Parse the fieldNames
        String[] fn = map.get("fn");
        if ( fn == null )
        {
            return new WorksheetRegionRect(rect, rgnIdx);
        }
        else
        {
            FieldNameVec fns = new FieldNameVec();
            // Reverses the newline join done in worksheetRegionRectListToList; String.split
            // discards trailing empty pieces, so "A\nB\n" still yields two names.
            for( String fnRaw: fn[0].split("\n") )
            {
                fns.add( FieldName.ParseGlobal( fnRaw ) );
            }
            return new WorksheetRegionRect(rect, rgnIdx, fns);
        }
    }
}
