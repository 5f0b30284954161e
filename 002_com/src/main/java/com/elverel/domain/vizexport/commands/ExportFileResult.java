/*
 * Jackson target for export replies, reading the exportResult property into a pres model.
 */
package com.elverel.domain.vizexport.commands;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.ExportFilePresModel;

public class ExportFileResult {
	@JsonProperty("exportResult")
	public ExportFilePresModel exportResult;
}
