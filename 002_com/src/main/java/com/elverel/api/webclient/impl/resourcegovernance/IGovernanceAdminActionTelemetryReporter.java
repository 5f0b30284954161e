/*
 * Defines the contract for reporting governance admin actions to telemetry, plus enums naming the
 * kind of action and the level it targets. The implementation sends each enum value's toString,
 * which is the constant name, as an event property.
 */
package com.elverel.api.webclient.impl.resourcegovernance;

import com.elverel.core.configuration.GlobalSetting;

public interface IGovernanceAdminActionTelemetryReporter {
    void reportGovernanceAdminAction(final Action actionType,
                                     final Target targetType,
                                     final GlobalSetting.Setting limitType,
                                     final Integer limitValue,
                                     final Integer siteCount);

    enum Action {
        CREATE,
        EDIT,
        DELETE
    }

    enum Target {
        DEFAULT,
        SITE_DIRECT,
        SITE_CASCADING,
        PROJECT_DIRECT,
        PROJECT_CASCADING
    }
}
