/* Stand-in for Umeng's registrar: no push server here, so the device never registers and its id stays "". */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar
{
	public static String getRegistrationId(Context context)
	{
		return "";
	}
}
