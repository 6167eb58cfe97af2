/*
 * Declares one public static method whose empty body does nothing when called.
 */
package com.lorvelix.freefont.core.util;

public class C {
    public static void C(){
    }

}
