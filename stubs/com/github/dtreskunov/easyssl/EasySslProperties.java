// Stand-in for com.github.dtreskunov.easyssl.EasySslProperties of the easy-ssl library, which no
// served package provides: the PEM resources and settings an SSLContext is built from.
package com.github.dtreskunov.easyssl;

import java.time.Duration;
import java.util.List;

import org.springframework.core.io.Resource;

public class EasySslProperties {
    private List<Resource> caCertificate;
    private Resource certificate;
    private Resource key;
    private String keyPassword;
    private Duration refreshInterval;

    public List<Resource> getCaCertificate() {
        return caCertificate;
    }

    public void setCaCertificate(List<Resource> caCertificate) {
        this.caCertificate = caCertificate;
    }

    public Resource getCertificate() {
        return certificate;
    }

    public void setCertificate(Resource certificate) {
        this.certificate = certificate;
    }

    public Resource getKey() {
        return key;
    }

    public void setKey(Resource key) {
        this.key = key;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public Duration getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(Duration refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
