/*
 * Each tick checks progress with processing set, so cancellations raised meanwhile wait in
 * pendingQueue; then it runs them and removes finished books.
 */
package com.tordenex.download2;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask{
	final BookDownloader owner;
	
	ProgressTimerTask(BookDownloader owner){
		this.owner = owner;
		
	}
	
    @Override
    public void run() {
    	owner.processing = true;
        owner.checkDownloadProgress();
        owner.processing = false;
        
        owner.processPendingQueue();
        owner.drainQueue();
    
    }
}
