package kr.co.norsanex.vguardweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class ReOperateServiceReceiver extends BroadcastReceiver {

    /**
     * Calls h.d at most twice, retrying only while h.c() is still null. Every listed exception is
     * swallowed, so failure shows only as h.c() staying null.
     */
    public void startScanning(Context context) {
        try {
            kr.co.sdk.vguard2.h.d(context.getApplicationContext());
        } catch (
                NullPointerException
                        | TimeoutException
                        | IOException
                        | kr.co.sdk.vguard2.b
                        | kr.co.sdk.vguard2.a_2
                        | kr.co.sdk.vguard2.f
                        | kr.co.sdk.vguard2.c
                        | kr.co.sdk.vguard2.e
                        | kr.co.sdk.vguard2.d error
        ) {
        }

        if (kr.co.sdk.vguard2.h.c() == null) {
            try {
                kr.co.sdk.vguard2.h.d(context.getApplicationContext());
            } catch (
                    NullPointerException
                            | TimeoutException
                            | IOException
                            | kr.co.sdk.vguard2.b
                            | kr.co.sdk.vguard2.a_2
                            | kr.co.sdk.vguard2.f
                            | kr.co.sdk.vguard2.c
                            | kr.co.sdk.vguard2.e
                            | kr.co.sdk.vguard2.d error
            ) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If h.c() is already non-null, the service is started right away. Otherwise h.d runs in
        // doInBackground and the start follows in onPostExecute.
        if (kr.co.sdk.vguard2.h.c() != null) {
            kr.co.sdk.vguard2.h.c().a(context.getApplicationContext(), RealtimeScanningBindService.class);
        } else {
            StartServiceTask startServiceTask = new StartServiceTask(context);
            startServiceTask.execute();
        }
    }

    class StartServiceTask extends AsyncTask<Void, Integer, Void> {

        Context context;

        public StartServiceTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 서비스 재시작
            if (kr.co.sdk.vguard2.h.c() != null) {
                kr.co.sdk.vguard2.h.c().a(context.getApplicationContext(), RealtimeScanningBindService.class);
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
