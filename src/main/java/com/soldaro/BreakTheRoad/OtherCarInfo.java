package com.soldaro.BreakTheRoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaro.BreakTheRoad.library.JSONParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherCarInfo extends Activity {

	TextView model;
	TextView etc;
	TextView cc;
	
	TextView idTv;
	
	Button engineBt;
	Button wheelBt;
	Button aeroBt;
	Button exhaustBt;
	Button okBtn;
	
	/**
	 * Shows the profile picture of the user whose car is displayed.
	 */
	ImageView img;		// 프로필 사진
 
	String imgURL;

	private ProgressDialog pDialog;
	
	String id;
	String name;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	// 만든 자동차 정보 url - this is endpoint
	private static final String url_car_details = "http://btr-server.example/getCar.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CAR = "car";
	private static final String TAG_PID = "id";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_car_info);

		model = (TextView) findViewById(R.id.model);
		etc = (TextView) findViewById(R.id.etc);
		cc = (TextView) findViewById(R.id.cc);
		
		idTv = (TextView) findViewById(R.id.idTv);
		
		engineBt = (Button) findViewById(R.id.engine);
		wheelBt = (Button) findViewById(R.id.wheel);
		aeroBt = (Button) findViewById(R.id.aero);
		exhaustBt = (Button) findViewById(R.id.exhaust);
		
		img = (ImageView)findViewById(R.id.img);
		
		// getting the user from intent
		Intent i = getIntent();

		// getting user id from intent
		id = i.getStringExtra("id");
		name = i.getStringExtra("name");
		
		// The picture is looked up by user id, e.g. id "42" maps to files/42.jpg.
		imgURL = "http://btr-server.example/files/"+id+".jpg";
		
		idTv.setText(name + " 님의 자동차 정보");
		
		// From API 10 up, this policy allows network calls on the main thread; the picture
		// download below depends on it.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Drawable draw = loadDrawable(imgURL);
		if(draw != null) img.setImageDrawable(draw);
		
		// getting complete car details in background thread
		new GetCarDetails().execute();
		
		// OK버튼
		okBtn = (Button)findViewById(R.id.ok);

		// OK button click event
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				OtherCarInfo.this.finish();
				
			}
		});
		
		
	}

	/**
	 * Returns null on any failure, such as a bad URL, a network error or data that is not an
	 * image, so callers must check for null.
	 */
	public Drawable loadDrawable(String urlStr){
		Drawable drawable = null;	
		try{	
			URL url = new URL(urlStr);				
			//Network에 있는 이미지 파일을 받아오기 위해 URL Class 사용	
			InputStream is = url.openStream();		 	
			//받아온 이미지를 Stream 형태로 변환.	
			drawable = Drawable.createFromStream(is, "none"); 		
			/*변환한 Stream 으로 부터 Drawable 객체 초기화*/		
			is.close();
		}catch(Exception e){}		   	
		return drawable;	
	}


	
	/**
	 * Background Async Task to Get complete car details
	 * */
	class GetCarDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(OtherCarInfo.this);
			pDialog.setMessage("Loading car information. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Getting car details in background thread
		 * */
		protected String doInBackground(String... args) {
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			
			// getting car details by making HTTP request in this background thread
			// Note that car details url will use GET request
			final JSONObject json = jsonParser.makeHttpRequest(
					url_car_details, "GET", params);

			// The parsing and the views run on the UI thread, posted before onPostExecute closes
			// the dialog.
			runOnUiThread(new Runnable() {

				public void run() {
					
					// Check for success tag
					int success;
					try {
						// check your log for json response
						Log.d("Single Product Details", json.toString());

						// json success tag
						success = json.getInt(TAG_SUCCESS);
						
						// Any value other than 1 leaves the fields empty and the four tuning
						// buttons without click handlers.
						if (success == 1) {
							// successfully received car details
							JSONArray carArray = json
									.getJSONArray(TAG_CAR); // JSON Array

							// get first car object from JSON Array
							JSONObject car = carArray.getJSONObject(0);

							// The dialogs are built once per load and reused for every click, so
							// repeated clicks show the same text.
							final AlertDialog.Builder engine_msg = new AlertDialog.Builder(OtherCarInfo.this);
							engine_msg.setTitle("Engine Tuning");
							engine_msg.setPositiveButton("ok", null);
							engine_msg.setMessage(car.getString("engine"));
							
							final AlertDialog.Builder wheel_msg = new AlertDialog.Builder(OtherCarInfo.this);
							wheel_msg.setTitle("Wheel&Tire Tuning");
							wheel_msg.setPositiveButton("ok", null);
							wheel_msg.setMessage(car.getString("wheel"));
							
							final AlertDialog.Builder aero_msg = new AlertDialog.Builder(OtherCarInfo.this);
							aero_msg.setTitle("Aero Parts Tuning");
							aero_msg.setPositiveButton("ok", null);
							aero_msg.setMessage(car.getString("aero"));
							
							final AlertDialog.Builder exhaust_msg = new AlertDialog.Builder(OtherCarInfo.this);
							exhaust_msg.setTitle("Exhaust Tuning");
							exhaust_msg.setPositiveButton("ok", null);
							exhaust_msg.setMessage(car.getString("exhaust"));
							
							// display car data in TextView
							model.setText(car.getString("model"));
							etc.setText(car.getString("etc"));
							cc.setText(car.getString("cc"));
							
							engineBt.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									
									engine_msg.show();
								}
							});
							wheelBt.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									wheel_msg.show();
								}
							});
							aeroBt.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									aero_msg.show();
								}
							});
							exhaustBt.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									exhaust_msg.show();
								}
							});
							
						} 		

					} catch (JSONException e) {
						// A missing key or a malformed response is only logged. Fields filled
						// before the failure stay as they are.
						e.printStackTrace();
					}
				}
			});

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();
		}
	}
	
	
}
