/*
 * Fetches a username and password for a safe and account from a remote secrets service over HTTPS
 * and caches them for the life of the JVM. The public getters check the shared static cache first
 * and call fetchCredential only on a miss. Each fetch builds its own HTTP client, authenticates by
 * POSTing the API key, turns the response into a token, and then reads one variable with that
 * token. The SSL context comes either from a bundled trust store or from a trust manager that
 * accepts any certificate, depending on the constructor flag.
 */
package com.elverel.test.secrets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialClient
{
    private static final String CONJUR_ADDRESS = "https://credstore.example";
    private static final String AUTH_URL_FORMAT = CONJUR_ADDRESS + "/authn/prod/%s/authenticate";
    private static final String READ_URL_FORMAT = CONJUR_ADDRESS + "/secrets/prod/variable/prod_vault/Prod/%s/";

    /**
     * The cache is static, so every instance shares it, keyed by getAccountKey. Plain HashMap
     * access is not synchronized.
     */
    private static Map<String, Credentials> credentialsCache = new HashMap<>();

    private static Logger logger = LoggerFactory.getLogger(CredentialClient.class);

    private String safeHost;
    private String apiKey;
    /**
     * When true, fetchCredential uses getSSLContextNoValidation instead of the keystore-backed
     * context.
     */
    private boolean disableSSLValidation = false;

    public CredentialClient(String safeHost, String apiKey, boolean disableSSLValidation) {
        this.safeHost = safeHost;
        this.apiKey = apiKey;
        this.disableSSLValidation = disableSSLValidation;
    }

    public CredentialClient(String safeHost, String apiKey) {
        this(safeHost, apiKey, false);
    }

    public static class Credentials {
        public final String username;
        public final String password;

        private Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Fetches both values when the key is absent or the cached password is empty. For example,
     * after getCredential("s","a") caches ("u",""), a later call here sees the empty password and
     * replaces the entry with a full fetch.
     */
    public Credentials getCredentials(String safeName, String account) {
        String key = getAccountKey(safeName, account);
        if (!credentialsCache.containsKey(key) || credentialsCache.get(key).password.isEmpty())
            credentialsCache.put(key, fetchCredentials(safeName, account, key));
            
        return credentialsCache.get(key);
    }

    /**
     * Fetches only when the key is absent. An entry already cached by getCredentials is returned
     * with its password included.
     */
    public Credentials getCredential(String safeName, String account) {
        String key = getAccountKey(safeName, account);
        if (!credentialsCache.containsKey(key))
        {
            // Only the username is fetched; the password is left empty.
            Credentials username_cred = new Credentials(fetchCredential(safeName, account, key, "username"),"");
            credentialsCache.put(key, username_cred);
        }
            
        return credentialsCache.get(key);
    }        

    private Credentials fetchCredentials(String safeName, String account, String key) {   
        String username = fetchCredential(safeName, account, key, "username");
        String password = fetchCredential(safeName, account, key, "password");
        return new Credentials(username, password);
    }

    private String fetchCredential(String safeName, String account, String key, String cred) {
   
        // A new SSL context and client are built for every single value fetched, so getCredentials
        // makes two full authenticate-and-read round trips.
        SSLContext sslContext = disableSSLValidation ? getSSLContextNoValidation() : getSSLContext();

        try (CloseableHttpClient client = HttpClients.custom()
                .setSSLContext(sslContext)
                .build()) {

            // safeHost is URL-encoded into the authenticate path. The API key is sent as the raw
            // text/plain body.
            HttpPost post = new HttpPost(String.format(AUTH_URL_FORMAT,
                URLEncoder.encode(safeHost, "UTF-8")));
            StringEntity body = new StringEntity(apiKey,
                ContentType.create("text/plain", "UTF-8"));
            post.setEntity(body);

            // The authenticate response body is Base64-encoded as a whole and used as the token
            // for the read request.
            String token = Base64.getEncoder().encodeToString(executeAndGetBody(client, post).getBytes());
            // The read URL is READ_URL_FORMAT filled with safeName, followed by account, "/" and
            // cred, e.g. ".../Prod/s/a/username".
            return executeAndGetBody(client, withAuth(new HttpGet(String.format(READ_URL_FORMAT, safeName) + account + "/" + cred), token));

        } catch (java.io.IOException e) {
            // Checked I/O failures are rethrown unchecked, so callers see a RuntimeException for
            // network, HTTP-status and SSL problems alike.
            throw new RuntimeException(e);
        }        
    }

    private static HttpUriRequest withAuth(HttpUriRequest request, String token) {
        request.addHeader("Authorization", "Token token=\"" + token + "\"");
        return request;
    }

    /**
     * Any status of 400 or above throws before the body is read. For example, a 401 gives "Request
     * failed (status code 401): " followed by the reason phrase. Statuses below 400, redirects
     * included, return whatever body came back.
     */
    private static String executeAndGetBody(HttpClient client, HttpUriRequest request) throws IOException {
    
        HttpResponse response = client.execute(request);
        if (response.getStatusLine().getStatusCode() >= 400)
            throw new RuntimeException("Request failed (status code " + response.getStatusLine().getStatusCode() + "): " + response.getStatusLine().getReasonPhrase());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        response.getEntity().writeTo(baos);

        return baos.toString();
    }
    
    /**
     * Joins the two names with an underscore, so ("s","a") becomes "s_a".
     */
    private static String getAccountKey(String safeName, String account) {
        return safeName + "_" + account;
    }

    public static SSLContext getSSLContext()  {

        try {

            KeyStore keyStore = KeyStore.getInstance("JKS");
            // The trust store is read from the classpath root of the running JAR.
            try (InputStream is = Credentials.class.getResourceAsStream("/conjur-client.jks")) {
                keyStore.load(is, "000000".toCharArray());
            }

            // The keystore is loaded only as trust material, so it is used to validate the
            // server's certificate chain. No client certificate is configured.
            SSLContext ctx = SSLContexts.custom()
                .loadTrustMaterial(keyStore, null)
                .build();

            return ctx;
        } catch (NoSuchAlgorithmException |  KeyManagementException |KeyStoreException | IOException | CertificateException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The server and client check methods do nothing, so any certificate chain is accepted during
     * the handshake.
     */
    public static SSLContext getSSLContextNoValidation()  {      
        try {
            TrustManager[] trustAllCerts =
            new TrustManager[] {
               new X509TrustManager() {
                  @Override
                  public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                     return null;
                  }
                  @Override
                  public void checkClientTrusted(X509Certificate[] certs, String authType) {
                  }
                  @Override
                  public void checkServerTrusted(X509Certificate[] certs, String authType) {
                  }
               }
            };
       
            // The context is initialised without key managers and with the single trust manager
            // above.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            return sc;

        } catch (NoSuchAlgorithmException |  KeyManagementException e) {
            throw new RuntimeException(e);
        }       
     }

}
