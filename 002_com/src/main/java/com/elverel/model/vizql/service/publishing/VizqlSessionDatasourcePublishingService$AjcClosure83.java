/*
 * Resumes downloadExtractsAndCreateTdsx from around advice, unpacking nine captured slots: the
 * service instance, PublishEmbeddedDatasourceParams, a File, an IUser, a
 * PublishDatasourceParams.Builder, a raw List, Metrics, a long value and the join point.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.user.IUser;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original downloadExtractsAndCreateTdsx body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure83 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure83(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Only slot 7 needs unboxing, through Conversions.longValue; every other slot is a plain
        // reference cast.
        VizqlSessionDatasourcePublishingService.downloadExtractsAndCreateTdsx_aroundBody82((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (PublishEmbeddedDatasourceParams)state[1],
            (java.io.File)state[2],
            (IUser)state[3],
            (PublishDatasourceParams.Builder)state[4],
            (java.util.List)state[5],
            (com.elverel.domain.content.publishing.Metrics)state[6],
            org.aspectj.runtime.internal.Conversions.longValue(state[7]),
            (org.aspectj.lang.JoinPoint)state[8]);
        // The body is void, so run returns null to the advice.
        return null;
    }
}
