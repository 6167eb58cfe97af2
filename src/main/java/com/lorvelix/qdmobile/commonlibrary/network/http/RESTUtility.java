/*
 * Builds Retrofit services and OkHttp clients for REST calls, optionally signing each request.
 * Every createService overload calls the eight-argument version. That version takes a builder from
 * getOkHttpClientBuilder (logging, cache, timeouts, user agent) and appends an interceptor that
 * adds common headers and, when signing, the Date and Authorization headers through
 * Signature4OkHttpClient. It then wraps the client in Retrofit with scalar and Gson converters and
 * an RxJava call adapter. Each response passes back through that interceptor, which updates the
 * clock offset kept in Signature4OkHttpClient for the next signature. The 5 MB disk cache and the
 * Gson instance are static and shared by every client built here.
 */
package com.lorvelix.qdmobile.commonlibrary.network.http;

import android.support.v4.util.ArrayMap;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.http.converter.ScalarsConverterFactory;
import com.lorvelix.qdmobile.commonlibrary.network.http.dns.HttpDns;
import com.lorvelix.qdmobile.commonlibrary.network.http.interceptor.CommonCacheInterceptor;
import com.lorvelix.qdmobile.commonlibrary.network.http.interceptor.HttpLoggingInterceptor;
import com.lorvelix.qdmobile.commonlibrary.network.http.interceptor.UserAgentInterceptor;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RESTUtility {

    /**
     * Timeouts in milliseconds (20 seconds each), used only when the caller passes a timeout of -1
     * or 0.
     */
    private static final int DEFAULT_READ_TIMEOUT = 20 * 1000;
    private static final int DEFAULT_CONNECTION_TIMEOUT = 20 * 1000;
    private static final int DEFAULT_WRITE_TIMEOUT = 20 * 1000;
    /**
     * One disk cache shared by every client built here; getHttpCache creates it on first use and
     * never replaces it.
     */
    private static Cache sHttpCache;

    /** An IOException is passed on as it is; any other failure is wrapped, keeping it as the cause. */
    private static IOException asIOException(Exception e, String message) {
        return e instanceof IOException ? (IOException) e : new IOException(message, e);
    }

    /**
     * Synchronized so that concurrent first calls create a single Cache; the directory from the
     * first call wins and later cacheDir arguments are ignored. The limit is 1024 * 1024 * 5 =
     * 5,242,880 bytes, in the httpdns subdirectory.
     */
    private static synchronized Cache getHttpCache(File cacheDir) {
        if (sHttpCache == null) {
            sHttpCache = new Cache(new File(cacheDir, "httpdns"), 1024 * 1024 * 5);
        }
        return sHttpCache;
    }

    /**
     * Shared Gson for all Retrofit services: boxed and primitive int, long and double fields go
     * through the Default0 adapters below, and dates are read and written with a numeric zone
     * offset such as +0800 at the end.
     */
    private static Gson sGson = new GsonBuilder().registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
            .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
            .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
            .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
            .registerTypeAdapter(Long.class, new LongDefault0Adapter())
            .registerTypeAdapter(long.class, new LongDefault0Adapter())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .create();

    /**
     * Signed service with default timeouts and no common headers, user agent or custom SSL.
     */
    public static <S> S createService(String baseUrl, final Class<S> serviceClass, String secretKey) {
        return createService(baseUrl, serviceClass, true, -1, null, secretKey, null, false);

    }

    /**
     * Unsigned service with default timeouts; requests pass only through the builder's own
     * interceptors.
     */
    public static <S> S createService(String baseUrl, final Class<S> serviceClass) {
        return createService(baseUrl, serviceClass, false, -1, null, null, null, false);
    }

    /**
     * Signed service that also sets the given common headers and user agent, and installs the
     * HttpsFactory socket factory when isSafe is true.
     */
    public static <S> S createService(String baseUrl, final Class<S> serviceClass, final ArrayMap<?, ?> commonHeaderMaps, String secretKey,
                                      String userAgent, boolean isSafe) {

        return createService(baseUrl, serviceClass, true, -1, commonHeaderMaps, secretKey, userAgent, isSafe);
    }

    /**
     * Unsigned service that adds the common headers to every request.
     */
    public static <S> S createService(String baseUrl, final Class<S> serviceClass, final ArrayMap<?, ?> commonHeaderMaps) {

        return createService(baseUrl, serviceClass, false, -1, commonHeaderMaps, null, null, false);
    }

    /**
     * 创建签名配置, 传入相关信息即可
     *
     * @param baseUrl     基础url
     * @param serviceClass 配置接口
     * @param needSign    是否需要sk
     * @param timeout    网络连接超时设置
     * @param <S>          配置接口的实现
     * @return 配置完毕后接口
     */
    public static <S> S createService(String baseUrl, final Class<S> serviceClass, final boolean needSign, long timeout,
                                      final ArrayMap<?, ?> commonHeaderMaps, final String secretKey, String userAgent, boolean isSafe) {
        // Timeout -1 selects the 20-second defaults inside getOkHttpClientBuilder.
        OkHttpClient.Builder builder = getOkHttpClientBuilder(timeout, userAgent);
        // This interceptor is appended after the logging and user-agent interceptors the builder
        // already holds, so OkHttp runs it last among application interceptors. The logging
        // interceptor therefore sees each request before the common and signature headers are
        // added.
        builder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest;
                // When signing, the common headers are added first so that any x-qudian- ones
                // among them are covered by the signature; without signing, a null map leaves the
                // request untouched.
                if (needSign) {
                    newRequest = setSignHeaders(chain.request(), commonHeaderMaps, secretKey);
                } else {
                    if (commonHeaderMaps != null)
                        newRequest = addPublicHeaders(chain.request(), commonHeaderMaps);
                    else
                        newRequest = chain.request();
                }
                Response response = null;
                try {
                    response = chain.proceed(newRequest);
                } catch (Exception e) {
                    // Any failure from the rest of the chain, runtime exceptions included, leaves
                    // as an IOException with the original kept as the cause, so callers only have
                    // to handle that type.
                    throw asIOException(e, "network error!");
                }

                // This runs for signed and unsigned requests alike. The response's Date header
                // overwrites the shared clock offset, and when reading that Date throws, the
                // offset is set back to 0.
                Signature4OkHttpClient.setTimeOffset(response);

                return response;
            }
        });

        // When isSafe is false, OkHttp keeps its default TLS socket factory.
        if (isSafe) {
            HttpsFactory.SSLParams sslParams = HttpsFactory.getSslSocketFactory(null, null, null);
            builder.sslSocketFactory(sslParams.sSLSocketFactory);
        }

        OkHttpClient sOkHttpClient = builder.build();
        // This is always false here because getOkHttpClientBuilder turns redirects off, so 3xx
        // responses reach the caller.
        CommonLogger.d("rest", "redirect >>> " + sOkHttpClient.followRedirects());

        // Retrofit asks converter factories in the order added. The scalars one comes first so
        // that plain String or primitive bodies are not handed to Gson, which accepts any type.
        Retrofit retrofit2 = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(sGson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(sOkHttpClient)
                .build();
        // Every call builds a new OkHttpClient and Retrofit; only the disk cache and Gson are
        // shared between them.
        return retrofit2.create(serviceClass);
    }

    /**
     * Copies each map entry onto the request with header(), which replaces any existing value of
     * that name. Keys and values must be Strings, or the casts throw ClassCastException.
     */
    public static Request addPublicHeaders(Request originalRequest, ArrayMap<?, ?> commonHeaderMaps) throws IOException {
        Request newRequest;
        Request.Builder builder = originalRequest.newBuilder();

        Iterator<?> iterator = commonHeaderMaps.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            String value = (String) commonHeaderMaps.get(key);

            builder.header(key, value);
        }

        newRequest = builder.build();
        return newRequest;
    }


    /**
     * 添加公共头后对请求加签
     */
    public static Request setSignHeaders(Request originalRequest, ArrayMap<?, ?> commonHeaderMaps, String secretKey) throws IOException {
        // Starts as the original request so that a null map signs the request unchanged.
        Request newRequest = originalRequest;
        Request.Builder builder = originalRequest.newBuilder();

        if (commonHeaderMaps != null) {
            Iterator<?> iterator = commonHeaderMaps.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                String value = (String) commonHeaderMaps.get(key);

                builder.header(key, value);
            }

            newRequest = builder.build();
        }

        // Returns the request with a Date header added, together with the truncated signature
        // string.
        Object[] obj = Signature4OkHttpClient.getSignature(newRequest, secretKey);

        return signRequest((Request) obj[0], (String) obj[1]);
    }

    /**
     * header() replaces any Authorization value already set; the result reads QUDIAN, then the
     * client key, a colon and the signature.
     */
    private static Request signRequest(Request originalRequest, String ssig) {
        return originalRequest.newBuilder()
                .header(HttpConfiguration.AUTHORIZATION,
                        HttpConfiguration.AUTHORIZATION_PREFIX + HttpConfiguration.CLIENT_KEY + ":" + ssig)
                .build();
    }

    /**
     * Neither upload nor download: full body logging as an application interceptor, plus the
     * shared disk cache.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(long timeout, String userAgent) {

        return getOkHttpClientBuilder(false, false, timeout, userAgent);
    }

    /**
     * 获取OkHttpClient.Builder
     *
     * @param isUpload 是否是上传
     * @return OkHttpClient.Builder
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(boolean isUpload, boolean isDownload, long timeout, String userAgent) {

        // A fresh builder on each call; nothing but the disk cache is shared between clients.
        OkHttpClient.Builder sOkHttpClient3Builder = new OkHttpClient.Builder();

        //日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            // json log
            private StringBuilder mBodyMessageBuilder = new StringBuilder();

            // Synchronized because one logger instance buffers across lines and OkHttp may call it
            // from several threads. Lines that look like a whole JSON object or array are
            // pretty-printed and buffered, other lines are logged at once, and the buffer is
            // flushed at the END HTTP line.
            @Override
            public synchronized void log(String message) {
                if ((message.startsWith("{") && message.endsWith("}"))
                        || (message.startsWith("[") && message.endsWith("]"))) {
                    message = JsonUtils.formatJson(JsonUtils.decodeUnicode(message));
                    mBodyMessageBuilder.append(message.concat("\n"));
                } else {
                    CommonLogger.d("okhttp", message);
                }
                if (message.startsWith("<-- END HTTP")) {
                    String m = mBodyMessageBuilder.toString();
                    mBodyMessageBuilder.setLength(0);
                    // Long bodies are split into 4000-character pieces, each tagged with its start
                    // offset. A 9500-character body prints as okhttp-->0, okhttp-->4000 and
                    // okhttp-->8000, the last piece holding 1500 characters.
                    if (m.length() > 4000) {
                        int defaultLength = 4000; // 指定分段打印日志的长度
                        for (int i = 0; i < m.length(); i += defaultLength) {
                            if (i + defaultLength < m.length()) {
                                CommonLogger.i("okhttp-->" + i, m.substring(i, i + defaultLength));
                            } else {
                                CommonLogger.i("okhttp-->" + i, m.substring(i, m.length()));
                            }
                        }
                    } else {
                        CommonLogger.d("okhttp", m);
                    }
                }
            }
        });
        //仅仅是上传
        if (isUpload) {
            // Uploads log headers only, so request bodies are not written to the log; the BODY
            // value set above is always overwritten here.
            level = HttpLoggingInterceptor.Level.HEADERS;
        } else {
            level = HttpLoggingInterceptor.Level.BODY;
        }
        //设置log拦截的等级
        loggingInterceptor.setLevel(level);

        // ContextUtils must already hold a context. Because the cache is created only once, this
        // directory matters only on the first call that builds a non-download client.
        File cacheDir = ContextUtils.getContext().getExternalCacheDir();

        //设置超时
        if (timeout == -1 || timeout == 0) {
            // For uploads and downloads, the logger is a network interceptor, so it only sees
            // exchanges that reach the network; otherwise it is an application interceptor and
            // runs once per call.
            if (isDownload || isUpload) {
                sOkHttpClient3Builder.addNetworkInterceptor(loggingInterceptor);
            } else {
                sOkHttpClient3Builder.addInterceptor(loggingInterceptor);
            }
            //添加缓存
            sOkHttpClient3Builder.addNetworkInterceptor(new CommonCacheInterceptor())
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            // Downloads bypass the disk cache.
            if (!isDownload) {
                sOkHttpClient3Builder.cache(getHttpCache(cacheDir)); //添加缓存目录
            }
        } else {
            if (isDownload || isUpload) {
                sOkHttpClient3Builder.addNetworkInterceptor(loggingInterceptor);
            } else {
                sOkHttpClient3Builder.addInterceptor(loggingInterceptor);
            }
            //添加缓存
            sOkHttpClient3Builder.addNetworkInterceptor(new CommonCacheInterceptor())
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
            if (!isDownload) {
                sOkHttpClient3Builder.cache(getHttpCache(cacheDir)); //添加缓存目录
            }
        }

        CommonLogger.d("okhttp", "userAgent >>> " + userAgent);
        sOkHttpClient3Builder.addInterceptor(new UserAgentInterceptor(userAgent));

        return sOkHttpClient3Builder;
    }

    /**
     * Builds a plain OkHttpClient with default timeouts and the HttpDns resolver. Unlike
     * createService, common headers are applied and the clock offset updated only when needSign is
     * true, and no SSL factory is installed.
     */
    public static OkHttpClient getOkHttpClient(final boolean needSign, final ArrayMap<?, ?> commonHeaderMaps, final String secretKey, String userAgent) {
        OkHttpClient.Builder builder = getOkHttpClientBuilder(-1, userAgent);

        if (needSign) {
            builder.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request newRequest = setSignHeaders(chain.request(), commonHeaderMaps, secretKey);
                    Response response = null;
                    try {
                        response = chain.proceed(newRequest);
                    } catch (Exception e) {
                        // Same IOException wrapping as in createService.
                        throw asIOException(e, "proceed failed !");
                    }

                    Signature4OkHttpClient.setTimeOffset(response);

                    return response;
                }
            });
        }

        return builder
                .dns(new HttpDns())
                .build();
    }


    /**
     * Reads "" or the string "null" as 0.0; anything else goes through getAsDouble. A numeric
     * string such as "12.5" becomes 12.5, and a non-numeric one such as "abc" fails with
     * JsonSyntaxException. Writing emits the number unchanged.
     */
    public static class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {
        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Any exception from this check is ignored, and the numeric parse below decides the
            // result.
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为double类型,如果后台返回""或者null,则返回0.00
                    return 0.00;
                }
            } catch (Exception ignore) {
            }
            try {
                return json.getAsDouble();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * Same rules for long: "" and "null" give 0L, "42" gives 42, and a non-numeric string fails
     * with JsonSyntaxException.
     */
    public static class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为long类型,如果后台返回""或者null,则返回0
                    return 0L;
                }
            } catch (Exception ignore) {
            }
            try {
                return json.getAsLong();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * Same rules for int: "" and "null" give 0, other values go through getAsInt, and a
     * NumberFormatException becomes JsonSyntaxException.
     */
    public static class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为int类型,如果后台返回""或者null,则返回0
                    return 0;
                }
            } catch (Exception ignore) {
            }
            try {
                return json.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

}
