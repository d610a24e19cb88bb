/*
 * Reads an update description in XML from a stream into an UpdateEntity. It walks the pull
 * parser's events to the end of the document and takes the text of name, versionCode, description
 * and url elements wherever they appear. Other tags are skipped, fields whose tag is missing keep
 * the entity's defaults, and a repeated tag overwrites the earlier value.
 */
package com.ralnetro.gcymobileclass.util;

import android.util.Xml;

import com.ralnetro.gcymobileclass.bean.UpdateEntity;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 检查更新的xml解析器
 */
public class UpdateXmlParser {

    public static UpdateEntity getUpdateEntity(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream,"utf-8");
        int type = parser.getEventType();
        UpdateEntity entity = new UpdateEntity();
        while(type != XmlPullParser.END_DOCUMENT)
        {
            switch(type)
            {
                case XmlPullParser.START_TAG:
                    if("name".equals(parser.getName())){
                        // nextText() consumes the element's text and leaves the parser on its end
                        // tag, so the next() below moves past the element.
                        entity.setName(parser.nextText());
                    }else if("versionCode".equals(parser.getName())){
                        // "12" becomes 12; text that is not an integer throws
                        // NumberFormatException out of this method.
                        entity.setVersionCode(Integer.parseInt(parser.nextText()));
                    }else if("description".equals(parser.getName()))
                    {
                        entity.setDescription(parser.nextText());
                    }else if("url".equals(parser.getName())) {
                        entity.setUrl(parser.nextText());
                    }
                    break;
            }
            type = parser.next();
        }
        return entity;
    }
}
