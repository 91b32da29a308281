/*
 * Lets callers on any thread drive one ArcAndroidWebView. The constructor queues the dialog's
 * creation on the Activity's UI thread, and every other method queues a task that calls the dialog
 * there. Creation is queued first, so it runs before those tasks.
 */
package com.mivavik.arcandroidtool;

import android.app.Activity;

public class ArcAndroidWebViewWrapper 
{

	/**
	 * Volatile because it is written on the UI thread and read by SetListenerCB on the caller's
	 * thread.
	 */
	volatile ArcAndroidWebView awv;
	Activity mActive;
	
	public ArcAndroidWebViewWrapper(Activity currentActive) 
	{
		mActive = currentActive;		
		Inital();		
	}
	public void Inital() 
	{               
        // awv is null until this task runs. The setters below post after it, so they find it.
        mActive.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  
            {                	
            	awv = new ArcAndroidWebView(mActive);
            	// Reads the listener field only when this task runs, so a listener set before
            	// creation is still handed over.
            	awv.SetListenerCB(mListenerCB);
            }});
	}
	
	private volatile ArcAndroidWebViewCallBack mListenerCB = null;
	
	public void SetListenerCB(ArcAndroidWebViewCallBack cb) 
	{
		mListenerCB = cb;
		// If the dialog already exists it gets the listener now; otherwise the creation task picks
		// it up.
		if (awv !=null)
			awv.SetListenerCB(mListenerCB);
	}		
		
	public void ShowURL(final String url)
	{		
        // Calls the dialog's lower-case methods directly, because this task already runs on the UI
        // thread.
        mActive.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  {awv.showURL(url);}});				
	}

	
    public void CloseURL() 
    {        	
    	mActive.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  {awv.closeURL();}});	        	
    }
    
    public void SetSizeScale(final float x, final float y)
    {
    	mActive.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  {awv.setSizeScale(x, y);}});	        			
    }
        
    
    public void SetInteralKeyword(final String val) 
    {				
    	mActive.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  {awv.SetInteralKeyword(val);}});
	}
    
	public void SetCanBackClose(final boolean can) {
		mActive.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  {awv.SetCanBackClose(can);}});
	}
			
	public void SetCloseBtnBaseSize(final float basesize) {
		mActive.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  {awv.SetCloseBtnBaseSize(basesize);}});		
	}        
}
