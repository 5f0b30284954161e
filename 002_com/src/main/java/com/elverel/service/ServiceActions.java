package com.elverel.service;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * POJO to abstract what actions are available on a service.
 *
 */
@JsonDeserialize(builder=ServiceActions.Builder.class)
public final class ServiceActions
{
    private String m_run;
    private String m_stop;
    private String m_configure;
    private String m_install;
    private String m_uninstall;
    private String m_enable;
    private String m_disable;
    private String m_status;
    private String m_ziplogs;
    private String m_restore;
    private String m_backup;
    private String m_initialize;

    // Builder.
    private ServiceActions()
    { /* Nothing to do */ }

    /**
     * Get the command used to run the service.
     * @return the command to run the service
     */
    public String getRun()
    {
        return m_run;
    }

    /**
     * Get the command used to stop the service.
     * @return the command to stop the service
     */
    public String getStop()
    {
        return m_stop;
    }

    /**
     * Get the command used to configure the service.
     * @return the command to configure the service
     */
    public String getConfigure()
    {
        return m_configure;
    }

    /**
     * Get the command used to install the service.
     * @return the command to install the service
     */
    public String getInstall()
    {
        return m_install;
    }

    /**
     * Get the command used to uninstall the service.
     * @return the command to uninstall the service
     */
    public String getUninstall()
    {
        return m_uninstall;
    }

    /**
     * Get the command used to enable the service.
     * @return the command to enable the service
     */
    public String getEnable()
    {
        return m_enable;
    }

    /**
     * Get the command used to disable the service.
     * @return the command to disable the service
     */
    public String getDisable()
    {
        return m_disable;
    }

    /**
     * Get the command used to get the current execution status of the service.
     * @return the command to get the current status of the service
     */
    public String getStatus()
    {
        return m_status;
    }

    /**
     * Get the command use to create zip archive of service logs.
     * @return the command used to zip the service's logs
     */
    public String getZiplogs()
    {
        return m_ziplogs;
    }

    /**
     * Get the command used to restore the service.
     * @return the command used to restore the service
     */
    public String getRestore()
    {
        return m_restore;
    }

    /**
     * Get the command used to backup the service.
     * @return the command used to backup the service
     */
    public String getBackup()
    {
        return m_backup;
    }

    /**
     * Get the command used to initialize the service.
     * @return the command used to initialize the service
     */
    public String getInitialize()
    {
        return m_initialize;
    }


    @Override
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if(o == null || o.getClass() != getClass())
            return false;

        ServiceActions other = (ServiceActions)o;

        return new EqualsBuilder()
            .append(other.m_run, m_run)
            .append(other.m_stop, m_stop)
            .append(other.m_configure, m_configure)
            .append(other.m_install, m_install)
            .append(other.m_uninstall, m_uninstall)
            .append(other.m_enable, m_enable)
            .append(other.m_disable, m_disable)
            .append(other.m_status, m_status)
            .append(other.m_ziplogs, m_ziplogs)
            .append(other.m_restore, m_restore)
            .append(other.m_backup, m_backup)
            .append(other.m_initialize, m_initialize)
         .isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(17, 31)
            .append(m_run)
            .append(m_stop)
            .append(m_configure)
            .append(m_enable)
            .append(m_disable)
            .append(m_install)
            .append(m_uninstall)
            .append(m_status)
            .append(m_ziplogs)
            .append(m_restore)
            .append(m_backup)
            .append(m_initialize)
        .toHashCode();
    }

    /**
     * Builder for ServiceActions instances.
     */
    public static final class Builder
    {
        private ServiceActions m_target;

        /**
         * Constructs a new Builder instance for a ServiceActions.
         *
         */
        public Builder()
        {
           m_target = new ServiceActions();
        }

        /**
         * Build the ServiceActions instance.
         * @return the ServiceActions instance
         */
        public ServiceActions build()
        {
            return m_target;
        }

        /**
         * Set the "run" action for the service.
         * @param run the run action for the service
         * @return the Builder with its run action set to the supplied value
         */
        public Builder withRun(String run)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(run)), "run action cannot be null or empty");
            m_target.m_run = run;
            return this;
        }

        /**
         * Set the "stop" action for the service.
         * @param stop the stop action for the service
         * @return the Builder with its stop action set to the supplied value
         */
        public Builder withStop(String stop)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(stop)), "stop action cannot be null or empty");
            m_target.m_stop = stop;
            return this;
        }

        /**
         * Set the "configure" action for the service.
         * @param configure the configure action for the service
         * @return the Builder with its configure action set to the supplied value
         */
        public Builder withConfigure(String configure)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(configure)), "configure action cannot be null or empty");
            m_target.m_configure = configure;
            return this;
        }

        /**
         * Set the "install" action for the service.
         * @param install the install action for the service
         * @return the Builder with its install action set to the supplied value
         */
        public Builder withInstall(String install)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(install)), "install action cannot be null or empty");
            m_target.m_install = install;
            return this;
        }

        /**
         * Set the "uninstall" action for the service.
         * @param uninstall the uninstall action for the service
         * @return the Builder with its uninstall action set to the supplied value
         */
        public Builder withUninstall(String uninstall)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(uninstall)), "uninstall action cannot be null or empty");
            m_target.m_uninstall = uninstall;
            return this;
        }

        /**
         * Set the "enable" action for the service.
         * @param start the enable action for the service
         * @return the Builder with its enable action set to the supplied value
         */
        public Builder withEnable(String start)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(start)), "enable action cannot be null or empty");
            m_target.m_enable = start;
            return this;
        }

        /**
         * Set the "disable" action for the service.
         * @param stop the disable action for the service
         * @return the Builder with its disable action set to the supplied value
         */
        public Builder withDisable(String stop)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(stop)), "disable action cannot be null or empty");
            m_target.m_disable = stop;
            return this;
        }

        /**
         * Set the "status" action for the service.
         * @param status the status action for the service
         * @return the Builder with its status action set to the supplied value
         */
        public Builder withStatus(String status)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(status)), "status action cannot be null or empty");
            m_target.m_status = status;
            return this;
        }

        /**
         * Set the "ziplogs" action for the service (may be null or empty).
         * @param ziplogs the ziplogs action for the service
         * @return the Builder with its ziplogs action set to the supplied value
         */
        public Builder withZiplogs(String ziplogs)
        {
            m_target.m_ziplogs = ziplogs;
            return this;
        }

        /**
         * Set the "restore" action for the service.
         * @param restore the restore action for the service
         * @return the Builder with its restore action set to the supplied value
         */
        public Builder withRestore(String restore)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(restore)), "restore action cannot be null or empty");
            m_target.m_restore = restore;
            return this;
        }

        /**
         * Set the "backup" action for the service.
         * @param backup the backup action for the service
         * @return the Builder with its backup action set to the supplied value
         */
        public Builder withBackup(String backup)
        {
            Preconditions.checkArgument(!(Strings.isNullOrEmpty(backup)), "backup action cannot be null or empty");
            m_target.m_backup = backup;
            return this;
        }

        /**
         * Set the "initialize" action for the service (may be null or empty).
         * @param initialize the initialize action for the service
         * @return the Builder with its initialize action set to the supplied value
         */
        public Builder withInitialize(String initialize)
        {
            m_target.m_initialize = initialize;
            return this;

        }
    }

    /**
     * Enumeration of the actions that can be performed on a service as expressed by a ServiceActions instance.
     * @see ServiceActions
     */
    public static enum Enum
    {
        /**
         * The "run" actions run the service.
         */
        RUN,
        /**
         * The "stop" action stops the service.
         */
        STOP,
        /**
         * The "configure" action configures the service.
         */
        CONFIGURE,
        /**
         * The "install" action installs the service.
         */
        INSTALL,
        /**
         * The "uninstall" action uninstalls the service.
         */
        UNINSTALL,
        /**
         * The "enable" action enables the service.
         */
        ENABLE,
        /**
         * The "disable" action disables the service.
         */
        DISABLE,
        /**
         * The "status" action gets the status for the service.
         */
        STATUS,
        /**
         * The "ziplogs" action packages up the service's logs.
         */
        ZIPLOGS,
        /**
         * The "restore" action restores a service.
         */
        RESTORE,
        /**
         * The "backup" action backs up a service.
         */
        BACKUP,
        /**
         * The "initialize" action initializes a service.
         */
        INITIALIZE
    }

    /**
     * Given an {@link Enum} indicating which action is desired, return the action's command.
     * @param action the {@link Enum} for which action is desired
     * @return the command to perform the desired action
     */
    public String getAction(Enum action)
    {
        switch(action)
        {
            case RUN: return getRun();
            case STOP: return getStop();
            case CONFIGURE: return getConfigure();
            case INSTALL: return getInstall();
            case UNINSTALL: return getUninstall();
            case ENABLE: return getEnable();
            case DISABLE: return getDisable();
            case STATUS: return getStatus();
            case ZIPLOGS: return getZiplogs();
            case RESTORE: return getRestore();
            case BACKUP: return getBackup();
            case INITIALIZE: return getInitialize();
            default: throw new NotImplementedException(action+" not mapped to a getter");
        }
    }
}
