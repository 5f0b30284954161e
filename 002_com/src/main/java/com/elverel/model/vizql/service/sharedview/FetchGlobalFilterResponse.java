/*
 * Holds the shared view filter state XML that fetchGlobalFilters returns.
 */
package com.elverel.model.vizql.service.sharedview;

public class FetchGlobalFilterResponse {
  public String filterStateXml;
}
