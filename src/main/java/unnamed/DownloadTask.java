/*
 * Runs one download through LocationProvider.download and reports each state change to a Handler.
 * Each Message carries what as taskId, arg1 as the state code, arg2 as the last progress, and obj
 * as the file or an error text. State codes are -1 not started, 0 waiting, 1 downloading, 2 done,
 * 3 failed and 4 cancelled; the listener callbacks move the state forward.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.nordafen.library.Callback;
import com.nordafen.library.okhttp.DownloadListener;

import java.io.File;

public class DownloadTask{

	private String url;
	private String savePath;
	private Handler handler;
	private int taskId;
	/**
	 * -1 marks a task that has never been started, which start accepts.
	 */
	private int state = -1;
	private int progress;
	private Callback.Cancelable cancelable;

	public DownloadTask(String url,String fileName,Handler handler,int taskId) {
		super();
		this.url = url;
		this.savePath = fileName;
		this.handler = handler;
		this.taskId = taskId;
	}


	private final DownloadListener downloadListener = new DownloadListener(){
		
		@Override
		public void onDownloadSuccess(File result) {
			// The check fails only for a null result, which is then reported as failure state 3.
			if(result instanceof File){//下载完成
				state = 2;
				Message msg = new Message();
				msg.arg1 = 2;
				msg.arg2 = progress;
				msg.obj = result;
				msg.what = taskId;
				handler.sendMessage(msg);
			}
			else{
				state = 3;
				Message msg = new Message();
				msg.arg1 = 3;
				msg.arg2 = progress;
				msg.what = taskId;
				msg.obj = "down result is not a File !";
				handler.sendMessage(msg);
			}
		}
	
		@Override
		public void onDownloading(int progress) {
			
			// Stored on the task so that later success, cancel and failure messages carry the last
			// known progress.
			DownloadTask.this.progress = progress;
			state = 1;
			//正在下载
			Message msg = new Message();
			msg.arg1 = 1;
			msg.what = taskId;
			msg.arg2 = DownloadTask.this.progress;
			handler.sendMessage(msg);
		}
			
		@Override
		public void onCancel() {
			state = 4;
			//取消下载
			Message msg = new Message();
			msg.arg1 = 4;
			msg.what = taskId;
			msg.arg2 = progress;
			handler.sendMessage(msg);
		}
		
		@Override
		public void failure(Exception e) {
			state = 3;
			//下载失败
			Message msg = new Message();
			msg.arg1 = 3;
			msg.obj = "download error !";
			msg.arg2 = progress;
			msg.what = taskId;
			handler.sendMessage(msg);
		}
	};
	
	public void start(){
			// A new download is launched only from states -1, 0, 3 or 4. In states 1 and 2 the
			// current state is re-sent without starting anything.
			if(state<=0 || state == 3 || state==4){//任务失败、任务取消、 任务未开始时才有效
				 cancelable = LocationProvider.download(url, downloadListener, savePath);
				 state = 0;
				 Message msg = new Message();
				 msg.arg1 = 0;
				 msg.arg2 = progress;
				 msg.what = taskId;
				 handler.sendMessage(msg);//正在等待下载
			}
			else{
				 Message msg = new Message();
				 msg.arg1 = state;
				 msg.arg2 = progress;
				 msg.what = taskId;
				 handler.sendMessage(msg);//当前状态
			}
	}
	
	public void cancel(){
		// Only the waiting and downloading states call cancelable.cancel. A finished task does
		// nothing, and any other state sends a state 3 message while leaving state unchanged.
		if(state == 1 || state==0){//只有任务正在下载或者任务等待下载状态时才能取消任务
			//任务正在下载
			cancelable.cancel();
		}
		else if(state == 2){//下载完成
		}
		else{//任务失败
			Message msg = new Message();
			msg.arg1 = 3;
			msg.what = taskId;
			msg.arg2 = progress;
			msg.obj = "download operate error !";
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Active means waiting or downloading; DownloadManager relies on this to avoid starting a
	 * second download.
	 */
	public boolean isActive(){
		return state==0 || state==1;
	}
}
