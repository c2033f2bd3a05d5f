/*
 * Splash screen that, on creation, shows an optional version toast, resets the stored book id and
 * starts a background BookCopyTask whose Handler messages decide what happens next. The task calls
 * copyBookFolders, which walks each ISBN map entry and hands each existing source folder to
 * copyBookEntry; that method recurses through copyDirectory and moves files with moveFile rather
 * than copying them. The mainPath field is state shared by copyBookFolders and copyBookEntry: it
 * marks the top-level source folder so that chosen items directly inside it are skipped.
 */
package com.tordenex.splash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.taldatra.d.FeatureFlags;
import com.taldatra.util.AppUtils;
import com.tordenex.main.MediatorHost;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.util.AppSettings;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.a.a.a.b.d;

import vn.icp.ebook365.R;

public class SplashActivity extends Activity implements MediatorHost {

	/**
	 * Milliseconds BookCopyTask sleeps before posting message 3 when there is nothing to copy.
	 */
	static int splashDelay = 2000;
	/**
	 * Set to this instance in onCreate; the tasks and the handler read it for the Context they
	 * pass to initialization calls.
	 */
	Activity activity = null;
	/**
	 * Full path of the source folder being copied now; copyBookEntry compares parent paths with it
	 * to spot top-level items.
	 */
	String mainPath = "";
	Runnable initTask = new InitTask(this);
	
	AppFacade serviceLocator;
	private AppSettings appConfig;
	private org.a.a.a.c.c.a_2 pluginHost;
	private Handler bookCopyHandler;
	
	
	
	/**
	 * Copies in 1024-byte chunks, deletes the source, then deletes its parent folder if that is
	 * left empty. The nested finally closes the writer even when closing the reader throws.
	 */
	private void moveFile(File oldLocation, File newLocation)
            throws IOException {
           InputStream  reader = new FileInputStream(oldLocation);
           OutputStream  writer = null;
           try {
               writer = new FileOutputStream(newLocation);
               byte[]  buff = new byte[1024];
               int len;
               while (( len = reader.read(buff)) > 0 ) {
                   writer.write(buff, 0, len);
               }
           }
               finally {
             try {
                 reader.close();
             } finally {
                 if (writer != null) {
                     writer.close();
                 }
             }
           }
           oldLocation.delete();
       File f = new File(oldLocation.getParent());
       if (f.isDirectory()) {

            String[] files = f.list();
            if (files.length > 0) {
               Log.d("", "Directory is not empty!");
            } else {
               Log.d("", "Directory is empty!");
               f.delete();
            }

          }
          else
          {
           Log.d("", "This is not a directory");
          }
   }


 	private void showVersionToast() {
 		boolean showVersion = getResources().getBoolean(R.bool.showVersion);
 		try {
 			if(showVersion==true){
		 	 	String version = getResources().getString(R.string.version);
		 	 	String withOpenDB = getResources().getString(R.string.withOpenDB);
		 	  	String versionInfo = FeatureFlags.ENABLED?  version+"1.0.129.1" : version+"1.0.129.1"+withOpenDB;
		 	   	Toast.makeText(this, versionInfo,Toast.LENGTH_LONG).show();
 	        }
 		}catch (Exception e) {
 			e.printStackTrace();
 		}
 		
 	}		
	
	/**
	 * Creates the target folder if needed and passes each child to copyBookEntry, so subfolders
	 * recurse and files are moved.
	 */
	private void copyDirectory(File sourceLocation, File targetLocation, String bookId) throws IOException {
		  if (!targetLocation.exists()) {
		            targetLocation.mkdir();
		        }

		        for (String child : sourceLocation.list()) {
		            copyBookEntry(new File(sourceLocation, child), new File(targetLocation, child), bookId);
		        }		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		setContentView(R.layout.activity_splash);
		showVersionToast();
		AppUtils.getInstance().logDisplayMetrics(this);
		// Assigned before startBookCopy so that the background task, which reads
		// activity.activity, sees this instance.
		activity = this;
		appConfig = AppSettings.getInstance();
		appConfig.setEnabled(true);
		startBookCopy();
		// Each launch resets the "id" value in the "bookId" preferences to an empty string.
		SharedPreferences sharedpreferences = getSharedPreferences("bookId", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("id","");
		editor.commit();

	}	

	/**
	 * The handler is created here on the main thread, so its handleMessage runs there while
	 * BookCopyTask works on a new thread.
	 */
	private void startBookCopy() {
		bookCopyHandler = new SplashHandler(this);
		Thread bookCopyTask = new Thread(new BookCopyTask(this, bookCopyHandler));
		bookCopyTask.start();
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so the handler cannot show a dialog or finish after destruction.
		if (bookCopyHandler != null) {
			bookCopyHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Folders named recordings or files directly under mainPath are skipped, and other folders
	 * recurse. Files named .png or .json directly in mainPath are skipped. An .epub or .db target
	 * is renamed to the book id plus its extension, e.g. old.epub for book 978x becomes 978x.epub.
	 * A file is moved only when its target does not exist yet.
	 */
	public void copyBookEntry(File source, File target, String bookId) throws IOException {
		Log.d("", "book name " + source.getName());
		Log.d("", "book parent " + source.getParent());
		Log.d("", "book mainPath " + mainPath);
		Log.d("", "book source " + source.isDirectory());
		if (source.isDirectory()) {
			if(source.getName().equalsIgnoreCase("recordings") || source.getName().equalsIgnoreCase("files")){
				if(source.getParent().equals(mainPath)){
					Log.d("","source skip");
				}else{
					Log.d("","source copy");
					copyDirectory(source, target, bookId);
				}
			}else{
				Log.d("","source copy");
				copyDirectory(source, target, bookId);
			}
	    }else{

	    	String fileName = source.getName();
	    	// The extension keeps its dot and starts at the last one: a.tar.gz gives .gz, and a
	    	// name with no dot gives an empty string.
	    	String extention = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : ""; 
	    	Log.d("", "extension " + extention);
	    	String parentPath = source.getParent();

	    	if((extention.equalsIgnoreCase(".png") || extention.equalsIgnoreCase(".json")) && parentPath.equals(mainPath)){
	    		Log.d("", "source skip PNG");
	    	}else{
	    		
	    		Log.d("", "source targetLocation " + target.getAbsolutePath());
	    		if(extention.equalsIgnoreCase(".epub") || extention.equalsIgnoreCase(".db")){
	    			String folderPath = target.getParent();
	    			String newBookName = folderPath + File.separator + bookId + extention;
	        		File changedName = new File(newBookName);
	        		target.renameTo(changedName);
	        		target = changedName;
	        	}
	    		
	    		File outputFile = new File(target.getAbsolutePath());
	    		
	    		if(!outputFile.exists()){
	    			moveFile(source, target);
	    		}else{
	    			Log.d("","source ALREADY EXIST");
	    		}	    		
				
	    	}			
	    }
	}	
	
	/**
	 * Each entry maps a target folder name, also used as the book id, to a comma-separated list of
	 * source folder names, both relative to the storage root. For each source that exists,
	 * mainPath is set to its full path before copyBookEntry runs; an IOException is logged and the
	 * next source goes on.
	 */
	public void copyBookFolders(HashMap bookMap) {
		StoragePaths storagePath = new StoragePaths();
		if(bookMap!=null && bookMap.size()>0){
			Iterator<Map.Entry<String, String>> iter = bookMap.entrySet().iterator();
			while (iter.hasNext()) {
				mainPath = "";
				Map.Entry<String, String> entry = iter.next();
				String [] srcFiles = entry.getValue().split(",");
				for(int i=0;i<srcFiles.length;i++){
					
					String sourceLocation =  storagePath.getRootPath()+File.separator+ srcFiles[i];
					String targetLocation =  storagePath.getRootPath()+File.separator+ entry.getKey().toString();
					File reader 	= new File(sourceLocation);
					File outputFolder 	= new File(targetLocation);
					if (reader.exists()){
						try {
							mainPath = sourceLocation;
							copyBookEntry(reader,outputFolder, entry.getKey().toString());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						Log.d("","Book id folder not exist "+sourceLocation);
					}

				}
			}

		}
		
	}	

	@Override
	public void attachMediator(d pluginHost) {
		this.pluginHost = (org.a.a.a.c.c.a_2)pluginHost;
	}

}
