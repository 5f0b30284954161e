/*
 * Sends the session and layout ids to VizqlParams and adds the link's protocol, query, target and
 * source.
 */
package com.elverel.model.vizql.service.dashboard;

import com.elverel.model.vizql.session.VizqlParams;

public class ApplylinkParams extends VizqlParams {
	public String protocol;
	public String query;
	public String target;
	public String source;

	public ApplylinkParams(String sessionId, String layoutId) {
		super(sessionId, layoutId);
	}
}
