/*
 * Builds a simple user view model by looking up the user's fully qualified name through the user
 * service, then passing it with the user to the view object factory.
 */
package com.elverel.api.clientxml.viewmodels;

import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SimpleUserViewModelFactory {

    @Autowired
    public SimpleUserViewModelFactory(
        IUserService userService,
        ViewObjectFactory viewObjectFactory) {

        m_userService = userService;
        m_viewObjectFactory = viewObjectFactory;
    }

    public SimpleUserViewModel createViewModel(
        IUser viewOwner) {

        // The name is looked up by the user's id, so viewOwner must not be null.
        String fullyQualifiedName = m_userService.getFullyQualifiedName(viewOwner.getId());
        return m_viewObjectFactory.createUserViewModel(viewOwner, fullyQualifiedName);
    }

    private final IUserService m_userService;
    private final ViewObjectFactory m_viewObjectFactory;
}
