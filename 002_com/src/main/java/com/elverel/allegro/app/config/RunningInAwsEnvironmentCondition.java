/*
 * A Spring condition that matches only when the environment accepts none of the profiles local,
 * inmemory or onpremise. Beans guarded by it load only outside those three setups.
 */
package com.elverel.allegro.app.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class RunningInAwsEnvironmentCondition implements Condition {

	public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
		return !context.getEnvironment().acceptsProfiles("local") &&
				!context.getEnvironment().acceptsProfiles("inmemory") &&
				!context.getEnvironment().acceptsProfiles("onpremise");
	}

}
