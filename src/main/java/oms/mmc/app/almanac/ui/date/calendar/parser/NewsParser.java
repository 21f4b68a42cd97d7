/*
 * Parses a news XML response with SAX into InfoBean objects. The inner handler empties a shared
 * text buffer at each element start, collects characters, and on each closing tag copies the
 * buffer into a field of the current item; closing an item appends it to the list. parse returns
 * that list, or null if reading or parsing throws.
 */
package oms.mmc.app.almanac.ui.date.calendar.parser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oms.mmc.app.almanac.ui.date.calendar.bean.InfoBean;
import oms.mmc.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class NewsParser {
    
    /**
     * Prefix for the title log lines.
     */
    private final String tag;
    
    public NewsParser() {
        tag = "[DataSax]";
    }

    public List<InfoBean> parse(String response) {
        List<InfoBean> list = null;
        try {
            // getBytes encodes with the platform default charset.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                // External entities are turned off where the parser supports it; a factory that
                // rejects these feature names is used as it is.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // parser does not support these features
            }
            SAXParser parser = factory.newSAXParser();
            NewsHandler handler = new NewsHandler();
            parser.parse(inputStream, handler);
            inputStream.close();
            list = handler.getItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    private class NewsHandler extends DefaultHandler2 {
        List<InfoBean> items = new ArrayList<InfoBean>();
        /**
         * Holds the text of the latest element or CDATA section; startElement and startCDATA both
         * empty it.
         */
        StringBuffer text = new StringBuffer();
        /**
         * Bean being filled; it is null until the first item starts, so tags before that are
         * skipped.
         */
        InfoBean current;
        
        public List<InfoBean> getItems() {
            return items;
        }
        
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            text.append(ch, start, length);
        }
        
        @Override
        public void endCDATA() throws SAXException {
            super.endCDATA();
        }
        
        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }
        
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (current != null) {
                // Tag names map onto other bean fields: title to code, newslink to description,
                // image to extra, keyid to count, description to title.
                if (qName.equals("title")) {
                    String t = text.toString();
                    current.code = t;
                    Logger.info(tag + " title:" + t);
                } else if (qName.equals("newslink")) {
                    String t = text.toString();
                    current.description = t;
                } else if (qName.equals("image")) {
                    String i = text.toString();
                    // Only the text before the first comma is kept; text without a comma is kept
                    // whole.
                    String[] split = i.split(",");
                    current.extra = split[0];
                } else if (qName.equals("keyid")) {
                    String n = text.toString();
                    current.count = n;
                } else if (qName.equals("description")) {
                    String d = text.toString();
                    current.title = d;
                } else if (qName.equals("item")) {
                    items.add(current);
                }
            }
        }
        
        @Override
        public void startCDATA() throws SAXException {
            // Emptying the buffer here drops any text that came before the CDATA section inside
            // the same element.
            if (text == null) {
                text = new StringBuffer();
            } else {
                text.delete(0, text.length());
            }
            super.startCDATA();
        }
        
        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }
        
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            text.setLength(0);
            if (qName.equals("item")) {
                // Each item start makes a fresh bean, so fields from one item never carry into the
                // next.
                current = new InfoBean();
            } 
        }
        
    }
    
}
