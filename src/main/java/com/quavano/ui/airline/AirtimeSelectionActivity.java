/*
 * Collects an airline fare search from the screen, fills an XML request template with it and sends
 * it to a remote service. onCreate sets up the toolbar and calls initViews, which starts
 * GetCityName to parse the city list from a JSON asset in the background and then fill both city
 * spinners; selecting a city stores its airport code in fromCityCode or toCityCode. The date
 * fields open DateSelectionActivity for a result that onActivityResult writes into the departure
 * or arrival view. The search button runs checkConstraints, copies the template asset to
 * Flight_data.xml, edits and encodes it in modifyXml, and starts SendDirectWebRequestTask, which
 * saves the reply and opens FlightListingActivity unless the reply is the no-fare message.
 */
package com.quavano.ui.airline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.util.Base64;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as its own click, radio-change and spinner listener; the fields hold the views plus the
 * search values that the UI callbacks write and modifyXml and the network task later read.
 */
public class AirtimeSelectionActivity extends ActionBarActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener{

	Button btnSearchFares;
	private LinearLayout international_layout , domestic_layout;
	RadioGroup trip_radio_btn ;
	private Spinner spn_flying_from, spn_flying_to, spn_class;
	private EditText passenger;
	private EditText children;
	private EditText infant;
	private TextView departure,arrival;
	private TextView international;
	private TextView domestic;
	private Button search_airfare;
	Unity app ;
	XMLRequestResponse xmlRequestResponse;
	AirlineRequestParams airlineRequestParams;
	ArrayList<CityModel> cityData;
	ArrayList<CityModel> city;
	RadioGroup radgrpTrip;
	private RadioButton round_trip;
	private RadioButton one_way;
	ProgressDialog progressDialog;
	/**
	 * Request codes for the date screen; onActivityResult uses only these to decide whether the
	 * returned date goes to the departure or the arrival view.
	 */
	public static int SELECTED_DATE_REQUEST =1;
	public static int SELECTED_DATE_ARRIVAL_REQUEST =2;
	String[] classList;
	String network;
	String[] networkSelectedValues;
	/**
	 * Set only by onItemSelected, so they stay null until each spinner reports its first selection
	 * after its adapter is attached.
	 */
	String fromCityCode,toCityCode;
	/**
	 * Filled from the text fields each time checkConstraints runs.
	 */
	String noOfPassenger , noOfChild , noOfInfant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_airfare);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The application object is shared state: modifyXml stores the request params and payLoad
		// on it, and SendDirectWebRequestTask reads payLoad back from it.
		app = (Unity) getApplicationContext();
		airlineRequestParams = new AirlineRequestParams();
		xmlRequestResponse = new XMLRequestResponse();
		initViews();
	}

	private void initViews(){

		round_trip = (RadioButton) findViewById(R.id.round_trip);
		one_way = (RadioButton) findViewById(R.id.one_way);
		international = (TextView) findViewById(R.id.international_fare);
		domestic = (TextView) findViewById(R.id.domestic_fare);
		international_layout =(LinearLayout)findViewById(R.id.international);
		domestic_layout = (LinearLayout)findViewById(R.id.domestic);
		spn_class = (Spinner)findViewById(R.id.inter_edtClass);
		spn_flying_from = (Spinner)findViewById(R.id.inter_from_country);
		spn_flying_to = (Spinner)findViewById(R.id.inter_destn_country);
		passenger = (EditText)findViewById(R.id.inter_passenger);
		children = (EditText)findViewById(R.id.inter_children);
		infant = (EditText)findViewById(R.id.inter_infant);
		departure =(TextView)findViewById(R.id.inter_departure);
		arrival = (TextView)findViewById(R.id.inter_arrival);
		search_airfare = (Button)findViewById(R.id.search_fare);
		trip_radio_btn =(RadioGroup)findViewById(R.id.trip_radio_btn);
		search_airfare.setOnClickListener(this);
		radgrpTrip =(RadioGroup) findViewById(R.id.trip_radio_btn);
		radgrpTrip.setOnCheckedChangeListener(this);
		departure.setOnClickListener(this);
		arrival.setOnClickListener(this);


		// Both city spinners have no adapter until GetCityName finishes, so their item listeners
		// first fire after fillSpnCityData runs in onPostExecute.
		new GetCityName().execute();

		international_layout.setVisibility(View.VISIBLE);
		domestic_layout.setVisibility(View.GONE);
		// The class spinner shares the listener, but onItemSelected ignores its id; the class is
		// read only when the listing intent is built.
		spn_class.setOnItemSelectedListener(this);
		spn_flying_from.setOnItemSelectedListener(this);
		spn_flying_to.setOnItemSelectedListener(this);

		//class list spinner adapter
		ArrayAdapter<CharSequence> classAdapter = ArrayAdapter.createFromResource(this, R.array.ClassListArray, R.layout.spinner_center_item);
		classAdapter.setDropDownViewResource(R.layout.spinner_center_item);
		spn_class.setAdapter(classAdapter);
	}

	@Override
	public void onClick(View view) {
		// Departure and arrival open the same date screen and are told apart later only by the
		// request code passed here.
		switch (view.getId()){
			case R.id.inter_departure:
				Toast.makeText(this,"I am clicked",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, DateSelectionActivity.class);
				startActivityForResult(intent, SELECTED_DATE_REQUEST);
				break;
			case R.id.inter_arrival:
				Intent arrivalIntent = new Intent(this, DateSelectionActivity.class);
				startActivityForResult(arrivalIntent, SELECTED_DATE_ARRIVAL_REQUEST);
				break;
			case R.id.search_fare:

				sendData();
				break;
		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one kind of
	 * message per tap; the passenger fields are only checked for being empty, not for being
	 * numbers.
	 */
	private boolean checkConstraints(){
		boolean flag = true;
		noOfPassenger = passenger.getText().toString();
		noOfChild = children.getText().toString();
		noOfInfant = infant.getText().toString();

		// RadioGroup returns -1 when no button is checked.
		if (radgrpTrip.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "Please select the Trip Type", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if (spn_flying_from.getSelectedItem().equals(spn_flying_to.getSelectedItem())){
			Toast.makeText(this,"From and To Destination cannot be same", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if (spn_flying_to.getSelectedItem().equals(spn_flying_from.getSelectedItem())){
			Toast.makeText(this,"From and To Destination cannot be same", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		else if (TextUtils.isEmpty(noOfPassenger)){
			Toast.makeText(this,"Please enter the Number of Passengers",Toast.LENGTH_SHORT).show();
			Toast.makeText(this,"Please enter the Passenger",Toast.LENGTH_SHORT).show();
			flag = false;
		}
		else if(TextUtils.isEmpty(noOfChild)){
			Toast.makeText(this,"Please enter the Number of Children",Toast.LENGTH_SHORT).show();
			flag = false;
		}
		else if(TextUtils.isEmpty(noOfInfant)){
			Toast.makeText(this,"Please enter the number of Infants",Toast.LENGTH_SHORT).show();
			flag = false;
		}
		else if (TextUtils.isEmpty(departure.getText().toString())) {
			Toast.makeText(this, "Select the Departure Date to proceed", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if (arrival.getVisibility() == View.VISIBLE){
			if (TextUtils.isEmpty(arrival.getText().toString())) {
				Toast.makeText(this, "Select Arrival Date to proceed", Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * The template is copied fresh from the assets on every search, so modifyXml always edits an
	 * unfilled copy and values from an earlier search never carry over; MODE_PRIVATE overwrites
	 * the previous file.
	 */
	private void sendData(){
		if (checkConstraints()) {
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			try {
				inputStream = getAssets().open("search_fligh_data.xml");

				// create Flight_data.xml in the internal storage
				outputStream = openFileOutput("Flight_data.xml", Context.MODE_PRIVATE);

				// create a buffer that has the same size as the InputStream
				byte[] buffer = new byte[inputStream.available()];
				// read the source file (InputStream) into the buffer
				int bytesRead = inputStream.read(buffer);
				// write the bytes in the buffer to the new file
				while (bytesRead != -1) {
					// Writes each chunk that was read and stops when read returns -1 at the end of
					// the asset stream.
					outputStream.write(buffer, 0, bytesRead);
					bytesRead = inputStream.read(buffer);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// modifyXml reopens the file written above, so it runs after both streams are closed
			// in the finally block.
			modifyXml();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and the DATE extra are checked; when data is null, as after the
		// user backs out, the view keeps its old text.
		if (requestCode == SELECTED_DATE_REQUEST){
			if(data !=null) {
				String date = data.getStringExtra("DATE");
				if(date!=null){
					departure.setText(date);
				}
			}
		}
		else if(requestCode ==  SELECTED_DATE_ARRIVAL_REQUEST ){
			if(data !=null) {
				String arrDate = data.getStringExtra("DATE");
				if(arrDate!=null){
					arrival.setText(arrDate);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()){
			case R.id.trip_radio_btn:
				// Hiding the arrival view also changes validation, since checkConstraints requires
				// an arrival date only while it is visible.
				if (checkedId == R.id.one_way){
					arrival.setVisibility(View.GONE);
				}else {
					arrival.setVisibility(View.VISIBLE);
				}
				break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()){

			case R.id.inter_from_country:
				// The position indexes city directly because fillSpnCityData built the adapter
				// from city in the same order; position 0 gives the first city's airport code.
				fromCityCode = city.get(position).getAirportCode();
				break;
			case R.id.inter_destn_country:
				toCityCode = city.get(position).getAirportCode();
				break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

    /**
     * Shows a non-cancelable dialog, parses the cities off the UI thread into the shared cityData
     * and city fields, then dismisses the dialog and fills the spinners back on the UI thread.
     */
    class GetCityName extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AirtimeSelectionActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Type listType = new TypeToken<ArrayList<CityModel>>() {
            }.getType();
            // The TypeToken keeps the generic element type, which Java erases at runtime, so Gson
            // builds CityModel objects instead of generic maps.
            cityData = (ArrayList<CityModel>) new GsonBuilder().create().fromJson(loadJsonFromAsset(), listType);
            city = new ArrayList<>();
            // city holds the same CityModel objects as cityData in the same order, and it is the
            // list every later lookup reads.
            for (CityModel post : cityData) {
                city.add(post);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            fillSpnCityData();
        }
    }

	/**
	 * Both spinners get one shared adapter of city names in city order; that shared order is what
	 * lets onItemSelected map a position back to an airport code.
	 */
	private void fillSpnCityData() {
		ArrayList<String> data = new ArrayList<>();
		for (CityModel cityName : city) {
			data.add(cityName.getCity());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_center_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn_flying_to.setAdapter(adapter);
		spn_flying_from.setAdapter(adapter);
	}

	/**
	 * Reads the whole cities.json asset into a buffer sized by available() and decodes it as
	 * UTF-8; returns null if opening or reading throws.
	 */
	public String loadJsonFromAsset() {
		String json = null;
		try {
			InputStream is = getAssets().open("cities.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Parses Flight_data.xml, rewrites the children of the first TripDetails element from the
	 * form, writes the document back, then rereads it as one string, strips the XML declaration,
	 * encodes it and starts the network task; any exception is printed and nothing is sent.
	 */
	private void modifyXml(){
		try {
			// openFileInput() method is used to get the file from the Internal Storage
			FileInputStream filInStrm =openFileInput("Flight_data.xml");
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(filInStrm);
			// Get the root element
			doc.getFirstChild();

			Node tripDetails = doc.getElementsByTagName("TripDetails").item(0);
			NodeList nodeList = tripDetails.getChildNodes();
			// Any checked id other than one_way, including round_trip, gives "Roundtrip";
			// checkConstraints has already ensured that one button is checked.
			int compare = radgrpTrip.getCheckedRadioButtonId();
			String searchtype ="";
			//find checked radio button
			if (compare == R.id.one_way){
					searchtype ="oneway";
			}
			else {
				searchtype ="Roundtrip";
			}
			// Visit all the nodes in tripDetails
			int req0 = 0;
			for (int counter = 0; counter < nodeList.getLength(); counter++) {
				Node node = nodeList.item(counter);
				if ("SearchType".equals(node.getNodeName())) {
					node.setTextContent(searchtype);
				}
				if ("Published".equals(node.getNodeName())) {
					NodeList code = node.getChildNodes();
					for (int p = 0; p < code.getLength(); p++) {
						Node codeValue = code.item(p);
						if ("Code".equals(codeValue.getNodeName())) {
							node.removeChild(codeValue);
						}
					}
				}
				if ("RequestedSegment".equals(node.getNodeName())) {
					req0++;
					if (req0 != 2){
					NodeList node3 = node.getChildNodes();
					for (int i = 0; i < node3.getLength(); i++) {
						Node reqAtrr = node3.item(i);
						if ("OriginAndDestination".equals(reqAtrr.getNodeName())) {
							NodeList oaDes = reqAtrr.getChildNodes();
							for (int j = 0; j < oaDes.getLength(); j++) {
								Node oaDestValue = oaDes.item(j);
								if ("DeparturePoint".equals(oaDestValue.getNodeName())){
									// Outbound route runs from the chosen origin to the chosen
									// destination on the departure date.
									oaDestValue.setTextContent(fromCityCode);
								}

								if ("ArrivalPoint".equals(oaDestValue.getNodeName())){
									oaDestValue.setTextContent(toCityCode);
								}

							}
						}
						if ("DateAndTimeDetails".equals(reqAtrr.getNodeName())){
							NodeList dateTimeDetails = reqAtrr.getChildNodes();

							for (int j = 0; j < dateTimeDetails.getLength(); j++) {
								Node dateTimeDetailsValue = dateTimeDetails.item(j);

								if ("Date".equals(dateTimeDetailsValue.getNodeName())){
									dateTimeDetailsValue.setTextContent(departure.getText().toString());
								}

							}
						}
					}
				}

					// For a one-way trip the second segment is dropped from TripDetails entirely.
					if ("RequestedSegment".equals(node.getNodeName()) && one_way.isChecked() && req0 == 2){
						tripDetails.removeChild(node);
					}
					// For a round trip the second segment gets the codes swapped and the arrival
					// date, e.g. an outbound of LOS to ABV gives a return of ABV to LOS.
					if (req0 == 2 && round_trip.isChecked()) {
						NodeList node3 = node.getChildNodes();
						for (int i = 0; i < node3.getLength(); i++) {
							Node reqAtrr = node3.item(i);
							if ("OriginAndDestination".equals(reqAtrr.getNodeName())) {
								NodeList oaDes = reqAtrr.getChildNodes();
								for (int j = 0; j < oaDes.getLength(); j++) {
									Node oaDestValue = oaDes.item(j);
									if ("DeparturePoint".equals(oaDestValue.getNodeName())){
										oaDestValue.setTextContent(toCityCode);
									}

									if ("ArrivalPoint".equals(oaDestValue.getNodeName())){
										oaDestValue.setTextContent(fromCityCode);
									}

								}
							}
							if ("DateAndTimeDetails".equals(reqAtrr.getNodeName())){
								NodeList dateTimeDetails = reqAtrr.getChildNodes();

								for (int j = 0; j < dateTimeDetails.getLength(); j++) {
									Node dateTimeDetailsValue = dateTimeDetails.item(j);

									if ("Date".equals(dateTimeDetailsValue.getNodeName())){
										dateTimeDetailsValue.setTextContent(arrival.getText().toString());
									}

								}
							}
						}
					}
				}
				// Counts are copied as the raw text the user typed.
				if ("PassengerPref".equals(node.getNodeName())){
					NodeList noPop = node.getChildNodes();
					for (int i = 0 ; i<noPop.getLength(); i ++) {
						Node passengerVal = noPop.item(i);
						if ("Adult".equals(passengerVal.getNodeName())) {
							passengerVal.setTextContent(passenger.getText().toString());
						}
						if ("Child".equals(passengerVal.getNodeName())) {
							passengerVal.setTextContent(children.getText().toString());
						}
						if ("Infant".equals(passengerVal.getNodeName())) {
							passengerVal.setTextContent(infant.getText().toString());
						}
					}
				}
			}

			// Serialises the edited DOM back over Flight_data.xml so the reread below sees the
			// changes.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(getFilesDir(), "Flight_data.xml"));
			transformer.transform(source, result);
			System.out.println("Done");

			String FilePath = getFilesDir()+"/"+"Flight_data.xml";
			File file = new File(FilePath);
			FileInputStream fileIn = openFileInput("Flight_data.xml");
			InputStreamReader fileReader = new InputStreamReader(fileIn);
			BufferedReader lineReader = new BufferedReader(fileReader);
			StringBuilder sb = new StringBuilder();
			String read;
			// readLine drops the line breaks, so the request becomes a single line.
			while ((read=lineReader.readLine()) != null) {
				sb.append(read);
			}
			String fileText = sb.toString();
			// Removes the declaration only when it matches this exact text; any other form stays
			// in the request.
			String requestXml = fileText.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
			String encodedXml = Base64.encode(requestXml.getBytes());

			// The encoded XML is URL-encoded, paired with the stored phone number, the app id and
			// the "AirlineSearch" action, and kept on the application object for the request
			// builder.
			app.airlineRequestParams = new AirlineRequestParams(URLEncoder.encode(encodedXml,"UTF-8"), Util.retriveStringData(this,"phonenumber")
					,EtzModel._appId,"AirlineSearch");
			String payload = app.xmlRequestResponse.prepareAirlineServerrequest(app.airlineRequestParams);
			try {
				// The prepared request is URL-encoded again because it travels as a query
				// parameter.
				app.payLoad = "https://gateway.service.example/MG136/SMSReceiver?json="+URLEncoder.encode(payload, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The request goes out on a background thread; it reads app.payLoad, so it starts only
			// after payLoad is set above.
			new SendDirectWebRequestTask(this).execute();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts app.payLoad in the background with a non-cancelable progress dialog, then on the UI
	 * thread either shows the no-fare toast or saves the reply and opens the flight list.
	 */
	private class SendDirectWebRequestTask extends AsyncTask<Void, Void, Boolean> {
		private boolean flag = false;
		private ProgressDialog prgrsDialg;
		/**
		 * Starts as an empty string and is replaced by the reply only when the post returns.
		 */
		private String GPRSResult = "";
		private Context ctx;

		public SendDirectWebRequestTask(Context context){
			ctx = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgrsDialg = new ProgressDialog(ctx);
			prgrsDialg.setMessage("Sending request...");
			prgrsDialg.setCancelable(false);
			prgrsDialg.show();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// flag becomes true only when the post returns without throwing; onPostExecute
				// decides by GPRSResult, not by this flag.
				GPRSResult = new PayloadGenerator(ctx).postDirectWebRequest(app.payLoad);
                flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			prgrsDialg.dismiss();

			 if (GPRSResult != null){
			 	// The reply is trimmed and compared case-insensitively with the whole no-fare
			 	// element, so the toast shows only when it is exactly that element.
			 	if (GPRSResult.trim().equalsIgnoreCase("<ErrorMessages>No Fare Found!!</ErrorMessages>")) {
                    Toast.makeText(AirtimeSelectionActivity.this, "No Fares Found", Toast.LENGTH_SHORT).show();
                }else {
					// The reply is saved to Flight_parse_data.xml before the listing starts, and
					// the intent carries the departure date, class, both airport codes and the
					// adult count.
					writeToFile(GPRSResult);
					Intent intent1 = new Intent(AirtimeSelectionActivity.this, FlightListingActivity.class);
					intent1.putExtra("DEP_DATE",departure.getText().toString());
					intent1.putExtra("CLASS", spn_class.getSelectedItem().toString());
					intent1.putExtra("DEP_CODE",fromCityCode);
					intent1.putExtra("ARR_CODE",toCityCode);
					intent1.putExtra("No_ADULT",passenger.getText().toString());

					startActivity(intent1);
				}
			}
		}
		/**
		 * Overwrites Flight_parse_data.xml on every call through MODE_PRIVATE.
		 */
		private void writeToFile(String data) {
			try {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("Flight_parse_data.xml", Context.MODE_PRIVATE));
				outputStreamWriter.write(data);
				outputStreamWriter.close();
			}
			catch (IOException e) {
			}
		}

	}
}
