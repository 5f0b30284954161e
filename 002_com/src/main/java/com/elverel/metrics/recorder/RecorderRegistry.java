package com.elverel.metrics.recorder;

import com.google.common.base.Preconditions;
import com.elverel.metrics.service.MetricsType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A simple registry for {@link IMetricsDataRecorder} instances, which when
 * constructed registers all recorder instances found in the application
 * context by their type.
 */
@Component
public class RecorderRegistry
{
    /*
     * Instance state
     */
    private final Map<MetricsType, IMetricsDataRecorder> m_map =
            new HashMap<>();

    /**
     * Constructor.
     * @param beanFactory used to query runtime for all Metrics Recorders
     */
    @Autowired
    public RecorderRegistry(ListableBeanFactory beanFactory)
    {
        // Every bean assignable to IMetricsDataRecorder is registered here, so a new recorder only
        // needs to be declared as a bean.
        final String[] recorders =
                beanFactory.getBeanNamesForType(IMetricsDataRecorder.class);

        for(final String recorder : recorders)
        {
            final IMetricsDataRecorder recorderInstance =
                    (IMetricsDataRecorder) beanFactory.getBean(recorder);
            // Recorders are keyed by their own reported type. If two beans report the same type,
            // the one fetched later replaces the earlier without any error.
            m_map.put(recorderInstance.getType(), recorderInstance);
        }
    }

    /**
     * Look up a "Recorder" for the requested "Type" of data. The recorder is
     * expected to be able to handle the type and return conforming data
     * @param type tells the expected data type to be recorded
     * @return the Recorder instance that can handle the "Type" of data
     */
    public IMetricsDataRecorder getRecorder(MetricsType type)
    {
        // A null type fails fast with IllegalArgumentException rather than reaching the map
        // lookup.
        Preconditions.checkArgument(type != null, "type cannot be null");

        final IMetricsDataRecorder recorder = m_map.get(type);

        // Callers never receive null; an unregistered type is raised as a runtime error.
        if (recorder == null) {
            throw new TableauRuntimeException(String.format(
                    "Recorder for type [%s] does not exist", type),
                    new ServerStatusInfo(new TableauErrorCode(-733665339),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        return recorder;
    }
}
