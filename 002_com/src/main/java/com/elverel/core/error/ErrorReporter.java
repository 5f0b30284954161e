/*
 * Fans a ServerStatusInfo out to each registered IErrorProcessor, catching and logging a
 * processor's failure so the rest still run. Processors come from the constructor list or are
 * added later with addErrorReporter.
 */
package com.elverel.core.error;

import com.elverel.server.status.reporting.IErrorProcessor;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ErrorReporter {

    private List<IErrorProcessor> m_errorProcessors;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorReporter.class);
    
    /**
     * With no IErrorProcessor beans Spring can use this constructor, leaving the list null until
     * addErrorReporter creates it.
     */
    @Autowired(required = false)
    public ErrorReporter() {
    }

    @Autowired(required = false)
    public ErrorReporter(List<IErrorProcessor> errorProcessors) {
        m_errorProcessors = errorProcessors;
    }
    
    public synchronized void addErrorReporter(IErrorProcessor errorProcessor) {
        if (m_errorProcessors == null) {
            m_errorProcessors = new ArrayList<>();
        }
        m_errorProcessors.add(errorProcessor);
    }
    
    public void report(ServerStatusInfo error) {
        // Both null and empty lists count as no processors; the error is only logged, not passed
        // on.
        if (m_errorProcessors == null || m_errorProcessors.size() <= 0) {
            LOGGER.error("No ErrorProcessors found.");
            return;
        }

        for(IErrorProcessor errorProcessor: m_errorProcessors) {
            try {
                errorProcessor.process(error);
            } catch(Exception e){
                LOGGER.error(String.format("Unable to report server status: %s.", error), e);
            }
        }
    }
}
