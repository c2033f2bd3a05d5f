/*
 * A Runnable wrapper that calls startUpload on its upload service.
 */
package com.taldatra.service;

class StartUploadTask implements Runnable
{
	final UploadService service;
	
	StartUploadTask(UploadService service)
	{
		this.service=service;
	}
	
	public void run(){
		service.startUpload();
	}

}
