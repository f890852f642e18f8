/*
 * Collects the text inside the current element by appending getText() of every pull event until
 * the end tag at the starting depth, so end tags of nested children do not stop the loop.
 */
package com.garbenor.gocom.improtocol;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseUtils {
    public static String parseContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        String content = "";
        int depth = parser.getDepth();

        // 一直读到与当前标签同层的结束标签为止，期间每个事件的文本都拼接起来
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            content += parser.getText();
        }
        return content;
    }
}
