/*
 * Turns one browser navigation-timing report into derived durations and writes them as a single
 * JSON log line. logResults subtracts pairs of timestamps from the view model and collects the
 * results in an insertion-ordered map. It then serializes the map with Jackson and logs it at info
 * level, rethrowing a serialization failure as TableauRuntimeException.
 */
package com.elverel.api.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.api.webclient.viewmodels.NavigationTimingViewModel;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class NavigationTimingRecorder {
    private final Logger m_logger = LoggerFactory.getLogger(NavigationTimingRecorder.class);

    public void logResults(
            final NavigationTimingViewModel viewModel) {
        // LinkedHashMap keeps the JSON keys in the order they are put below.
        final Map<String, Object> values = new LinkedHashMap<>();
        // Each value is a later timestamp minus an earlier one, e.g. loadEventEnd 1500 and
        // navigationStart 1000 give endToEnd 500.
        values.put("endToEnd", viewModel.loadEventEnd - viewModel.navigationStart);
        values.put("requestStartToOnLoad", viewModel.loadEventStart - viewModel.requestStart);
        values.put("requestStartToDomContentLoaded", viewModel.domContentLoadedEventStart - viewModel.requestStart);
        values.put("redirect", viewModel.redirectEnd - viewModel.redirectStart);
        values.put("appCache", viewModel.domainLookupStart - viewModel.fetchStart);
        values.put("dns", viewModel.domainLookupEnd - viewModel.domainLookupStart);
        values.put("connect", viewModel.connectEnd - viewModel.connectStart);
        // A secureConnectionStart of 0 is logged as 0 instead of being subtracted from connectEnd.
        values.put("secureConnect", viewModel.secureConnectionStart == 0 ? 0 : viewModel.connectEnd - viewModel.secureConnectionStart);
        // Clamped so that a negative difference logs as 0.
        values.put("request", Math.max(0, (viewModel.responseStart - viewModel.requestStart)));
        values.put("response", viewModel.responseEnd - viewModel.responseStart);
        values.put("dom", viewModel.domComplete - viewModel.domLoading);

        final ObjectMapper mapper = new ObjectMapper();
        final String valuesJson;
        // A serialization failure is wrapped in an unchecked exception, so callers of logResults
        // need not handle IOException.
        try {
            valuesJson = mapper.writeValueAsString(values);
        } catch (final IOException e) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1611599412),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }

        m_logger.info("Page load times (ms): " + valuesJson);
    }
}
