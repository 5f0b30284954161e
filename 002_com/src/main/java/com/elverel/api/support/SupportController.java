/*
 * Exposes a plain-text liveness endpoint that returns a fixed string without calling any other
 * service. A successful response only shows that the web layer is handling requests.
 */
package com.elverel.api.support;

import com.vallalor.modules.apiregistry.ApiRegistry;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ApiRegistry(teamAlias = "ssasContentManagement")
@Controller
public class SupportController {

	/**
	 * Used for monitoring tools to check that the status of Vizportal.
	 */
	@RequestMapping("/check_status")
	@ResponseBody
	@ApiRegistry(
		teamAlias = "vizportal-ops",
		criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
		latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
		dependencies = "None",
		supports = { "HealthCheck" }
	)
	public String checkStatus() {
		// Constant body, so monitoring can match on the exact text.
		return "vizportal is alive";
	}

}
