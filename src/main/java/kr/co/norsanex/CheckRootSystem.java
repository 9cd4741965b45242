/*
 * Wraps native checks. setCheck calls rootcheck only when the manufacturer differs from
 * modelname(), and marks the device rooted if the returned reason is non-empty. Call setCheck
 * before the getters.
 */
package kr.co.norsanex;

import android.os.Build;

public class CheckRootSystem {
	
	
	boolean check = false;
	String reason = "";
	
	
	public native String modelname();
	public native String rootcheck();
	public CheckRootSystem()
	{}
	public void setCheck()
	{
		
		try{
			String model = Build.MANUFACTURER;
			if(!model.equals(modelname()))
			{
				reason = rootcheck();
			}
			if(reason.equals(""))
				check = false;
			else
				check = true;
		}
		catch(Exception e)
		{
			check = false;
		}
		
		System.gc();
		
	}
	public boolean getCheck()
	{
		return check;
	}
	public String getReason()
	{
		return reason;
	}
	static {
		java.lang.System.loadLibrary("norsanex_check");
	}

}
