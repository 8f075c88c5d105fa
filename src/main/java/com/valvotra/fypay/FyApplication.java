/*
 * Declares the application class; its startup only runs the base Application initialization.
 */
package com.valvotra.fypay;

import android.app.Application;

public class FyApplication  extends Application{
	@Override  
    public void onCreate() 
    {  
        super.onCreate();  
    }  
}
