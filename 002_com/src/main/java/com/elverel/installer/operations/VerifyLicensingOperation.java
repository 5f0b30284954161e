/*
 * Checks the server's licensing before or during an upgrade, using the product keys and licensing
 * state reported by the server client. perform first decides whether the server is unlicensed. It
 * uses the reported licensing state, or, when that call fails with a server exception, whether any
 * product keys exist. A pre-flight run then aborts with a localized error that carries a help URL,
 * while any other run only prints a warning. Pre-flight runs also require at least one key whose
 * dates have not lapsed and, for a major version upgrade, a non-trial license.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.productversion.ProductVersion;
import com.elverel.tabadmin.TabadminServerException;
import com.elverel.tabadmin.cli.Console;
import com.elverel.tabadmin.cli.LicensingHelper;
import com.elverel.tabadmin.util.UrlHelper;
import com.elverel.tabadmin.webapp.viewmodels.LicensingStateType;
import com.elverel.tabadmin.webapp.viewmodels.ProductKeyInfoType;
import com.elverel.tabadmin.webapp.viewmodels.ProductKeysType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyLicensingOperation extends Operation<Void> {
  private static Logger s_logger = LoggerFactory.getLogger(VerifyLicensingOperation.class);
  private ServerApiFactory m_serverApiFactory;
  /**
   * When true, isMajorVersionUpgrade reports a major upgrade without comparing the configured
   * version strings.
   */
  private boolean m_isPreTsmUpgrade;
  /**
   * Chooses between failing with PreFlightCheckException and only warning about activation, and
   * alone decides whether the maintenance and trial checks run.
   */
  private boolean m_isPreFlightCheck;
  /**
   * Token passed to UrlHelper to look up the localized help link shown with the activation and
   * expiry errors.
   */
  private static final String S_INSTALLER_UPGRADE_LICENSE_TOKEN = "server-tsm-upgrade_license";

  public VerifyLicensingOperation(InstallerConfiguration configuration, ServerApiFactory serverApiFactory,
      boolean isPreTsmUpgrade, boolean isPreCheck) {
    super(configuration);
    m_serverApiFactory = serverApiFactory;
    m_isPreTsmUpgrade = isPreTsmUpgrade;
    m_isPreFlightCheck = isPreCheck;
    m_beforePerformMessageKey = "upgrader.licensing_verification";
    m_performFailedMessageKey = "upgrader.licensing_verification_failed";
  }

  @Override
  public void perform() {
    boolean notLicensed = false;
    // Resolved up front for the default locale so that both the exception and the console warning
    // can pass it as a message argument.
    String activationErrorUrl =
        UrlHelper.getUrlByToken(S_INSTALLER_UPGRADE_LICENSE_TOKEN, Locale.getDefault().toString());

    // Fetched before the state check because the fallback branch and the later pre-flight checks
    // all read these keys.
    ProductKeysType productKeys = m_serverApiFactory.getClient().getProductKeys();

    try {
      LicensingStateType licensingState = m_serverApiFactory.getClient().getLicensingState();
      // Both Licensed and NeedsRegistration count as licensed; every other state sets notLicensed.
      if (licensingState != LicensingStateType.Licensed
          && licensingState != LicensingStateType.NeedsRegistration) {
        notLicensed = true;
      }
    } catch (TabadminServerException e) {
      // Fall back to checking the product keys directly.
      if (productKeys.getItems().size() == 0) {
        // Without a licensing state, an empty key list is the only sign of being unlicensed; one
        // or more keys of any kind leaves notLicensed false.
        notLicensed = true;
      }
    }

    if (notLicensed) {
      if (m_isPreFlightCheck) {
        throw new PreFlightCheckException("Server needs to be properly activated to run upgrade.")
            .setMessageKey("upgrader.licensing_verification_error.needs_activation")
            .setMessageArgs(activationErrorUrl);
      } else {
        Console.warnLoc("upgrader.licensing_verification_warning.needs_activation", activationErrorUrl);
      }
    }

    // These checks run even when the server was found licensed, but only in pre-flight mode.
    if (m_isPreFlightCheck) {
      throwIfClearlyMaintenanceHasExpired(productKeys);

      if (isMajorVersionUpgrade()) {
        throwIfTrialLicense(productKeys);
      }
    }
  }

  private boolean isMajorVersionUpgrade() {
    // An upgrade from a pre-TSM version is always a major version upgrade.
    if (m_isPreTsmUpgrade) {
      return true;
    }

    String oldVersion = m_configuration.getOldVersion();
    String newVersion = m_configuration.getVersion();

    s_logger.info("Old Version: {} New Version: {}", oldVersion, newVersion);

    // Only the first dot-separated part is compared: old 2023.1.4 and new 2023.3.0 both give 2023,
    // so the upgrade is not major, while 2022.1.0 to 2023.1.0 is.
    String[] oldSplit = oldVersion.split("\\.");
    String[] newSplit = newVersion.split("\\.");

    if (oldSplit[0].equals(newSplit[0])) {
      // These are the same major version, so not a major version change.
      return false;
    } else {
      return true;
    }
  }

  /**
   * Throws a PreFlightCheckException if the license is a trial as the installer does not support
   * major version upgrades for trial licenses.
   */
  private void throwIfTrialLicense(ProductKeysType productKeys) {
    PreFlightCheckException noTrialUpgrade =
        new PreFlightCheckException("Server cannot be upgraded with a trial license.")
            .setMessageKey("upgrader.licensing_verification_error.trial");
    // isTrial is a boxed Boolean; when it is present it alone decides the outcome, and the serial
    // test below runs only when it is null.
    if (productKeys.isTrial() != null) {
      if (productKeys.isTrial()) {
        throw noTrialUpgrade;
      }
    } else {
      // Without the trial flag, a single key with the serial 'trial' is treated as a trial license.
      if (productKeys.getItems().size() == 1
          && productKeys.getItems().get(0).getSerial().equals("trial")) {
        throw noTrialUpgrade;
      }
    }
  }

  /**
   * Throws a PreFlightCheckException if the maintenance has clearly expired.
   */
  private void throwIfClearlyMaintenanceHasExpired(ProductKeysType productKeys) {
    // A key is kept only when isDateExpired is false for it, so a single unexpired key is enough
    // to pass.
    List<ProductKeyInfoType> validKeys = productKeys.getItems().stream()
        .filter(key -> !isDateExpired(key.getExpiration(), key.getMaintenance()))
        .collect(Collectors.toList());

    if (validKeys.isEmpty()) {
      String licenseExpiredUrl =
          UrlHelper.getUrlByToken(S_INSTALLER_UPGRADE_LICENSE_TOKEN, Locale.getDefault().toString());

      throw new PreFlightCheckException(
          "Server needs license without an expired date or expired maintenance date to run upgrade.")
              .setMessageKey("upgrader.licensing_verification_error.maintenance_expired")
              .setMessageArgs(licenseExpiredUrl);
    }
  }

  private boolean isDateExpired(String expirationDate, String maintenanceExpirationDate) {
    // These two values short-circuit the check, so the maintenance date of such a key is never
    // examined.
    if (expirationDate.equals("trial") || expirationDate.equals("permanent")) {
      // either 'trial' or 'permanent' are valid dates in which the
      // license never expires.
      return false;
    }

    // When the maintenance value is trial or permanent, the key counts as not expired whatever its
    // expiration date is.
    if (!maintenanceExpirationDate.equals("trial")
        && !maintenanceExpirationDate.equals("permanent")) {
      String buildDateString = ProductVersion.getBuildDate();
      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date buildDate = dateFormat.parse(buildDateString);

        // Two different cutoffs apply: the expiration date is compared with the current time and
        // the maintenance date with this build's date. For example, maintenance ending 2023-05-01
        // with build date 2023-06-15 is expired even if the license expiration lies in the future.
        return LicensingHelper.getDateFromISO8601String(expirationDate).before(new Date())
            || LicensingHelper.getDateFromISO8601String(maintenanceExpirationDate).before(buildDate);
      } catch (ParseException e) {
        // A malformed build date aborts the whole check instead of classifying the key either way.
        throw new PreFlightCheckException("The build date " + buildDateString
            + " is not in the expected format of yyyy-MM-dd.");
      }
    }
    return false;
  }
}
