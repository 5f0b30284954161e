/*
 * Checks which localization key the localizer picks for two client publishing errors. The strings
 * proxy returns its first argument unchanged, so each exception's details show the chosen key
 * instead of translated text.
 */
package com.elverel.domain.publishing.service.operation_builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.publishing.orchestration.api.exceptions.ClientPublishingException;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exception.PublishingException;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ExceptionLocalizerTest {

    @Test
    void aProjectPublishRefusalKeepsItsOwnDetail() {
        ILocalizedStrings keys = (ILocalizedStrings) Proxy.newProxyInstance(ILocalizedStrings.class.getClassLoader(),
            new Class<?>[] {ILocalizedStrings.class}, (self, method, args) -> args[0]);
        ExceptionLocalizer localizer = new ExceptionLocalizer(keys);

        // The project permission refusal must map to the project key, not the datasource key that
        // the second error gets; either cast fails if apply returns another exception type.
        PublishingException project = (PublishingException) localizer.apply(
            new ClientPublishingException("VerifyProjectPublishPermissions.notPermitted", null), new LanguageCode("en"));
        PublishingException datasource = (PublishingException) localizer.apply(
            new ClientPublishingException("InternalGetDatasourceCommand.missingDatasource", null), new LanguageCode("en"));

        assertEquals("errors.permissions.publish.project.not_writable", project.getDetails());
        assertEquals("errors.permissions.publish.datasource.non_existent", datasource.getDetails());
    }
}
