package com.elverel.api.webclient.viewmodels;

/**
 * Share activity view model for a shared view.
 */
public class ShareActivityViewViewModel extends ShareActivityAbstractViewOrCvViewModel {
    /**
     * The content type is always "view"; only the id varies.
     */
    public ShareActivityViewViewModel(int id) {
        super(id, "view");
    }
}
