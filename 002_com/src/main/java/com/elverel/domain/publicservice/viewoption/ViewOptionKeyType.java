/*
 * Turns a stored view-option key name and its string value into the matching Boolean flag on
 * ViewOptions. Each constant writes one field, parsing the value with Boolean.valueOf.
 */
package com.elverel.domain.publicservice.viewoption;

import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;

public enum ViewOptionKeyType {

    SHOW_BYLINE {
        @Override
        protected void addToViewOptions(String val, ViewOptions viewOptions) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text, or
            // null, gives false.
            viewOptions.showByline = Boolean.valueOf(val);
        }
    },
    SHOW_SHARE {
        @Override
        protected void addToViewOptions(String val, ViewOptions viewOptions) {
            viewOptions.showShareOptions = Boolean.valueOf(val);
        }
    },
    SHOW_WATERMARK {
        @Override
        protected void addToViewOptions(String val, ViewOptions viewOptions) {
            viewOptions.showWatermark = Boolean.valueOf(val);
        }
    },
    ALLOW_DATA_ACCESS {
        @Override
        protected void addToViewOptions(String val, ViewOptions viewOptions) {
            viewOptions.allowDataAccess = Boolean.valueOf(val);
        }
    };

    protected abstract void addToViewOptions(String val, ViewOptions viewOptions);

    /**
     * The key name is upper-cased and matched to a constant; for example "show_share" becomes
     * SHOW_SHARE and sets showShareOptions. An unknown name throws IllegalArgumentException.
     */
    public static void addToViewOptions(ViewOptionKey key, String val, ViewOptions viewOptions) {
        ViewOptionKeyType keyType = ViewOptionKeyType.valueOf(key.getName().toUpperCase());
        keyType.addToViewOptions(val, viewOptions);
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
