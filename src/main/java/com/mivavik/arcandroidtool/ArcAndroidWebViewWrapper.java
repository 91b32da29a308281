package com.mivavik.arcandroidtool;

import android.app.Activity;

/**
 * Creates the web dialog on the UI thread and forwards calls to it.
 */
public class ArcAndroidWebViewWrapper 
{

	ArcAndroidWebView awv;
	Activity mActive;
	
	public ArcAndroidWebViewWrapper(Activity currentActive) 
	{
		mActive = currentActive;		
		Inital();		
	}
	public void Inital() 
	{               
        // awv is null until this task runs. SetInteralKeyword, SetCanBackClose and
        // SetCloseBtnBaseSize use it directly, so they need it to exist already.
        mActive.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  
            {                	
            	awv = new ArcAndroidWebView(mActive);
            	// Passes on a callback set before creation. Later changes go through
            	// SetListenerCB.
            	awv.SetListenerCB(mListenerCB);
            }});
	}
	
	private ArcAndroidWebViewCallBack mListenerCB = null;
	
	public void SetListenerCB(ArcAndroidWebViewCallBack cb) 
	{
		mListenerCB = cb;
		if (awv !=null)
			awv.SetListenerCB(mListenerCB);
	}		
		
	public void ShowURL(final String url)
	{		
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
        
    
    public void SetInteralKeyword(String val) 
    {				
    	awv.SetInteralKeyword(val);
	}
    
	public void SetCanBackClose(boolean can) {
		awv.SetCanBackClose(can);
	}
			
	public void SetCloseBtnBaseSize(float basesize) {
		awv.SetCloseBtnBaseSize(basesize);		
	}        
}
