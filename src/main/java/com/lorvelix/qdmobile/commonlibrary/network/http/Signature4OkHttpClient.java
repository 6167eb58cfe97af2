/*
 * Builds a request signature and keeps the device clock in step with the server. getSignature
 * stamps the request with a Date header taken from the device clock, corrected by a stored offset.
 * It then assembles a newline-separated string from the method, Content-MD5, an empty Content-Type
 * line, that date, the sorted x-qudian- headers, and the encoded path with its sorted query, and
 * takes an HMAC-SHA1 over it with the secret key. setTimeOffset is called with each response and
 * stores the device-minus-server difference in seconds in a static field that the next
 * getSignature call reads. A first request is therefore signed with the uncorrected clock.
 */
package com.lorvelix.qdmobile.commonlibrary.network.http;

import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.Base64Utils;
import com.lorvelix.qdmobile.commonlibrary.utils.DateUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Computes the request signature
 */
public class Signature4OkHttpClient {

    private static final String TAG = Signature4OkHttpClient.class.getSimpleName();

    /**
     * Device time minus server time, in whole seconds. It is static and shared by every thread and
     * client, written by setTimeOffset and read while signing.
     */
    private static long mTimeOffset = 0;

    /**
     * One formatter per thread because SimpleDateFormat is not thread-safe. The literal GMT in the
     * pattern is only true once the zone is set to GMT, which getSignature does before each use.
     */
    protected static final ThreadLocal<SimpleDateFormat> rfc822DateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        }
    };

    /**
     * Sets the "Date" header to the current (server-corrected) time and
     * computes the signature over method, Content-MD5, date, the x-qudian-
     * headers, the path and the sorted query.
     *
     * @param request The request to sign.
     * @return the request with the Date header and the signature
     */
    public static Object[] getSignature(Request request, String secretKey)
            throws IOException {

        StringBuilder sb = new StringBuilder(256);
        String httpVerb = request.method();
        // Each part of the string to sign ends with a newline, so an absent value still leaves its
        // empty line and every part keeps its position.
        sb.append(httpVerb + "\n");

        String contentMd5 = "";
        CommonLogger.d(TAG, "================>" + request.header("Content-MD5"));
        if (request.header("Content-MD5") != null) {
            contentMd5 = (String) request.header("Content-MD5");
            CommonLogger.d(TAG, "Content-MD5:" + contentMd5);
        }
        sb.append(contentMd5 + "\n");

        String contentType = "";
        if (request.header("Content-Type") != null) {
            contentType = (String) request.header("Content-Type");
            contentType = "";
        }
        sb.append(contentType + "\n");


        rfc822DateFormat.get().setTimeZone(new SimpleTimeZone(0, "GMT"));
        // Device time shifted by the stored offset, so that the Date sent and signed is close to
        // the server's clock.
        Date date = getSignatureDate();
        CommonLogger.d(TAG + "date:", "Date:" + date.toGMTString());
        String formatDate = rfc822DateFormat.get().format(date);
        CommonLogger.d(TAG + "date:", "formatDate:" + formatDate);
        // header() replaces any Date already on the request; the returned request, not the input,
        // carries it.
        Request newRequest = request.newBuilder()
                .header("Date", formatDate)
                .build();

        sb.append(formatDate + "\n");

        // Add all the interesting headers to StringToSign
        SortedMap<String, String> interestingHeaders = new TreeMap<String, String>();
        // Header names are lower-cased and kept in a TreeMap, so they are signed in sorted order.
        // A name repeated in the request appears once, with the value header() returns for it,
        // which is the last one.
        Headers headers = newRequest.headers();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            if (name != null) {
                String lk = name.toString()
                        .toLowerCase(Locale.US);

                if (lk.startsWith(HttpConfiguration.QUDIAN_PREFIX)) {
                    interestingHeaders.put(lk, newRequest.header(lk));
                }
            }
        }

        Iterator<Map.Entry<String, String>> i = interestingHeaders.entrySet()
                .iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) i.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.startsWith(HttpConfiguration.QUDIAN_PREFIX)) {
                // Each header becomes one line of the form name:value, for example x-qudian-a:1.
                sb.append(key).append(':').append(value);

                sb.append("\n");
            }
        }
        CommonLogger.d(TAG, "sb:" + sb.toString());

        String url = newRequest.url().toString();
        try {

            URL uri = new URL(url);
            // The path, in the form HttpUtils.urlEncode gives it, is appended straight after the
            // last header line with no newline.
            sb.append(HttpUtils.urlEncode(uri.getPath(), true));
            CommonLogger.d(TAG, "sb_url_encode:" + sb.toString());

            String query = uri.getQuery();
            if (!TextUtils.isEmpty(query)) {
                // The raw query is split on & and then on =. Pairs go into a HashMap, so a
                // repeated name keeps its last value. A part with no value, such as flag or a=
                // with nothing after it, counts as a bare name, and only the last such name is
                // kept.
                String mArrayRequest[] = query.split("&");
                String singleRequest = null;
                HashMap<String, String> mapRequest = new HashMap<String, String>();
                String mArrayRequestItem[];
                for (String mSingleRequest : mArrayRequest) {
                    mArrayRequestItem = mSingleRequest.split("=");
                    if (mArrayRequestItem.length > 1) {
                        mapRequest.put(mArrayRequestItem[0], mArrayRequestItem[1]);
                    } else {
                        if (!TextUtils.isEmpty(mArrayRequestItem[0])) {
                            singleRequest = mArrayRequestItem[0];
                        }
                    }
                }
                CommonLogger.d(TAG, mapRequest.toString());
                String sortedRequest[] = new String[mapRequest.size()];
                sortedRequest = mapRequest.keySet().toArray(sortedRequest);

                // Names sort in plain String order, which is case-sensitive, so upper-case names
                // come before lower-case ones.
                Arrays.sort(sortedRequest);

                for (String mSingleRequest : sortedRequest) {
                    CommonLogger.d(TAG, "after order:" + mSingleRequest);
                }

                // The bare name, if any, is written first, then the sorted pairs; for the query
                // b=2&a=1&flag the signed text ends with ?flag&a=1&b=2.
                char sep = '?';
                if (!TextUtils.isEmpty(singleRequest)) {
                    sb.append(sep);
                    sb.append(singleRequest);
                    sep = '&';
                }

                for (String mSingleRequest : sortedRequest) {
                    sb.append(sep);
                    sb.append(mSingleRequest);
                    String value = mapRequest.get(mSingleRequest);
                    if (value != null) {
                        sb.append("=").append(value);
                    }
                    sep = '&';
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A malformed URL is printed and rethrown, so signing fails with an IOException.
            throw e;
        }

        CommonLogger.d(TAG, "stringToSign: " + sb.toString());

        CommonLogger.d(TAG, "expireTime:" + formatDate);
        String ssig = null;
        try {
            // The HMAC-SHA1 of the string to sign, keyed with secretKey, is Base64-encoded, and
            // only characters 5 to 14 (ten characters) are kept as the signature.
            byte[] k = DigestUtils.getHmacSHA1("HmacSHA1", sb.toString(), secretKey);

            ssig = Base64Utils.encode(k);
            ssig = ssig.substring(5, 15);
            CommonLogger.d(
                    TAG,
                    "ssig: " + ssig + ", before encode: "
                            + ssig);
        } catch (Exception e) {
            // Any failure here is only printed, and the signature returned is then null.
            e.printStackTrace();
        }

        CommonLogger.d(TAG, "ssig: " + ssig);

        // Index 0 is the request with the Date header and index 1 the signature string;
        // setSignHeaders relies on this order.
        return new Object[]{newRequest, ssig};
    }

    private static Date getSignatureDate() {
        Date now = new Date();
        long timeOffset = getTimeOffset();

        CommonLogger.d(TAG, "timeOffset >>>>:" + timeOffset);
        // Subtracting the offset turns device time into estimated server time: a device 30 seconds
        // ahead has an offset of 30, so 30,000 ms are taken off.
        if (timeOffset != 0) {
            long skewedTimeMillis = now.getTime();
            skewedTimeMillis -= timeOffset * 1000;

            return new Date(skewedTimeMillis);
        }
        return now;
    }

    private static long getTimeOffset() {
        return mTimeOffset;
    }

    /**
     * Each call overwrites the shared offset, setting it to 0 when reading the Date throws.
     */
    public static void setTimeOffset(Response response) {
        mTimeOffset = parseClockSkewOffset(response);
        CommonLogger.d(TAG, "setTimeOffset >>> mTimeOffset :" + mTimeOffset);
    }

    private static int parseClockSkewOffset(Response response) {

        int timeOffset = 0;
        DateUtils mDateUtils = new DateUtils();
        Date serverDate = null;
        Date deviceDate = new Date();

        try {

            // If reading or parsing the Date header throws a ParseException or any
            // RuntimeException, the offset returned is 0.
            String serverDateStr = response.header("Date");
            serverDate = mDateUtils.parseRfc822Date(serverDateStr);

            CommonLogger.d(TAG, "serverDateStr >>:" + serverDateStr);
            CommonLogger.d(TAG, "serverDate >>:" + serverDate);

        } catch (ParseException e) {
            return timeOffset;
        } catch (RuntimeException e) {
            return timeOffset;
        }

        CommonLogger.d(TAG, "deviceDate >>:" + deviceDate);
        long diff = deviceDate.getTime() - serverDate.getTime();
        CommonLogger.d(TAG, "diff >>:" + diff);
        // Milliseconds are truncated toward zero to whole seconds, so a device 2,999 ms behind the
        // server gives -2.
        timeOffset = (int) (diff / 1000);

        return timeOffset;
    }
}
