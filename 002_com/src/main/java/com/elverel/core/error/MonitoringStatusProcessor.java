/*
 * Implements IErrorProcessor by copying the fields of a ServerStatusInfo into Monitoring
 * attributes, one attribute name per field. Fields that are null or blank are skipped so only
 * present values are written, and a null status info is logged and ignored.
 */
package com.elverel.core.error;

import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.server.status.reporting.IErrorProcessor;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MonitoringStatusProcessor implements IErrorProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitoringStatusProcessor.class);
    
    @Override
    public void process(ServerStatusInfo statusInfo) {
        if (statusInfo == null) {
            LOGGER.warn("cannot report issue - null status info object");
            return;
        }
        
        if (StringUtils.isNotBlank(statusInfo.getServiceName())) {
            Monitoring.setAttribute("statusServiceName", statusInfo.getServiceName());
        }

        if (statusInfo.getTableauErrorSource() != null) {
            Monitoring.setAttribute("errorSource", statusInfo.getTableauErrorSource().toString());
        }
        
        if (statusInfo.getTableauStatusCode() != null) {
            // The status code goes out twice: its numeric value under tableauStatusCode and its
            // toString text under tableauStatusCodeName.
            Monitoring.setAttribute("tableauStatusCode", statusInfo.getTableauStatusCode().getValue());
            Monitoring.setAttribute("tableauStatusCodeName", statusInfo.getTableauStatusCode().toString());
        }       

        if (StringUtils.isNotBlank(statusInfo.getTableauErrorCode().toString())) {
            Monitoring.setAttribute("tableauErrorCode", statusInfo.getTableauErrorCode().toString());
        }        
        
        // Extra attributes are passed as a read-only view, so Monitoring cannot change the map
        // held by statusInfo through it; an empty map is skipped.
        if (statusInfo.getAuxAttrs() != null && !statusInfo.getAuxAttrs().isEmpty()) {
            Monitoring.setAttributes(Collections.unmodifiableMap(statusInfo.getAuxAttrs()));
        }
    }
}
