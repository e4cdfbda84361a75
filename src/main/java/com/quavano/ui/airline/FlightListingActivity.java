/*
 * Lists flights parsed from an XML file kept in app-private storage, under a header of search
 * details passed in by the starting intent. onCreate inflates the layout, then initViews reads and
 * parses the file, sets the adapter on the list, and finally fills the header text views from the
 * intent extras. Read or parse failures are only logged, so the rest of the setup still runs with
 * whatever flightData holds.
 */
package com.quavano.ui.airline;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.quavano.ui.R;
import com.quavano.ui.xmlparsing.FlightData;
import com.quavano.ui.xmlparsing.FlightDataParsing;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class FlightListingActivity extends ActionBarActivity{

    ListView lvFlightListing;
    ArrayList<FlightData> flightData;
    InputStream inputStream;
    FlightListingAdapter flightListingAdapter;

    //Date, Source, Destination, Adult, Economy
    TextView txtDate, txtDestName, txtAdultAndEconomy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_listing);
        initViews();
    }

    protected void initViews(){
        lvFlightListing = (ListView) findViewById(R.id.lvFlightListing);

        getBaseContext().getAssets();
        try {

            // The whole file is read into one string and handed to the parser, and an empty string
            // comes back when the file is missing.
            flightData = new FlightDataParsing(readFromFile()).parse(readFromFile());

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        setFlightListingData();
    }

    private void setFlightListingData(){
        flightListingAdapter = new FlightListingAdapter(flightData, this);
        lvFlightListing.setAdapter(flightListingAdapter);

        // These lookups must come before setDetails, which writes into them.
        txtAdultAndEconomy = (TextView) findViewById(R.id.txtAdultAndEconomy);
        txtDestName = (TextView) findViewById(R.id.txtDestName);
        txtDate = (TextView) findViewById(R.id.txtDate);

        setDetails();
    }

    private void setDetails(){
        // Extras are read as strings, and the concatenation below turns any absent one into the
        // text "null": a missing ARR_CODE with DEP_CODE "DEL" shows "DEL-null".
        String depdate = getIntent().getStringExtra("DEP_DATE");
        String travelClass = getIntent().getStringExtra("CLASS");
        String depDestCode = getIntent().getStringExtra("DEP_CODE");
        String arrDestCode = getIntent().getStringExtra("ARR_CODE");
        String noOfAdult = getIntent().getStringExtra("No_ADULT");

        txtDate.setText(depdate);
        txtDestName.setText(depDestCode + "-" + arrDestCode);
        // With No_ADULT "2" and CLASS "Economy" this reads "Adults x 2 | Economy".
        txtAdultAndEconomy.setText("Adults x " + noOfAdult + " | " + travelClass);
    }

    /**
     * Reads "Flight_parse_data.xml" from the app's private file storage. It returns "" when the
     * file is missing or unreadable, after logging the exception.
     */
    private String readFromFile() {
        String ret = "";
        try {

            InputStream inputStream = openFileInput("Flight_parse_data.xml");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line terminators, so lines are appended back to back and the XML
                // reaches the parser as a single line with no newlines between elements.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
