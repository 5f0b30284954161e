package com.elverel.api.webclient.viewmodels;

public abstract class ShareActivityAbstractViewOrCvViewModel {
    /**
     * Package-private, so only subclasses in this package can set the content type tag.
     */
    ShareActivityAbstractViewOrCvViewModel(int id, String contentType) {
        this.id = id;
        this.contentType = contentType;
    }

    public int id;

    /**
     * Share content type, such as "view" or "customizedview".
     */
    public String contentType;
}
