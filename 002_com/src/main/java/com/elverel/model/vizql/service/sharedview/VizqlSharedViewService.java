/*
 * Fetches shared view filter state by asking the session in params to save its shared views and
 * wrapping the returned string in a FetchGlobalFilterResponse. The method is marked as needing the
 * filter capability and a session.
 */
package com.elverel.model.vizql.service.sharedview;

import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.WithCapabilities;
import com.elverel.model.vizql.util.WithSession;

import org.springframework.stereotype.Service;

@Service
public class VizqlSharedViewService implements IVizqlSharedViewService {

  @Override
  @WithCapabilities(Capabilities.FILTER)
  @WithSession
  public FetchGlobalFilterResponse fetchGlobalFilters(VizqlParams params) {
    FetchGlobalFilterResponse response = new FetchGlobalFilterResponse();
    response.filterStateXml = params.session.SaveSharedViews();
    return response;
  }

}
