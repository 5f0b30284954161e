/*
 * Linux-only component that listens on the input event bus for host record changes. It rewrites
 * the data directory version assignment in a shell environment file. The autowired constructor
 * registers the instance with the bus, and stop unregisters it at shutdown. The two-argument
 * constructor does not register, so its callers must register it or call hostRecordChanged
 * directly. Updates that carry an empty version, or that fail with an IOException, leave the file
 * as it was.
 */
package com.elverel.tabadmin.agent;

import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.util.LinuxCondition;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.annotation.PreDestroy;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Updates the data dir version in the environment file when the host record changes.
 */
@Component
@Conditional(LinuxCondition.class)
@SuppressFBWarnings(value = "SLF4J_PLACE_HOLDER_MISMATCH")
public class EnvironmentFileUpdater
{
    private static Logger s_logger = LoggerFactory.getLogger(EnvironmentFileUpdater.class);
    private final EventBus m_eventBus;
    /**
     * This default path is replaced only through the two-argument constructor.
     */
    private String m_environmentFilePath = "/etc/opt/tableau/tableau_server/environment.bash";

    @Autowired
    public EnvironmentFileUpdater(@Qualifier("inputStateChanges") EventBus eventBus)
    {
        m_eventBus = eventBus;
        m_eventBus.register(this);
    }

    /**
     * This constructor does not register with the bus, unlike the autowired one.
     */
    public EnvironmentFileUpdater(EventBus eventBus, String environemntFilePath)
    {
        m_eventBus = eventBus;
        m_environmentFilePath = environemntFilePath;
    }

    @PreDestroy
    public void stop()
    {
        m_eventBus.unregister(this);
    }

    @Subscribe
    public void hostRecordChanged(HostRecordChangedEvent event)
    {
        updateEnvironmentFileJava(event.getData().getDataDirVersion());
    }

     private void updateEnvironmentFileJava(String version)
    {
        // A null or empty version leaves the file untouched.
        if (Strings.isNullOrEmpty(version))
        {
            return;
        }

        try
        {
            s_logger.info("Updating environment file {} to version {}.", m_environmentFilePath, version);
            // The whole file is read, edited in memory and written back.
            String content = FileUtils.readFileToString(new File(m_environmentFilePath), StandardCharsets.UTF_8);
            content = replaceVersion(content, version);
            FileUtils.writeStringToFile(new File(m_environmentFilePath), content, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            // The error is logged and not rethrown, so the bus carries on delivering other events.
            s_logger.error("Failed to update environment file to version {}", version, e);
        }
    }

    private String replaceVersion(String content, String version)
    {
        // Because "." does not match a newline, the match runs only to the end of the line.
        // replaceAll rewrites every such line. $1 keeps the key and "=", and the new value is
        // wrapped in double quotes, so KEY=old with version 12 becomes KEY="12". If no line
        // matches, the content is written back unchanged.
        String replacePattern = "(TABLEAU_SERVER_DATA_DIR_VERSION=).*";
        String replacementString = "$1\"" + version + "\"";
        content = content.replaceAll(replacePattern, replacementString);
        return content;
    }
}
