/*
 * Turns a fare search XML response into a list of FlightData, one per RecommendedSegment, with a
 * pull parser and one reader method per element level, from FareSearchResponse down through
 * AirlineList, AOP, FareAvailabilityResponse, Availability and RecommendedSegment to
 * FlightSegment. The readers record results in instance lists that gain one entry per segment in
 * the same order, and parse then joins those lists by index. Unrecognised elements are skipped
 * with all their content. The lists are fields that are never cleared, so a second parse on the
 * same instance appends to and returns the earlier results as well.
 */
package com.quavano.ui.xmlparsing;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlightDataParsing {

    /**
     * With a null namespace and namespace processing off, each require matches on the element name
     * alone.
     */
    private static final String ns = null;
    String Duration;
    /**
     * Returned by parse; readAvailability appends one FlightData per RecommendedSegment, in
     * document order.
     */
    ArrayList<FlightData> flightData = new ArrayList<>();
    /**
     * Index-aligned with flightData: entry i is segment i's last FlightSegment model, or null if
     * it had none.
     */
    ArrayList<FlightSegmentModel> flightSegmentModelList = new ArrayList<>();
    /**
     * Index-aligned with flightData: entry i is the TotalAmt text of the AOP holding segment i, or
     * null.
     */
    ArrayList<String> amount = new ArrayList<>();
    List entries = new ArrayList();
    /**
     * Index-aligned with flightData: entry i is segment i's last Duration text, or null.
     */
    ArrayList<String> duration = new ArrayList<>();
    String xml;

    public FlightDataParsing(String in) {
        this.xml = in;
    }

    public ArrayList<FlightData> parse(String xml)
            throws XmlPullParserException, IOException {

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            // Moves past the XML declaration and whitespace to the root start tag, which
            // readFareSearchResponse requires to be FareSearchResponse.
            parser.nextTag();
            readFareSearchResponse(parser);

            int size = flightData.size();
            // Bounded by all four lists. With the readers shown, each segment adds one entry to
            // every list, so they end with equal length.
            for (int i = 0; i < size && i < amount.size() && i < duration.size() && i < flightSegmentModelList.size(); i++) {

                // A segment without Duration has no DurationModel and keeps none.
                if (flightData.get(i).getDurationModel() != null) {
                    flightData.get(i).getDurationModel().setDuration(duration.get(i));
                }
                flightData.get(i).setFlightSegmentModel(flightSegmentModelList.get(i));
                // The amount is set only here, so it stays null for every result when reading
                // fails.
                flightData.get(i).setAmount(amount.get(i));
            }

        } catch (Exception e) {
            // Parse and I/O errors are printed and swallowed. The caller then gets the segments
            // built before the failure, with details and durations but no amounts, and no
            // exception.
            e.printStackTrace();
        }

        return flightData;
    }

    private List readFareSearchResponse(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "FareSearchResponse");
        // END_TAG here is this element's own end, because every child is consumed through its end
        // tag by a reader or by skip. Text and other events are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("AirlineList")) {
                readAirlineList(parser);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private List readAirlineList(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "AirlineList");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // AOP elements are read in document order, so results keep the XML order across all
            // AOPs.
            if (name.equals("AOP")) {
                readAOP(parser);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private List readAOP(XmlPullParser parser) throws XmlPullParserException,
            IOException {

        parser.require(XmlPullParser.START_TAG, ns, "AOP");
        // Index of the first segment this AOP will add, since earlier AOPs already filled
        // flightData up to here.
        int firstSegment = flightData.size();
        // Stays null when the AOP has no TotalAmt. With several TotalAmt children the last one
        // wins, and TotalAmt may come before or after the segments because the price is applied
        // only after the loop.
        String price = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            String string = name.trim();
            if (string.equals("TotalAmt")) {

                price = readTotalAmount(parser);
            } else if (name.equals("FareAvailabilityResponse")) {
                readFareAvailabilityResponse(parser);
            } else {
                skip(parser);
            }
        }
        // One amount per segment read in this AOP, so each segment is paired with its own AOP.
        for (int i = firstSegment; i < flightData.size(); i++) {
            // For example, if earlier AOPs produced 2 segments and this one adds 3, firstSegment
            // is 2 and indexes 2, 3 and 4 each get this price.
            amount.add(price);
        }
        return entries;
    }

    // Processes TotalAmt tags.
    private String readTotalAmount(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "TotalAmt");
        String title = readText(parser);
        // Throws if TotalAmt holds a child element instead of plain text; see readText.
        parser.require(XmlPullParser.END_TAG, ns, "TotalAmt");
        return title;
    }

    private List readFareAvailabilityResponse(XmlPullParser parser)
            throws XmlPullParserException,
            IOException {

        parser.require(XmlPullParser.START_TAG, ns,
                "FareAvailabilityResponse");
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("Availability")) {
                readAvailability(parser);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private List readAvailability(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "Availability");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("RecommendedSegment")) {
                // readRecommendedSegment has already appended this segment's duration and model
                // entries, so all three lists stay aligned.
                flightData.add(readRecommendedSegment(parser));
            } else {
                skip(parser);
            }
        }
        return flightData;
    }

    /**
     * Builds one FlightData from a RecommendedSegment and appends exactly one entry each to
     * duration and flightSegmentModelList, even when a child is missing.
     */
    private FlightData readRecommendedSegment(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        // Shadows the flightData field; the result list gets this object only when
        // readAvailability adds the return value.
        FlightData flightData = new FlightData();
        parser.require(XmlPullParser.START_TAG, ns,
                "RecommendedSegment");

        // Later Duration or FlightSegment children in the same segment overwrite earlier ones; one
        // entry per segment is appended to the lists.
        String segmentDuration = null;
        FlightSegmentModel segmentModel = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Duration")) {


                // The Duration field is overwritten too, so it holds the last duration read across
                // all segments.
                Duration = readDurationTime(parser);
                flightData.setDurationModel(new DurationModel(Duration));
                segmentDuration = Duration;

            } else if (name.equals("FlightSegment")) {

                FlightSegmentModel flightSegmentModel = readFlightSegment(parser);
                entries.add(flightSegmentModel);
                flightData.setFlightSegmentModel(flightSegmentModel);
                segmentModel = flightSegmentModel;
            } else {
                skip(parser);
            }
        }
        // Null is appended when a child was missing, so index i still refers to segment i.
        duration.add(segmentDuration);
        flightSegmentModelList.add(segmentModel);
        return flightData;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts the open elements: starting on <a> in <a><b/></a>, it becomes 2 at <b>, 1
        // at </b> and 0 at </a>. The loop then stops on </a>, and the caller's next() moves past
        // it.
        int depth = 1;
        while (depth != 0) {
            // Text and other events leave the depth unchanged.
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    private String readDuration(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "Duration");
        Duration = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("Duration")) {

                parser.nextText();

            }

        }
        return Duration;

    }

    /**
     * Collects seven text fields in any order. A missing field stays null, a repeated one keeps
     * its last value, and other children are skipped.
     */
    private FlightSegmentModel readFlightSegment(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "FlightSegment");

        String DepAirportName = null;
        String DepTime = null;
        String FlightNo = null;
        String ArrTime = null;
        String DepCityName = null;
        String ArrCityName = null;
        String AirName = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("DepAirportName")) {
                DepAirportName = readDepAirportName(parser);
            } else if (name.equals("DepTime")) {
                DepTime = readDepTime(parser);
            } else if (name.equals("FlightNo")) {
                FlightNo = readFlightNo(parser);
            } else if (name.equals("ArrTime")) {
                ArrTime = readArrTime(parser);
            } else if (name.equals("DepCityName")) {
                DepCityName = readDepCityName(parser);
            } else if (name.equals("ArrCityName")) {
                ArrCityName = readArrCityName(parser);
            } else if (name.equals("AirName")) {
                AirName = readAirName(parser);
            } else {
                skip(parser);
            }

        }

        FlightSegmentModel flightSegmentModel = new FlightSegmentModel();
        flightSegmentModel.setDepAirportName(DepAirportName);
        flightSegmentModel.setDepTime(DepTime);
        flightSegmentModel.setFlightNo(FlightNo);
        flightSegmentModel.setArrTime(ArrTime);
        flightSegmentModel.setDepCityName(DepCityName);
        flightSegmentModel.setArrCityName(ArrCityName);
        flightSegmentModel.setAirName(AirName);
        return flightSegmentModel;

    }

    private String readDepAirportName(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, ns, "DepAirportName");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "DepAirportName");
        return title;
    }

    private String readDurationTime(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "Duration");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "Duration");
        return title;
    }

    private String readDepTime(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "DepTime");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "DepTime");
        return title;
    }

    private String readFlightNo(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "FlightNo");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "FlightNo");
        return title;
    }

    private String readArrTime(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "ArrTime");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "ArrTime");
        return title;
    }

    private String readDepCityName(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "DepCityName");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "DepCityName");
        return title;
    }

    private String readArrCityName(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "ArrCityName");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "ArrCityName");
        return title;
    }

    private String readAirName(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "AirName");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "AirName");
        return title;
    }

    /**
     * Returns the element's text and leaves the parser on its end tag, which the callers' END_TAG
     * require depends on. <DepTime>10:30</DepTime> yields "10:30" once nextTag reaches </DepTime>.
     * An empty element yields "" with the parser already on its end tag. If the first child is an
     * element, the parser stops on that child's start tag and the caller's require throws.
     */
    private String readText(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
