package com.valvotra.fypay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;

import gameoss.RechargeServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* runs in a JVM of its own (surefire reuseForks=false): FyPay's uID is set once */
@RunWith(RobolectricTestRunner.class)
public class FyPayReportRetryTest
{
	@Test
	public void nonZeroCodeIsRetriedUntilFiveRequests() throws Exception
	{
		RechargeServer server = new RechargeServer();
		server.useAsProxy();
		// "&" leaves the report's userId empty: the server answers a non-zero code
		FyPay.pay(FyPayTest.startGame(), 100, 0, "&", new FyPayTest().callback);
		FyPayTest.click(AlertDialog.BUTTON_POSITIVE);
		for (int i = 0; i < 5; i++)
		{
			assertNotNull("request " + (i + 1), server.reports.poll(10, TimeUnit.SECONDS));
		}
		assertNull(server.reports.poll(1, TimeUnit.SECONDS));
	}
}
