/*
 * Gives services the shared fulfillment and SSO client instances.
 */
package com.elverel.domain.online.services;

public interface IClientFactory {

    SaaSFulfillmentClient saaSFulfillmentClientInstance();

    TableauSSOClient tableauSSOClientInstance();

}
