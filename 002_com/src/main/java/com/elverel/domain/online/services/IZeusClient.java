package com.elverel.domain.online.services;

import com.vallalor.sus.SiteUserChangeNotification;

import org.springframework.http.HttpStatus;

/**
 * Client that sends site user change notifications to Zeus.
 */
public interface IZeusClient
{
    /**
     * Sends one notification and returns the HTTP status the call produced.
     */
    HttpStatus sendSiteUserNotification(SiteUserChangeNotification userNotification);
}
