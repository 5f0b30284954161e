package com.elverel.domain.content.printer;

/**
 * Holds parameters that are optional in PrintContent of IServerContentPrinterService
 *
 */
interface IPrinterOptionalParameters {

    /**
     * @return the contentUrl that have all the user-defined filters
     */
    String getContentUrlWithParams();

    /**
     * @return isFromVizportal indicate if the print is triggering by Vizportal or not
     */
    boolean getIsFromVizportal();

}
