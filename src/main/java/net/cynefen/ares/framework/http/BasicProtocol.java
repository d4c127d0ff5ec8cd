/*
 * Sends HTTP requests through the shared OkHttpUtils client for the subclasses of this class, and
 * builds the values those requests carry. The header helpers assemble device-identifying headers,
 * and getBearerJWT signs a parameter map into a three-part token with HMAC-SHA256. The request
 * methods map an integer method code to the matching builder chain, then either block for a
 * Response or hand the outcome to a VmailCallBack. GET and HEAD send params as query parameters
 * and POST sends them as form fields unless a non-form media type is given, while PUT, DELETE and
 * PATCH send them as a JSON body from createBody. Every request carries a tag, so cancelWithTag
 * can drop all pending calls that share it.
 */
package net.cynefen.ares.framework.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.framework.util.Base64Utils;
import net.cynefen.ares.framework.util.DeviceIdUtil;
import net.cynefen.ares.framework.util.HMACSHA256;
import net.cynefen.ares.framework.util.MapUtils;
import net.cynefen.ares.framework.util.SystemTool;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class BasicProtocol {
    /**
     * Method codes for the requestTyper and requsettType arguments. A value outside 0 to 5 matches
     * no case, so the synchronous methods return null and the asynchronous ones send nothing.
     */
    public final static int GET = 0;
    public final static int POST = 1;
    public final static int PUT = 2;
    public final static int HEAD = 3;
    public final static int DELETE = 4;
    public final static int PATCH = 5;


    /**
     * Default header values. These fields are public, static and not final, so reassigning one
     * changes every header map built afterwards.
     */
    public static String XAPPKEY = "EYOU_MAIL";
    public static String XDEVICETYPE = "MOBILE_CLIENT";

    /**
     * Returns a new map holding X-App-Key, X-Device-ID, X-Device-Type and X-Device. X-Device is
     * URL-encoded as UTF-8 so spaces or non-ASCII characters in a device name stay legal in a
     * header, for example "My Phone" becomes "My+Phone". If encoding throws, the map keeps only
     * the entries already put.
     */
    protected HashMap<String, String> getBaseHeaders(Context context) {

        HashMap<String, String> baseHeaders = new HashMap<>();
        try {
            baseHeaders.put("X-App-Key", XAPPKEY);
            baseHeaders.put("X-Device-ID", DeviceIdUtil.getDeviceId(context));
            baseHeaders.put("X-Device-Type", XDEVICETYPE);
            baseHeaders.put("X-Device", URLEncoder.encode(SystemTool.getDeviceName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // getDeviceId is called again here for the log line instead of reusing the header value.
        Log.d("====>DeviceInfo  X-Device-ID", DeviceIdUtil.getDeviceId(context));
        Log.d("====>DeviceInfo  X-Device ", SystemTool.getDeviceName());
        return baseHeaders;
    }

    /**
     * Same as getBaseHeaders except for X-App-Key, where a blank appKey (null, empty or whitespace
     * only, per StringUtils.isNotBlank) falls back to XAPPKEY.
     */
    protected HashMap<String, String> getBaseHeadersAppKey(Context context, String appKey) {

        HashMap<String, String> baseHeaders = new HashMap<>();
        try {
            if (StringUtils.isNotBlank(appKey)) {
                baseHeaders.put("X-App-Key", appKey);
            } else {
                baseHeaders.put("X-App-Key", XAPPKEY);
            }
            baseHeaders.put("X-Device-ID", DeviceIdUtil.getDeviceId(context));
            baseHeaders.put("X-Device-Type", XDEVICETYPE);
            baseHeaders.put("X-Device", URLEncoder.encode(SystemTool.getDeviceName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("====>DeviceInfo  X-Device-ID", DeviceIdUtil.getDeviceId(context));
        Log.d("====>DeviceInfo  X-Device ", SystemTool.getDeviceName());
        return baseHeaders;
    }

    /**
     * Produces "header.body.signature". The header is the fixed JSON {alg: HS256, typ: JWT} and
     * the body is the JSON of bodyMap. Each is encoded as UTF-8, Base64-encoded and stripped of
     * newlines, and the signature is HMACSHA256.sha256_HMAC over "header.body" keyed with
     * appSecret. Any exception is logged and the method returns an empty string instead of
     * throwing, so callers must treat "" as failure.
     */
    protected String getBearerJWT(Map<String, String> bodyMap, String appSecret) {
        String jwt = new String();
        final Map<String, Object> headerClaims = new HashMap<String, Object>();
        headerClaims.put("alg", "HS256");
        headerClaims.put("typ", "JWT");
        String headerStr = JSON.toJSONString(headerClaims).trim();

        String bodyStr = "";
        // An empty bodyMap gets no timestamp, and its payload segment is the encoding of an empty
        // string.
        if (MapUtils.isEmpty(bodyMap)) {
            bodyStr = "";
        } else {
            // Writes the timestamp into the caller's own map, overwriting any existing "timestamp"
            // entry. The value is whole seconds as a decimal string, so 12345678 ms gives "12345".
            bodyMap.put("timestamp", System.currentTimeMillis() / 1000 + "");
            bodyStr = JSON.toJSONString(bodyMap).trim();
        }
        try {
            byte[] headerBytes = headerStr.getBytes("UTF-8");
            byte[] bodyBytes = bodyStr.getBytes("UTF-8");
            //编码base64
            String headerB64 = Base64Utils.encode(headerBytes).trim().replace("\n", "");
            String bodyB64 = Base64Utils.encode(bodyBytes).trim().replace("\n", "");
            //hmacsha256加密
            String jwt1 = headerB64 + "." + bodyB64;
            // The signature covers exactly the "header.body" string that is joined again below, so
            // any change to how headerB64 or bodyB64 is built must happen before this line.
            String signature = HMACSHA256.sha256_HMAC(jwt1, appSecret);
            //拼接jwt
            jwt = headerB64 + "." + bodyB64 + "." + signature;

            jwt.replace("\n", "");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Authorization>>>>>   fail ", e.getMessage());
        }
        return jwt.trim();

    }

    /**
     * 同步请求根据请求类型
     *
     * @param requestTyper 请求类型
     * @param bearerJWT    服务根据开发者APPKEY及签名颁发的JWT
     * @param url          请求URL
     * @param tag          请求标签
     * @param params       请求参数
     * @return 请求结果
     * @throws Exception
     */
    public Response synchronizationRequestByType(int requestTyper, String bearerJWT, String url, Object tag,
                                                 Map<String, String> params) throws Exception {
        // The token is wrapped in quotes as oauth oauth_token="<jwt>", the same format
        // prepareHeads builds. execute() blocks the calling thread, and its exceptions propagate
        // to the caller. The casts give back the concrete builder type so that params() can be
        // called after addHeader and url.
        Response response = null;
        switch (requestTyper) {
            case GET:
                // GET and HEAD use GetBuilder, which places params in the URL query rather than in
                // a body.
                response = ((GetBuilder) OkHttpUtils.get()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url))
                        .params(params)
                        .tag(tag)
                        .build()
                        .execute();
                break;
            // POST sends params as form fields. Unlike asynchronousRequestByHeaders, this method
            // has no JSON option.
            case POST:
                response = ((PostFormBuilder) OkHttpUtils.post()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url)
                )
                        .params(params)
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case PUT:
                // PUT, DELETE and PATCH ignore form encoding and always send createBody(params), a
                // JSON body.
                response = OkHttpUtils.put()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url)
                        .requestBody(createBody(params))
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case HEAD:
                response = ((GetBuilder) OkHttpUtils.head()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url))
                        .params(params)
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case DELETE:
                response = OkHttpUtils.delete()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url)
                        .requestBody(createBody(params))
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case PATCH:
                response = OkHttpUtils.patch()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url)
                        .requestBody(createBody(params))
                        .tag(tag)
                        .build()
                        .execute();
                break;
        }

        // Null when requestTyper is not one of the six codes. Otherwise the caller owns the OkHttp
        // Response and must close it.
        return response;
    }

    /**
     * 异步请求根据请求类型, 以 oauth token 作为 Authorization 头
     */
    protected <T> void asynchronousRequestByType(int requestTyper, String bearerJWT, String url, Object tag, Map<String, String> params, VmailCallBack vmailCallBack) {
        // Both log calls run before any request is built, so a null params throws
        // NullPointerException here and nothing is sent.
        Log.i("asynchronousRequestByType== ", url);
        Log.d("asynchronousRequestByType== ", params.toString());
        switch (requestTyper) {
            case GET:
                ((GetBuilder) OkHttpUtils.get()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url))
                        .params(params)
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case POST:
                ((PostFormBuilder) OkHttpUtils.post()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url)
                )
                        .params(params)
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case PUT:
                OkHttpUtils.put()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url)
                        .requestBody(createBody(params))
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case HEAD:
                ((GetBuilder) OkHttpUtils.head()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url))
                        .params(params)
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case DELETE:
                OkHttpUtils.delete()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url)
                        .requestBody(createBody(params))
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case PATCH:
                OkHttpUtils.patch()
                        .addHeader("Authorization", "oauth oauth_token=\"" + bearerJWT + "\"")
                        .url(url)
                        .requestBody(createBody(params))
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
        }
    }


    /**
     * Overload that fixes the media type to form-urlencoded, so a POST through it always takes the
     * form-field branch below.
     */
    protected <T> void asynchronousRequestByHeaders(final int requsettType, Map headers, String url, Object tag, Map<String, String> params, VmailCallBack vmailCallBack) {

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        asynchronousRequestByHeaders(requsettType, mediaType, headers, url, tag, params, vmailCallBack);


    }

    /**
     * 异步请求根据请求类型; POST 时非表单类型的参数以 JSON 字符串提交
     */
    protected <T> void asynchronousRequestByHeaders(final int requsettType, MediaType mediaType, Map headers, String url, Object tag, Map<String, String> params, VmailCallBack vmailCallBack) {
        // headers and params are dereferenced for logging first, so both must be non-null.
        Log.d("asynchronousRequestByHeaders== ", headers.toString());
        Log.i("asynchronousRequestByHeaders== ", url);
        Log.d("asynchronousRequestByHeaders== ", params.toString());
        switch (requsettType) {
            case GET:
                ((GetBuilder) OkHttpUtils.get()
                        .headers(headers)
                        .url(url))
                        .params(params)
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case POST:
                // The choice rests on an exact string match against the MediaType text. Only this
                // spelling sends form fields. Any other type, such as "application/json;
                // charset=utf-8", sends params as a fastjson JSON string labelled with that type,
                // and so does a form type spelled differently, for example with "UTF-8".
                if (mediaType.toString().equals("application/x-www-form-urlencoded; charset=utf-8")) {

                    ((PostFormBuilder) OkHttpUtils.post()
                            .headers(headers)
                            .url(url)
                    )
                            .params(params)
                            .tag(tag)
                            .id((int) System.currentTimeMillis())
                            .build()
                            .execute(vmailCallBack);

                } else {
                    ((PostStringBuilder) ((PostStringBuilder) OkHttpUtils
                            .postString()
                            .headers(headers)
                            .url(url))
                            .content(JSON.toJSONString(params))
                            .mediaType(mediaType)
                            .tag(tag)
                            .id((int) System.currentTimeMillis()))
                            .build()
                            .execute(vmailCallBack);
                }
                break;
            // PUT, DELETE and PATCH ignore the mediaType argument, and their body is always
            // labelled "application/json; charset=utf-8" by createBody.
            case PUT:
                ((OtherRequestBuilder) OkHttpUtils.put()
                        .headers(headers)
                        .url(url))
                        .requestBody(createBody(params))
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case HEAD:
                ((GetBuilder) OkHttpUtils.head()
                        .headers(headers)
                        .url(url))
                        .params(params)
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case DELETE:
                ((OtherRequestBuilder) OkHttpUtils.delete()
                        .headers(headers)
                        .url(url))
                        .requestBody(createBody(params))
                        .tag(tag)
                        .id((int) System.currentTimeMillis())
                        .build()
                        .execute(vmailCallBack);
                break;
            case PATCH:
                ((OtherRequestBuilder) OkHttpUtils.patch()
                        .headers(headers)
                        .url(url))
                        .requestBody(createBody(params))
                        .tag(tag)
                        .build()
                        .execute(vmailCallBack);
                break;
        }
    }

    /**
     * 同步请求根据请求类型
     *
     * @param requestTyper 请求类型
     * @param headers      请求头,如jwt
     * @param url          请求URL
     * @param tag          请求标签
     * @param params       请求参数
     * @return 请求结果
     * @throws Exception
     */
    public Response synchronizationRequestByHeaders(int requestTyper, Map headers, String url, Object tag,
                                                    Map<String, String> params) throws Exception {
        // Only the supplied headers map is sent, and no Authorization header is added here, so the
        // caller must include one if the server needs it. POST always sends form fields here.
        Response response = null;
        switch (requestTyper) {
            case GET:
                response = ((GetBuilder) OkHttpUtils.get()
                        .headers(headers)
                        .url(url))
                        .params(params)
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case POST:
                response = ((PostFormBuilder) OkHttpUtils.post()
                        .headers(headers)
                        .url(url)
                )
                        .params(params)
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case PUT:
                response = ((OtherRequestBuilder) OkHttpUtils.put()
                        .headers(headers)
                        .url(url))
                        .requestBody(createBody(params))
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case HEAD:
                response = ((GetBuilder) OkHttpUtils.head()
                        .headers(headers)
                        .url(url))
                        .params(params)
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case DELETE:
                response = ((OtherRequestBuilder) OkHttpUtils.delete()
                        .headers(headers)
                        .url(url))
                        .requestBody(createBody(params))
                        .tag(tag)
                        .build()
                        .execute();
                break;
            case PATCH:
                response = ((OtherRequestBuilder) OkHttpUtils.patch()
                        .headers(headers)
                        .url(url))
                        .requestBody(createBody(params))
                        .tag(tag)
                        .build()
                        .execute();
                break;
        }

        return response;
    }

    /**
     * 异步请求取消
     *
     * @param tag 请求TAG，用于取消
     */
    protected void cancelWithTag(Object tag) {
        // Cancels calls on the shared OkHttpUtils client whose tag equals this one, so unrelated
        // requests need distinct tags.
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * Holds only the Authorization header, in the same quoted oauth format used by
     * synchronizationRequestByType.
     */
    private HashMap<String, String> prepareHeads(String user_bearer_jwt) {
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Authorization", "oauth oauth_token=\"" + user_bearer_jwt + "\"");
        return headersMap;
    }

    /**
     * The body is always labelled as JSON. The JSON comes from Gson, while the non-form POST
     * branch uses fastjson, so the same map can serialize differently between the two paths.
     */
    private RequestBody createBody(Map<String, String> param) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mapToJson(param));
    }

    private String mapToJson(Map<String, String> param) {
        // Gson serializes a null map as the text "null", so the request still gets a body.
        String json = new Gson().toJson(param);
        return json;
    }
}
