/*
 * Registers one Spring bean per extract notification kind, each exposed as an
 * IUserNotificationEmailFormatter and differing only by the class chosen and the arguments passed.
 * The injected template URL provider is stored once and handed to every formatter except the
 * cancellation ones, which receive just their notification name. Failure and suspension beans
 * bundle a name, HTML and text template paths, a status message key and a title key into one
 * options object. Because all beans share one return type, Spring tells them apart only by bean
 * name, which defaults to the method name.
 */
package com.elverel.domain.extracts.usernotifications.emailformatters;

import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.email.IUserNotificationEmailFormatter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class ExtractUserNotificationEmailFormatterFactory
{
    @Autowired
    public ExtractUserNotificationEmailFormatterFactory(ExtractNotificationTemplateUrlProvider extractNotificationTemplateUrlProvider)
    {
        m_extractNotificationTemplateUrlProvider = extractNotificationTemplateUrlProvider;
    }

    @Bean
    IUserNotificationEmailFormatter getExtractRefreshCanceledEmailFormatter()
    {
        // Cancellation formatters take no URL provider, so these emails are built from the
        // notification name alone.
        return new ExtractJobCancellationUserNotificationEmailFormatter("ExtractRefreshCanceled");
    }

    @Bean
    IUserNotificationEmailFormatter getExtractCreationCanceledEmailFormatter()
    {
        return new ExtractJobCancellationUserNotificationEmailFormatter("ExtractCreationCanceled");
    }

    @Bean
    IUserNotificationEmailFormatter getExtractRefreshFailedEmailFormatter()
    {
        // Argument order is name, HTML template, text template, status message key, title key.
        ExtractJobFailureEmailFormatterOption options = new ExtractJobFailureEmailFormatterOption("ExtractRefreshFailed",
                "emailTemplates/extractRefreshFailureNotificationTemplate.html.ftl",
                "emailTemplates/extractRefreshFailureNotificationTemplate.text.ftl",
                "backgrounder.notification.failure.status",
                NotificationTemplate.ContentKey.TITLE.getLocalizedStringKey()
        );

        return new ExtractJobFailureUserNotificationEmailFormatter(m_extractNotificationTemplateUrlProvider, options);
    }

    @Bean
    IUserNotificationEmailFormatter getExtractRefreshSuspendedEmailFormatter()
    {
        // Same templates and title key as the refresh failure bean; only the name and the status
        // key ("suspended" instead of "failure") differ.
        ExtractJobFailureEmailFormatterOption options = new ExtractJobFailureEmailFormatterOption("ExtractRefreshSuspended",
                "emailTemplates/extractRefreshFailureNotificationTemplate.html.ftl",
                "emailTemplates/extractRefreshFailureNotificationTemplate.text.ftl",
                "backgrounder.notification.suspended.status",
                NotificationTemplate.ContentKey.TITLE.getLocalizedStringKey()
        );

        return new ExtractJobFailureUserNotificationEmailFormatter(m_extractNotificationTemplateUrlProvider, options);
    }

    @Bean
    IUserNotificationEmailFormatter getExtractCreationFailedEmailFormatter()
    {
        // Creation failure swaps in the creation templates and the EXTRACT_CREATION_TITLE key
        // instead of the generic TITLE key.
        ExtractJobFailureEmailFormatterOption options = new ExtractJobFailureEmailFormatterOption("ExtractCreationFailed",
                "emailTemplates/extractCreationFailureNotificationTemplate.html.ftl",
                "emailTemplates/extractCreationFailureNotificationTemplate.text.ftl",
                "backgrounder.notification.failure.status",
                NotificationTemplate.ContentKey.EXTRACT_CREATION_TITLE.getLocalizedStringKey()
        );

        return new ExtractJobFailureUserNotificationEmailFormatter(m_extractNotificationTemplateUrlProvider, options);
    }

    @Bean
    IUserNotificationEmailFormatter getExtractEncryptionFailedEmailFormatter()
    {
        // Encryption, decryption and rekey failures share one formatter class and differ only by
        // the name string passed here.
        return new ExtractEncryptDecryptRekeyFailedUserNotificationEmailFormatter(m_extractNotificationTemplateUrlProvider, "ExtractEncryptionFailed");
    }

    @Bean
    IUserNotificationEmailFormatter getExtractDecryptionFailedEmailFormatter()
    {
        return new ExtractEncryptDecryptRekeyFailedUserNotificationEmailFormatter(m_extractNotificationTemplateUrlProvider, "ExtractDecryptionFailed");
    }

    @Bean
    IUserNotificationEmailFormatter getExtractRekeyFailedEmailFormatter()
    {
        return new ExtractEncryptDecryptRekeyFailedUserNotificationEmailFormatter(m_extractNotificationTemplateUrlProvider, "ExtractRekeyFailed");
    }

    @Bean
    IUserNotificationEmailFormatter getExtractCreationSucceededV2EmailFormatter()
    {
        // Unlike the other constructors, this one receives no notification name.
        return new ExtractCreationSuccessUserNotificationV2EmailFormatter(m_extractNotificationTemplateUrlProvider);
    }

    @Bean
    IUserNotificationEmailFormatter getExtractCreationFailedV2EmailFormatter()
    {
        // Same templates and status key as ExtractCreationFailed, but it uses the generic TITLE
        // key rather than EXTRACT_CREATION_TITLE.
        ExtractJobFailureEmailFormatterOption options = new ExtractJobFailureEmailFormatterOption("ExtractCreationFailedV2",
                "emailTemplates/extractCreationFailureNotificationTemplate.html.ftl",
                "emailTemplates/extractCreationFailureNotificationTemplate.text.ftl",
                "backgrounder.notification.failure.status",
                NotificationTemplate.ContentKey.TITLE.getLocalizedStringKey()
        );

        return new ExtractJobFailureUserNotificationEmailFormatter(m_extractNotificationTemplateUrlProvider, options);
    }

    @Bean
    IUserNotificationEmailFormatter getExtractCreationCanceledV2EmailFormatter()
    {
        return new ExtractJobCancellationUserNotificationEmailFormatter("ExtractCreationCanceledV2");
    }

    /**
     * One provider instance is shared by every formatter built here that takes a provider.
     */
    private final ExtractNotificationTemplateUrlProvider m_extractNotificationTemplateUrlProvider;
}
