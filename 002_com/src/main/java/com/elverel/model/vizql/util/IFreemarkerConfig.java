package com.elverel.model.vizql.util;

import freemarker.template.Configuration;

/**
 * The FreeMarker configuration the viz server renders its templates with.
 */
public interface IFreemarkerConfig {

    Configuration getConfig();
}
