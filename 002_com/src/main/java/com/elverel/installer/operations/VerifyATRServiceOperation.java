/*
 * Before install or upgrade, confirms that the activation service answers its health check, unless
 * the configuration turns that check off. The constructor decides whether the check is on and
 * builds the endpoint URL; setATRServiceHealthCheckUrl can replace that URL before perform runs.
 * perform calls isATRServiceHealthy. If the check fails, it prints a localized message naming the
 * platform's option for disabling the service and stops with the AtrHealthCheckFailure exit code.
 */
package com.elverel.installer.operations;

import com.sun.jna.Platform;
import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.InstallerException;
import com.elverel.installer.InstallerExitCode;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.Console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies that the ATR is available / healthy by making a request to <br/>
 * a well-known health check endpoint.
 */
public class VerifyATRServiceOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(VerifyATRServiceOperation.class);
    private static final String ATR_SERVICE_URL = "https://atr.licensing.example";
    private static final String HEALTH_CHECK_ENDPOINT = "/_status/healthz";
    private static final String ATR_SERVICE_HEALTH_CHECK_ENDPOINT = ATR_SERVICE_URL + HEALTH_CHECK_ENDPOINT;
    private static final String INCORRECT_ENDPOINT_ERROR = "Incorrect ATR Service health check endpoint.";
    private static final String ATR_SERVICE_NOT_AVAILABLE_ERROR = "ATR Service is not available.";
    static final String ATR_SERVICE_NOT_AVAILABLE_LOC_KEY =
            "installer.atr_service_not_available";
    /**
     * Inserted into the localized not-available message on Windows; the next constant is the Linux
     * form.
     */
    static final String DISABLE_ATR_PROPERTY_WINDOWS = "ACTIVATIONSERVICE=\"0\"";
    static final String DISABLE_ATR_PROPERTY_LINUX = "--no-activation-service";
    private boolean m_serverATREnabled;
    private URL m_atrServiceHealthCheckUrl;
    private LocalizedString m_loc;

    public VerifyATRServiceOperation(InstallerConfiguration configuration, LocalizedString loc) {
        super(configuration);
        String serverATRConfig = configuration.getServerAuthorizationToRunEnabled();
        // Only the value false, in any letter case, turns the check off. Null, empty or any other
        // value leaves it on.
        if (serverATRConfig != null && "false".equals(serverATRConfig.toLowerCase())) {
            m_serverATREnabled = false;
        } else {
            m_serverATREnabled = true;
        }
        m_loc = loc;
        // The URL is built from constants, so the catch runs only if those constants stop forming
        // a valid URL. It ends the install with the same exit code as a failed health check.
        try {
            m_atrServiceHealthCheckUrl = new URL(ATR_SERVICE_HEALTH_CHECK_ENDPOINT);
        }
        catch (MalformedURLException ex) {
            s_logger.error(INCORRECT_ENDPOINT_ERROR);
            throw new InstallerException(
                    INCORRECT_ENDPOINT_ERROR,
                    InstallerExitCode.AtrHealthCheckFailure);
        }
    }

    /**
     * Replaces the endpoint chosen in the constructor; it must be called before perform to take
     * effect.
     */
    public void setATRServiceHealthCheckUrl(URL url) {
        this.m_atrServiceHealthCheckUrl = url;
    }

    public void perform() {
        if (this.m_serverATREnabled) {
            if (!isATRServiceHealthy()) {
                s_logger.info(ATR_SERVICE_NOT_AVAILABLE_ERROR);
                final String atrNotAvailableMsg = this.m_loc
                    .getString(ATR_SERVICE_NOT_AVAILABLE_LOC_KEY,
                            Platform.isLinux() ? DISABLE_ATR_PROPERTY_LINUX : DISABLE_ATR_PROPERTY_WINDOWS);
                Console.infoString(System.lineSeparator() + atrNotAvailableMsg + System.lineSeparator());
                throw new InstallerException(
                    ATR_SERVICE_NOT_AVAILABLE_ERROR,
                    InstallerExitCode.AtrHealthCheckFailure);
            }
        }
    }

    /**
     * Only status 200 counts as healthy. The connection is cast to HttpsURLConnection, so the URL
     * needs the https scheme. Any IOException, whether from connecting or from reading the
     * response body, is logged and reported as unhealthy instead of propagating.
     */
    private boolean isATRServiceHealthy() {
        boolean success = false;
        try {
            // Check if ATR Service health check endpoint is available
            HttpsURLConnection connection = (HttpsURLConnection)m_atrServiceHealthCheckUrl.openConnection();
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            if(status == 200)
            {
                s_logger.info("Health check endpoint " + m_atrServiceHealthCheckUrl + " returns " + status);
                success = true;
            }
            else
            {
                // For any other status, the response body is read line by line and logged together
                // with the status code.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();
                s_logger.info("Health check endpoint " + m_atrServiceHealthCheckUrl + " returns " + status);
                s_logger.info("Health check error message: "+ content.toString());
            }
            connection.disconnect();
        }
        catch(IOException ex) {
            s_logger.info(ex.getMessage());
        }
        return success;
    }
}
