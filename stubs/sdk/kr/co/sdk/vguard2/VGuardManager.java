/*
 * Stand-in for the maker's SDK and licence service, which can't be had here. As a licence server
 * stand-in it always refuses: no instance is ever created.
 */
package kr.co.sdk.vguard2;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class VGuardManager {
	public static String incKey = "";
	public static boolean nonUiMode = false;

	private static VGuardManager instance;
	private int scanMode;

	/** null until an instance exists, which this stand-in never makes */
	public static VGuardManager getInstance() {
		return instance;
	}

	public static void createInstance(Context context) throws TimeoutException, IOException,
			IntegrityServerException, NetworkNotConnectedException, LicenseCountExceededException,
			LicenseExpiredException, LicenseKeyNotFoundException, InvalidLicenseException {
		if (context == null) {
			throw new NullPointerException("context");
		}
		if (incKey == null || incKey.equals("")) {
			throw new LicenseKeyNotFoundException();
		}
		throw new InvalidLicenseException();
	}

	public void setScanMode(int scanMode) {
		this.scanMode = scanMode;
	}
}
