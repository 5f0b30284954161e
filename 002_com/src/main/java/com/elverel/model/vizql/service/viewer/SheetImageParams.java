package com.elverel.model.vizql.service.viewer;

import java.util.Date;

/**
 * A request for the image of a view: its size, pixel ratio and how fresh the image must be.
 */
public class SheetImageParams
{
    public int viewId;
    public int width;
    public int height;
    public float pixelRatio;

    /**
     * The oldest acceptable image, in minutes.
     */
    public int maxAge;

    /**
     * The client's copy is from this time; null when the client has none.
     */
    public Date ifModifiedSince;
}
