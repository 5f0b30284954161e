/*
 * Supplies the call's localization info as a call argument and logs its language and locale codes.
 * It reads the context's cached value, so repeated uses in one call resolve it only once.
 */
package com.elverel.api.webclient.remoting;

import com.elverel.domain.LocalizationInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LocalizationInfoParameterProvider implements IParameterProvider {
	private final Logger m_logger = LoggerFactory.getLogger(LocalizationInfoParameterProvider.class);

	public LocalizationInfoParameterProvider() {
	}

	@Override
	public Object getParameter(HttpCallContext callContext) {
	    LocalizationInfo localizationInfo = callContext.getLocalizationInfo();
		m_logger.info("Language: '" + localizationInfo.getLanguageCode() + "', locale: '" + localizationInfo.getLocaleCode() + "'");
		return localizationInfo;
	}
}
