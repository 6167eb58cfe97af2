/*
 * Plain holder for a single string value in the field ret.
 */
package com.lorvelix.qdmobile.postartist.model;

public class Result {
    public String ret;
}
