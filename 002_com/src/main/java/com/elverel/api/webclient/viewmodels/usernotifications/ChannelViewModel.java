/*
 * Describes one channel for the client. Its id comes from the enum constant's name, and the label
 * and hint go into the UI block.
 */
package com.elverel.api.webclient.viewmodels.usernotifications;

import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.Locale;

public class ChannelViewModel extends DimensionViewModel {
    public ChannelViewModel(Constants.Channel ch, String label, String hint) {
        // Locale.ROOT keeps lower-casing independent of the server locale; a constant named EMAIL
        // would give the id email.
        super.setId(ch.name().toLowerCase(Locale.ROOT));
        super.setUi(new UIPropertiesViewModel(label, hint));
    }
}
