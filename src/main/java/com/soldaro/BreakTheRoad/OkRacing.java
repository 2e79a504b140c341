/*
 * Runs a timed distance run on a map screen, driven entirely by location fixes. Fixes pass through
 * MyLocationListener.onLocationChanged, which steps through a settling phase, shows the race
 * button, runs a sound-and-toast countdown once it is tapped, then sums distance until it exceeds
 * 500 metres and opens OkAfterRacing with the elapsed seconds. The progress state is held in
 * instance fields (settleCount, round, started, douDistance, startTime), which the click listener
 * and both listener instances share. onDestroy resets those fields, unregisters the listeners and
 * releases the audio objects.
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
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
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

public class OkRacing extends FragmentActivity {

	LatLng MYLOC;
	private GoogleMap googleMap;

	/**
	 * Speed in km/h, converted from the metres per second a fix reports; for example 2.5 m/s gives
	 * 3600 * 2.5 / 1000 = 9 km/h.
	 */
	float Speed = 0.0F;

	Double preLat = null;
	Double preLong = null;
	Double curLat = null;
	Double curLong = null;

	LatLng HOME = new LatLng(37, 128);
	/**
	 * Output buffer for Location.distanceBetween: index 0 gets the distance in metres and index 1
	 * the initial bearing, but only index 0 is read.
	 */
	float[] arrayDistance = new float[2];
	/**
	 * Metres covered since the start signal; the run ends on the first fix that pushes it past
	 * 500.
	 */
	double douDistance = 0.0;
	String strDistance = null;

	/**
	 * Epoch milliseconds stored as a double, set on the fix that gives the start signal.
	 */
	double startTime = 0.0;
	double endTime = 0.0;
	double TotalTime = 0.0;

	/**
	 * A value of 0 means no fix has arrived yet, so the first fix only seeds the previous point
	 * and is not measured.
	 */
	double endLatitude = 0;
	double endLongitude = 0;

	double startLatitude = 0;
	double startLongitude = 0;

	int flagInitDistance = 0;
	//카운트 초 시작
	int round = 0;
	//ready, start 세리머니 카운트하고 인터페이스 출력 (시작) 
	int settleCount = 0;
	//녹화 버튼입력 캐치 
	boolean started = false;

	/**
	 * Static reference to the running instance, assigned in onCreate.
	 */
	public static Activity activity;

	LocationListener sLocationListener = null;

	//MediaPlayer & SoundPool
	MediaPlayer mp;
	SoundPool pool;
	//레디 start 사운드 
	int ready;
	int start;

	TextView tvTime;

	/**
	 * A second MyLocationListener instance, registered only when the best provider is not GPS;
	 * sLocationListener handles GPS.
	 */
	MyLocationListener mListener = new MyLocationListener();
	LocationManager manager;
	Location location;
	LocationManager locationManager;

	android.os.Handler mHandler = new android.os.Handler();

	String provider;
	String locationProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.racing);
		
		race = (Button) findViewById(R.id.race);
		race.setVisibility(View.INVISIBLE);
		//화면 꺼짐 잠금 
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activity = this;

		tvTime = (TextView) findViewById(R.id.tvTime);
		tvTime.setVisibility(View.INVISIBLE);

		// With one stream, playing a new sound stops the one still playing; the load ids kept in
		// ready and start are what play takes.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		ready = pool.load(getBaseContext(), R.raw.ready, 1);
		start = pool.load(getBaseContext(), R.raw.start, 2);
		mp = MediaPlayer.create(this, R.raw.race);

		checkGPS();

		int resultcode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());

		// The map fragment is fetched before the Play Services check, so googleMap is assigned on
		// both branches.
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment1)).getMap();

		if (resultcode != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultcode,
					OkRacing.this, requestCode);
			dialog.show();

		} else {

			//내 위치 표시 
			googleMap.setMyLocationEnabled(true);

			if (manager == null) {
				manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			if (sLocationListener == null) {
				sLocationListener = new MyLocationListener();
			}

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setSpeedRequired(true);
			// Passing true limits the choice to providers that are currently enabled.
			provider = manager.getBestProvider(criteria, true);
			// With every location provider off there is no best one: wait for GPS.
			if (provider == null) provider = LocationManager.GPS_PROVIDER;
			// The same MyLocationListener logic listens to GPS and, when it is another one, to the
			// best provider, so each fix reaches the handler once.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					sLocationListener);

			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
			} 
			// The best provider is asked for fixes after at least 1 metre of movement, while GPS
			// uses 0 metres.
			if (!provider.equals(LocationManager.GPS_PROVIDER))
				manager.requestLocationUpdates(provider, 0, 1, mListener);
		}

		Toast.makeText(OkRacing.this,
				"Start Button 이 생성될 때 까지 기다려 주세요", Toast.LENGTH_LONG).show();

		// The button only shows after the settling phase, and the click hides it again, so each
		// run starts once.
		race.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 스타트 플래그 - 녹화시작
				started = true;
				race.setVisibility(View.INVISIBLE);
			}
		});
	}

	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {

			// Clearing the map each fix leaves only the single marker added at the end of this
			// method.
			googleMap.clear();

			TextView txtCurLatitude = (TextView) findViewById(R.id.txtCurLatitude);
			TextView txtCurLongitude = (TextView) findViewById(R.id.txtCurLongitude);
			TextView txtDistance = (TextView) findViewById(R.id.txtDistance);
			TextView tvSpeed = (TextView) findViewById(R.id.tvSpeed);

			double latitude = location.getLatitude();
			txtCurLatitude.setText(String.valueOf(latitude));
			double longitude = location.getLongitude();
			txtCurLongitude.setText(String.valueOf(longitude));

			// 속도 계산 
			Speed = (3600.0f * location.getSpeed()) / 1000.0f;
			tvTime.setText(String.valueOf((System.currentTimeMillis()-startTime)/1000.0));
			tvSpeed.setText(String.valueOf(Speed));
			//마커 찍기 

			HOME = new LatLng(latitude, longitude);

			// First fix: seed the previous point and skip all phase logic.
			if (endLatitude == 0) {
				endLatitude = latitude;
				endLongitude = longitude;
				txtDistance.setText("initialized");

			} else {
				
				// Settling: five fixes after the seed take settleCount from 0 to 5, and the sixth
				// shows the race button and parks the count at 6 so this branch stops.
				if (settleCount < 5) {
					settleCount++;
				} 
				else if(settleCount ==5)
				{
					race.setVisibility(View.VISIBLE);
					settleCount=6;
				}
				
				// Countdown: each fix after the tap advances round once; round 2 shows Ready!,
				// rounds 3, 5 and 7 play the ready sound, and after ten fixes round is 10.
				if (started == true && round < 10) {

					//스피드 판별 
					if (Speed > 5)
					{
						// Moving faster than 5 km/h during the countdown resets the state, stops
						// updates and closes the screen.
						Toast.makeText(OkRacing.this,"BTR 맴버는 편법을 사용하지 않습니다. 정지상태에서 측정해주세요", Toast.LENGTH_LONG).show();
						round = 0;
						settleCount = 0;

						 started = false;
						Speed = 0.0f;
						manager.removeUpdates(sLocationListener);
						manager.removeUpdates(mListener);
						
						pool.release();
						OkRacing.this.finish();
					}
					
					if (round == 2) {
						Toast.makeText(OkRacing.this, "Ready!", Toast.LENGTH_LONG)
								.show();
					}
					if (round == 3 || round == 5 ||round == 7) {
						pool.play(ready, 1, 1, 0, 0, 1);
					}
					round++;

				}
				
				// Runs on the same fix that raised round from 9 to 10, so the start signal follows
				// the last countdown step with no extra fix.
				if (started == true && round == 10) {
					Toast.makeText(OkRacing.this, "Let's Go!", Toast.LENGTH_LONG)
							.show();
					round++;
					startTime = System.currentTimeMillis();
					
					tvTime.setVisibility(View.VISIBLE);
					pool.play(start, 1, 1, 0, 0, 1);
					

					
				}
				// On the start fix, round goes 10 to 11 to 12 here; the next fixes give 13, 14 and
				// then 15, so the music begins on the third fix after the start signal.
				if (round > 10 && round < 15) {
					round++;
				}
				if (round == 15) {

					mp.start();
					round++;
				}

				// Slide the window: the previous end point becomes the start of this segment.
				startLatitude = endLatitude;
				startLongitude = endLongitude;

				endLatitude = latitude;
				endLongitude = longitude;

				Location.distanceBetween(startLatitude, startLongitude,
						endLatitude, endLongitude, arrayDistance);
				
				double tmpDistance = arrayDistance[0];
				
				// 녹화가 시작했을때만 measurement
				if (tmpDistance < 100 && tmpDistance > 1 && round > 10 && started == true)
				{
					douDistance += tmpDistance;
					strDistance = String.format("%.3f", douDistance);
					txtDistance.setText(String.valueOf(strDistance));
				}
				

				// Elapsed time in seconds; a start of 1000000 ms and an end of 1085000 ms give
				// 85.0.
				if (douDistance > 500) {

					endTime = System.currentTimeMillis();
					//시간 뜯기 
					TotalTime = (endTime - startTime) / 1000.0;

					Intent mIntent = new Intent(getApplicationContext(),
							OkAfterRacing.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 레이싱 값을 mIntent를 통해서 전송 
					mIntent.putExtra("time", TotalTime);
					
					// target and targetName are copied unchanged from the intent that opened this
					// screen.
					Intent intent = getIntent();
					
					mIntent.putExtra("target", intent.getStringExtra("target"));
					mIntent.putExtra("targetName", intent.getStringExtra("targetName"));
					// 레이싱 시작시에만 measurement를 하기 위한 변수들 초기화
					douDistance = 0;
					round = 0;
					settleCount = 0;

					 started = false;
					Speed = 0.0f;
					
					// Unregistering before the new screen opens stops further fixes from reaching
					// this handler.
					manager.removeUpdates(sLocationListener);
					manager.removeUpdates(mListener);
					
					
					startActivity(mIntent);
					
					OkRacing.this.finish();
				}
			}

			MYLOC = new LatLng(latitude, longitude);

			// Zoom level 19 keeps the camera close on the current position at every fix.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MYLOC, 19));
			googleMap.addMarker(new MarkerOptions().position(HOME));

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/**
	 * GPS기능 켜기 화면 이동
	 */
	public void checkGPS() {

		// A local manager, separate from the manager field, only for the enabled check.
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isGPSEnabled = locationManager.isProviderEnabled
				(LocationManager.GPS_PROVIDER);

		if (isGPSEnabled == false) 
		{
			Toast.makeText(OkRacing.this, "GPS 기능을 켜주세요", Toast.LENGTH_LONG).show();
			// onCreate continues after this call, and with no enabled provider the provider choice
			// falls back to GPS.
			startActivityForResult(
					new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
					0);

		}

	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();

		douDistance = 0;
		round = 0;
		settleCount = 0;

		 started = false;
		Speed = 0.0f;
		
		// manager stays null when Play Services were unavailable
		if (manager != null) {
			manager.removeUpdates(sLocationListener);
			manager.removeUpdates(mListener);
		}
		
		mp.stop();
		mp.release();
		pool.release();
		
	}
	/**
	 * Hidden at creation and made visible by the location handler once settling completes.
	 */
	Button race;

}
