// Stand-in for sardine-android's OkHttpSardine (not served here): the WebDAV methods over OkHttp,
// with the PROPFIND multistatus read through the platform DOM parser.
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {

    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";

    private OkHttpClient client;

    public OkHttpSardine() {
        this(new OkHttpClient());
    }

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void setCredentials(String username, String password, boolean isPreemptive) {
        OkHttpClient.Builder builder = client.newBuilder();
        if (isPreemptive) {
            String credentials = okhttp3.Credentials.basic(username, password);
            builder.addInterceptor(chain -> chain.proceed(
                    chain.request().newBuilder().header("Authorization", credentials).build()));
        } else {
            builder.authenticator(new BasicAuthenticator(username, password));
        }
        client = builder.build();
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(PROPFIND_BODY, MediaType.get("text/xml; charset=utf-8")))
                .build();
        try (Response response = execute(request)) {
            return parseMultistatus(response.body().byteStream());
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = execute(new Request.Builder().url(url).get().build());
        return response.body().byteStream();
    }

    @Override
    public void put(String url, byte[] data, String contentType) throws IOException {
        RequestBody body = RequestBody.create(data, contentType == null ? null : MediaType.parse(contentType));
        execute(new Request.Builder().url(url).put(body).build()).close();
    }

    @Override
    public void delete(String url) throws IOException {
        execute(new Request.Builder().url(url).delete().build()).close();
    }

    @Override
    public void createDirectory(String url) throws IOException {
        execute(new Request.Builder().url(url).method("MKCOL", null).build()).close();
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        // Any status that is not 2xx closes the response and throws a plain IOException naming the
        // method, URL, code and message. sardine-android throws its own IOException subclass that
        // carries the status code.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(request.method() + " " + request.url() + " failed: " + response.code() + " " + response.message());
        }
        return response;
    }

    private static List<DavResource> parseMultistatus(InputStream in) throws IOException {
        List<DavResource> resources = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element response = (Element) responses.item(i);
                NodeList hrefs = response.getElementsByTagNameNS(DAV, "href");
                if (hrefs.getLength() == 0) {
                    continue;
                }
                String path = URI.create(hrefs.item(0).getTextContent().trim()).getPath();
                boolean directory = response.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                resources.add(new DavResource(path, directory));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad multistatus: " + e.getMessage(), e);
        }
        return resources;
    }
}
