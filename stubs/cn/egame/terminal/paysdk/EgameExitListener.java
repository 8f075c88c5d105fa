/* Stand-in for the eGame SDK's exit listener (the SDK is served by no registry). */
package cn.egame.terminal.paysdk;

public interface EgameExitListener
{
	public void exit();

	public void cancel();
}
