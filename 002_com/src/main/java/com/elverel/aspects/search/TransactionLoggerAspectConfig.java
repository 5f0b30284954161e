/*
 * Publishes the woven TransactionLoggerAspect to the Spring context as a bean.
 */
package com.elverel.aspects.search;

import org.aspectj.lang.Aspects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TransactionLoggerAspectConfig {
	Logger m_logger = LoggerFactory.getLogger(TransactionLoggerAspectConfig.class);

	@Bean
	public TransactionLoggerAspect transactionLoggerAspect() {
		m_logger.debug("Instantiating TransactionLoggerAspect");
		// aspectOf returns the singleton AspectJ already created, not a new object, and fails if
		// the aspect was not woven.
		return Aspects.aspectOf(TransactionLoggerAspect.class);
	}

}
