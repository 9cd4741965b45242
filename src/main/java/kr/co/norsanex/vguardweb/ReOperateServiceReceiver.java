/*
 * On each broadcast, makes sure a VGuardManager instance exists and then starts real-time
 * monitoring through RealTime.updateEvent with true. When the instance is missing,
 * StartServiceTask creates it in doInBackground. onPostExecute then starts monitoring only if that
 * creation succeeded.
 */
package kr.co.norsanex.vguardweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import kr.co.norsanex.RealTime;
import kr.co.sdk.vguard2.IntegrityServerException;
import kr.co.sdk.vguard2.InvalidLicenseException;
import kr.co.sdk.vguard2.LicenseCountExceededException;
import kr.co.sdk.vguard2.LicenseExpiredException;
import kr.co.sdk.vguard2.LicenseKeyNotFoundException;
import kr.co.sdk.vguard2.NetworkNotConnectedException;
import kr.co.sdk.vguard2.VGuardManager;

public class ReOperateServiceReceiver extends BroadcastReceiver {

    /**
     * Calls createInstance at most twice, retrying only while getInstance() is still null. Every listed
     * exception is swallowed, so failure shows only as getInstance() staying null.
     */
    public void startScanning(Context context) {
        try {
            // The application context is passed rather than the receiver's context, which is valid
            // only for this broadcast.
            VGuardManager.createInstance(context.getApplicationContext());
        } catch (
                NullPointerException
                        | TimeoutException
                        | IOException
                        | IntegrityServerException
                        | InvalidLicenseException
                        | LicenseCountExceededException
                        | LicenseExpiredException
                        | LicenseKeyNotFoundException
                        | NetworkNotConnectedException error
        ) {
        }

        // The second attempt runs only if the first left no instance, for example after a
        // swallowed TimeoutException; a success on the first call skips it.
        if (VGuardManager.getInstance() == null) {
            try {
                VGuardManager.createInstance(context.getApplicationContext());
            } catch (
                    NullPointerException
                            | TimeoutException
                            | IOException
                            | IntegrityServerException
                            | InvalidLicenseException
                            | LicenseCountExceededException
                            | LicenseExpiredException
                            | LicenseKeyNotFoundException
                            | NetworkNotConnectedException error
            ) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If getInstance() is already non-null, monitoring is started right away. Otherwise
        // createInstance runs in doInBackground and the start follows in onPostExecute.
        if (VGuardManager.getInstance() != null) {
            new RealTime().updateEvent(context.getApplicationContext(), true);
        } else {
            // createInstance declares network, I/O and timeout exceptions, so it runs on the
            // task's background thread rather than on the main thread that calls onReceive.
            StartServiceTask startServiceTask = new StartServiceTask(context);
            startServiceTask.execute();
        }
    }

    class StartServiceTask extends AsyncTask<Void, Integer, Void> {

        /**
         * This is the context received in onReceive; both the background step and the post-execute
         * step use it.
         */
        Context context;

        public StartServiceTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 서비스 재시작
            if (VGuardManager.getInstance() != null) {
                new RealTime().updateEvent(context.getApplicationContext(), true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            startScanning(context);
            return null;
        }
    }
}
