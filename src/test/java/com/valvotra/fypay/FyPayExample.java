/*
 * Drives FyPay the way a game would under Robolectric, printing each step instead of asserting. A
 * RechargeServer is started and made the JVM's HTTP proxy, then FyPay is initialised on a freshly
 * built activity. Three pay calls follow, and choose answers the eGame dialogs the first two open.
 * The run waits for recharge reports, then opens more games and answers the exit dialog.
 */
package com.valvotra.fypay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import gameoss.RechargeServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* The game's part: mvn -B test -Dtest=FyPayExample */
@RunWith(RobolectricTestRunner.class)
public class FyPayExample
{
	/**
	 * Prints the latest dialog's message and the label of the button about to be pressed, then
	 * presses it through FyPayTest.click, which also idles the main looper.
	 */
	static void choose(int button)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog " + shadowOf(dialog).getMessage() + ": " + dialog.getButton(button).getText());
		FyPayTest.click(button);
	}

	@Test
	public void game() throws Exception
	{
		RechargeServer server = new RechargeServer();
		// Sets http.proxyHost and http.proxyPort, so HTTP requests that follow the JVM proxy
		// settings reach this local server.
		server.useAsProxy();
		System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FyPay.onInit(activity);
		FyPay.FyPayCallback callback = new FyPay.FyPayCallback()
		{
			@Override
			public void onPaySuccessd(int iApiIndex, String sDescription)
			{
				System.out.println("onPaySuccessd(" + iApiIndex + ", " + sDescription + ")");
			}

			@Override
			public void onPayFailed(int iApiIndex, int iRet, String sDescription)
			{
				System.out.println("onPayFailed(" + iApiIndex + ", " + iRet + ", " + sDescription + ")");
			}
		};
		FyPay.pay(activity, 205, 0, "player1", callback);
		// With setPaying never called here, the eGame Pay button answers unpaid.
		choose(AlertDialog.BUTTON_POSITIVE);
		FyPay.pay(activity, 100, 1, "player1", callback);
		choose(AlertDialog.BUTTON_NEGATIVE);
		FyPay.pay(activity, 100, 9, "player1", callback);
		for (int i = 0; i < 3; i++)
		{
			// poll returns null after 10 seconds and the result is dropped, so fewer than three
			// reports only slow the run.
			server.reports.poll(10, TimeUnit.SECONDS); // the server prints each report
		}
		FyPay.enterMoreGames(activity);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		FyPay.onExit(activity, new FyPay.FyExitCallback()
		{
			@Override
			public void onExit()
			{
				System.out.println("onExit()");
			}

			@Override
			public void onCancel()
			{
				System.out.println("onCancel()");
			}
		});
		choose(AlertDialog.BUTTON_NEGATIVE);
	}
}
