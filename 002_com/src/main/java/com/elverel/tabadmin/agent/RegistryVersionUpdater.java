/*
 * On Windows only, copies the data directory version carried by each host record change event into
 * the machine-wide environment variables in the registry under HKEY_LOCAL_MACHINE. It subscribes
 * to the "inputStateChanges" bus in its constructor and unsubscribes when the bean is destroyed.
 * Each event leads to at most one registry write.
 */
package com.elverel.tabadmin.agent;

import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.util.WindowsCondition;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(WindowsCondition.class)
@SuppressFBWarnings(value = "SLF4J_PLACE_HOLDER_MISMATCH")
public class RegistryVersionUpdater
{
    private static Logger s_logger = LoggerFactory.getLogger(RegistryVersionUpdater.class);

    private final EventBus m_eventBus;

    @Autowired
    public RegistryVersionUpdater(@Qualifier("inputStateChanges") EventBus eventBus)
    {
        m_eventBus = eventBus;
        m_eventBus.register(this);
    }

    @PreDestroy
    public void stop()
    {
        m_eventBus.unregister(this);
    }

    @Subscribe
    public void hostRecordChanged(HostRecordChangedEvent event)
    {   
        // The version is written on every event, even when it matches the value already in the
        // registry.
        updateDataDirVersionInRegistry(event.getData().getDataDirVersion());
    }

    private void updateDataDirVersionInRegistry(String version)
    {
        // A null or empty version leaves the registry unchanged.
        if (Strings.isNullOrEmpty(version)) {
            return;
        }
        
        try {
            s_logger.info("Updating TABLEAU_SERVER_DATA_DIR_VERSION in registry to version {}.", version);
            Advapi32Util.registrySetStringValue(WinReg.HKEY_LOCAL_MACHINE,
                                                "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                                                "TABLEAU_SERVER_DATA_DIR_VERSION",
                                                version);
        } catch (Win32Exception e) {
            // The exception passed after the placeholder argument is logged as a throwable rather
            // than substituted into the message. Only Win32Exception is caught, so any other error
            // propagates to the event bus dispatch.
            s_logger.error("Failed to update TABLEAU_SERVER_DATA_DIR_VERSION to version {}", version, e);
        }
    }
}
