// Stand-in for the billing SDK's exit-dialog callback.
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();

	void cancel();
}
