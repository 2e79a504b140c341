/*
 * Robolectric tests that drive the three race screens with simulated GPS fixes. start registers
 * the race sound with the shadow media player, sets whether the GPS provider is on, and builds the
 * screen. fix moves the reported position north. arm feeds standing drift until the start button
 * shows and then presses it. drive feeds steps until the screen finishes and returns the intent it
 * started. The north offset builds up within a test, and JUnit gives each test a fresh instance,
 * so every test starts at latitude 37. The challenge test also needs the local game server and
 * ScreensTest.signIn.
 */
package com.soldaro.BreakTheRoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import gameserver.GameServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	/**
	 * Metres in one degree of latitude on a sphere of 6371 km mean radius (6371000 × π / 180 ≈
	 * 111195). A 50 m step therefore adds about 0.00045 degrees.
	 */
	private static final double METRES_PER_DEGREE = 111195;

	private final LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Activity.LOCATION_SERVICE);
	/**
	 * Metres moved north of latitude 37 so far in this test.
	 */
	private double north;

	private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent, boolean gps) {
		// The shadow player has to know the race sound before the screen plays it. Here the sound
		// lasts 1000 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://com.soldaro.BreakTheRoad/" + R.raw.race),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** One GPS fix, metres north of the last one, at the given speed in m/s. */
	private void fix(double metres, float speed) throws InterruptedException {
		north += metres;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37 + north / METRES_PER_DEGREE);
		location.setLongitude(128);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		// A 1 ms pause means consecutive fixes never carry the same timestamp.
		Thread.sleep(1);
		shadowOf(manager).simulateLocation(location);
		// Running the main looper delivers the fix to the screen's listener before the caller
		// checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fixes 2 m apart, as a standing receiver's drift, until the start button shows, then presses
	 * it. Each fix counts once: the button shows at the seventh.
	 */
	private void arm(Activity race) throws InterruptedException {
		View start = race.findViewById(R.id.race);
		int fixes = 0;
		// Ten attempts bound the loop, so a button that never shows fails the count assertion
		// instead of hanging the test.
		while (fixes < 10 && start.getVisibility() != View.VISIBLE) {
			fix(2, 0);
			fixes++;
		}
		assertEquals(7, fixes);
		start.performClick();
	}

	/** Steps of the given length until the race ends; returns the screen it opened. */
	private Intent drive(Activity race, double step) throws InterruptedException {
		// Sixty steps bound the loop. With 50 m steps, 500 m needs about ten counted steps, so a
		// screen that never finishes fails the assertion instead of spinning.
		for (int i = 0; i < 60 && !race.isFinishing(); i++) fix(step, 0);
		assertTrue(race.isFinishing());
		return shadowOf(race).getNextStartedActivity();
	}

	private Intent challenge() {
		return new Intent().putExtra("target", "u2").putExtra("targetName", "Lee");
	}

	@Test
	public void soloRaceOver500mOpensTheResultWithTheTime() throws Exception {
		Racing race = start(Racing.class, new Intent(), true).get();
		arm(race);
		Intent result = drive(race, 50);
		assertTrue(ShadowToast.showedToast("Ready!"));
		assertTrue(ShadowToast.showedToast("Let's Go!"));
		// A solo race opens the plain result screen. The test then checks that it prints the same
		// time it was handed, followed by the seconds suffix.
		assertEquals(AfterRacing.class.getName(), result.getComponent().getClassName());
		double time = result.getDoubleExtra("time", 0);
		assertTrue(time > 0);

		AfterRacing after = Robolectric.buildActivity(AfterRacing.class, result).setup().get();
		assertEquals(time + "초", ScreensTest.text(after, R.id.time));
	}

	@Test
	public void acceptedChallengeOpensItsResultWithTheTarget() throws Exception {
		OkRacing race = start(OkRacing.class, challenge(), true).get();
		arm(race);
		Intent result = drive(race, 50);
		// The accepted-challenge screen passes the target id on. The result screen shows the name
		// from the extras that the race screen forwarded.
		assertEquals(OkAfterRacing.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getDoubleExtra("time", 0) > 0);
		assertEquals("u2", result.getStringExtra("target"));

		OkAfterRacing after = Robolectric.buildActivity(OkAfterRacing.class, result).setup().get();
		assertEquals("VS Lee", ScreensTest.text(after, R.id.targetName));
	}

	@Test
	public void challengeRaceOpensItsResultAndClearsTheChallengeWhenClosed() throws Exception {
		GameServer server = new GameServer();
		try {
			// The server must hold a pending challenge from u1 to u2, and u1 must be signed in, so
			// that the screen can clear that exact pair.
			server.putChallenge("u1", "u2");
			ScreensTest.signIn("u1");
			ActivityController<VsRacing> controller = start(VsRacing.class, challenge(), true);
			arm(controller.get());
			Intent result = drive(controller.get(), 50);
			assertEquals(VsAfterRacing.class.getName(), result.getComponent().getClassName());
			assertTrue(result.getDoubleExtra("time", 0) > 0);
			assertEquals("u2", result.getStringExtra("target"));
			assertEquals("Lee", result.getStringExtra("targetName"));

			// The challenge is still pending after the race. The test expects it to be cleared
			// only once the screen is torn down.
			assertTrue(server.hasChallenge("u1", "u2"));
			controller.pause().stop().destroy();
			// Clearing happens over the network off the main thread, so the test polls for it
			// rather than checking once.
			ScreensTest.await(() -> !server.hasChallenge("u1", "u2"));
		} finally {
			// Stopping in finally clears the proxy properties and frees the port even when an
			// assertion fails.
			server.stop();
		}
	}

	@Test
	public void onlyStepsOf1To100mCount() throws Exception {
		Racing race = start(Racing.class, new Intent(), true).get();
		arm(race);
		// 150 m is above the 100 m limit and 0.5 m is below 1 m. So 2250 m and 7.5 m of such steps
		// must leave the race running.
		for (int i = 0; i < 15; i++) fix(150, 0);
		for (int i = 0; i < 15; i++) fix(0.5, 0);
		assertFalse(race.isFinishing());
		// 99 m steps count. Six of them (594 m) pass 500 m, well within drive's sixty.
		assertEquals(AfterRacing.class.getName(), drive(race, 99).getComponent().getClassName());
	}

	@Test
	public void movingDuringTheCountdownClosesTheRace() throws Exception {
		Racing race = start(Racing.class, new Intent(), true).get();
		arm(race);
		fix(0, 0);
		// A reported speed of 2 m/s after the start press is expected to close the screen with the
		// warning toast and start no result screen.
		fix(0, 2); // 7.2 km/h
		assertTrue(race.isFinishing());
		assertEquals("BTR 맴버는 편법을 사용하지 않습니다. 정지상태에서 측정해주세요", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(race).getNextStartedActivity());
	}

	@Test
	public void locationOffOpensTheLocationSettings() {
		// The passive provider is switched off too, so no location source is on when each screen
		// starts with GPS off.
		shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		for (Class<? extends Activity> screen : Arrays.asList(Racing.class, OkRacing.class, VsRacing.class)) {
			// Toasts are reset so that each screen's GPS toast is checked on its own.
			ShadowToast.reset();
			Activity race = start(screen, challenge(), false).get();
			assertTrue(ShadowToast.showedToast("GPS 기능을 켜주세요"));
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(race).getNextStartedActivity().getAction());
		}
	}
}
