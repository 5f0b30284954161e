/*
 * Declares how to obtain an IZeusClient for a service app name, pod name and site LUID.
 */
package com.elverel.domain.online.services;

public interface IZeusClientFactory
{
    IZeusClient getZeusClient(String serviceAppName, String podName, String siteLuid);
}
