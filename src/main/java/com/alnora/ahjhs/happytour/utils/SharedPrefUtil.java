/*
 * Wraps one named SharedPreferences file, opened in the constructor with mode 0 (private), to read
 * and write int and string values by key. Each setter commits synchronously, so the value is
 * stored when the call returns.
 */
package com.alnora.ahjhs.happytour.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {
	String strPrefName = "default";
	  SharedPreferences prefer;  
	  public SharedPrefUtil(Context appContext, String strCommonPref)
	  {
		  strPrefName = strCommonPref;
		   
		 
		   
		  prefer  =  appContext.getSharedPreferences(strPrefName,  0);
	  }

	  public  int getInt(String strKey, int iDefault)
	  {
			// Returns iDefault when the key is absent.
			return prefer.getInt(strKey, iDefault);
	  }
	  public  void setInt(String strKey, int iValue)
	  {
		  SharedPreferences.Editor editor   = prefer.edit();  
			editor.putInt(strKey, iValue);
			editor.commit();
	  }
	  
	  
	  public  String getString(String strKey,String strDefault)
	  {
		  return prefer.getString(strKey, strDefault);  
	  }
	  public  void setString(String strKey, String strValue)
	  {
		  SharedPreferences.Editor editor   = prefer.edit();  
			editor.putString(strKey, strValue);
			editor.commit();
	  }

}
