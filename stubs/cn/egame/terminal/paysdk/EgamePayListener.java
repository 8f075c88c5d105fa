/* Stand-in for the eGame SDK's pay listener (the SDK is served by no registry). */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener
{
	public void paySuccess(Map<String, String> params);

	public void payCancel(Map<String, String> params);

	public void payFailed(Map<String, String> params, int errorCode);
}
