/*
 * Gson model holding the public key string read from the JSON field key.
 */
package com.lorvelix.qdmobile.postartist.model;

import com.google.gson.annotations.SerializedName;

public class PublicKey {
    @SerializedName(value = "key")
    public String key;
}
