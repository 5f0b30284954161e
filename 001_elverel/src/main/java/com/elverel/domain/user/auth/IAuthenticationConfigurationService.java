package com.elverel.domain.user.auth;

public interface IAuthenticationConfigurationService {
}
