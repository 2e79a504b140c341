/*
 * Robolectric tests of the non-race screens. Each test talks to its own game server, started
 * before and stopped after it, which the app's plain HTTP URLs reach through the proxy properties.
 * signIn writes the login row that DatabaseHandler.getId reads. await runs the main looper until
 * work from a background thread shows up or 10 s pass. text reads a TextView, and RaceTest reuses
 * these three helpers. Screens that load data show a progress dialog, and awaitLoaded waits for it
 * to close before checking fields.
 */
package com.soldaro.BreakTheRoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldaro.BreakTheRoad.library.DatabaseHandler;

import gameserver.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * A new server per test keeps users, cars and challenges from carrying over between tests.
	 */
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Writes the signed-in user's row, as sign-in (not part of this program) would. */
	static void signIn(String id) {
		// The row is written through DatabaseHandler, so its onCreate makes the login table first.
		// The id is bound as an argument rather than pasted into the SQL.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("INSERT INTO login (id) VALUES (?)", new Object[] { id });
	}

	/** Waits for work on a background thread to bring the screen to the given state. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The loop sleeps 10 ms so the background thread can progress, then idles the main looper
		// to run what it posted. The final assert turns a 10 s timeout into a failure rather than
		// a hang.
		long deadline = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the screen's loading task to close its progress dialog. */
	private static void awaitLoaded() throws InterruptedException {
		// This relies on the screen's progress dialog being the latest dialog shown.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void readyClosesItselfAfterOneAndAHalfSeconds() {
		Ready ready = Robolectric.buildActivity(Ready.class).setup().get();
		// 1400 ms is not yet enough, and the next 100 ms makes 1500 ms, at which point the screen
		// must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertFalse(ready.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(ready.isFinishing());
	}

	@Test
	public void registCarShowsTheStoredCarAndSendsTheChanges() throws Exception {
		server.putCar("u1", "Avante", "1600cc", "터보", "17인치", "립 스포일러", "머플러", "블랙박스");
		signIn("u1");
		RegistCar screen = Robolectric.buildActivity(RegistCar.class).setup().get();
		awaitLoaded();
		assertEquals("Avante", text(screen, R.id.maker));
		assertEquals("17인치", text(screen, R.id.wheel));
		assertEquals("블랙박스", text(screen, R.id.etc));

		((EditText) screen.findViewById(R.id.engine)).setText("슈퍼차저");
		((Spinner) screen.findViewById(R.id.spinner)).setSelection(3);
		// Spinner selection is delivered through a posted callback, so the looper runs before the
		// button press. Position 3 is expected to send 2500cc.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.regist).performClick();
		// Registration runs off the main thread, and the screen finishes once the server has
		// replied.
		await(screen::isFinishing);

		JSONObject car = server.car("u1");
		assertEquals("슈퍼차저", car.getString("engine"));
		assertEquals("2500cc", car.getString("cc"));
		assertEquals("Avante", car.getString("model"));
		assertEquals("자동차 등록 완료", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registCarWithNoCarYetStartsEmptyAndRegisters() throws Exception {
		signIn("u1");
		RegistCar screen = Robolectric.buildActivity(RegistCar.class).setup().get();
		awaitLoaded();
		// With no stored car, getCar answers success 0, and the form starts with empty fields.
		assertEquals("", text(screen, R.id.maker));

		((EditText) screen.findViewById(R.id.maker)).setText("Morning");
		screen.findViewById(R.id.regist).performClick();
		await(screen::isFinishing);

		assertEquals("Morning", server.car("u1").getString("model"));
		// Only the model was typed, so the spinner's untouched default is what goes out as cc.
		assertEquals("1000cc 이하", server.car("u1").getString("cc"));
	}

	@Test
	public void otherCarInfoShowsTheUsersCarAndTuning() throws Exception {
		// Lee has 3 wins, 1 loss, 30 points and rank 1. The user entry also lets the server answer
		// Lee's picture request.
		server.putUser("u2", "Lee", 3, 1, 30, 1);
		server.putCar("u2", "K5", "2000cc", "ECU 맵핑", "18인치", "바디킷", "듀얼 머플러", "튜닝카");
		Intent intent = new Intent().putExtra("id", "u2").putExtra("name", "Lee");
		OtherCarInfo screen = Robolectric.buildActivity(OtherCarInfo.class, intent).setup().get();
		awaitLoaded();
		assertEquals("Lee 님의 자동차 정보", text(screen, R.id.idTv));
		// A BitmapDrawable shows that the JPEG served for u2 was downloaded and decoded into the
		// ImageView.
		assertTrue(((ImageView) screen.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
		assertEquals("K5", text(screen, R.id.model));
		assertEquals("튜닝카", text(screen, R.id.etc));
		assertEquals("2000cc", text(screen, R.id.cc));

		int[] buttons = { R.id.engine, R.id.wheel, R.id.aero, R.id.exhaust };
		String[] parts = { "ECU 맵핑", "18인치", "바디킷", "듀얼 머플러" };
		// Each part button opens an alert whose message is that part, checked in the order engine,
		// wheel, aero, exhaust.
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(parts[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		screen.findViewById(R.id.ok).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void vsRankListsTheRecordsAndOpensAUsersCar() throws Exception {
		// Users are added out of rank order. The server sorts by vs_rank, so Lee (rank 1) must
		// come first and Park second.
		server.putUser("u3", "Park", 1, 2, 10, 2);
		server.putUser("u2", "Lee", 3, 1, 30, 1);
		VsRank screen = Robolectric.buildActivity(VsRank.class).setup().get();
		awaitLoaded();
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, list);
		assertEquals("Lee", ((TextView) first.findViewById(R.id.name)).getText().toString());
		// The record line joins wins, losses and points with two spaces between them.
		assertEquals("3승  1패  30pt", ((TextView) first.findViewById(R.id.record)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.rank)).getText().toString());

		// Clicking row 1 (Park) must open OtherCarInfo with Park's id and name as extras.
		list.performItemClick(adapter.getView(1, null, list), 1, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtherCarInfo.class.getName(), opened.getComponent().getClassName());
		assertEquals("u3", opened.getStringExtra("id"));
		assertEquals("Park", opened.getStringExtra("name"));

		screen.findViewById(R.id.ok).performClick();
		assertTrue(screen.isFinishing());
	}
}
