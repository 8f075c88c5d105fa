/* Stand-in for the eGame SDK's CheckTool: nothing to check here. */
package cn.play.dserv;

import android.content.Context;

public class CheckTool
{
	public static void init(Context context)
	{
	}
}
