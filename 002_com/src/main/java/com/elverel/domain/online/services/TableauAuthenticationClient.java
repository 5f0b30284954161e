package com.elverel.domain.online.services;

import com.elverel.domain.online.notifications.IResourceChangeNotifier;
import com.elverel.domain.online.notifications.ResourceChangeNotification;
import com.elverel.domain.online.user.AuthUser;
import com.elverel.domain.online.user.FindOrCreateResult;
import com.elverel.domain.online.user.IAuthResult;
import com.elverel.domain.online.user.IAuthUser;
import com.elverel.domain.online.user.IAuthenticationClient;
import com.elverel.domain.online.user.ICreationContext;
import com.elverel.domain.online.user.IFindOrCreateResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * This class is an IoC-based singleton used to perform authentication of the current user.
 * If successfully authenticated, the current user is logged into Tableau Services.
 */
@Lazy
@Component("authClient")
public class TableauAuthenticationClient implements IAuthenticationClient, IResourceChangeNotifier
{
	/**
	 * Both clients are taken from the factory once, at construction. The bean itself is created
	 * lazily, on first use.
	 */
	private final TableauSSOClient 				 		m_ssoClient;
	private final SaaSFulfillmentClient 				m_fulfillmentClient;
	
	@Autowired
	public TableauAuthenticationClient(IClientFactory clientFactory)
	{
		m_ssoClient			= clientFactory.tableauSSOClientInstance();
		m_fulfillmentClient = clientFactory.saaSFulfillmentClientInstance();
	}

	/**
	 * From IAuthenticationClient
	 */
	@Override
	public boolean canCreateUsers() { return true; }

	/**
	 * Delegates to an internal client 
	 */
	@Override
	public IAuthResult authenticate(String name, String password) { return m_ssoClient.authenticate(name, password); }

	@Override
	public IAuthUser lookupUserByName(String name) { return m_ssoClient.lookupUserByName(name); }

	/**
	 * Looks up user details by ID. Returns a user if found, null otherwise.
	 */
	@Override
	public IAuthUser lookupUserById(String id) { return m_ssoClient.lookupUserById(id); }

	/**
	 * Invites a user to a site. The SaaS Fulfillment client will create an account if none exists for the provided name. Returns a user if it was created or found successfully, null otherwise.
	 */
	@Override
	public IFindOrCreateResult findOrCreateUser(String name, ICreationContext context)
	{
		// An AuthenticationException from inviteSiteUser is not caught here and reaches the
		// caller.
		SaaSFulfillmentClient.InviteSiteUserResult inviteResult = m_fulfillmentClient.inviteSiteUser(name, context);

		// if it failed -- return the result. The status will have the specific error for the invited user (if the inviter was at fault
		// this may show up as an unknown status).
		if (!inviteResult.getStatus().success())
		{
			// On a Zeus failure, the status mapped from Zeus's error code is kept and no user is
			// returned.
			return new FindOrCreateResult(null, inviteResult.getStatus());
		}

		// if it was successful -- look up the user in Tableau to know if the user was created at this point in time or if
		// we're just meeting them for the first time here (even something other than VizPortal may have created them
		// so this is the first time Tableau Server is finding the user)
		AuthUser user = m_ssoClient.lookupUserById(inviteResult.getUserId());

		// something went wrong -- since all went well up to this point I'm assuming the Fulfillment system is still
		// up and the inviter is not at fault but rather something else like SSO is broken. Report it as an unknown
		// status assuming it'll be resolved sometime soon. 
		if (user == null)
		{
			return new FindOrCreateResult(null, IFindOrCreateResult.Status.UNKNOWN);
		}

		// success!
		return new FindOrCreateResult(user, inviteResult.getStatus());
	}

	/**
	 * Communication and response failures are logged inside the fulfillment client and never
	 * thrown to the caller.
	 */
	@Override
	public void notifyResourceChange(ResourceChangeNotification resourceChangeNotification)
	{
		m_fulfillmentClient.notifyResourceChange(resourceChangeNotification);
	}
}
