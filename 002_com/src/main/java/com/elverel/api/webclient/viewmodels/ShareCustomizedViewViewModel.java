/*
 * Describes a shared customized view: the base class sets the content type to "customizedview",
 * and name, hidden flag and URL are added alongside.
 */
package com.elverel.api.webclient.viewmodels;

public class ShareCustomizedViewViewModel extends ShareActivityAbstractViewOrCvViewModel {
    public ShareCustomizedViewViewModel(int id, String name, boolean isHidden, String url) {
        super(id, "customizedview");
        this.name = name;
        this.isHidden = isHidden;
        this.url = url;
    }

    public String name;
    public boolean isHidden;
    public String url;
}
