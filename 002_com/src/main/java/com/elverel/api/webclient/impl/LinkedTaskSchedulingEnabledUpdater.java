/*
 * Applies linked-task server settings by mapping a setting name to a GlobalSetting entry and
 * passing the boolean value to the linked task service. getValidSettingNames returns exactly the
 * two names that updateServerSetting recognizes; any other name is logged as a warning and
 * ignored.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Carries out updates to server settings that pertain to Linked Tasks
 */
@Component
public class LinkedTaskSchedulingEnabledUpdater implements IServerSettingUpdater<Boolean>
{
    protected Logger m_logger = LoggerFactory.getLogger(LinkedTaskSchedulingEnabledUpdater.class);
    private final ILinkedTaskService m_linkedTaskService;

    @Autowired
    public LinkedTaskSchedulingEnabledUpdater(ILinkedTaskService linkedTaskService)
    {
        m_linkedTaskService = linkedTaskService;
    }

    /**
     * Runs in a transaction, joining one that is already active, which rolls back on any
     * exception, checked ones included. Names must match exactly through equals, and a null name
     * throws NullPointerException.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateServerSetting(IAuthenticatedUser user, String name, Boolean value)
    {
        GlobalSetting.Setting setting;
        if (name.equals(ServerSetting.LINKED_TASKS_ENABLED.getName())) {
            setting = GlobalSetting.Setting.LINKED_TASKS_ENABLED;
        }
        else if (name.equals(ServerSetting.LINKED_TASK_RUN_NOW_ENABLED.getName())) {
            setting = GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED;
        }
        else {
            // An unknown name returns without an error, so the caller gets no sign that nothing
            // was changed.
            m_logger.warn("Unrecognized server setting for linked tasks: " + name);
            return;
        }

        m_linkedTaskService.updateServerSetting(user, setting, value);
    }

    @Override
    public Collection<String> getValidSettingNames() {
        // This list must stay in step with the name branches in updateServerSetting.
        return Lists.newArrayList(ServerSetting.LINKED_TASKS_ENABLED.getName(), ServerSetting.LINKED_TASK_RUN_NOW_ENABLED.getName());
    }
}
