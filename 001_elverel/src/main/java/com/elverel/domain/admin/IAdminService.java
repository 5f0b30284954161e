/*
 * Server administration queries: worker process listings and statuses, settings for signed-in and
 * anonymous callers, the host list, and checks of which server features are enabled.
 */
package com.elverel.domain.admin;

import com.elverel.domain.exception.ServerErrorException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IAdminService
{
    List<IWorkerProcessInfo> getAllWorkerProcessInfos(IAuthenticatedUser user, boolean considerActiveOnly);
    ISystemStatus getSystemStatus(IAuthenticatedUser user, boolean considerActiveOnly) throws Exception;
    /**
     * Picks out one process by host, process type and port, the same fields IWorkerProcessInfo
     * exposes.
     */
    IWorkerProcessStatus getWorkerProcessStatus(IAuthenticatedUser user, String host, String processType, int port) throws Exception;
    /**
     * ServerErrorException is checked, so callers must handle or declare it.
     */
    IServerSettings getServerSettings(IAuthenticatedUser user) throws ServerErrorException;
    /**
     * Takes no user and declares no exception, unlike getServerSettings.
     */
    IServerSettingsUnauthenticated getServerSettingsUnauthenticated();

  List<String> getAllHosts();

  boolean isGuestEnabledOnServer();

  boolean isFlowsEnabledOnServer();

  boolean isExtractEncryptionEnabled();

  boolean isPersonalSandboxEnabledOnServer();

  boolean isCatalogingEnabledOnServer();

  boolean isRunNowEnabledOnServer();

  boolean isExtractQueryConfigurationFeatureSupported();

  boolean isLinkedTaskSchedulingEnabledOnServer();

  boolean isLinkedTaskRunNowEnabledOnServer();

  boolean isFlowParametersEnabledOnServer();

  boolean isFlowParametersAnyTypeEnabledOnServer();
}
