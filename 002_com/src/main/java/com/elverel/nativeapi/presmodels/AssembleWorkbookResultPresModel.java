package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output of AssembleWorkbook; it carries no keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AssembleWorkbookResultPresModel implements IPresentationModel {
}
