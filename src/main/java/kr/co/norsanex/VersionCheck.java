/*
 * Checks for an active network, then asks the update server for its pattern version and compares
 * it with the version saved in preferences, returning an int status code. WiFiCheck runs
 * getServerVersionRtn only when a network is connected or connecting. getServerVersionRtn sends
 * one request object and reads one reply through a class filter. The constructor must run first,
 * since it sets the static Activity used for system services, the dialog and preferences.
 */
package kr.co.norsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class VersionCheck {
	private ConnectivityManager connectivityManager;
	/**
	 * Static, so each new VersionCheck replaces it for every instance and for the static
	 * preference methods; before any construction it is null and those methods throw
	 * NullPointerException.
	 */
	static Activity activity;
	Socket socket;
	LanguageSet languageSet = new LanguageSet();
	
	public VersionCheck(Activity activity){
		this.activity = activity;
		languageSet.setLanguageSet();
	}
	
	public int getVersion(Activity activity){
		return WiFiCheck();
	}	
	
	public int WiFiCheck(){
		int ck_int = 0;
		try{
			connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo_3G = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkinfo_WIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo networkinfo_WIMAX = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		 /**
		  * 0 : 확인 중 오류
		  * 1 : 업데이트 있다
		  * 2 : 업데이트 없다.
		  * 3 : 통신장애
		  * 
		  */
		
		
			if(networkinfo_WIFI != null && networkinfo_WIFI.isConnectedOrConnecting()){					 
				ck_int = getServerVersionRtn();
			}			
			else if(networkinfo_3G != null && networkinfo_3G.isConnectedOrConnecting()){
				ck_int = getServerVersionRtn();
			}
			else if(networkinfo_WIMAX != null && networkinfo_WIMAX.isConnectedOrConnecting()){
				ck_int = getServerVersionRtn(); 
			}		
			else{
				InternetAlert();
				ck_int = 3;
			}
		}catch(Exception e){
			// A failure while looking up network state shows the dialog but leaves the code at 0,
			// unlike the no-network branch, which sets 3.
			InternetAlert();
			e.printStackTrace();
		}
	
		return ck_int;
	}	
	
	public int getServerVersionRtn(){
		int ck_int = 0;
		ObjectInputStream objectinputstream;
		InfoVo infoVo = new InfoVo();
		InfoVo infoVo2 = new InfoVo();
	
		
		try {
			int server_v;
			int local_v;
			
			InetSocketAddress socketAddress = new InetSocketAddress("update2.vendor.example", 80);
			socket = new Socket();
			// Connect waits up to 5000 ms and every later read up to 3000 ms; a timeout throws and
			// is reported as 3.
			socket.connect(socketAddress, 5000);
			socket.setSoTimeout(3000);
	    	
	    	InputStream is = socket.getInputStream();
	    	OutputStream os = socket.getOutputStream();
	    	
		    ObjectOutputStream objectoutputstream = new ObjectOutputStream (os);
		    infoVo2.setSection(99);	    	 
		    objectoutputstream.writeObject(infoVo2);
		    // Flushed before the input side is built, because the ObjectInputStream constructor
		    // blocks until it reads the peer's stream header.
		    objectoutputstream.flush();
		    
		    objectinputstream = new ObjectInputStream(is) {
		    	@Override
		    	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		    		// Every class named in the reply stream passes through here, so a reply
		    		// containing any class outside isExpectedClass fails with
		    		// InvalidClassException and the check returns 3.
		    		if (!isExpectedClass(desc.getName())) {
		    			throw new InvalidClassException(desc.getName(), "Unexpected class in version response");
		    		}
		    		return super.resolveClass(desc);
		    	}
		    };
		    infoVo = (InfoVo)objectinputstream.readObject();
		    server_v = infoVo.getVersion();
		    
		    local_v = getLocalPatternVersion();
		    
		    // Example: server 7 and local 6 give 1; server 6 and local 6, or server 5 and local 6,
		    // give 2.
		    if(server_v > local_v) ck_int = 1;			
		    else ck_int = 2;
		    
		    socket.close();
		}
		catch(Exception e){
			ck_int = 3;
			e.printStackTrace();
		}
		
		return ck_int;
	}	
	
	/**
	 * Accepts InfoVo, each of its superclasses, and the declared type of every serializable field
	 * of those classes together with that type's superclasses; a String field, for instance,
	 * admits java.lang.String and java.lang.Object.
	 */
	private static boolean isExpectedClass(String name) {
		for (Class<?> c = InfoVo.class; c != null; c = c.getSuperclass()) {
			if (c.getName().equals(name)) return true;
			ObjectStreamClass osc = ObjectStreamClass.lookup(c);
			if (osc == null) continue;
			for (ObjectStreamField f : osc.getFields()) {
				for (Class<?> t = f.getType(); t != null; t = t.getSuperclass()) {
					if (t.getName().equals(name)) return true;
				}
			}
		}
		return false;
	}
	
	
	public void InternetAlert() {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(LanguageSet.internet_connection);
		ad.setMessage(LanguageSet.internet_connection_fail);
		ad.setPositiveButton(LanguageSet.ok, new DialogInterface.OnClickListener() {		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}	
	
	public static int getLocalPatternVersion(){
		SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);		
		// Returns 0 when nothing was stored, so any server version above 0 then counts as an
		// update.
		return  pref.getInt("PATTERN_VERSION", 0);
	}
	
	public static void setLocalPatternVersion(int version){
		SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("PATTERN_VERSION", version);
		editor.commit();
	}	
}
