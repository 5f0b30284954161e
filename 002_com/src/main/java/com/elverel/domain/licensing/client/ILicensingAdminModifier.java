package com.elverel.domain.licensing.client;

/**
 * The administrator's changes to the server's licenses: activation and return of product keys,
 * online or through offline request and response files.
 */
public interface ILicensingAdminModifier {

    void activate(String serial);

    void returnLicense(String serial);

    void resyncLicenses();

    void activateTrial();

    boolean processOfflineActivationResponse(String response);

    boolean processASRActivationResponse();

    void processOfflineReturnResponse(String response);

    String generateOfflineActivationRequest(String serialNumber);

    String generateOfflineReturnRequest(String serialNumber);
}
