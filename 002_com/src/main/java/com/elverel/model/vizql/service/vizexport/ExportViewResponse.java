/*
 * View export result; it adds nothing to the inherited file and name.
 */
package com.elverel.model.vizql.service.vizexport;

public class ExportViewResponse extends ExportResponse {
}
