/*
 * Keeps one DownloadTask per URL and starts, cancels or queries it through a single eagerly
 * created instance. Every method synchronizes on that instance.
 */
package unnamed;

import android.os.Handler;

import java.util.HashMap;

public class DownloadManager {

	private static DownloadManager instance = new DownloadManager();
	
	private HashMap<String, DownloadTask> tasks;
	
	private DownloadManager(){
		tasks = new HashMap<String, DownloadTask>();
	}
	
	public static DownloadManager getInstance(){
		return instance;
	}
	
	public synchronized void startTask(String url,String fileName,Handler handler,int taskId){
			DownloadTask task = tasks.get(url);
			// A task already stored for this URL is reused, so a repeat call's fileName, handler
			// and taskId are ignored.
			if(task==null){
				task = new DownloadTask(url,fileName,handler,taskId);
				tasks.put(url,task);
			}
			if(!isTaskActive(url)){
				task.start();
			}
	}
	
	public synchronized void cancelTask(String url){
		DownloadTask task = tasks.get(url);
		if(task!=null){
			task.cancel();
			// Removing the task after cancelling makes the next startTask for this URL build a
			// fresh task.
			tasks.remove(url);
		}
	}
	
	public synchronized boolean isTaskActive(String url){
		DownloadTask task = tasks.get(url);
		if(task!=null){
			return task.isActive();
		}
		return false;
	}
}
