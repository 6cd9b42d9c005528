/*
 * Loads one image off the main thread and hands it to an ImageTaskCallback. beforeImageLoaded runs
 * before the background work starts, and the decoded Bitmap, or null, then goes to onImageLoaded.
 */
package com.garlelix.browser.ercode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.garlelix.browser.http.LoadManager;
import com.garlelix.browser.httputil.Connection;

import java.io.IOException;
import java.io.InputStream;

public class LoadImageAsynTask extends AsyncTask<String,Integer,Bitmap>{  
    private ImageTaskCallback callback;
      
    public LoadImageAsynTask(ImageTaskCallback callback){  
        this.callback = callback;  
    }  
      
    @Override  
    protected void onPreExecute() {  
        callback.beforeImageLoaded();  
        super.onPreExecute();  
    }  
  
    @Override  
    protected Bitmap doInBackground(String... params) {  
        Bitmap bitmap = null; 
        // params[0] is a path appended to Connection.URL; only the first argument is used.
        InputStream inputStream = LoadManager.getImageStream(Connection.URL+params[0]);
        // A null stream or an image that cannot be decoded yields null, and that null still
        // reaches onImageLoaded.
        if(inputStream != null){  
            bitmap = BitmapFactory.decodeStream(inputStream);  
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }  
        return bitmap;  
    }  
  
    @Override  
    protected void onPostExecute(Bitmap result) {  
        callback.onImageLoaded(result);  
        super.onPostExecute(result);  
    }         


}
