/*
 * Parses a today-in-history XML response with SAX into TodayHistory objects. The inner handler
 * empties a shared text buffer at each element start, gathers characters, and on each closing tag
 * stores the buffer in the current event; closing an event appends it. parse returns the list, or
 * null when reading or parsing throws.
 */
package oms.mmc.app.almanac.ui.date.calendar.parser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oms.mmc.app.almanac.ui.date.calendar.bean.TodayHistory;
import oms.mmc.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class TodayHistoryParser {

    public List<TodayHistory> parse(String response) {
        List<TodayHistory> list = null;
        try {
            // getBytes encodes with the platform default charset before the bytes reach the
            // parser.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                // External entities are switched off where supported; a parser that rejects these
                // feature names is still used.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // parser does not support these features
            }
            SAXParser parser = factory.newSAXParser();
            TodayHistoryHandler handler = new TodayHistoryHandler();
            parser.parse(inputStream, handler);
            inputStream.close();
            list = handler.getItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private class TodayHistoryHandler extends DefaultHandler2 {
        List<TodayHistory> items = new ArrayList<TodayHistory>();
        /**
         * Text of the most recent element or CDATA section, emptied by startElement and
         * startCDATA.
         */
        StringBuffer text = new StringBuffer();
        /**
         * Null until the first event starts, so fields before it are ignored.
         */
        TodayHistory current;

        public List<TodayHistory> getItems() {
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
                // eventYear, eventTitle, eventURL and eventImg fill year, name, url and image;
                // each takes the text read since that tag opened.
                if (qName.equals("eventYear")) {
                    String t = text.toString();
                    current.setEventYear(t);
                    Logger.info("[history] year:" + t);
                } else if (qName.equals("eventTitle")) {
                    String t = text.toString();
                    current.setEventName(t);
                } else if (qName.equals("eventURL")) {
                    String t = text.toString();
                    current.setEventUrl(t);
                } else if (qName.equals("eventImg")) {
                    String t = text.toString();
                    current.setEventImage(t);
                } else if (qName.equals("event")) {
                    Logger.info("[history] Name:" + current.getEventName());
                    items.add(current);
                }
            }
        }

        @Override
        public void startCDATA() throws SAXException {
            if (text == null) {
                text = new StringBuffer();
            } else {
                // Clearing here drops text that came before a CDATA section within the same
                // element.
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
            // Logs every opening tag with its local and qualified names.
            Logger.info("[history] localName:" + localName + "  qName:" + qName);
            text.setLength(0);
            if (qName.equals("event")) {
                // A new bean per event keeps one event's fields out of the next.
                current = new TodayHistory();
            }
        }

    }

}
