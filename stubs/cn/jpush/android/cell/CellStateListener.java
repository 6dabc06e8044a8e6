// Stand-in for the JPush SDK's phone state listener (not served); keeps the serving cell's signal strength.
package cn.jpush.android.cell;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class CellStateListener extends PhoneStateListener {
	private final CellCollector collector;

	CellStateListener(CellCollector collector) {
		this.collector = collector;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		collector.servingRssi = signalStrength.getGsmSignalStrength();
	}
}
