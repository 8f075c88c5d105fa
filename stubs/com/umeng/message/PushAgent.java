/* Stand-in for the Umeng push agent: a push service, not rebuilt here. One agent per app. */
package com.umeng.message;

import android.content.Context;

public class PushAgent
{
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context)
	{
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void setMessageChannel(String channel)
	{
	}

	public void enable()
	{
	}

	public void onAppStart()
	{
	}
}
