package com.soldaro.BreakTheRoad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaro.BreakTheRoad.library.DatabaseHandler;
import com.soldaro.BreakTheRoad.library.JSONParser;
import com.soldaro.BreakTheRoad.library.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's saved car into the form and sends the edited details to the server.
 */
public class RegistCar extends Activity implements AdapterView.OnItemSelectedListener{
	// 자동차 정보 입력
	String id;
	String cc;
	EditText inputMaker;
	EditText inputEngine;
	EditText inputWheel;
	EditText inputAero;
	EditText inputExhaust;
	EditText inputEtc;
	Button regist;
	private static String KEY_SUCCESS = "success";
	TextView inputCc;
	Spinner spin;
	private ProgressDialog pDialog;

	// url to get car details
	private static final String url_car_details = "http://carserver.example/getCar.php";
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CAR = "car";
	
    JSONParser jsonParser = new JSONParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_car);
		// 메인 스레드에서 네트워크 사용 허용
        if (Build.VERSION.SDK_INT > 9) {
              StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
              StrictMode.setThreadPolicy(policy);
        }
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		// 아이디 꺼내서
		id=db.getId();
		// 자동차 모델
		inputMaker = (EditText) findViewById(R.id.maker);
		// 엔진
		inputEngine = (EditText) findViewById(R.id.engine);
		// 휠
		inputWheel = (EditText) findViewById(R.id.wheel);
		// 에어로 파트
		inputAero = (EditText) findViewById(R.id.aero);
		// 배기
		inputExhaust = (EditText) findViewById(R.id.exhaust);
		// 기타 사항
		inputEtc = (EditText) findViewById(R.id.etc);
		// 입력 완료
		regist = (Button) findViewById(R.id.regist);
		inputCc = (TextView) findViewById(R.id.cc);
		spin = (Spinner) findViewById(R.id.spinner);
		spin.setOnItemSelectedListener(this);
		// 시작하자 마자 갖고온당
		new GetCarDetails().execute();
		regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 받아온 데이터들을 스트링으로 전환
				final String model = inputMaker.getText().toString();
				final String engine = inputEngine.getText().toString();
				final String wheel = inputWheel.getText().toString();
				final String aero = inputAero.getText().toString();
				final String exhaust = inputExhaust.getText().toString();
				final String etc = inputEtc.getText().toString();
				final UserFunctions userFunction = new UserFunctions();
				// 등록 요청은 별도 스레드에서, 결과 처리는 UI 스레드에서
				new Thread(new Runnable() {
					@Override
					public void run() {
						final JSONObject json = userFunction.registerCar(id, model, cc, engine, wheel,
								aero, exhaust, etc);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// getString throws when "success" is missing, and that is
									// caught below. Only "1" closes the screen; any other value
									// leaves the form open.
									if (json.getString(KEY_SUCCESS) != null) {
										String res = json.getString(KEY_SUCCESS);
										if (Integer.parseInt(res) == 1) {
											Toast.makeText(RegistCar.this, "자동차 등록 완료",
													Toast.LENGTH_SHORT).show();
											finish();
										} 
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}).start();
			}
		});

	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// cc stays null until this callback has run at least once. It takes the text of the
		// selected spinner item.
		TextView inputCc=(TextView)spin.getSelectedView();
		cc=inputCc.getText().toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Only the label changes here. cc keeps its last value.
		inputCc.setText("미등록");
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
			pDialog = new ProgressDialog(RegistCar.this);
			pDialog.setMessage("Loading product details. Please wait...");
			pDialog.setIndeterminate(false);
			// Cancelling only closes the dialog. The request and the UI update still run.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Getting car details in background thread
		 * */
		@Override
		protected String doInBackground(String... params) {

			// Building Parameters
			List<NameValuePair> carParams = new ArrayList<NameValuePair>();
			carParams.add(new BasicNameValuePair("id", id));

			// getting car details by making HTTP request in this background thread
			// Note that car details url will use GET request
			final JSONObject json = jsonParser.makeHttpRequest(
					url_car_details, "GET", carParams);

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Check for success tag
					int success;
					try {
						// check your log for json response
						Log.d("Single Product Details", json.toString());

						// json success tag
						success = json.getInt(TAG_SUCCESS);
						// Only the first car in the array is shown. An empty array throws a
						// JSONException, which is caught, and the form stays empty.
						if (success == 1) {
							// successfully received car details
							JSONArray carArray = json
									.getJSONArray(TAG_CAR); // JSON Array

							// get first car object from JSON Array
							JSONObject car = carArray.getJSONObject(0);

							// display car data in EditText
							inputMaker.setText(car.getString("model"));
							inputEngine.setText(car.getString("engine"));
							inputWheel.setText(car.getString("wheel"));
							inputAero.setText(car.getString("aero"));
							inputExhaust.setText(car.getString("exhaust"));
							inputEtc.setText(car.getString("etc"));

						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();
		}
	}
}
