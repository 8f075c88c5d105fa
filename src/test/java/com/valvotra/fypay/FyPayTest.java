/*
 * Checks FyPay against the eGame dialogs and one RechargeServer shared by the whole class.
 * Name-ascending order makes a_ to e_ run in sequence, so later tests rely on state left by
 * earlier ones. JUnit builds a fresh instance for each test, so calls starts empty every time.
 * startGame and click are shared with the other test classes in the package.
 */
package com.valvotra.fypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgamePay;
import gameoss.RechargeServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* FyPay keeps uID in a static: the tests before d_ pay without a userID */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FyPayTest
{
	/**
	 * Started once in startServer. Its reports queue outlives each test, so a test's poll takes
	 * whatever report arrived first.
	 */
	static RechargeServer server;
	/**
	 * Records each callback as "success i" or "failed i ret", in call order.
	 */
	final List<String> calls = new ArrayList<String>();
	final FyPay.FyPayCallback callback = new FyPay.FyPayCallback()
	{
		@Override
		public void onPaySuccessd(int iApiIndex, String sDescription)
		{
			calls.add("success " + iApiIndex);
		}

		@Override
		public void onPayFailed(int iApiIndex, int iRet, String sDescription)
		{
			calls.add("failed " + iApiIndex + " " + iRet);
		}
	};

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new RechargeServer();
		server.useAsProxy();
	}

	/**
	 * Builds a started activity and runs FyPay.onInit on it; each test pays through the activity
	 * it returns.
	 */
	static Activity startGame()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FyPay.onInit(activity);
		return activity;
	}

	static void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs work posted to the main looper by the click, so callbacks and reports follow before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void a_initLoadsFeeTable()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof FyApplication);
		Activity activity = startGame();
		// This four-argument pay carries no user id. Fee point 2's dialog shows the toolsAlias
		// "TOOL3", loaded at init.
		FyPay.pay(activity, 100, 2, callback);
		assertEquals("TOOL3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		FyPay.pay(activity, 100, 3, callback);
		// No click or looper idle comes first, so fee point 3's failure has already reached the
		// callback when pay returns.
		assertEquals("[failed 3 " + FyPay.FYPAY_RET_DESC_FILE_ERROR + "]", calls.toString());
	}

	@Test
	public void b_moreGamesReachesSdkOnUiThread() throws Exception
	{
		final Activity activity = startGame();
		// Calls enterMoreGames off the main thread to show that FyPay posts the SDK call rather
		// than running it in place.
		Thread game = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				FyPay.enterMoreGames(activity);
			}
		});
		game.start();
		game.join();
		// No toast after join means nothing reached the SDK on the game thread.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("More games"));
	}

	@Test
	public void c_exitCancelsOrExits()
	{
		final List<String> exits = new ArrayList<String>();
		FyPay.FyExitCallback exitCallback = new FyPay.FyExitCallback()
		{
			@Override
			public void onExit()
			{
				exits.add("exit");
				// Throws so the test regains control before the exit path goes on.
				throw new IllegalStateException("stop before System.exit");
			}

			@Override
			public void onCancel()
			{
				exits.add("cancel");
			}
		};
		Activity activity = startGame();
		FyPay.onExit(activity, exitCallback);
		click(AlertDialog.BUTTON_NEGATIVE);
		FyPay.onExit(activity, exitCallback);
		try
		{
			// The exception escapes through performClick and is caught here, so its message lands
			// after "exit".
			click(AlertDialog.BUTTON_POSITIVE);
		} catch (IllegalStateException e)
		{
			exits.add(e.getMessage());
		}
		assertEquals("[cancel, exit, stop before System.exit]", exits.toString());
	}

	@Test
	public void d_paidReachesGameAndServer() throws Exception
	{
		// Makes the eGame Pay button succeed. The finally block turns it off again so e_ sees
		// unpaid answers.
		EgamePay.setPaying(true);
		try
		{
			FyPay.pay(startGame(), 205, 1, "u1", callback);
			click(AlertDialog.BUTTON_POSITIVE);
		} finally
		{
			EgamePay.setPaying(false);
		}
		assertEquals("[success 1]", calls.toString());
		Map<String, String> report = server.reports.poll(10, TimeUnit.SECONDS);
		assertEquals("u1", report.get("userId"));
		// The amount passed to pay, 205, is reported as "2.05".
		assertEquals("2.05", report.get("rechargeAmount"));
		assertEquals("0", report.get("result"));
		assertEquals("1", report.get("chargeindex"));
		assertEquals("15", report.get("rechargeType"));
		assertEquals("7", report.get("version"));
		// code 0: no retry
		assertNull(server.reports.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void e_unpaidOrCancelledFails() throws Exception
	{
		Activity activity = startGame();
		FyPay.pay(activity, 100, 0, "u1", callback);
		click(AlertDialog.BUTTON_POSITIVE);
		// Confirming while unpaid still sends a report, with result "-1".
		assertEquals("-1", server.reports.poll(10, TimeUnit.SECONDS).get("result"));
		FyPay.pay(activity, 100, 0, "u1", callback);
		click(AlertDialog.BUTTON_NEGATIVE);
		// The unpaid confirm gives FYPAY_RET_FAILED and the Cancel button gives
		// FYPAY_RET_USER_ABORT, both for fee point 0 and in that order.
		assertEquals("[failed 0 " + FyPay.FYPAY_RET_FAILED + ", failed 0 "
				+ FyPay.FYPAY_RET_USER_ABORT + "]", calls.toString());
	}
}
