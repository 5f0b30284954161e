/*
 * Declares the login and session contract of the client XML API: password, certificate, Kerberos,
 * SSO and PKCE sign-ins, logout, site switching, and quota and session lookups. Sign-in and
 * site-switch methods return a JAXBElement wrapping a LoginResponseViewModel, except
 * kerberosLogin, which wraps that element in a KerberosLoginResult. Every member except useSAML,
 * logout and createErrorResponse declares throws Exception.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.LoginResponseViewModel;
import com.elverel.api.clientxml.viewmodels.QuotaViewModel;
import com.elverel.api.clientxml.viewmodels.SessionInfoViewModel;
import com.elverel.api.clientxml.viewmodels.SiteSamlLoginViewModel;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.site.ISiteLimitedView;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.KerberosLoginResult;
import com.elverel.domain.user.auth.RemoteIPChain;

import java.util.Collection;

import javax.xml.bind.JAXBElement;

public abstract interface IClientXmlLoginAppService
{
  /**
   * Takes only a ClientType and returns a primitive boolean.
   */
  public abstract boolean useSAML(ClientType clientType);

  /**
   * Accepts both a password and an encryptedPassword with its keyId. It also takes the site
   * namespace, the caller's IP chain, the user agent, the target site and the client type.
   */
  public abstract JAXBElement<LoginResponseViewModel> login(String username, String password, String encryptedPassword, String keyId, String siteUrlNamespace, RemoteIPChain remoteIPChain, String userAgent, String targetSite, ClientType clientType, LanguageCode languageCode)
    throws Exception;

  /**
   * Works from an already authenticated user and a session id instead of credentials; includeSites
   * is a primitive flag.
   */
  public abstract JAXBElement<LoginResponseViewModel> xmlLoginInfo(IAuthenticatedUser user, boolean includeSites, String siteUrlNamespace, String sessionId, String userAgent, String targetSite, ClientType clientType)
    throws Exception;

  public abstract void logout(IAuthenticatedUser user);

  /**
   * Takes a collection of any ISiteLimitedView subtype and declares no checked exception.
   */
  public abstract JAXBElement<ErrorViewModel> createErrorResponse(Collection<? extends ISiteLimitedView> sites);

  /**
   * The certificate is passed as a String, and remoteIPChain comes first rather than after the
   * credentials as it does in login.
   */
  public abstract JAXBElement<LoginResponseViewModel> certificateLogin(RemoteIPChain remoteIPChain, String certificate, String siteUrlNamespace, ClientType clientType, String userAgent, String targetSite)
    throws Exception;

  /**
   * Wraps the login response in a KerberosLoginResult and, unlike certificateLogin, takes no
   * targetSite.
   */
  public abstract KerberosLoginResult<JAXBElement<LoginResponseViewModel>> kerberosLogin(String token, RemoteIPChain remoteIPChain, String siteUrlNamespace, String userAgent, ClientType clientType)
    throws Exception;

  /**
   * Has the same parameters as kerberosLogin but returns the bare JAXBElement.
   */
  public abstract JAXBElement<LoginResponseViewModel> ssoLogin(String token, RemoteIPChain remoteIPChain, String siteUrlNamespace, String userAgent, ClientType clientType)
    throws Exception;

  /**
   * Takes only the authorization code, the code verifier and the IP chain, with no site namespace
   * or client type.
   */
  public abstract JAXBElement<LoginResponseViewModel> pkceLogin(String authorizationCode, String codeVerifier, RemoteIPChain remoteIPChain)
    throws Exception;

  /**
   * contentType is passed as a String here.
   */
  public abstract JAXBElement<QuotaViewModel> getQuota(IAuthenticatedUser user, String siteUrlNamespace, String contentType)
    throws Exception;

  public abstract JAXBElement<SessionInfoViewModel> getSessionInfo(IAuthenticatedUser user, String siteUrlNamespace, String sessionId)
    throws Exception;

  /**
   * Returns the same login response type as login, given the target namespace and the IP chain.
   */
  public abstract JAXBElement<LoginResponseViewModel> switchSite(IAuthenticatedUser user, String siteUrlNamespace, RemoteIPChain remoteIPChain)
    throws Exception;

  /**
   * Takes no caller, only a site namespace.
   */
  public abstract JAXBElement<SiteSamlLoginViewModel> getSiteSamlLoginInfo(String siteUrlNamespace)
    throws Exception;
}
