/*
 * Sends the session and layout ids to VizqlParams; opts carries layout options as one string.
 */
package com.elverel.model.vizql.service.dashboard;

import com.elverel.model.vizql.session.VizqlParams;

public class LayoutParams extends VizqlParams {
	public String opts;

	public LayoutParams(String sessionId, String layoutId) {
		super(sessionId, layoutId);
	}

}
