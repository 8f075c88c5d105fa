/*
 * Wraps the EgamePay payment SDK behind static calls that a game makes from an Activity. onInit
 * reads the channel id and version code from the manifest, starts the SDK and the push agent, then
 * loads the fee table. pay wraps the caller's callback in FyPayResultHandler, and payDirectly
 * posts EGamePayThread to the UI thread, which asks the SDK to charge the alias at the given
 * index. TelPayListener turns the SDK outcome into FyPay codes. The result handler then reports it
 * to the server through NetworkThread, and reportCallback retries failed reports. All state is
 * static, and onInit must run before pay, or every payment fails with FYPAY_RET_DESC_FILE_ERROR.
 */
package com.valvotra.fypay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.play.dserv.CheckTool;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FyPay
{

	/**
	 * 付费的回调接口
	 * 
	 */
	public static interface FyPayCallback
	{
		public void onPaySuccessd(int iApiIndex, String sDescription);

		public void onPayFailed(int iApiIndex, int iRet, String sDescription);
	}

	/**
	 * 退出的回调接口
	 * 
	 */
	public static interface FyExitCallback
	{
		public void onExit();

		public void onCancel();
	}

	/* 付费成功 */
	public final static int FYPAY_RET_SUCCESS = 0;

	/* 失败 */
	public final static int FYPAY_RET_FAILED = -1;

	/* 无网络 */
	public final static int FYPAY_RET_NO_NETWORK = -2;

	/* 无卡槽 */
	public final static int FYPAY_RET_NO_SIM = -3;

	/* 配置文件错误 */
	public final static int FYPAY_RET_CONFIG_ERROR = -4;

	/* 用户取消 */
	public final static int FYPAY_RET_USER_ABORT = -5;

	/* 系统忙 */
	public final static int FYPAY_RET_SYSTEM_BUSY = -6;

	/* 请求参数错误 */
	public final static int FYPAY_RET_INVALID_PARAMENT = -7;

	/* 系统禁用 */
	public final static int FYPAY_RET_SYSTEM_FORBIDDEN = -8;

	/* 无效账号 */
	public final static int FYPAY_RET_INVALID_USER = -9;

	/* 初始化未完成 */
	public final static int FYPAY_RET_INIT_NOT_FINISH = -10;
	public final static int FYPAY_RET_DESC_FILE_ERROR = -11;
	public final static int FYPAY_RET_TIMEOUT = -12;

	/* 服务器地址 */
	private final static String urlBase = "http://pay.example:8091";
	/* 报告充值记录的地址 */
	private final static String reportUrlBase = urlBase
			+ "/gameoss/user_recharge.jsp";
	/**
	 * Holds the most recently built report URL, because retries resend this field. A newer report
	 * therefore replaces the URL that a running retry chain sends.
	 */
	private static String reportUrl = null;
	/**
	 * Attempts left for the current report. It is reset to 5 after a success or after the attempts
	 * run out.
	 */
	private static int reportTimes = 5;
	/**
	 * Set only by the pay overload that takes a user id. While it is null or empty, no report is
	 * sent.
	 */
	private static String uID = null;

	private static String verCode;
	private static String channel;

	//添加各个渠道的类型
	private static enum CHANNEL_TYPE
	{
		ALIPAY(1, "AliPay"), 
		OPERATOR(2, "OPERATOR"), 
		FyPay(3, "FywxPay"), 
		Unipay(5, "Unipay"), 
		Card(6, "Card"), 
		Other(7, "Other"), 
		AppStore(8, "AppStore"), 
		MM(9, "MM"), 
		AndGame(10, "AndGame"), 
		SnowFish(11, "SnowFish"), 
		HePay(12, "HePay"), 
		iPay(13, "iPay"), 
		Unicom(14, "Unicom"), 
		eGame(15, "eGame"),
		ePay(16, "EasyPay"),
		uPay(17, "uPay"),
		zPay(18, "zPay"),
		ZrPay(19, "ZrPay"),
		INVALID(-1, "INVALID");
		
		private int code;
		private String name;

		private CHANNEL_TYPE(int code, String name)
		{
			this.code = code;
			this.name = name;
		}

		public int getValue()
		{
			return code;
		}

		public String getName()
		{
			return name;
		}
	}

	private static CHANNEL_TYPE channelType;

	/**
	 * Tool aliases indexed by API index. It stays null until initChannelType finds a matching
	 * partner, or if parsing fails.
	 */
	private static JSONArray feeIndex;

	public static void onInit(Context context)
	{
		FyPay.onInit(context, true);
	}

	/**
	 * context is cast to Activity, so it must be one. If the package lookup fails, channel and
	 * verCode stay null and the report sends "version=null".
	 */
	public static void onInit(Context context, boolean bSMSPriority)
	{
		String tmpPackageName = context.getPackageName();
		try
		{
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(tmpPackageName,
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("FYWX_CHANNEL_ID").trim();
			// 当前版本信息
			PackageInfo info = context.getPackageManager().getPackageInfo(
					tmpPackageName, 0);
			verCode = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		channelType = CHANNEL_TYPE.eGame;

		EgamePay.init((Activity) context);
		CheckTool.init(context);
		// 友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.setMessageChannel(channel);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		
		String device_token = UmengRegistrar.getRegistrationId(context);
		Log.e("zzzzzzz","device_token "+device_token);
		
		// Must follow the SDK setup because payDirectly relies on the feeIndex it loads.
		initChannelType(context);
	}

	@SuppressLint("NewApi")
	public static String getJsonString(Context context)
	{
		String json = null;
		InputStream is = null;
		BufferedReader bf = null;
		InputStreamReader isr = null;
		try
		{
			is = context.getResources().getAssets().open("FyPay.desc");
			isr = new InputStreamReader(is);
			bf = new BufferedReader(isr);
			String line;
			json = "";
			while ((line = bf.readLine()) != null)
			{
				json += line;
			}
			// new String without a charset uses the platform default to decode the bytes.
			json = new String(Base64.decode(json.getBytes("utf-8"), Base64.DEFAULT));
		} catch (Exception e)
		{
			e.printStackTrace();
			json = null;
		} finally
		{
			try
			{
				if (is != null)
					is.close();
				if (bf != null)
					bf.close();
				if (isr != null)
					isr.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Loads the fee table only once, because a non-null feeIndex skips the lookup. For example,
	 * given partners [{"name":"eGame","feeIndex":["a","b"]}], feeIndex becomes ["a","b"]. If no
	 * partner name matches, feeIndex stays null.
	 */
	private static void initChannelType(Context context)
	{
		channelType = CHANNEL_TYPE.eGame;
		if (feeIndex == null)
		{
			JSONArray ja;
			try
			{
				JSONObject jo = new JSONObject(getJsonString(context));
				ja = jo.getJSONArray("partners");
				for (int i = 0; i < ja.length(); i++)
				{
					JSONObject odata = ja.getJSONObject(i);
					// get throws JSONException if an entry has no "name". That exception is caught
					// below and leaves feeIndex null.
					if (odata.get("name").equals(channelType.getName()))
					{
						feeIndex = odata.getJSONArray("feeIndex");
						break;
					}
				}
			} catch (JSONException e)
			{
				feeIndex = null;
				e.printStackTrace();
			}
		}
	}

	private static void payDirectly(Context context, int iPrice, int iApiIndex,
			FyPayCallback iActivityCallback)
	{
		switch (channelType)
		{
		default:
			break;
		}
		// With a 3-entry feeIndex, index 2 is posted and index 3 fails at once through the
		// callback.
		if ((null != feeIndex) && (feeIndex.length() > iApiIndex))
		{
			((Activity) context).runOnUiThread(new EGamePayThread(context,
					iApiIndex, iActivityCallback));
		} else
		{
			if (null != iActivityCallback)
			{
				iActivityCallback.onPayFailed(iApiIndex,
						FyPay.FYPAY_RET_DESC_FILE_ERROR, "Init not finish");
			}
		}
	}

	/**
	 * uID is replaced only while it is null or empty, so the first non-empty id given sticks and
	 * later ids are ignored.
	 */
	public static void pay(Context context, int iPrice, int iApiIndex,
			String userID, FyPayCallback iActivityCallback)
	{
		if ((null == uID) || (0 == uID.length()))
		{
			uID = userID;
		}
		// The wrapper lets the caller hear the result first, then triggers the server report.
		payDirectly(context, iPrice, iApiIndex, new FyPayResultHandler(iPrice,
				iActivityCallback));
	}

	public static void pay(Context context, int iPrice, int iApiIndex,
			FyPayCallback iActivityCallback)
	{
		payDirectly(context, iPrice, iApiIndex, new FyPayResultHandler(iPrice,
				iActivityCallback));
	}

	/**
	 * 上传付费情况信息 在所有的付费方式完成之后，都会调用此方法
	 * 
	 * @param iApiIndex
	 * @param iPrice
	 * @param iRet
	 * @param sMsg
	 */
	private static void PayResultReport(int iApiIndex, int iPrice, int iRet,
			String sMsg)
	{

		// Without a user id, no report is built and nothing is sent.
		if ((null == uID) || (0 == uID.length()))
		{
			return;
		}
		StringBuilder reportBuilder = new StringBuilder(reportUrlBase);
		reportBuilder.append("?");
		reportBuilder.append("userId=" + uID);
		reportBuilder.append("&");
		reportBuilder.append("checkpointId=0");
		reportBuilder.append("&");
		// iPrice is in hundredths and is written as a decimal with the dot percent-encoded. For
		// example, 200 gives "2", 150 gives "1%2E50", and 5 gives "0%2E05".
		if ((iPrice % 100) == 0)
			reportBuilder.append("rechargeAmount=" + iPrice / 100);
		else
			reportBuilder.append("rechargeAmount=" + iPrice / 100 + "%2E"
					+ String.format("%02d", iPrice % 100));
		reportBuilder.append("&");
		reportBuilder.append("count=0");
		reportBuilder.append("&");
		reportBuilder.append("countType=0");
		reportBuilder.append("&");
		reportBuilder.append("rechargeType=" + channelType.getValue());
		reportBuilder.append("&");
		reportBuilder.append("isReward=0");
		reportBuilder.append("&");
		reportBuilder.append("invitee=");
		reportBuilder.append("&");
		try
		{
			reportBuilder.append("msg=" + URLEncoder.encode(sMsg, "utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		reportBuilder.append("&");
		reportBuilder.append("result=" + iRet);
		reportBuilder.append("&");
		reportBuilder.append("chargeindex=" + iApiIndex);
		reportBuilder.append("&version=" + verCode);
		// Stored in the static field so reportCallback can resend the same URL on failure.
		reportUrl = reportBuilder.toString();

		// The request runs on its own thread, so reportCallback runs off the UI thread.
		new NetworkThread(reportUrl, reportCallback).start();

	}

	/**
	 * 是否开启音乐
	 */
	public static boolean isMusicEnable()
	{
		return true;
	}

	/**
	 * 进入更多游戏
	 */
	public static void enterMoreGames(Context context)
	{
		((Activity) context).runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				EgamePay.moreGame((Activity) context);
			}

		});
	}

	public static void onResume(Context context)
	{

	}

	public static void onPause(Context context)
	{

	}

	/**
	 * 电信短代计费
	 * 
	 */
	private static class EGamePayThread implements Runnable
	{
		private Context context;
		private int index;
		private FyPayCallback cb;

		public EGamePayThread(Context context, int index, FyPayCallback cb)
		{
			super();
			this.context = context;
			this.index = index;
			this.cb = cb;
		}

		@Override
		public void run()
		{
			// do pay
			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				// getString throws JSONException for an index outside the array. That exception is
				// only logged below, so the callback is never called.
				params.put("toolsAlias", feeIndex.getString(index));
				params.put("priority", "sms");
				params.put("useSmsPay", "true");
				EgamePay.pay((Activity) context, params, new TelPayListener(
						index, cb)); 
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the SDK outcome to the caller's callback: success goes to onPaySuccessd, cancel to
	 * FYPAY_RET_USER_ABORT, and failure to FYPAY_RET_FAILED. Each call carries the stored index.
	 */
	private static class TelPayListener implements EgamePayListener
	{
		private int index = 0;
		private FyPayCallback cb;

		public TelPayListener(int index, FyPayCallback cb)
		{
			this.index = index;
			this.cb = cb;
		}

		@Override
		public void paySuccess(Map<String, String> params)
		{
			if (cb != null)
			{
				cb.onPaySuccessd(index, "Success");
			}
		}

		@Override
		public void payCancel(Map<String, String> params)
		{
			if (cb != null)
			{
				cb.onPayFailed(index, FYPAY_RET_USER_ABORT, "user cancel");
			}
		}

		@Override
		public void payFailed(Map<String, String> params, int errorCode)
		{
			if (cb != null)
			{
				// The SDK's errorCode is not passed on, so every SDK failure reaches the caller as
				// FYPAY_RET_FAILED.
				cb.onPayFailed(index, FYPAY_RET_FAILED, "failed");
			}
		}
	}

	/**
	 * 取userid
	 * 
	 * @param context
	 * @return userId
	 */
	public static String getUserID(Context context)
	{
		return "";
	}

	/**
	 * 退出
	 * 
	 * @param context
	 * @param cb
	 */
	public static void onExit(final Context context, final FyExitCallback cb)
	{
		((Activity) context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the UI thread. Confirming calls cb.onExit, finishes the Activity and
				// ends the process, while cancelling only calls cb.onCancel. cb must not be null.
				EgamePay.exit((Activity) context, new EgameExitListener()
				{
					@Override
					public void exit()
					{
						cb.onExit();
						((Activity) context).finish();
						// Ends the process, so the finish request may not complete, and no code
						// after this point runs.
						System.exit(0);
					}

					@Override
					public void cancel()
					{
						cb.onCancel();
					}
				});
			}
		});
	}

	/**
	 * Decorator used by both pay overloads. It forwards each result to the wrapped callback and
	 * then reports it with the price captured at pay time. cb is dereferenced without a check, so
	 * it must not be null.
	 */
	private static class FyPayResultHandler implements FyPayCallback
	{

		private FyPayCallback cb;
		private int amount;

		public FyPayResultHandler(int amount, FyPayCallback cb)
		{
			this.cb = cb;
			this.amount = amount;
		}

		@Override
		public void onPayFailed(int index, int state, String msg)
		{
			cb.onPayFailed(index, state, msg);
			FyPay.PayResultReport(index, amount, state, msg);
		}

		@Override
		public void onPaySuccessd(int index, String msg)
		{
			cb.onPaySuccessd(index, msg);
			FyPay.PayResultReport(index, amount, FYPAY_RET_SUCCESS, msg);
		}
	}

	/**
	 * Retry policy for reports. A response with code 0 resets the counter. A non-zero code, a
	 * missing code, or a network or JSON failure counts as a failure and resends reportUrl.
	 * Starting from 5, the fifth failure leaves 0, which stops the retries and resets the counter,
	 * so one report is tried at most 5 times.
	 */
	private static NetworkThread.NetworkCallback reportCallback = new NetworkThread.NetworkCallback()
	{

		@Override
		public void onSuccess(JSONObject json)
		{
			try
			{
				int code = json.getInt("code");
				if (code == 0)
				{
					reportTimes = 5;
				} else
				{
					// A reply the server accepted at the HTTP level but marked non-zero still uses
					// up an attempt.
					onFailed();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				onFailed();
			}
		}

		@Override
		public void onFailed()
		{
			reportTimes--;
			if (reportTimes > 0)
			{
				new NetworkThread(reportUrl, reportCallback).start();
			} else
			{
				reportTimes = 5;
			}
		}
	};
}
