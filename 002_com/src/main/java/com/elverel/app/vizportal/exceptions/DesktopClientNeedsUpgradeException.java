/*
 * Exception that always carries the DESKTOP_CLIENT_NEEDS_UPGRADE error code and takes no
 * arguments.
 */
package com.elverel.app.vizportal.exceptions;

import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;

public class DesktopClientNeedsUpgradeException extends VizportalException {
    public DesktopClientNeedsUpgradeException() {
        super(VizportalErrorCode.DESKTOP_CLIENT_NEEDS_UPGRADE);
    }
}
