<#-- The gateway's httpd.conf, rendered by com.elverel.gateway.HttpdConf from the node settings (config) and
     the instances of the services that the gateway watches (instances). Paths are under ServerRoot, the
     service's apache folder. -->
Listen 127.0.0.1:${config["worker" + config["worker_id"] + ".gateway.port"]}
<#-- the status port, where the cluster controller's gateway monitor asks -->
<#if config["worker" + config["worker_id"] + ".gateway.status.port"]??>
Listen 127.0.0.1:${config["worker" + config["worker_id"] + ".gateway.status.port"]}
</#if>
ServerName localhost
PidFile logs/httpd.pid
ErrorLog logs/error.log
LoadModule mpm_event_module modules/mod_mpm_event.so
LoadModule authz_core_module modules/mod_authz_core.so
LoadModule proxy_module modules/mod_proxy.so
LoadModule proxy_http_module modules/mod_proxy_http.so
<#macro proxies>
<#list instances as service, serviceInstances>
<#if serviceInstances?has_content && serviceInstances[0].getPort("primary")??>
ProxyPass "/${service}/" "http://${serviceInstances[0].host}:${serviceInstances[0].getPort("primary")?c}/${service}/"
</#if>
</#list>
</#macro>
<@proxies/>
<#-- TLS (ssl.enabled): the files GatewayConfigurationDeployer writes to the config folder's security from the node
     settings (CONFIG_DIR: HttpdManager defines it); with
     ssl.client_certificate_login.required the client's certificate is checked against ssl.cacert.file and handed on
     (PEM with line ends as %0a, as ClientAppUtils reads it) with its subject CN -->
<#if (config["ssl.enabled"]!"false")?string == "true">
LoadModule ssl_module modules/mod_ssl.so
LoadModule headers_module modules/mod_headers.so
Listen 127.0.0.1:${config["ssl.port"]}
<VirtualHost 127.0.0.1:${config["ssl.port"]}>
SSLEngine on
SSLCertificateFile "${r"${CONFIG_DIR}"}/security/${config["ssl.cert.file_name"]}"
SSLCertificateKeyFile "${r"${CONFIG_DIR}"}/security/${config["ssl.key.file_name"]}"
<#if (config["ssl.chain.file_name"]!"")?has_content>
SSLCertificateChainFile "${r"${CONFIG_DIR}"}/security/${config["ssl.chain.file_name"]}"
</#if>
<#if (config["ssl.client_certificate_login.required"]!"false")?string == "true">
SSLCACertificateFile "${config["ssl.cacert.file"]}"
SSLVerifyClient require
SSLVerifyDepth 10
RequestHeader set X-Client-Certificate "expr=%{escape:%{SSL_CLIENT_CERT}}"
RequestHeader set X-Client-Subject-CN "%{SSL_CLIENT_S_DN_CN}s"
</#if>
<@proxies/>
</VirtualHost>
</#if>
