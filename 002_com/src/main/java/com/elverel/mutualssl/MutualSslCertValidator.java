/*
 * Checks the CA certificate file used for mutual SSL when an instance is constructed. The
 * constructor stores the configuration and reads three settings from it: the file path, the
 * minimum RSA key size and the minimum elliptic-curve size. It builds one key validator for each
 * minimum and passes the path and validators to CertificateUtils. Every failure is rethrown as a
 * RuntimeException that names the path, so construction itself fails.
 */
package com.elverel.mutualssl;

import com.vallalor.certificates.CertificateUtils;
import com.vallalor.certificates.validation.exceptions.ValidationException;
import com.vallalor.certificates.validators.CertificateValidator;
import com.vallalor.certificates.validators.KeyValidator;
import com.vallalor.certificates.validators.impl.EcdsaEllipticCurveSizeValidator;
import com.vallalor.certificates.validators.impl.RsaKeySizeValidator;
import com.vallalor.core.config.IAppConfig;

import java.io.File;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MutualSslCertValidator {

    private final IAppConfig m_app;

    private static final String SSL_CLIENT_CERT_MIN_ALLOWED_ELLIPTIC_CURVE_SIZE = "ssl.client_certificate_login.min_allowed.elliptic_curve_size";
    private static final String SSL_CLIENT_CERT_MIN_ALLOWED_RSA_KEY_SIZE = "ssl.client_certificate_login.min_allowed.rsa_key_size";

    private static final String SSL_CACERT_FILE_PATH =  "ssl.cacert.file";
    private static final Logger S_LOGGER = LoggerFactory.getLogger(MutualSslCertValidator.class);

    public MutualSslCertValidator(IAppConfig appConfig)
    {
        m_app = appConfig;
        // m_app must be assigned before this call because validateCertificate reads every setting
        // through it; an instance exists only if no exception escaped.
        validateCertificate();
    }

    private void validateCertificate()
    {
        String path = m_app.getString(SSL_CACERT_FILE_PATH);
        try
        {
            S_LOGGER.debug(String.format("Loading cacert for Mutual SSL from %s ", path));
            File file = new File(path);

            // Both minimums are read inside the try, so an exception while reading either setting
            // falls to the last catch and is reported as a read error for the path.
            RsaKeySizeValidator rsaValidator = new RsaKeySizeValidator(m_app.getInt(SSL_CLIENT_CERT_MIN_ALLOWED_RSA_KEY_SIZE));
            EcdsaEllipticCurveSizeValidator ecdsaValidator = new EcdsaEllipticCurveSizeValidator(m_app.getInt(SSL_CLIENT_CERT_MIN_ALLOWED_ELLIPTIC_CURVE_SIZE));

            List<KeyValidator> keyValidators = new ArrayList<>();
            keyValidators.add(rsaValidator);
            keyValidators.add(ecdsaValidator);

            // This list stays empty, so only the two key validators are passed; the value returned
            // by getCertificateFromFile is discarded.
            List<CertificateValidator> certificateValidators = new ArrayList<>();
            CertificateUtils.getCertificateFromFile(file.getPath(), certificateValidators, keyValidators);
            S_LOGGER.debug("MutualSSL cacert validated");
        }
        catch (CertificateException ce)
        {
            throw new RuntimeException(
                    String.format("Error while trying to extract the certificate content from %s", path),
                    ce);
        }
        catch (ValidationException ve)
        {
            throw new RuntimeException(String.format("Certificate validation failed for the cert %s", path), ve);
        }
        catch (Exception e)
        {
            throw new RuntimeException(String.format("Error while trying to read certificate %s", path), e);
        }
    }
}
