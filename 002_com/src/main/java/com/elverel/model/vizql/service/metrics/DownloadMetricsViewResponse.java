package com.elverel.model.vizql.service.metrics;

import java.io.File;

/**
 * The metrics view's workbook, packaged, and the name to download it under.
 */
public class DownloadMetricsViewResponse
{
    public File twbxFile;
    public String filename;
}
