package com.elverel.api.throttling;

import java.lang.invoke.MethodHandles;

import org.aspectj.lang.Aspects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Loads the ConcurrencyThrottledAspect.
 *
 * The bean is the aspect's singleton instance, obtained through the {@code aspectOf} method
 * on the aspect class.
 */
@Configuration
public class ConcurrencyThrottledAspectConfig {
    private final static Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Bean
    public ConcurrencyThrottledAspect concurrencyThrottledAspect() {
        LOGGER.debug("Instantiating ConcurrencyThrottledAspect");
        // This returns the AspectJ-managed singleton rather than a new instance, so Spring injects
        // the @Autowired fields into the same object the woven advice uses.
        return Aspects.aspectOf(ConcurrencyThrottledAspect.class);
    }

}
