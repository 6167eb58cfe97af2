// Stands in for org.kxml2.io.KXmlParser, the platform's XML pull parser that a device carries on
// its boot class path (the shape image view library's SVG reader creates it directly). The host's
// android-all carries the same parser only under com.android.org.kxml2, so this hands on to it.
package org.kxml2.io;

public class KXmlParser extends com.android.org.kxml2.io.KXmlParser {
}
