/*
 * Stand-in for the eGame (China Telecom SMS) billing SDK: a billing service, not rebuilt here.
 * pay shows a dialog for the fee point; confirming answers unpaid, unless a test's own call
 * to setPaying(true) has switched it to paying. No start, setting or example switches it.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Map;

public class EgamePay
{
	/* the error code of an unpaid fee point */
	private static final int NOT_PAID = -1;

	private static boolean paying = false;

	/** For tests only. */
	public static void setPaying(boolean on)
	{
		paying = on;
	}

	public static void init(Activity activity)
	{
	}

	public static void pay(Activity activity, final Map<String, String> params,
			final EgamePayListener listener)
	{
		new AlertDialog.Builder(activity).setTitle("eGame")
				.setMessage(params.get("toolsAlias")).setCancelable(false)
				.setPositiveButton("Pay", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (paying)
							listener.paySuccess(params);
						else
							listener.payFailed(params, NOT_PAID);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.payCancel(params);
					}
				}).show();
	}

	public static void exit(Activity activity, final EgameExitListener listener)
	{
		new AlertDialog.Builder(activity).setTitle("eGame").setMessage("Exit?")
				.setCancelable(false)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.exit();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.cancel();
					}
				}).show();
	}

	public static void moreGame(Activity activity)
	{
		Toast.makeText(activity, "More games: no game centre here",
				Toast.LENGTH_SHORT).show();
	}
}
