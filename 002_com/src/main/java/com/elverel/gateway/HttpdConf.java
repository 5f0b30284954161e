/*
 * Lists the httpd config templates to render. The main httpd.conf.ftl goes to httpd.conf with flag
 * true, and each template file in the httpd template subfolder goes to the target httpd folder
 * with flag false, named after the template minus its last extension.
 */
package com.elverel.gateway;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.process.ProcessConf;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

public class HttpdConf extends ProcessConf {
	
	public HttpdConf(ServiceEnvironment svcEnv) {
		super(svcEnv);
		TabServiceEnvironment env = TabServiceEnvironment.newEnvironment(svcEnv);
		Path templatesDir = env.getConfigTemplatesSourceDir();
		Path targetDir = env.getConfigTargetDir();
		addTempl(templatesDir.resolve("httpd.conf.ftl"), targetDir.resolve("httpd.conf"), true);
		
		Path templatesHttpdDir = templatesDir.resolve("httpd");
		Path targetHttpdDir = targetDir.resolve("httpd");
		for (File file : AppConfigUtils.getTemplateFilesFromDirectory(templatesHttpdDir)) {
			// removeExtension drops only the last extension, so a template named ssl.conf.ftl is
			// written as ssl.conf.
			String name = FilenameUtils.removeExtension(file.getName());
			addTempl(file.toPath(), targetHttpdDir.resolve(name), false);
		}
	}
}
