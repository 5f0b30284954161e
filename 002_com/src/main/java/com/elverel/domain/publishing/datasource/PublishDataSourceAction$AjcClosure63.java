/*
 * Resumes a verification call through an AspectJ around closure. run unpacks metrics, the Optional
 * existing data source, the language code and the exception factory from state slots 1 to 4, with
 * the join point in slot 5. It then calls verifyNoActiveExtractCreationJob_aroundBody62 with them.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure63 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure63(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		Metrics metrics = (Metrics)state[1];
		Optional existingDataSource = (Optional)state[2];
		LanguageCode languageCode = (LanguageCode)state[3];
		PublishingExceptionFactory exceptionFactory = (PublishingExceptionFactory)state[4];
		JoinPoint joinPoint = (JoinPoint)state[5];
		PublishDataSourceAction.verifyNoActiveExtractCreationJob_aroundBody62(target, metrics, existingDataSource, languageCode, exceptionFactory, joinPoint);
		// The body returns nothing, so run yields null to meet the Object return type of
		// AroundClosure.
		return null;
	}
}
