package com.elverel.model.vizql.service;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Rect-level info of a mark region: its bounds and a string representation.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WorksheetRegionRectInfo
{
    /**
     * The width of the mark.
     */
    public int w;

    /**
     * The height of the mark. 
     */
    public int h;

    /**
     * The x-coordinate of the mark.
     */
    public int x;

    /**
     * The y-coordinate of the mark.
     */
    public int y;

    /**
     * The representation of the mark region.
     */
    public String r;

    /**
     * The name of a color field that differentiates this mark.
     * This field may be null.
     */
    public String fn = null;
}
