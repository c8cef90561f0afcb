/*
 * Downloads an image over HTTP on a worker thread while the caller polls for it, keeps the decoded
 * bitmap in a field shared with that thread, and can later write the bitmap as a PNG file. getTd
 * must run before saveTd, because saveTd only reads the bitmap the last fetch left behind.
 */
package com.brirador.tdcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TdCode 
{
	URL url = null;
	Bitmap bitmap = null;
	public Bitmap getTd(String tdUrl)
	{
		// Cleared first so a failed fetch returns null rather than the previous image, and saveTd
		// then writes nothing.
		bitmap = null;
		BitmapFetcher fetcher = new BitmapFetcher(tdUrl);
		Thread thread = new Thread(fetcher);
		thread.start();
	    try
	    {
	        // wait until the download has finished or failed
	        while (bitmap == null && thread.isAlive())
	        {
	            // Polls every 100 ms; the loop also ends when the fetcher thread dies without a
	            // bitmap.
	            Thread.sleep(100);
	        }
	    }
	    catch (InterruptedException e)
	    {
	        // Restores the interrupt flag and returns whatever bitmap is present at that moment,
	        // possibly null.
	        Thread.currentThread().interrupt();
	    }
	    return bitmap;
	}
	
	class BitmapFetcher implements Runnable 
	{
	    private final String address;
	    
	    BitmapFetcher(String address)
	    {
	        this.address = address;
	    }
	    
	    @Override
	    public void run()
	    {	
	    	try
	    	{
	    		url = new URL(address);
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    		// On a bad address the thread ends here, so bitmap stays null and getTd stops
	    		// waiting.
	    		return;
	    	}
	    	try
	    	{
	    		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            conn.setDoInput(true);
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            // decodeStream gives null when the data is not a decodable image.
	            bitmap = BitmapFactory.decodeStream(is);
	            is.close();
	    	}
	    	catch (IOException e)
	        {
	    		e.printStackTrace();
	        }
	    }
	}
	/**
	 * Writes the bitmap from the last getTd call as a PNG and returns its path, or an empty string
	 * when that call gave no bitmap or the file cannot be written.
	 */
	public String saveTd()
	{
		String filePath = "";
		if (bitmap == null)
			return filePath;
		File dir = new File("/sdcard/二维码生成器");
        if (!dir.exists())
        {
        	try
        	{
        		dir.mkdirs();
        	}
        	catch (Exception e)
        	{}
        }
        try
        {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        	// Timestamp has one-second resolution, so two saves within the same second reuse one
        	// file name.
        	String date = sdf.format(new Date(System.currentTimeMillis()));
            FileOutputStream fOut = null;
            filePath = "/sdcard/二维码生成器" + "/" + "TwoD_Code" + date + ".png";
            File pictureFile = new File(filePath);
            fOut = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        }
        catch (FileNotFoundException e)
        {
        	filePath = "";
        }
        catch (IOException e)
        {
        	filePath = "";
        }
        return filePath;
	}
}
