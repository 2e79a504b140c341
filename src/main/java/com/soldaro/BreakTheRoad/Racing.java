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
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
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

/**
 * Times a standing start over 500 m. It waits for GPS fixes to settle, shows the race button and
 * counts down in fixes rather than seconds. It then adds up the distance between fixes until the
 * total passes 500 m.
 */
public class Racing extends FragmentActivity {
	// 맵 플래그먼트
	private GoogleMap googleMap;
	// 위치 매니저
	LocationManager locationManager;
	Location location;
	// 매니저
	LocationManager manager;
	// 프로바이더
	String provider;
	String locationProvider;
	// 스피커
	int start, ready;
	TextView tvTime;
	SoundPool pool;
	MediaPlayer mp;
	// 레이싱 버튼
	Button race;
	// 경도 위도
	LatLng MYLOC;
	/**
	 * In km/h, converted from the m/s that Location reports.
	 */
	float Speed = 0;
	Double preLat = null;
	Double preLong = null;
	Double curLat = null;
	Double curLong = null;
	LatLng HOME = new LatLng(37.000000, 128.000000);
	// 거리 계산
	float[] arrayDistance = new float[2];
	double douDistance = 0;
	String strDistance = null;
	// 시간
	double startTime=0;
	double endTime=0;
	double TotalTime=0;
	// 현재 지점 위도 경도
	double endLatitude = 0;
	double endLongitude = 0;
	// 이전 지점 위도 경도
	double startLatitude = 0;
	double startLongitude = 0;
	int flagInitDistance = 0;
	// 비교 변수
	int round = 0;
	int settleCount=0;
	public static Activity activity;
	boolean started=false;
	
	LocationListener sLocationListener = null;
	MyLocationListener mListener = new MyLocationListener();
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.racing);
		// 초기창 화면 다 나올 때 까지 레이싱 버튼을 가린다
		race = (Button) findViewById(R.id.race);
		race.setVisibility(View.INVISIBLE);
		// 화면이 잠기지 않음
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity=this;
		tvTime = (TextView) findViewById(R.id.tvTime);
		// 타임즈도 안보이게 해준다
		tvTime.setVisibility(View.INVISIBLE);
		// 효과음들
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// ready 소리
		ready = pool.load(getBaseContext(), R.raw.ready, 1);
		// start 소리는 한번 나오기
		start = pool.load(getBaseContext(), R.raw.start, 2);
		// 레이싱 배경음
		mp = MediaPlayer.create(this, R.raw.race);
		//체크
		checkGPS();
		// 구글 플레이 서비스 사용 가능 확인 (서비스 설치 여부 확인)
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		// 구글 맵 생성
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment1)).getMap();
		// 서비스 설치 여부 확인
		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);
			dialog.show();

		} else {
			// 내 위치 사용
			googleMap.setMyLocationEnabled(true);
			// 매니저 생성
			if (manager == null) {
				manager = (LocationManager) getSystemService(LOCATION_SERVICE);
			}
			// 위치 변화 감지 적용자
			if (sLocationListener == null) {
				sLocationListener = new MyLocationListener();
			}
			// 최신 위치 받기
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setSpeedRequired(true);
			provider = manager.getBestProvider(criteria, true);
			// 위치 기능이 모두 꺼져 있으면 GPS 를 기다린다
			if (provider == null) provider = LocationManager.GPS_PROVIDER;
			// Criteria조건 변화시 갱신
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					sLocationListener);
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				double lat = location.getLatitude();
				double lng = location.getLongitude();

			}
			// GPS 는 sLocationListener 가 이미 받으므로 한 번만 처리한다
			if (!provider.equals(LocationManager.GPS_PROVIDER))
				manager.requestLocationUpdates(provider, 0, 1, mListener);
		}
		Toast.makeText(this, "Start Button 이 생성될 때 까지 기다려 주세요", Toast.LENGTH_LONG).show();
		race.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The countdown starts on the next fix. Hiding the button keeps it from being
				// pressed twice.
				started=true;
				race.setVisibility(View.INVISIBLE);
			}
		});
	}
	/**
	 * Sends the user to the location settings when GPS is off. This call returns at once, so
	 * onCreate carries on without waiting.
	 */
	public void checkGPS(){
		LocationManager locationManager = (LocationManager) 
		getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager
		.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSEnabled==false){
			Toast.makeText(this, "GPS 기능을 켜주세요", Toast.LENGTH_LONG).show();
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 레이싱을 쏜값들
		douDistance = 0;
		round = 0;
		settleCount=0;
		started=false;
		Speed=0;
		// 엑티비티가 파괴되면 로캐이션 매니저 종료
		if (manager != null) {
			if (sLocationListener != null) {
				// Both listeners can be registered, so both are removed.
				manager.removeUpdates(sLocationListener);
			}
			manager.removeUpdates(mListener);
		}
		mp.stop();
		mp.release();
		pool.release();
	}

	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Clears the map on each fix so that only the latest marker stays drawn.
			googleMap.clear();
			// 받아온 위치값들을 Double 형변환을 시켜줌
			TextView tvLatitude = (TextView) findViewById(R.id.txtCurLatitude);
			TextView tvLongitude = (TextView) findViewById(R.id.txtCurLongitude);
			TextView tvDistance = (TextView) findViewById(R.id.txtDistance);
			TextView tvSpeed = (TextView) findViewById(R.id.tvSpeed);
			double latitude = location.getLatitude();
			tvLatitude.setText(String.valueOf(latitude));
			double longitude = location.getLongitude();
			tvLongitude.setText(String.valueOf(longitude));
			// Converts m/s to km/h, e.g. 10 m/s * 3600 / 1000 = 36 km/h.
			Speed = location.getSpeed() * 3600 / 1000;
			// startTime is 0 until the start, but tvTime stays invisible until then, so that value
			// is never seen.
			tvTime.setText(String.valueOf((System.currentTimeMillis() - startTime)/1000.0));
			tvSpeed.setText(String.valueOf(Speed));
			HOME = new LatLng(latitude, longitude);
			// 초기 세팅
			if (endLatitude == 0) {
				endLatitude = latitude;
				endLongitude = longitude;
				tvDistance.setText("initialized");
			} else { // 이후 onLocationChanged 가 실행되면
				// 출발하기 전에 준비 네비게이션
				if(settleCount<5){
					settleCount++;
				}else if(settleCount==5) {
					race.setVisibility(View.VISIBLE);
					settleCount=6;
				}
				// Rounds 0 to 9 take ten fixes after the press. "Ready!" shows at round 2 and
				// beeps play at rounds 3, 5 and 7. Moving faster than 5 km/h during the countdown
				// aborts the run.
				if(started==true && round<10){
					if(Speed>5){
						Toast.makeText(Racing.this, "BTR 맴버는 편법을 사용하지 않습니다. 정지상태에서 측정해주세요", Toast.LENGTH_LONG).show();
						round = 0;
						settleCount=0;
						started=false;
						Speed=0;
						// 엑티비티가 파괴되면 로캐이션 매니저 종료
						manager.removeUpdates(sLocationListener);
						manager.removeUpdates(mListener);
						pool.release();
						finish();
					}
					if(round==2){
						Toast.makeText(Racing.this, "Ready!",
								Toast.LENGTH_LONG).show();
					}
					if(round==3||round==5||round==7){
						pool.play(ready, 1, 1, 0, 0, 1);	
					}
					
					round++;
				}
				// This runs in the same callback that moves round from 9 to 10. Timing starts
				// here.
				if(started==true && round==10){
					// 시간
					Toast.makeText(Racing.this, "Let's Go!",
							Toast.LENGTH_LONG).show();
					startTime = System.currentTimeMillis();
					tvTime.setVisibility(View.VISIBLE);
					pool.play(start, 1, 1, 0, 0, 1);
					round++;
				}
				// In the start callback round goes 10 to 11 to 12, so the music starts three fixes
				// after the start.
				if (round > 10 && round < 15) {
					round++;
				}
				if (round == 15) {
					mp.start();
					round++;
				}
				// 시작지점을 최신 endLocation 으로 적용
				startLatitude = endLatitude;
				startLongitude = endLongitude;
				// 최신 위치값을 현재 값에 적용
				endLatitude = latitude;
				endLongitude = longitude;

				// 위치 정보를 통해 거리를 계산해주는 메소드 -
				// Location.distanceBetween(lat1,lon1,lat2,lon2,result))
				Location.distanceBetween(startLatitude, startLongitude,
						endLatitude, endLongitude, arrayDistance);
				// 구해낸 거리를 double 형변환을 해서 도출한다.
				double tmpDistance = arrayDistance[0];
				
				
				// Only segments between 1 and 100 m are counted, and only after the start. Round
				// is already above 10 in the start callback, so that fix's segment counts.
				if (tmpDistance < 100 && tmpDistance > 1 && round > 10 && started==true) {
					douDistance += tmpDistance;
					strDistance = String.format("%.3f", douDistance);
					// textview 에 시작지점과 현재지점의 거리 값을 표시해준다.
					tvDistance.setText(String.valueOf(strDistance));
					
					// 500미터가 넘어가면
				}
				// TotalTime is in seconds, e.g. 12345 ms becomes 12.345.
				if (douDistance > 500) {
					endTime=System.currentTimeMillis();
					TotalTime=(endTime-startTime)/1000.0;
					/* AfterRacing 화면으로 넘어가자 */
					Intent intent = new Intent(getApplicationContext(), AfterRacing.class);
					// Clears any activities above an existing AfterRacing so that it sits on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("time", TotalTime);
					// 레이싱을 쏜값들
					douDistance = 0;
					round = 0;
					settleCount=0;
					started=false;
					Speed=0;
					// 엑티비티가 파괴되면 로캐이션 매니저 종료
					manager.removeUpdates(sLocationListener);
					manager.removeUpdates(mListener);
					startActivity(intent);
					finish();
				}
			}
			// 액티비티에 현재위치 표시 ( LatLang 을 이용해서 geopoint 기반으로 현재 경도와 위도를 구한다)
			MYLOC = new LatLng(latitude, longitude);
			// 지도 카메라 줌 기능에 대해서 줌 레벨 지정
			// latitude,longitude 로 지정한 MYLOC 구글시스템 내에서 자동계산
			// float 형식의 정수형 카메라 줌 기능 적용.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MYLOC, 19.0f));
			// 인위적으로 지속적인 마커 위치 지정.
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

}
