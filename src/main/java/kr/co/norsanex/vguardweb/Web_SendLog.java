/*
 * Sends today's log to the collector from a background task while a non-cancelable progress dialog
 * is shown, then reports completion in an alert whose close button ends the activity. onCreate
 * stores the activity in a static field before starting SendPost, and the task's callbacks read
 * that field and the static dialog, so context must be assigned before execute.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

public class Web_SendLog extends Activity{



    /**
     * Shared with the static nested SendPost, which holds no reference to the outer activity; it
     * is cast back to Activity to finish it.
     */
    static Context context;
    static ProgressDialog mProgressDialog;

    SendPost asyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        context = this;

        asyncTask = new SendPost();

        asyncTask.execute();
    }

    public static ProgressDialog showLoadingDialog(Context context, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.Log_Send_Title));
        progressDialog.setMessage(context.getString(R.string.Log_Send_Message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();

        return progressDialog;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs logSend on a
     * worker thread, so the network calls stay off the UI thread.
     */
    static class SendPost extends AsyncTask<Integer, Integer, Integer>{

        int status = 0;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            mProgressDialog = showLoadingDialog(context, false);
        }

        @Override
        protected Integer doInBackground(Integer... paramVarArgs){
            // The result of logSend is ignored, so the completion alert appears even when nothing
            // was sent.
            Utillity.logSend(context);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((Activity)context).finish();
                }
            });

            alert.setMessage(context.getString(R.string.Log_Send_Complete));
            alert.show();
        }
    }
}
