/*
 * Runs a timed 500-metre race against an opponent named in the launching intent, with location
 * fixes as its only clock. Each fix goes to MyLocationListener, which shares all race state with
 * the activity. The listener redraws the map and labels, shows the start button once readings
 * settle, and counts later fixes through a ready/go countdown. It then adds up the distance
 * between consecutive fixes and, past 500 m, passes the elapsed seconds to VsAfterRacing.
 * onDestroy stops updates, frees audio and sends the clear-state request off the main thread.
 */
package com.soldaro.BreakTheRoad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soldaro.BreakTheRoad.library.DatabaseHandler;
import com.soldaro.BreakTheRoad.library.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VsRacing extends FragmentActivity{
	private GoogleMap googleMap;
	LocationManager  locationManager;
	Location         location;
	String           locationProvider;
	int start, ready;
	SoundPool pool;
	MediaPlayer mp;
	TextView tvTime;
	String id;
	
	LocationManager manager;
	String provider;
	public static Activity activity;
	
	LatLng MYLOC;
	float Speed = 0;
	
	Double preLat = null;
	Double preLong = null;
	Double curLat = null;
	Double curLong = null;
	
	/**
	 * Placeholder only; each fix replaces it with the current position, where the single map
	 * marker is drawn.
	 */
	LatLng HOME = new LatLng(37.0, 128.0);
	
	/**
	 * Location.distanceBetween writes the metres between the previous and current fix into slot 0.
	 */
	float[] arrayDistance = new float[2];
	double douDistance = 0;       					    // 이동 거리
	String strDistance = null;                          // 이동거리_String
	double startTime = 0, endTime = 0, TotalTime = 0;   // 시작 시간, 도착 시간 및 총 시간.
	double endLatitude = 0, endLongitude = 0;		    // 현재의 위도, 경도 
	double startLatitude = 0, startLongitude = 0;       // 이동 거리 측정을 위한 이전의 위도, 경도
	int flagInitDistance = 0;							// 현재 수신된 위치 정보가 최초의 수신 데이터인가 아닌가 판단하는 플래그
	/**
	 * round counts fixes after the start button is pressed and drives the countdown. settleCount
	 * counts fixes before that button appears.
	 */
	int round = 0, settleCount = 0;
	Button race;
	boolean started = false;
	LocationListener sLocationListener = null;
	MyLocationListener mListener = new MyLocationListener();
	Handler mHandler = new Handler();
	
	JSONParser jsonParser = new JSONParser();
	private static final String url_clear_state = "http://racing-server.example/clearState.php";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CAR = "car";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.racing);
		
		// The stored user id is sent with the clear-state request in onDestroy.
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		id = db.getId();

		race = (Button)findViewById(R.id.race);
		race.setVisibility(android.view.View.INVISIBLE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity = this;
		
		tvTime = (TextView)findViewById(R.id.tvTime);
		tvTime.setVisibility(android.view.View.INVISIBLE);
		
		// With one stream at most, the ready and start sounds never overlap. load returns the
		// sound ids that later play calls need.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		ready = pool.load(getBaseContext(), R.raw.ready, 1);
		start = pool.load(getBaseContext(), R.raw.start, 2);
		mp = MediaPlayer.create(this, R.raw.race);
		
		checkGPS();
			
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());	
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1)).getMap();
			
		// If Play services are missing, only the error dialog is shown and no listener is
		// registered. manager then stays null, which is why onDestroy checks it.
		if (status != ConnectionResult.SUCCESS){
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,this,requestCode);
			dialog.show();
		}		
		else
		{
			googleMap.setMyLocationEnabled(true);

			// 위치 정보 매니저 얻어오기
			if (manager == null)
				manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// 위치 정보를 받을 리스너 생성
			if (sLocationListener == null) {
				// Two listener objects are used: this one always listens to GPS, and mListener
				// listens to the best provider only when that is not GPS. Both update the same
				// activity fields, so fixes from either provider advance the same race.
				sLocationListener = new MyLocationListener();
			}

			// 최적의 정보 설정
			Criteria criteria = new Criteria();
			// Fine accuracy with speed support, so getSpeed can be used for the standstill check.
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setSpeedRequired(true);

			// 가장 최적의 프로바이더 가져옴
			provider = manager.getBestProvider(criteria, true);
			// 위치 기능이 모두 꺼져 있으면 GPS 를 기다림
			if (provider == null) provider = LocationManager.GPS_PROVIDER;

			// GPS 위치 업데이트 요청
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, sLocationListener);

			// 위치정보를 얻어내기 위한 작업 함수
			Location location = manager.getLastKnownLocation(provider);

			if (location != null) {
			
				// 마지막으로 알려진 위도/경도를 얻어옴
				double lat, lng;
				lat = location.getLatitude();
				lng = location.getLongitude();

			}

			// GPS 는 위에서 이미 받으므로 다른 프로바이더일 때만 요청
			if (!provider.equals(LocationManager.GPS_PROVIDER))
				manager.requestLocationUpdates(provider, 0, 1, mListener);

		}
		Toast.makeText(this, "Start Button 이 생성될 때 까지 기다려 주세요", Toast.LENGTH_LONG).show();
		
		// Pressing start only sets the flag; the countdown then advances one step per incoming
		// fix.
		race.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				started = true;
				race.setVisibility(android.view.View.INVISIBLE);
			}
			
		});
		
	}
	
	
	
	/**
	 * Only warns and opens the location settings screen; it does not wait for the user to come
	 * back.
	 */
	public void checkGPS()
	{
		LocationManager locationMngr=(LocationManager)getSystemService(Context.LOCATION_SERVICE);        
		boolean isGPS = locationMngr .isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(isGPS){
			
		}else{
			Toast.makeText(this, "GPS 기능을 켜주세요", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 0);
		}
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		
		// Clears the race counters along with releasing the location listeners and audio.
		douDistance = 0; round = 0; settleCount = 0; started = false; Speed = 0;
		
		// Play 서비스가 없으면 manager 는 null
		if (manager != null) {
			manager.removeUpdates(sLocationListener);
			manager.removeUpdates(mListener);
		}
		
		mp.stop();
		mp.release();
		
		pool.release();
		
		// Read on the main thread before the worker starts; the worker sends it with the user id.
		final String target = getIntent().getStringExtra("target");
		
		// 메인 스레드에서는 네트워크를 쓸 수 없으므로 별도 스레드에서 요청
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", id));
					params.add(new BasicNameValuePair("target", target));
					// getting product details by making HTTP request
					JSONObject json = jsonParser.makeHttpRequest(url_clear_state, "GET", params);

					// check your log for json response
					Log.d("Single Product Details", json.toString());

					// json success tag
					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						// successfully received product details
						json.getJSONArray(TAG_CAR).getJSONObject(0);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Each fix first clears the map and updates the coordinate, speed and timer labels. The first
	 * fix only seeds the previous position. After that, each fix moves the settle, countdown and
	 * distance logic forward, then recentres the map at zoom 19 on a new marker.
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// 위치가 변경 되었을때 호출
			googleMap.clear();
			
			TextView tvLatitude = (TextView) findViewById(R.id.txtCurLatitude);
			TextView tvLongitude = (TextView) findViewById(R.id.txtCurLongitude);
			TextView tvDistance = (TextView) findViewById(R.id.txtDistance);
			TextView tvSpeed = (TextView) findViewById(R.id.tvSpeed);
			
			double latitude = location.getLatitude();
			tvLatitude.setText(String.valueOf(latitude));
			
			double longitude = location.getLongitude();
			tvLongitude.setText(String.valueOf(longitude));
			
			// getSpeed is in m/s, so ×3600/1000 gives km/h; for example, 2 m/s becomes 7.2 km/h.
			Speed = (location.getSpeed() * 3600)/1000;
			
			// tvTime stays invisible until the Go fix sets startTime, so the value only means
			// something after that.
			tvTime.setText(String.valueOf((System.currentTimeMillis()-startTime)/1000));
			tvSpeed.setText(String.valueOf(Speed));
			
			HOME = new LatLng(latitude, longitude);
			
			// Zero marks "no previous fix yet", so the first fix seeds the previous position
			// without adding any distance.
			if(endLatitude == 0){ // 최초, endLatitude, endLongitude 의 초기값은 0 으로 지정.
				endLatitude = latitude;
				endLongitude = longitude; 
				
				tvDistance.setText("initialized");			
			}else{
				
				// Fixes 2 to 6 raise settleCount to 5, and the seventh fix shows the start button.
				// Setting the count to 6 keeps that branch from running again.
				if(settleCount<5){
					settleCount++;
				}else if(settleCount==5){
					race.setVisibility(android.view.View.VISIBLE);
					settleCount=6;
				}
				
				//Ready, Lets Go sound
				if(started && round<10){	
					
					// Moving faster than 5 km/h during the countdown counts as a rolling start. It
					// resets the race and closes the activity.
					if(Speed > 5)
					{
						Toast.makeText(VsRacing.this, "BTR 맴버는 편법을 사용하지 않습니다. 정지상태에서 측정해주세요", Toast.LENGTH_LONG).show();
						
						round = 0; settleCount = 0; started = false; Speed = 0;
						
						manager.removeUpdates(sLocationListener);
						manager.removeUpdates(mListener);
						
						pool.release();
						VsRacing.this.finish();
					}
					if(round==2)Toast.makeText(VsRacing.this, "Ready!", Toast.LENGTH_LONG).show();
					// Rounds 3, 5 and 7 play the ready beep, and round 2 shows the text prompt.
					if(round==3 || round==5 || round==7)pool.play(ready, 1, 1, 0, 0, 1);
					round++;
				}
				
				// The fix that raises round from 9 to 10 also lands here, so "Go" comes on the
				// tenth fix after start. It stamps startTime and moves round to 11.
				if(started && round==10){
					Toast.makeText(VsRacing.this, "Let's Go!", Toast.LENGTH_LONG).show();
					startTime = System.currentTimeMillis();
					tvTime.setVisibility(android.view.View.VISIBLE);
					pool.play(start, 1, 1, 0, 0, 1);
					round++;
				}
				
				// Later fixes in the same pass push round up to 15, so the music starts three
				// fixes after the Go fix. Round then stays at 16, which turns off every countdown
				// branch.
				if(round>10 && round < 15)round++;
				
				if(round==15){
					mp.start();
					round++;
				}
				
				
				// 이동 거리 계산을 위한 start 위도, 경도와 end 위도, 경도 초기화
				startLatitude = endLatitude; 
				startLongitude = endLongitude;
				endLatitude = latitude;
				endLongitude = longitude;
				
				/*
				===========================
				distanceBetween 파라미터
				===========================
				startLatitude Double  : 출발지점의 위도 
				startLongitude Double : 출발지점의 경도
				endLatitude Double    : 종착지점의 위도
				endLongitude Double   : 종착지점의 경도
				results float[]       : [0] 에 두 지점 사이의 거리가 저장된다.
				
				*/
				Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, arrayDistance);	
				// Taken before the filter below, so one bad fix is simply dropped and does not
				// carry into the next segment.
				final double tmpDistance = arrayDistance[0];					
			
				// GPS 의 부정확함으로 인해, 두 지점간의 거리가 1미터 이하이거나 100미터 이상일때는 더해지지 않도록 한다.
				
				if(tmpDistance < 100 && tmpDistance > 1 && round>10 && started){
					// Example: a 30 m step adds 30. Seventeen such steps reach 510 m, which ends
					// the race. Jumps of 1 m or less, or 100 m or more, are never added.
					douDistance = douDistance + tmpDistance; 	
					strDistance = String.format("%.3f", douDistance);
					
					tvDistance.setText(String.valueOf(strDistance));			
				}
				
				// Only distance counted after Go can grow douDistance, so this check cannot fire
				// during the countdown.
				if(douDistance > 500){
					endTime = System.currentTimeMillis();
					// The time is converted from milliseconds to seconds as a double; for example,
					// 62,500 ms becomes 62.5.
					TotalTime = (endTime - startTime)/1000;
					
					Intent intent = new Intent(getApplicationContext(), VsAfterRacing.class);
					// Target id and name are copied from this activity's intent so the result
					// screen knows the opponent.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.putExtra("time", TotalTime);
					Intent i = getIntent();
					intent.putExtra("target", i.getStringExtra("target"));
					intent.putExtra("targetName", i.getStringExtra("targetName"));
					
					// Counters are reset and updates removed before the switch, so no later fix
					// can start a second result screen.
					douDistance = 0; round = 0; settleCount = 0; started = false; Speed = 0;
					
					manager.removeUpdates(sLocationListener);
					manager.removeUpdates(mListener);
					
					startActivity(intent);
					VsRacing.this.finish();
				}
				
			}

			MYLOC = new LatLng (latitude, longitude);
			// Zoom 19 keeps the camera close enough to show short movements while racing.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MYLOC, 19));
			googleMap.addMarker(new MarkerOptions().position(HOME));
			
		}

		
		
		/**
		 * Provider changes are ignored; the race simply waits for the next fix.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			// Provider가 비활성화 될 때 호출
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Provider가 활성화 되었을때 호출
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}
}
