package com.elverel.domain.siteinvitenotifications.templateProcessor;

import java.util.Map;

/**
 * Turns a model into HTML text for the recommendations section of an email.
 */
public interface ITemplateProcessor {
    /**
     * Processes the deployed ftl email template for recommendations and additional details
     * @param model - UI models to replace ${} templates in the HTML files
     * @return the fully instantiated HTML text from the ftl templates
     */
    String processRecommendations(Map<String, Object> model);
}
