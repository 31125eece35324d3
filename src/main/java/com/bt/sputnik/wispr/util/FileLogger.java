/*
 * Static logger that passes each message to Android Log and, while enabled with an open file, also
 * appends a timestamped line to a text file on external storage. setEnabled(true) opens a new,
 * timestamp-named file each time logging switches from off to on. l writes and flushes one line
 * per message. All state is static and shared by every caller in the process.
 */
package com.bt.sputnik.wispr.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger 
{
   private static final String TAG = FileLogger.class.getName();
   private static FileWriter writer;
   /**
    * Stays null until createFile succeeds, and l writes nothing while it is null.
    */
   private static BufferedWriter out = null; 
   private static DateFormat logDF;
   private static boolean enabled = false;
   
   public static void setEnabled(boolean enable)
   {
	   // A file is created only when logging switches from off to on, so repeated true calls keep
	   // the current file. Disabling leaves the file open, and the next enable closes it and
	   // starts a new one.
	   if (enable && !enabled)
		   createFile();
	   
	   enabled = enable;
   }
   
   public static boolean getEnabled()
   {
	   return enabled;
   }
   
   public static void e(String module, String message, Throwable t)
   {
	   l(module, message);
	   // The file gets only the throwable's toString on a second line, while Log.e receives the
	   // full throwable.
	   l(module, t.toString());
	   Log.e(module, message, t);   
   }
   
   public static void w(String module, String message)
   {
     l(module,message);
     Log.w(module,message);
   }
   
   public static void d(String module, String message)
   {
     l(module,message);
     Log.d(module,message);
   }
   
   public static void v(String module, String message)
   {   
     l(module,message);
	 Log.v(module,message);
   }
   
   public static void i(String module, String message)
   {
     l(module,message);
     Log.i(module,message);
   }   
   
   public static void l(String module, String message)
   {
       if (out != null && enabled)
       {
       	try
     	  {
       		// Lines look like "yyyy-MM-dd HH:mm:ss module: message". Flushing each line keeps the
       		// file current if the process dies.
       		out.write ( logDF.format(new Date()) + " "+module+": " + message + "\n" );
       		out.flush();
     	  }
     	  catch (Exception e)
     	  {
     		Log.e(TAG, "Exception writing to logger", e);
     	  }       
   	    }
   }
   
   private static void createFile()
   {
	   try 
	   {
		   File root = Environment.getExternalStorageDirectory();

		   // When external storage is not writable, out keeps its previous value (null on the
		   // first call), so enabled can be true while nothing is written to file.
		   if (root.canWrite()) 
		   {
			   DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HHmmss",Locale.UK);
			   String filename = "btquickconnect-"+df.format(new Date()) + ".txt";
			   File logFile = new File(root,filename);
			   if (out != null)
				   out.close();
			   writer = new FileWriter(logFile);
			   out = new BufferedWriter(writer);
			   logDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.UK);
		   }
	   } catch (IOException e) {
	     Log.e(TAG, "Could not write file " + e.getMessage());
	   }
   }   
}
