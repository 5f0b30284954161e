/*
 * Holds one image URL, set at construction and returned unchanged.
 */
package com.elverel.api.webclient.viewmodels;

public class ProfilePictureViewModel {
    private final String m_imgUrl;

    public ProfilePictureViewModel(String imgUrl) {
        m_imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return m_imgUrl;
    }
}
