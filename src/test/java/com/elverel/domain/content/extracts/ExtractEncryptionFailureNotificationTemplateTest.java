package com.elverel.domain.content.extracts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate.ContentKey;

import org.junit.jupiter.api.Test;

/**
 * The plain-text email opens with the encryption-failure title its helper sets.
 */
class ExtractEncryptionFailureNotificationTemplateTest {

    @Test
    void textOpensWithTheEncryptionFailureTitle() {
        // the helper's buildTemplate fills this slot, not the generic title
        ExtractEncryptionFailureNotificationTemplate template = new ExtractEncryptionFailureNotificationTemplate(null, new LanguageCode("en"));
        template.setContent(ContentKey.EXTRACT_ENCRYPTION_FAILURE_TITLE, "Extract encryption failed");
        template.setContent(ContentKey.SITE_NAME, "Site: Sales");

        assertTrue(template.getText().startsWith("Extract encryption failed" + System.lineSeparator()), template.getText());
    }
}
