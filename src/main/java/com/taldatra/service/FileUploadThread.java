/*
 * Uploads the service's current file as a multipart POST on a background thread and reports the
 * outcome back to the service. It reads filePath and uploadUrl from the service; startUpload fills
 * these in just before starting the thread. The run ends by calling onUploadSucceeded for status
 * 200 or onUploadFailed otherwise. Those callbacks run on this thread and may start the next
 * upload.
 */
package com.taldatra.service;

import android.util.Log;

import java.io.File;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
class FileUploadThread extends Thread
{

	final UploadService service;
	final String annotationId;
	final String fileId;
	
	
	FileUploadThread(UploadService service,String annotationId,String fileId)
	{
		this.service=service;
		this.annotationId=annotationId;
		this.fileId=fileId;
	}
	
	public void run()
	{
		File isFile = new File(service.filePath);

		// A missing file or an empty path fails the upload before any client is created, so there
		// is nothing to shut down.
		if( !isFile.isFile() )
		{
			Log.d("uploadFile", "Source File doesn't exist :");
			service.onUploadFailed();
			return;
		}

		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpPost postRequest = new HttpPost(service.uploadUrl);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			File recordingFile = new File( service.filePath );
			FileBody fileBody = new FileBody(recordingFile);
			builder.addPart("filename", fileBody);
			builder.addTextBody("annotationId", annotationId);
			
			// Attachments carry a fileId; recordings have an empty one and leave the field out.
			if( !fileId.equals("") )
				builder.addTextBody("fileId", fileId);

			if( service.session.isEnabled() )
				postRequest.setHeader( "accessToken", service.session.getValue() );

			postRequest.setEntity(builder.build());

			HttpResponse response = httpClient.execute(postRequest);
			// The status is stored on the service so its callbacks can see it. Any code other than
			// 200, including other 2xx codes, counts as a failure.
			service.responseCode = response.getStatusLine().getStatusCode();
	  	   
			if( service.responseCode == 200 )
			{
				service.onUploadSucceeded();
			}
			else
			{
				service.onUploadFailed();
			}
	  	}
		catch (MalformedURLException ex)
		{
			service.onUploadFailed();
			ex.printStackTrace();
			Log.e("Upload file to server", "error: " + ex.getMessage(), ex);
		}
		catch (Exception e)
		{
			service.onUploadFailed();
			e.printStackTrace();
			Log.e("Upload file to server Exception", "Exception : "+ e.getMessage(), e);
		}
		finally
		{
			// Shutting down the connection manager also releases the unread response entity.
			httpClient.getConnectionManager().shutdown();
		}
		
	}
}
