/*
 * Proceeds to the void verifyNoActiveExtractCreationJob_aroundBody136 for around advice, passing
 * the metrics, an Optional, a language code and an exception factory from state slots 1 to 4.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure137 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure137(Object[] args) {
        super(args);
    }

    public Object run(Object[] _args) {
        java.lang.Object[] _state = this.state;
        PublishDataSourceAction.verifyNoActiveExtractCreationJob_aroundBody136(((PublishDataSourceAction)_state[0]), ((Metrics)_state[1]), ((java.util.Optional)_state[2]), ((com.elverel.core.localization.LanguageCode)_state[3]), ((PublishingExceptionFactory)_state[4]), ((org.aspectj.lang.JoinPoint)_state[5]));
        // Any exception the body throws propagates out of run; on normal completion run returns
        // null.
        return null;
    }
}
