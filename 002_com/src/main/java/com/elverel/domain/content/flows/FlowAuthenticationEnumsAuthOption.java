/*
 * Maps flow authentication options to the hyphenated strings used as command arguments, and maps
 * those strings back. Each constant stores its string and getCommandArgString returns it. forValue
 * scans all constants for the one whose string matches.
 */
package com.elverel.domain.content.flows;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

@SuppressWarnings("SpellCheckingInspection")
public enum FlowAuthenticationEnumsAuthOption {
    authOptionExplicit("auth-option-explicit"),
    authOptionExplicitUnindented("auth-option-explicit-unindented"),
    authOptionUseWindows("auth-option-use-windows"),
    authOptionWindowsPreferred("auth-option-windows-preferred"),
    authOptionTeradata("auth-option-teradata"),
    authOptionLdap("auth-option-ldap"),
    authOptionVirtualNode("auth-option-virtual-node"),
    authOptionOdata("auth-option-odata"),
    authOptionNone("auth-option-none"),
    authOptionKerberos("auth-option-kerberos"),
    authOptionIntegrated("auth-option-integrated"),
    authOptionUsername("auth-option-username"),
    authOptionUsernameAndPassword("auth-option-username-and-password"),
    authOptionSsl("auth-option-ssl"),
    authHdiEmulator("auth-hdi-emulator"),
    authHdiService("auth-hdi-service"),
    authHttp("auth-http"),
    authHttps("auth-https"),
    authOptionAccessNo("auth-option-access-no"),
    authOptionAccessYes("auth-option-access-yes"),
    authOauth("auth-oauth"),
    authForms("auth-forms"),
    /**
     * The only string here with uppercase letters; since forValue compares with equals, a lookup
     * must match its case exactly, so auth-third-party-sso would not match.
     */
    authThirdPartySso("auth-third-party-SSO"),
    authOptionInvalid("auth-option-invalid"),
    authOptionSamlIdp("auth-option-saml-idp")
    ;

    /**
     * Only the constructor assigns this, so each constant's string is fixed.
     */
    private String m_commandArgString;
    FlowAuthenticationEnumsAuthOption(String commandArgString){
        m_commandArgString = commandArgString;
    }

    public String getCommandArgString(){
        return m_commandArgString;
    }

    /**
     * Linear search over values() with case-sensitive equals, so auth-option-ldap returns
     * authOptionLdap. A null argument throws NullPointerException from strValue.equals; an unknown
     * string falls through the loop to the TableauRuntimeException.
     */
    public static FlowAuthenticationEnumsAuthOption forValue(String strValue) {
        for (FlowAuthenticationEnumsAuthOption val : values()) {
            if(strValue.equals(val.getCommandArgString()))
                return val;
        }

        throw new TableauRuntimeException("Unrecognized AuthenticationEnumsAuthOption value '" + strValue + "'",
                new ServerStatusInfo(new TableauErrorCode(-1762268154),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }
}
