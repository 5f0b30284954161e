package com.elverel.domain.notifications;

/**
 * A named piece of content of an email template: the placeholder it fills, the localized string
 * that supplies it, and whether that string is filled in without arguments (static content).
 */
public interface IContentKey
{
    String getPlaceholderName();

    String getLocalizedStringKey();

    boolean isStaticContent();
}
