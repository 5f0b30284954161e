package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output of AssembleDatasource; it carries no keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AssembleDatasourceResultPresModel implements IPresentationModel {
}
