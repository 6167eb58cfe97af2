/*
 * Supplies Retrofit with converters for String and for the eight primitive types and their boxed
 * forms, in both directions. Retrofit asks each registered factory in turn for a request or
 * response converter that matches a declared type. This factory compares that type by identity
 * against a fixed set of Class objects and returns a shared singleton converter when one matches.
 * Otherwise it returns null, so Retrofit moves on to the next factory. The factory holds no state,
 * so one instance can serve any number of Retrofit builders.
 */
package com.lorvelix.qdmobile.commonlibrary.network.http.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A converter factory for {@link String} and primitive types and their boxed forms.
 */
public final class ScalarsConverterFactory extends Converter.Factory {
    /**
     * Create a new factory instance.
     */
    public static ScalarsConverterFactory create() {
        // Each call builds a new instance, and the private constructor leaves this as the only way
        // to get one.
        return new ScalarsConverterFactory();
    }


    /**
     * Every supported type, primitive or boxed, maps to the same request converter instance. The
     * comparison is by Class identity, so a parameterized or wildcard type such as List<String>
     * never matches and ends at the null return.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        if (type == String.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == boolean.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == Boolean.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == byte.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == Byte.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == char.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == Character.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == double.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == Double.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == float.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == Float.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == int.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == Integer.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == long.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == Long.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == short.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        if (type == Short.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        // Null tells Retrofit that this factory does not handle the type, so a later factory gets
        // the chance.
        return null;
    }

    /**
     * Each primitive and its boxed class share one response converter, chosen per type; for
     * example, int and Integer both resolve to the integer converter.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return ScalarResponseBodyConverters.StringResponseBodyConverter.INSTANCE;
        } else if (type == Boolean.class || type == boolean.class) {
            return ScalarResponseBodyConverters.BooleanResponseBodyConverter.INSTANCE;
        } else if (type == Byte.class || type == byte.class) {
            return ScalarResponseBodyConverters.ByteResponseBodyConverter.INSTANCE;
        } else if (type == Character.class || type == char.class) {
            return ScalarResponseBodyConverters.CharacterResponseBodyConverter.INSTANCE;
        } else if (type == Double.class || type == double.class) {
            return ScalarResponseBodyConverters.DoubleResponseBodyConverter.INSTANCE;
        } else if (type == Float.class || type == float.class) {
            return ScalarResponseBodyConverters.FloatResponseBodyConverter.INSTANCE;
        } else if (type == Integer.class || type == int.class) {
            return ScalarResponseBodyConverters.IntegerResponseBodyConverter.INSTANCE;
        } else if (type == Long.class || type == long.class) {
            return ScalarResponseBodyConverters.LongResponseBodyConverter.INSTANCE;
        } else if (type == Short.class || type == short.class) {
            return ScalarResponseBodyConverters.ShortResponseBodyConverter.INSTANCE;
        }
        // Unmatched types, including generic ones, fall through to the next factory.
        return null;
    }

    private ScalarsConverterFactory() {
    }
}
