/*
 * Resumes containsEncryptedExtracts from around advice, passing the service instance, an
 * ExtractStorageItemSet and the join point from the captured array.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original containsEncryptedExtracts body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure69 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure69(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body returns a primitive boolean while run must return an Object, so
        // Conversions.booleanObject boxes it, and advice that unboxes the result gets back the
        // same true or false.
        return (org.aspectj.runtime.internal.Conversions.booleanObject(VizqlSessionDatasourcePublishingService.containsEncryptedExtracts_aroundBody68((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (ExtractStorageItemSet)state[1],
            (org.aspectj.lang.JoinPoint)state[2])));
    }
}
