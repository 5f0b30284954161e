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
<#list instances as service, serviceInstances>
<#if serviceInstances?has_content && serviceInstances[0].getPort("primary")??>
ProxyPass "/${service}/" "http://${serviceInstances[0].host}:${serviceInstances[0].getPort("primary")?c}/${service}/"
</#if>
</#list>
