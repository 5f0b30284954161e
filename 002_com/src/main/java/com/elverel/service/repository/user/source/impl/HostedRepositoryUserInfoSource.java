package com.elverel.service.repository.user.source.impl;

import com.elverel.service.repository.RepositoryFlavor;

/**
 * The credentials of a hosted deployment's repository, which is always a packaged one configured
 * like any other.
 */
public class HostedRepositoryUserInfoSource extends BasicRepositoryUserInfoSource {

    public HostedRepositoryUserInfoSource() {
        super(RepositoryFlavor.PACKAGED);
    }
}
