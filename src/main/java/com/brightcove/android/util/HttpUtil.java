/*
 * Builds GET and POST requests, sends each through a fresh default client, and turns responses
 * into text or status codes. The static request methods hand back the raw response, which the
 * caller must read and close. fetchString and post go through execute, which reads the body and
 * closes the response itself. Headers travel as a list that addHeader can start or extend before a
 * fetch or post.
 */
package com.brightcove.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls over Apache HttpClient. Each call gets its own client, so a response left unread
 * holds up no later call.
 */
public class HttpUtil {

    /**
     * @return the URL that the redirects from pUrl end at, pUrl itself when there are none.
     */
    public static String findRedirectedUrl(String pUrl) throws IOException {
        // The context records every redirect the client follows, so its last location is where the
        // chain ended; the response is closed at once without being read.
        HttpClientContext context = HttpClientContext.create();
        HttpClients.createDefault().execute(new HttpGet(pUrl), context).close();
        List<URI> redirects = context.getRedirectLocations();
        return (redirects == null || redirects.isEmpty()) ? pUrl
                : redirects.get(redirects.size() - 1).toString();
    }

    /**
     * The caller owns the returned response; pFollowRedirects must not be null, since it is
     * unboxed for setRedirectsEnabled.
     */
    public static HttpResponse makeGetRequest(String pUrl, HttpContext pContext,
            Boolean pFollowRedirects) throws IOException {
        HttpGet get = new HttpGet(pUrl);
        get.setConfig(RequestConfig.custom().setRedirectsEnabled(pFollowRedirects).build());
        return HttpClients.createDefault().execute(get, pContext);
    }

    public static int getHttpStatusCode(HttpResponse pResponse) {
        return pResponse.getStatusLine().getStatusCode();
    }

    public static InputStream getEntityContent(HttpResponse pResponse) throws IOException {
        return pResponse.getEntity().getContent();
    }

    /**
     * @return the body of a GET; IOException for a status other than 2xx.
     */
    public static String fetchString(String pUrl) throws IOException {
        return new HttpUtil().fetchString(pUrl, null);
    }

    public String fetchString(String pUrl, List<Header> pHeaders) throws IOException {
        return execute(new HttpGet(pUrl), pHeaders);
    }

    /**
     * @return the body of the response to a POST of pBody.
     */
    public String post(String pUrl, String pBody, List<Header> pHeaders) throws IOException {
        HttpPost post = new HttpPost(pUrl);
        post.setEntity(new StringEntity(pBody, "UTF-8"));
        return execute(post, pHeaders);
    }

    public List<Header> addHeader(List<Header> pHeaders, Header pHeader) {
        // A null list is replaced by a new one; otherwise the caller's own list is changed in
        // place and returned.
        List<Header> headers = (pHeaders == null) ? new ArrayList<Header>() : pHeaders;
        headers.add(pHeader);
        return headers;
    }

    private String execute(HttpRequestBase pRequest, List<Header> pHeaders) throws IOException {
        if (pHeaders != null) {
            for (Header header : pHeaders) {
                pRequest.addHeader(header);
            }
        }
        CloseableHttpResponse response = HttpClients.createDefault().execute(pRequest);
        try {
            // The body is read before the status is checked, so a non-2xx response is also
            // consumed in full before it is closed.
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Integer division keeps the status class: 204 gives 2 and passes, while 302 gives 3
            // and throws.
            if (getHttpStatusCode(response) / 100 != 2) {
                throw new IOException("HTTP " + getHttpStatusCode(response) + " from "
                        + pRequest.getURI());
            }
            return body;
        } finally {
            response.close();
        }
    }
}
