/*
 * Posts form parameters to a URL with Apache Commons HttpClient 3.x and returns the response body
 * as a string. The connection timeout and an optional proxy, with credentials, are read from
 * NETSConfig on every call. The URL-only overload trims the URL, picks a protocol constant from
 * its scheme and delegates. A non-200 status or any exception is logged and yields an empty
 * string, and the connection is released in finally either way.
 */
package com.lormeza.enets2.transaction.util;

import com.lormeza.enets2.transaction.umapi.NETSConfig;
import com.lormeza.enets2.transaction.umapi.logging.logger;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;

public class HttpClient {

    /**
     * Protocol codes chosen by the URL-only overload from the URL scheme.
     */
    public static final int HTTP_PROTOCOL = 0;
    public static final int HTTPS_PROTOCOL = 1;

    /**
     * Posts one "message" parameter to the URL given as the first argument, or to a default
     * address, and prints the body.
     */
    public static void main(String[] args) throws Exception {
        HashMap postParams = new HashMap();
        postParams.put("message", "Hello World!");

        String netsURL = null;

        if (args.length > 0) {
            netsURL = args[0];
        } else {
            netsURL = "https://www.yahoo.com";
        }

        System.out.println(sendAndReceive(netsURL, postParams));
    }

    public static String sendAndReceive(int protocol, String netsURL,
            HashMap postDataParams) {
        String returnString = "";
        PostMethod postMethod = null;
        try {
            org.apache.commons.httpclient.HttpClient post = new org.apache.commons.httpclient.HttpClient();
            // A missing useProxy setting becomes "", so the proxy is used only when the value is
            // "true", ignoring case.
            String useProxy = NETSConfig.get("useProxy") == null ? "" : NETSConfig
                    .get("useProxy").trim();
            String proxyHost = "";
            int proxyPort = 0;
            String proxyUsername = "";
            String proxyPassword = "";
            // TimeOut is in minutes; a missing or non-numeric value throws NumberFormatException,
            // which the catch below turns into "".
            int timeout = Integer.parseInt(NETSConfig.get("TimeOut")); // Read timeout from config

            // Setting connection timeout(mins)
            HttpConnectionParams connParam = new HttpConnectionParams();
            // Minutes to milliseconds, e.g. TimeOut 2 gives 120000; this bounds only connection
            // setup.
            connParam.setConnectionTimeout(timeout * 60000);
            HttpClientParams clientParam = new HttpClientParams(connParam);
            post.setParams(clientParam);

            if (useProxy.equalsIgnoreCase("true")) {
                proxyHost = NETSConfig.get("proxyHost");
                proxyPort = Integer.parseInt(NETSConfig.get("proxyPort"));
                proxyUsername = NETSConfig.get("proxyUsername");
                proxyPassword = NETSConfig.get("proxyPassword");

                /** Using proxy for HTTP connection */
                post.getHostConfiguration().setProxy(proxyHost, proxyPort);

                // Credentials are set only when both username and password are non-empty, scoped
                // to the proxy host and port in any realm.
                if (proxyUsername != null && !proxyUsername.equals("")) {
                    if (proxyPassword != null && !proxyPassword.equals("")) {
                        /** Use credentials for proxy authentication (if enabled) */
                        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
                                proxyUsername, proxyPassword);
                        post.getState().setProxyCredentials(
                                new AuthScope(proxyHost, proxyPort,
                                        AuthScope.ANY_REALM), credentials);
                    }
                }
            }

            postMethod = new PostMethod(netsURL);

            // The array is sized to the map and filled in key-set order; keys are cast to String,
            // and value+"" turns a null value into the text "null".
            NameValuePair[] nameValuePair = new NameValuePair[postDataParams
                    .size()];
            Iterator it = postDataParams.keySet().iterator();
            int i = 0;

            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) postDataParams.get(key);
                nameValuePair[i] = new NameValuePair(key + "", value + "");
                i++;
            }

            postMethod.setRequestBody(nameValuePair);
 
            int statusCode = post.executeMethod(postMethod);

            // Only status 200 counts as success; any other code, including other 2xx codes, leaves
            // returnString empty.
            if (statusCode == HttpStatus.SC_OK) {
                returnString = postMethod.getResponseBodyAsString();
            } else {
                logger.error("HTTP status " + statusCode + " from " + netsURL);
            }
        } catch (Exception e) {
            returnString = "";
            logger.error("Exception " + e.toString() );
            logger.error(e, HttpClient.class);
        } finally {
            // Release the connection.
            try {
                // postMethod is still null if the failure came before the request object was
                // created.
                if (postMethod != null) {
                    postMethod.releaseConnection();
                }
            } catch (RuntimeException e) {
                logger.error(e, HttpClient.class);
            }
        }

        return returnString;
    }

    public static String sendAndReceive(String netsURL, HashMap postDataParams) {
        int protocol = HTTP_PROTOCOL;
        netsURL = netsURL.trim();
        
        if (netsURL.startsWith("https://")) {
            protocol = HTTPS_PROTOCOL;
        }
        
        return sendAndReceive(protocol, netsURL, postDataParams);
    }

}
