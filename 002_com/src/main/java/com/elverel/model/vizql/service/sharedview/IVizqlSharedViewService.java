/*
 * Declares the call that fetches a session's shared view filter state.
 */
package com.elverel.model.vizql.service.sharedview;

import com.elverel.model.vizql.session.VizqlParams;

public interface IVizqlSharedViewService {

  public FetchGlobalFilterResponse fetchGlobalFilters(VizqlParams params);

}
