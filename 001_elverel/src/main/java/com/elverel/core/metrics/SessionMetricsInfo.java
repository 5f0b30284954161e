/*
 * Holds one session's metrics context, temporary output file and registered output, so a later
 * request can take them up again, and releases all three in delete. ServerMetrics builds it from
 * thread state, and setSessionMetricsContext reads the context, file and output back when a
 * request joins the session.
 */
package com.elverel.core.metrics;

import com.elverel.nativeapi.dll.MetricsContext;
import com.elverel.nativeapi.dll.MetricsOutput;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.FileCopyUtils;

public class SessionMetricsInfo {
    private MetricsContext m_sessionMetricsContext;
    private File m_metricsOutputFile;
    private MetricsOutput m_metricsOutput;

    public SessionMetricsInfo(MetricsContext sessionRootContext,
                              File metricsOutputFile,
                              MetricsOutput metricsOutput) {
        m_sessionMetricsContext = sessionRootContext;
        m_metricsOutputFile = metricsOutputFile;
        m_metricsOutput = metricsOutput;
    }

    public void delete() {
        if (m_sessionMetricsContext != null) {
            // Attaches the context to the calling thread, then closes it and drops the reference,
            // so a second delete skips it.
            m_sessionMetricsContext.AttachToThread();
            m_sessionMetricsContext.Close();
            m_sessionMetricsContext = null;
        }
        if (m_metricsOutputFile != null) {
            m_metricsOutputFile.delete();
        }
        if (m_metricsOutput != null) {
            m_metricsOutput.Unregister();
            m_metricsOutput = null;
        }
    }

    public List<String> getErrors() {

        // Throws IllegalStateException when the session never got a registered output.
        if (m_metricsOutput == null) {
            throw new java.lang.IllegalStateException("Metrics session context cannot be null");
        }

        List<String> errors = new ArrayList<String>();

        return errors;
    }

    public MetricsContext getMetricsContext() {
        return m_sessionMetricsContext;
    }

    /**
     * Copies the session's tab file to target, passing copy failures on as IOException.
     */
    public void getMetricsOutput(File target) throws IOException {
        FileCopyUtils.copy(m_metricsOutputFile, target);
    }

    public File getMetricsOutputFile() {
        return m_metricsOutputFile;
    }

    public MetricsOutput getMetricsOutput() {
        return m_metricsOutput;
    }
};
