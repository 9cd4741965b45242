/*
 * Broadcast receiver that turns Wi-Fi state changes into the codes 0 to 4 and passes them to a
 * single registered listener. Broadcasts with any other action, and those arriving before a
 * listener is set, are ignored.
 */
package kr.co.norsanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * WIFI_STATE_CHANGED 를 받아 리스너에 상태 코드를 넘긴다.
 * 0: DISABLED, 1: DISABLING, 2: ENABLED, 3: ENABLING, 4: UNKNOWN
 */
public class NetworkCheck extends BroadcastReceiver {

	public interface OnChangeNetworkStatusListener {
		void OnChanged(int status);
	}

	private OnChangeNetworkStatusListener listener;

	public NetworkCheck(Context context) {
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setOnChangeNetworkStatusListener(OnChangeNetworkStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null || !WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			return;
		}
		// An intent without the state extra falls back to WIFI_STATE_UNKNOWN and reports 4. So
		// does any state value not listed below.
		switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
			case WifiManager.WIFI_STATE_DISABLED:
				listener.OnChanged(0);
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				listener.OnChanged(1);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				listener.OnChanged(2);
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				listener.OnChanged(3);
				break;
			default:
				listener.OnChanged(4);
				break;
		}
	}
}
