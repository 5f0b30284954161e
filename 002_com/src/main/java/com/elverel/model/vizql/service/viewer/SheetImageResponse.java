package com.elverel.model.vizql.service.viewer;

import java.io.File;
import java.util.Date;

/**
 * The image of a view and when it was generated.
 */
public class SheetImageResponse
{
    public final File sheetImageFile;
    public final Date generatedAt;

    public SheetImageResponse(File sheetImageFile, Date generatedAt)
    {
        this.sheetImageFile = sheetImageFile;
        this.generatedAt = generatedAt;
    }
}
