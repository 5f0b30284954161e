package com.elverel.model.vizql.service.ViewUnderlyingData;

/**
 * Service behind View Underlying Data: reports whether the feature is enabled, and exports either
 * summary or underlying data to a file for download.
 */
public interface IViewUnderlyingDataService
{
    /**
     * Checks to see if the client needs to enable or
     * disable the View Underlying Data feature.
     * 
     * @param params the *State params object.
     * @return True if the client should show View Underlying Data enabled.
     * False otherwise.
     */
    public boolean getViewUnderlyingDataState(VudStateParams params);
    
    
    /**
     * Exports the view data to a csv file with the given parameters.
     * If params.summary is true, the summary data is exported; otherwise the underlying data.
     * 
     * @param params The VudParams.
     * @return A VudResponse which has the csv file and the
     * filename that the file should be saved to.
     * @throws Exception if the export fails.
     */
    public VudResponse showDataExportToCSV(VudParams params) throws Exception;
}
