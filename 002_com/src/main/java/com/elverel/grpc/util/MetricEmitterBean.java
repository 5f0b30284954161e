/*
 * Defines two metric emitter beans: a base one that forwards meter and sample calls to the static
 * Instrumentation methods, and a qualified one that adds a name prefix before delegating to the
 * emitter it receives.
 */
package com.elverel.grpc.util;

import com.vallalor.cms.metrics.IMetricEmitter;
import com.vallalor.cms.metrics.emitters.MetricPrefixingEmitter;
import com.elverel.instrumentation.Instrumentation;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MetricEmitterBean
{
    /**
     * This value is both the qualifier that injection points use to pick the prefixed emitter and
     * the prefix that emitter applies.
     */
    public static final String QUALIFIER_NAME = "monolith.grpc";

    @Bean
    public IMetricEmitter metricEmitter()
    {
        return new IMetricEmitter()
        {
            @Override
            public void meter(String name, long value)
            {
                Instrumentation.meter(name, value);
            }

            @Override
            public void sample(String name, long value)
            {
                Instrumentation.sample(name, value);
            }
        };
    }

    @Bean
    @Qualifier(QUALIFIER_NAME)
    public IMetricEmitter grpcMetricEmitter(IMetricEmitter metricEmitter)
    {
        // Wraps the emitter passed in as the parameter, so prefixed metrics reach Instrumentation
        // when that parameter is the base bean above.
        return new MetricPrefixingEmitter(QUALIFIER_NAME, metricEmitter);
    }

}
