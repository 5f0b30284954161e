/*
 * Builds the Thrift Processor for the ClusterControllerStatusService endpoint, dispatching its
 * calls to the injected ControllerStatusServiceHandler.
 */
package com.elverel.cluster.controller.status;

import com.elverel.cluster.controller.status.endpoint.ClusterControllerStatusService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements the Status service for ClusterController endpoint
 */
@Component
public class ControllerStatusProcessor extends ClusterControllerStatusService.Processor<ClusterControllerStatusService.Iface>
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ControllerStatusProcessor.class);

    /**
     * Passes the handler through unchanged so the "Creating" message is logged before the base
     * constructor runs, since super must be called first.
     */
    private static <T> T log(T v)
    {
        S_LOGGER.info("Creating ControllerStatusProcessor");
        return v;
    }

    @Autowired
    public ControllerStatusProcessor(ControllerStatusServiceHandler handler)
    {
        super(log(handler));
        S_LOGGER.info("Created ControllerStatusProcessor");
    }

}
