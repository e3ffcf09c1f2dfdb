/*
 * Writes timestamped log lines to logcat and appends them to mRescue.txt in a mRescue folder on
 * external storage. logfe adds an exception's stack frames before handing the text to logf, and dd
 * forwards to logcat debug only.
 */
package com.galsadex.mRescue.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final public class Log {
	private static final boolean ISSHOWN = true ;
	private static final String HEALTH_PATH ="/mRescue" ;
	private static final String LOG_FILE = "mRescue.txt" ;
	
	public static void logf(String tag, String string) { 
		String tagText = tag ;
		String message = string ;
		
		if(tag == null){
			tagText = "" ;
		}
		if(string == null){
			message = "" ;
		}
		// Each line is the yyyy-MM-dd HH:mm:ss time, three spaces, the tag, the calling thread id
		// in brackets, a colon and the text, ending in a newline; a null tag or text becomes
		// empty.
		String content = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "   "  + tagText +"(Thread:" + Thread.currentThread().getId()  + "):" + message +"\n"  ;
		android.util.Log.v("mRescue log", content);		

		String dirPath = Environment.getExternalStorageDirectory().toString()+HEALTH_PATH;
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			// Only the final folder is created; if it cannot be, opening the stream below fails
			// and the exception is caught there.
			dirFile.mkdir();
		}
		String path = Environment.getExternalStorageDirectory().toString()+HEALTH_PATH + "/" + LOG_FILE;
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Append mode adds each line to the end of the file, and try-with-resources closes the
		// stream even when the write fails.
		try (FileOutputStream fs = new FileOutputStream(f,true)) {
			fs.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static void logfe(String tag,String string, Exception e){
    	String message = string ;
		
    	if(string == null){
    		message = "" ;
		}
    	
    	if(e != null){
	    	StackTraceElement[] traceElements = e.getStackTrace() ;
	    	for( StackTraceElement element : traceElements){
	    		// Each frame adds a line of class name, a colon, the file name, then "at line:"
	    		// and its number.
	    		message += "\n" + element.getClassName() + ":" + element.getFileName() + "at line:" + element.getLineNumber() ;
	    	}
    	}
    	logf(tag,message)  ;
    }
    
    public static void dd(String tag,String val) { 
    	if(ISSHOWN) {
    		android.util.Log.d(tag, val) ;
    	}
    }
}
