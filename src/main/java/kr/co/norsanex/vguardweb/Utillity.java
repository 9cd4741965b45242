/*
 * Writes a daily append-only event log under the app's private files directory and later posts
 * each of its lines to a remote collector. makeLog stamps every line with a per-process id from
 * getMd5, keeps only today's log file, and uses isFile and dateChange along the way. logSend reads
 * the same day's file back and sends one form POST per line. Both methods build the file name from
 * the current date, so logSend only finds entries written on the same calendar day, and both
 * swallow every I/O and network error.
 */
package kr.co.norsanex.vguardweb;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Utillity {

	/**
	 * Per-process id put at the start of every log line; filled by the first makeLog call and
	 * reused until the process ends.
	 */
	static String unique = "";
	
	
    public static void makeLog(Context mContext,String type,String value){

    	// The id is the MD5 hex of the current time in milliseconds.
    	if(unique.equals("") || unique == null){
			unique = getMd5(String.valueOf(System.currentTimeMillis()));			
		}
    	
        BufferedWriter out = null;

        GregorianCalendar calender = new GregorianCalendar();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateTime = dateFormat.format(calender.getTime());
        String logFile = dateTime + ".log";

        // Named from today's date as yyyyMMdd plus .log, inside the app's files directory.
        File logDir = new File(mContext.getFilesDir(), logFile);

        // Remove log files from previous days
        File dir = new File(mContext.getFilesDir(), "");
        File[] fileList = dir.listFiles();
        // Deletes every other .log file in the directory, so at most today's log survives; files
        // without the .log suffix are left alone.
        for (int i=0; i<fileList.length; i++) {
            if ( ! fileList[i].getName().equals(logFile) ) {
                if ( fileList[i].getName().endsWith(".log")) {
                    fileList[i].delete();
                }
            }
        }

        try{
            // Creates the empty file first when missing; the FileWriter below opens in append
            // mode, so earlier lines of the day are kept.
            isFile(logDir.getPath());
            out = new BufferedWriter(new FileWriter(logDir.getPath(), true));
            // The id and the VG1.5 marker are written with no comma between them, so a reader
            // splitting on commas sees four fields: id plus marker, type, value and timestamp.
            out.write(""+unique+"VG1.5,"+type+","+value+","+Utillity.dateChange(System.currentTimeMillis())+"");
            out.write(("\r\n"));
        } catch (Exception e){

        } finally {
            if (out != null) try { out.close(); } catch (IOException e) { }
        }
    }

    /**
     * Creates an empty file at the given path if none exists and ignores creation errors; the
     * returned flag is never set, so callers rely only on the side effect.
     */
    public static boolean isFile(String FileName){
        boolean m_boolean = false;
        File file = new File(FileName);
        if( !file.exists() )
        {
            File makefile = new File(FileName);
            try{
                makefile.createNewFile();
            } catch(IOException ie){

            }
        }
        return m_boolean;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone; makeLog uses it
     * for the last field of each line.
     */
    public static String dateChange(long time)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(time);
    }

    /**
     * Hashes the string's bytes in the platform default charset with MD5 and joins the
     * Integer.toHexString form of each of the 16 digest bytes.
     */
    public static String getMd5(String longTime){
        String MD5 = "";
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(longTime.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        }catch(NoSuchAlgorithmException e){
        }
        return MD5;
    }
    
    /**
     * Reads today's log and sends each line as its own form POST with the fields unique, type,
     * value and time, logging each response body. Returns 0 whether the file is missing, a send
     * fails or every line goes through.
     */
    public static int logSend(Context mContext){
    	
        BufferedReader br;

        try{
        	GregorianCalendar calender = new GregorianCalendar();
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        	String dateTime = dateFormat.format(calender.getTime());
        	String logFile = dateTime + ".log";

        	File logDir = new File(mContext.getFilesDir(), logFile);
        	

            // If today's log is missing or unreadable, the method returns here without any network
            // use.
            br = new BufferedReader(new FileReader(logDir.getPath()));
            
        } catch(Exception e){
        	return 0;
        }
        try{
	        String line;
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        String unique = null;           
	        String type = null;
	        String value = null;
	        String time = null;
	        while ((line = br.readLine()) != null) {
	        	
	        		StringTokenizer st = new StringTokenizer(line,",");
	        		// Takes four tokens per pass, keeping the last group; a line whose field count
	        		// isn't a multiple of four makes nextToken throw, and the outer catch then
	        		// stops the remaining lines.
	        		while(st.countTokens() > 0){	
                        unique = st.nextToken();
                        type = st.nextToken();
                        value = st.nextToken();
                        time = st.nextToken();
                    }
	        		
	                nameValuePairs = new ArrayList<NameValuePair>();
	                nameValuePairs.add(new BasicNameValuePair("unique",unique));
	                nameValuePairs.add(new BasicNameValuePair("type",type));
	                nameValuePairs.add(new BasicNameValuePair("value",value));
	                nameValuePairs.add(new BasicNameValuePair("time",time));
	                						
					// A fresh client per line, so lines posted before a failure stay sent and are
					// not retried.
					HttpClient httpclient = new DefaultHttpClient();
		         	String postURL = "http://logs.example:9753/VaccineLogCollection/Log.jsp";
		         	HttpPost httppost = new HttpPost(postURL);          
		         // Post Data 
		         UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
		         httppost.setEntity(ent);
		         
		         // Response 
		         HttpResponse responsePOST = httpclient.execute(httppost);               
		         HttpEntity resEntity = responsePOST.getEntity();
		
		        // The response body is only logged; it does not affect the loop.
		        if (resEntity != null) {
		            Log.i("RESPONSE",EntityUtils.toString(resEntity));
		        }
	        }
	        br.close();
        } catch(Exception e){

        }
		return 0;
    }
}
