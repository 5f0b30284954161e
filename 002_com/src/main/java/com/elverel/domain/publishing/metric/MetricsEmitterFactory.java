/*
 * Each factory method returns a new CompoundMetricsEmitter, so an emitter appended by one caller
 * never shows up in another caller's compound. For workbook, data source and extract publishing
 * alike, the only emitter appended is the single injected LogMetricsEmitter, which all returned
 * compounds share.
 */
package com.elverel.domain.publishing.metric;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetricsEmitterFactory
{
    private LogMetricsEmitter m_logMetricsRecorder;

    @Autowired
    public MetricsEmitterFactory(LogMetricsEmitter logMetricsRecorder)
    {
        m_logMetricsRecorder = logMetricsRecorder;
    }

    public CompoundMetricsEmitter createWorkbookPublishMetricsEmitter()
    {
        CompoundMetricsEmitter emitters = new CompoundMetricsEmitter();
        emitters.append(m_logMetricsRecorder);
        return emitters;
    }

    public CompoundMetricsEmitter createDataSourcePublishMetricsEmitter()
    {
        CompoundMetricsEmitter emitters = new CompoundMetricsEmitter();
        emitters.append(m_logMetricsRecorder);
        return emitters;
    }

    public CompoundMetricsEmitter createExtractPublishMetricsEmitter()
    {
        CompoundMetricsEmitter emitters = new CompoundMetricsEmitter();
        emitters.append(m_logMetricsRecorder);
        return emitters;
    }


}
