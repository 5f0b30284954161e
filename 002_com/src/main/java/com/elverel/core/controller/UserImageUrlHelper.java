package com.elverel.core.controller;

/**
 * Link to a user's image, served by the web client REST API ("/userImages/{id}").
 */
public final class UserImageUrlHelper
{
    private static final String USER_IMAGE_URL = "/vizportal/api/web/v1/userImages/%d";

    private UserImageUrlHelper()
    {
    }

    public static String getUserImageUrl(int userImageId)
    {
        return String.format(USER_IMAGE_URL, userImageId);
    }
}
