package com.zalvovan.twitter;

import android.text.TextUtils;
import android.util.Base64;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds OAuth 1.0a Authorization headers signed with HMAC-SHA1 for the token requests.
 */
public class TwitterNetwork {
    private static final String TAG = TwitterNetwork.class.getSimpleName();

    private static final String TWITTER_URL = "https://api.twitter.com";

    private static final String REQUEST_TOKEN_PATH = "/oauth/request_token";
    private static final String ACCESS_TOKEN_PATH = "/oauth/access_token";

    public static final String PARAM_SCREEN_NAME = "screen_name";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_CALLBACK = "oauth_callback";
    public static final String PARAM_CONSUMER_KEY = "oauth_consumer_key";
    private static final String SIGNATURE_METHOD_VALUE = "HMAC-SHA1";
    public static final String PARAM_SIGNATURE_METHOD = "oauth_signature_method";
    public static final String PARAM_TIMESTAMP = "oauth_timestamp";
    public static final String PARAM_TOKEN = "oauth_token";
    public static final String PARAM_NONCE = "oauth_nonce";
    private static final String VERSION_VALUE = "1.0";
    public static final String PARAM_VERSION = "oauth_version";
    public static final String PARAM_SIGNATURE = "oauth_signature";
    public static final String PARAM_TOKEN_SECRET = "oauth_token_secret";
    public static final String PARAM_VERIFIER = "oauth_verifier";

    public static final String DATA_KEY_TOKEN = "authToken";
    public static final String DATA_KEY_TOKEN_SECRET = "authTokenSecret";
    public static final String DATA_KEY_USER_ID = "userId";

    private String consumerKey;
    private String consumerSecret;
    private String authToken;
    private String authTokenSecret;

    /**
     * Constructor of TwitterNetwork
     *
     * @param consumerKey       A key value for requesting
     * @param consumerSecret    A secret value for requesting
     * @param authToken         A token value for requesting
     * @param authTokenSecret   A secret value for requesting
     */
    TwitterNetwork(String consumerKey, String consumerSecret, String authToken, String authTokenSecret) {
        Log.d(TAG, "info : " + consumerKey + "," + authToken);

        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

    /**
     * Callback function for TwitterNetwork
     */
    public interface TwitterNetworkCallback {
        void onReceived(Result result, String json);
    }

    /**
     * Gets auth-token via server protocol.
     *
     * @param callback callback
     * @return           always true
     */
    public boolean requestToken(final TwitterNetworkCallback callback) {
        // The request has no extra parameters; only oauth_callback is added, and it goes into both
        // the signature and the header.
        StringBuilder url = new StringBuilder(TWITTER_URL).append(REQUEST_TOKEN_PATH);
        TreeMap<String, String> parameters = new TreeMap<>();

        String auth = getOAuth1aHeader(url.toString(), "POST", getCallback(), parameters);
        return send(url.toString(), "POST", auth, null, callback);
    }

    /**
     * Gets access-token(auth-token and auth-token secret) via server protocol
     *
     * @param  verifier Id in String, received from Twitter.
     * @param  callback callback
     * @return always true
     */
    public boolean accessToken(final String verifier, final TwitterNetworkCallback callback) {
        StringBuilder url = new StringBuilder(TWITTER_URL).append(ACCESS_TOKEN_PATH);
        TreeMap<String, String> parameters = new TreeMap<>();
        // The verifier is signed as a parameter and also sent as the request body.
        parameters.put(PARAM_VERIFIER, verifier);

        String auth = getOAuth1aHeader(url.toString(), "POST", null, parameters);
        return send(url.toString(), "POST", auth, parameters, callback);
    }

    /**
     * Always returns true, whatever the request outcome; a null callback is allowed and the result
     * is then dropped.
     */
    private boolean send(final String url, final String method, final String auth, final Map<String, String> parameters, final TwitterNetworkCallback callback) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, method);
        httpAsyncTask.addHeader("Authorization", auth);
        Log.d(TAG, "header : " + auth);
        httpAsyncTask.execute(parameters, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (callback != null) {
                    callback.onReceived(result, response);
                }
            }
        });
        return true;
    }

    private String getOAuth1aHeader(String path, String method, String callback, Map<String, String> parameters) {
        URI uri = URI.create(path);

        // params is a TreeMap, so the signature base lists the URL's decoded query parameters
        // together with the OAuth ones, sorted by key.
        TreeMap<String, String> params = getQueryParams(uri.getRawQuery(), true);
        if (parameters != null) {
            params.putAll(parameters);
        }

        if (callback != null) {
            params.put(PARAM_CALLBACK, callback);
        }
        params.put(PARAM_CONSUMER_KEY, consumerKey);

        SecureRandom random = new SecureRandom();
        // nanoTime followed by a random number keeps nonces distinct between requests made close
        // together.
        String nonce = System.nanoTime() + String.valueOf(Math.abs(random.nextLong()));
        params.put(PARAM_NONCE, nonce);
        params.put(PARAM_SIGNATURE_METHOD, SIGNATURE_METHOD_VALUE);

        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        params.put(PARAM_TIMESTAMP, timestamp);

        if (!TextUtils.isEmpty(authToken)) {
            params.put(PARAM_TOKEN, authToken);
        }

        params.put(PARAM_VERSION, VERSION_VALUE);

        Log.d(TAG, "parameters : " + params);


        // The query string is left out here because its parameters are already in params.
        String baseUrlString = uri.getScheme() + "://" + uri.getHost() + uri.getPath();

        StringBuilder signatureBlob = new StringBuilder();
        signatureBlob.append(method.toUpperCase(Locale.ENGLISH));
        signatureBlob.append('&');
        signatureBlob.append(percentEncode(baseUrlString));
        signatureBlob.append('&');
        signatureBlob.append(getEncodedQueryParams(params));

        String signatureBase = signatureBlob.toString();

        Log.d(TAG, "signatureBase : " + signatureBase);

        String signature = calculateSignature(signatureBase);
        Log.d(TAG, "signature : " + signature);

        StringBuilder authorization = new StringBuilder("OAuth");
        appendParameter(authorization, PARAM_CALLBACK, callback);
        appendParameter(authorization, PARAM_CONSUMER_KEY, consumerKey);
        appendParameter(authorization, PARAM_NONCE, nonce);
        // Base64 output ends with a line feed, which must not go into the header
        String encodedSignature = percentEncode(signature);
        // Math.max keeps substring valid when the encoded signature is shorter than three
        // characters.
        String checkPercentEncodeEnd0A = encodedSignature.substring(Math.max(0, encodedSignature.length() - 3));
        if(checkPercentEncodeEnd0A.equalsIgnoreCase("%0A")){
            appendParameter(authorization, PARAM_SIGNATURE, signature.substring(0, signature.length() - 1));
        }else{
            appendParameter(authorization, PARAM_SIGNATURE, signature);
        }
        appendParameter(authorization, PARAM_SIGNATURE_METHOD, SIGNATURE_METHOD_VALUE);
        appendParameter(authorization, PARAM_TIMESTAMP, timestamp);
        appendParameter(authorization, PARAM_TOKEN, authToken);
        appendParameter(authorization, PARAM_VERSION, VERSION_VALUE);

        Log.d(TAG, authorization.toString());

        // Drops the comma left by the last appended parameter; nonce and timestamp are never null,
        // so there is always one to drop.
        return authorization.toString().substring(0, authorization.length() - 1);
    }

    private String getCallback() {
        StringBuilder sb = new StringBuilder();
        sb.append("nm").append(ConfigurationImpl.getInstance().getGameCode());
        sb.append("://nmwebview/twittercallback");

        return sb.toString();
    }

    /**
     * Returns an empty string if the key or algorithm is rejected, so the header is still built.
     */
    private String calculateSignature(String baseString) {
        String signature = "";
        try {
            String signingKey = getSigningKey();
            byte[] bytes = baseString.getBytes(StandardCharsets.UTF_8);
            byte[] keyBytes = signingKey.getBytes(StandardCharsets.UTF_8);

            SecretKeySpec key = new SecretKeySpec(keyBytes, SIGNATURE_METHOD_VALUE);
            Mac mac = Mac.getInstance(SIGNATURE_METHOD_VALUE);
            mac.init(key);

            byte[] encryptedData = mac.doFinal(bytes);
            byte[] encoded = Base64.encode(encryptedData, Base64.DEFAULT);

            signature = new String(encoded, StandardCharsets.UTF_8);
        } catch (InvalidKeyException ex) {
            Log.e(TAG, "Failed to calculate signature : " + ex);
        } catch (NoSuchAlgorithmException ex) {
            Log.e(TAG, "Failed to calculate signature : " + ex);
        }
        return signature;
    }

    /**
     * Gets signing key
     *
     * @return Signing key
     */
    private String getSigningKey() {
        // A null secret encodes to "", so before a token exists the key is the encoded consumer
        // secret followed by "&".
        StringBuilder builder = new StringBuilder();
        builder.append(percentEncode(consumerSecret));
        builder.append('&');
        builder.append(percentEncode(authTokenSecret));
        return builder.toString();
    }

    /**
     * Null values are skipped entirely; each written pair ends with a comma.
     */
    private void appendParameter(StringBuilder sb, String key, String value) {
        if (value != null) {
            sb.append(' ');
            sb.append(percentEncode(key));
            sb.append("=\"");
            sb.append(percentEncode(value));
            sb.append("\",");
        }
    }

    private TreeMap<String, String> getQueryParams(String rawQuery, boolean decode) {
        TreeMap<String, String> params = new TreeMap<>();

        if (rawQuery == null) {
            return params;
        }

        String[] rawParams = rawQuery.split("&");
        for (String rawParam : rawParams) {
            String[] keyValue = rawParam.split("=");
            // Only an exact key=value pair keeps its value; "k=" or "a=b=c" stores its first part
            // with an empty value.
            if (keyValue.length == 2) {
                //decode params
                if (decode) {
                    params.put(urlDecode(keyValue[0]), urlDecode(keyValue[1]));
                } else {
                    params.put(keyValue[0], keyValue[1]);
                }
            } else if (!TextUtils.isEmpty(keyValue[0])) {
                // to put key only param e.g. https://host/path?k1=v1&k2
                if (decode) {
                    params.put(urlDecode(keyValue[0]), "");
                } else {
                    params.put(keyValue[0], "");
                }
            }
        }

        return params;
    }

    /**
     * Turns URLEncoder output into RFC 3986 form: "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
     * A null input gives "".
     */
    public static String percentEncode(String data) {
        if (data == null) {
            return "";
        }

        StringBuilder encoded = new StringBuilder();
        String urlEncoded = urlEncode(data);

        int strLen = urlEncoded.length();
        for (int i = 0; i < strLen; i++) {
            char ch = urlEncoded.charAt(i);
            if (ch == '*') {
                encoded.append("%2A");
            } else if (ch == '+') {
                encoded.append("%20");
            } else if (ch == '%' && i+2 < strLen && urlEncoded.charAt(i+1) == '7' && urlEncoded.charAt(i+2) == 'E') {
                encoded.append('~');
                i += 2;
            } else {
                encoded.append(ch);
            }
        }
        return encoded.toString();
    }

    private String getEncodedQueryParams(TreeMap<String, String> params) {
        StringBuilder paramsString = new StringBuilder();

        int paramsSize = params.size();
        int index = 0;
        for (Map.Entry<String, String> param : params.entrySet()) {
            String encodedKey = percentEncode(param.getKey());
            String encodedValue = percentEncode(param.getValue());

            // Encoding each encoded part again, with %3D and %26 between them, matches encoding
            // the whole "k=v&k=v" string once more, so a space becomes %20 and then %2520.
            paramsString.append(percentEncode(encodedKey));
            paramsString.append("%3D");
            paramsString.append(percentEncode(encodedValue));

            index++;
            if (index < paramsSize) {
                paramsString.append("%26");
            }
        }

        return paramsString.toString();
    }

    public static String urlEncode(String url) {
        if (url == null) {
            return "";
        }

        try {
            // UTF-8 is always available in Java, so the wrapped exception is not expected. A null
            // input gives "".
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public static String urlDecode(String url) {
        if (url == null) {
            return "";
        }

        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
