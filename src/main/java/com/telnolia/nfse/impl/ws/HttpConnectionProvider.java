/*
 * Prepares a commons-httpclient client for one web service URL. For https URLs it sets the target
 * host with a certificate-backed protocol from WSUtils, then applies the proxy from
 * ParametroSistema. When a proxy user is set, configureAuthentication registers NTLM proxy
 * credentials together with a CredentialsProviderImpl; getPassword decodes the stored password for
 * both. The host configuration is built locally and assigned to the client only at the end, so
 * this must run before a method is executed.
 */
package com.telnolia.nfse.impl.ws;

import com.evbenix.sped.exception.CertificadoNotFoundException;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.ParametroSistema;
import com.evbenix.sped.webservice.util.WSUtils;
import com.telnolia.nfse.api.persistence.ParametroSistemaManager;

import g2ka.nfe.encode.cripto.Cripto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public final class HttpConnectionProvider {

    private static final Logger LOG = Logger.getLogger(HttpConnectionProvider.class);

    private static final String HTTPS_PROTOCOL = "https";

    @Inject
    private ParametroSistemaManager parametroSistemaManager;

    public void configureHttpClient(final HttpClient client, final String url, final Emitente emitente, final Boolean useCommonsSsl) {
        // This starts from the client's own configuration. If parsing the URL or finding the
        // certificate fails below, the error is only logged and this configuration is kept,
        // without the HTTPS protocol.
        HostConfiguration hConf = client.getHostConfiguration();

        try {
            URL verifyUrl = new URL(url);

            String protocol = verifyUrl.getProtocol();

            if(protocol != null && HTTPS_PROTOCOL.equalsIgnoreCase(protocol)) {
            	LOG.info("Conectando com SSL...");
                int sslPort = verifyUrl.getPort() == -1? 443 : verifyUrl.getPort();
                Protocol trustHttps = WSUtils.registerProtocol(emitente, useCommonsSsl);
                hConf.setHost(verifyUrl.getHost(), sslPort, trustHttps);
            } else {
                // Non-HTTPS URLs get a fresh configuration built from the whole URL string, which
                // drops whatever the client had.
                hConf = new HostConfiguration();
                hConf.setHost(url);
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        } catch (CertificadoNotFoundException e) {
            LOG.error(e.getMessage(), e);
        }

        ParametroSistema parametroSistema = parametroSistemaManager.findParametroSistema();

        // A blank server means a direct connection, and credentials are set up only when a proxy
        // user is also configured.
        if (StringUtils.isNotBlank(parametroSistema.getServer())) {
            LOG.debug("Definindo servidor de proxy...");
             hConf.setProxy(parametroSistema.getServer(), parametroSistema.getPort());

             if (StringUtils.isNotBlank(parametroSistema.getUser())) {
                 configureAuthentication(client, parametroSistema);
             }
        }

        client.setHostConfiguration(hConf);

    }

    private void configureAuthentication(HttpClient client, ParametroSistema parametroSistema) {
        // This is the workstation name used in the NTLM credentials if the local host name cannot
        // be resolved.
        String localAddress = "localhost";
        
        try {
            localAddress = InetAddress.getLocalHost().getCanonicalHostName();
            
        } catch (UnknownHostException e) {
            LOG.error(e.getMessage(), e);
        }

        LOG.debug("Setting Authentication...");

        // A null domain becomes empty, for these credentials and for the provider below: NTLM
        // credentials take no null domain.
        String domain = parametroSistema.getDomain() == null ? "" : parametroSistema.getDomain();

        Credentials credentials = new NTCredentials(parametroSistema.getUser(), getPassword(parametroSistema), localAddress, domain);

        // AuthScope(null, -1) matches any host and any port, so these credentials answer whichever
        // proxy challenges.
        client.getState().setProxyCredentials(new AuthScope(null, -1), credentials);

        List<String> authPrefs = new ArrayList<>(3);
        authPrefs.add("NTLM");
        authPrefs.add("Digest");
        authPrefs.add("Basic");
        
        // When the proxy offers several schemes, httpclient tries them in this order.
        client.getParams().setParameter("http.auth.scheme-priority", authPrefs);
        // The provider gets the same user, decoded password, workstation and domain as the
        // credentials above, but answers only the first challenge it receives.
        client.getParams().setParameter("http.authentication.credential-provider", new CredentialsProviderImpl(parametroSistema.getUser(), getPassword(parametroSistema), localAddress, domain));
    }

    /**
     * A null password stays null. If decoding throws, the failure is logged and the stored,
     * still-encoded value is returned.
     */
    private String getPassword(ParametroSistema parametroSistema) {
        String password = parametroSistema.getPassword();

        if (password != null) {
            try {
                password = Cripto.decode(password);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        return password;
    }
}
