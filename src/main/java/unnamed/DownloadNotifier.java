/*
 * Shows an app download in the status bar through three stages. showProgress creates the system
 * service and an ongoing notification with a custom progress layout. updateProgress redraws that
 * layout at most once a second. notifyDownloadComplete or notifyDownloadFailed then replaces it
 * with a tappable, auto-cancelling notification. Every post reuses notificationId, so each one
 * replaces the previous entry. showProgress must run first, because the later methods either
 * return early or skip posting while notification or notificationManager is null.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.settings.controller.UpdateManager;

import java.io.File;
import java.lang.reflect.Method;

public class DownloadNotifier {
	private Context context;
	private NotificationManager notificationManager;
	private int notificationId;
	private String appName;
	/**
	 * Time of the last redraw in updateProgress; 0 lets the first update through.
	 */
	private long lastUpdateTime = 0;
	
	/**
	 * Stays null until showProgress runs; the complete and failed handlers return early while it
	 * is null.
	 */
	Notification notification ;
	
	public DownloadNotifier(Context context,String appName,int notificationId) {
		this.context = context;
		this.appName = appName;
		this.notificationId = notificationId;
	}

	public void showProgress(int progress){
		if(notificationManager==null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// The ticker reads "started downloading" below 100 and "download complete" at 100 or more.
		String tickerText = progress<100?appName + "开始下载":appName + "下载完成";
		long currentTimeMillis = System.currentTimeMillis();
		notification = new Notification(R.drawable.downapp, tickerText, currentTimeMillis);
		// Ongoing flag, so the user cannot swipe the notification away while it shows progress.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		//设置下载过程中，点击通知栏，回到主界面
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.setting_download_notification_layout);
		contentView.setTextViewText(R.id.appname, appName + "正在下载...");
		notification.contentView = contentView;
		notification.contentView.setTextViewText(R.id.progress_txt, progress + "%");
		notification.contentView.setProgressBar(R.id.progressbar, 100, progress, false);
		Intent notificationIntent = new Intent(context, MapFragmentActivity.class);
		// The request code is notificationId, and FLAG_UPDATE_CURRENT makes repeated calls update
		// one PendingIntent rather than add new ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		notificationManager.notify(notificationId, notification);	
	}

	public void updateProgress(double progress){
		// The value is truncated, not rounded, so 42.9 shows as 42%.
		int doubleProgress=(int)progress;
		// Calls arriving within 1000 ms of the last redraw are dropped, so the last value passed
		// in is not always shown.
		if(System.currentTimeMillis()-lastUpdateTime>1000 && notification != null){//控制更新频率
			lastUpdateTime = System.currentTimeMillis();
			// A new RemoteViews is built each time, so the whole layout is resent with every
			// redraw.
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.setting_download_notification_layout);
			notification.contentView = contentView;
			notification.contentView.setTextViewText(R.id.appname, appName + "正在下载...");
			notification.contentView.setTextViewText(R.id.progress_txt, doubleProgress + "%");
			notification.contentView.setProgressBar(R.id.progressbar, 100, doubleProgress, false);
			Intent notificationIntent = new Intent(context, MapFragmentActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.contentIntent = contentIntent;
			if(notificationManager!=null){
				notificationManager.notify(notificationId, notification);
			}
		}
		
	}
	/** 下载完成  */
	public void notifyDownloadComplete(File appApk){ 
		if(notification==null)
			return ;
		// Replaces the ongoing flag, so tapping dismisses the entry.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = null;
		//下载完成的时候，应该安装这个，apk，点击通知就跳转安装界面
		Intent intent = new Intent(); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setAction(Intent.ACTION_VIEW);
		// UpdateManager.setApkData receives the intent and the apk file, and the view intent
		// becomes the tap target.
		UpdateManager.setApkData(context, intent, appApk);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,intent , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// On API 16 and above a new notification is built and replaces the field. Below that,
		// setLatestEventInfo is called by reflection on the old object.
		if (Build.VERSION.SDK_INT >= 16) {
			notification = new Notification.Builder(context)
			.setAutoCancel(true)
	        .setContentTitle(appName)
	        .setContentText("下载完成，点击后安装")
	        .setContentIntent(contentIntent)
	        .setSmallIcon(R.drawable.icon)
	        .setWhen(System.currentTimeMillis())
	        .build();
		}else{
			Class<?> cls = notification.getClass();
			try {
				Method method = cls.getDeclaredMethod("setLatestEventInfo", Context.class,CharSequence.class, CharSequence.class, PendingIntent.class);
				method.invoke(notification, context,appName, "下载完成，点击后安装", contentIntent);
			} catch (Exception e) {
				// A reflection failure is only printed; the notification is still posted below.
				e.printStackTrace();
			}
		}
		if(notificationManager!=null){
			notificationManager.notify(notificationId, notification);
		}
	}
	/** 下载失败 */ 
	public void notifyDownloadFailed(int progress){
		if(notification==null)
			return ;
		// The failure text goes onto the current content view. On API 16 and above, that
		// notification is then replaced by the builder result.
		RemoteViews contentView = notification.contentView;
		if(contentView!=null)
			contentView.setTextViewText(R.id.progress_txt, progress + "下载失败");
		Intent notificationIntent = new Intent(context, MapFragmentActivity.class);
		//按通知ID设置ACTION，使每个通知的PendingIntent各不相同
		notificationIntent.setAction("appDownloadfail"+notificationId);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (Build.VERSION.SDK_INT >= 16) {
		notification = new Notification.Builder(context)
		.setAutoCancel(true)
        .setContentTitle(appName)
        .setContentText("下载失败，点击后重试")
        .setContentIntent(contentIntent)
        .setSmallIcon(R.drawable.icon)
        .setWhen(System.currentTimeMillis())
        .build();
		}else{
			Class<?> cls = notification.getClass();
			try {
				Method method = cls.getDeclaredMethod("setLatestEventInfo", Context.class,CharSequence.class, CharSequence.class, PendingIntent.class);
				method.invoke(notification, context, appName, "下载失败，点击后重试", contentIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(notificationManager!=null){
			notificationManager.notify(notificationId, notification);
		}
	}
	public void cancel(){
		if(notificationManager!=null){
			notificationManager.cancel(notificationId);
		}
	}
}
