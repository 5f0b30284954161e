/*
 * Builds the web client's Boolean setting updater by handing six specialized updaters to
 * MultiplexedSettingUpdater for Boolean values; Spring creates it as a component and injects each
 * collaborator.
 */
package com.elverel.api.webclient.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WebClientBooleanSettingUpdater extends MultiplexedSettingUpdater<Boolean> {
    @Autowired
    public WebClientBooleanSettingUpdater(
        UserServiceSettingUpdater userServiceSettingUpdater,
        ServerBooleanSettingUpdater globalBooleanSettingUpdater,
        ActiveDirectorySyncEnabler activeDirectorySyncEnabler,
        RefreshTokenEnabler refreshTokenEnabler,
        LinkedTaskSchedulingEnabledUpdater linkedTaskSchedulingEnabledUpdater,
        FlowParameterServerSettingsUpdater flowParameterServerSettingsUpdater
    ) {
        // The updaters reach the superclass in exactly this order.
        super(
            userServiceSettingUpdater,
            globalBooleanSettingUpdater,
            activeDirectorySyncEnabler,
            refreshTokenEnabler,
            linkedTaskSchedulingEnabledUpdater,
            flowParameterServerSettingsUpdater
        );
    }
}
