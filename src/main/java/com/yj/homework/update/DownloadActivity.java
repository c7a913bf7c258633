/*
 * Shows the pending update to the user and drives its download. onCreate loads the update info
 * from UpdateManagerImp, lets an optional MsgRender draw it, and builds a DownloadEvent whose
 * callbacks post MsgRunnable for progress-bar and notification updates and DwnRunnable for the
 * final toast or error dialog. The download button swaps the control row for the progress row and
 * hands that event to startUpdate. A forced update greys out cancel and ignore and blocks the back
 * key, while the visibility of the progress row tells onKeyDown and onResume whether a download is
 * under way.
 */
package com.yj.homework.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

public class DownloadActivity extends Activity implements View.OnClickListener{
	Button bt_download;
	Button bt_cancel;
	Button bt_ignore;
	ProgressBar pb_progress;
	ViewGroup ll_control;
	ViewGroup ll_process;
	NotificationManager notiManager;
	/**
	 * Set from the update's isforce; while true the user cannot cancel, skip or back out of the
	 * update.
	 */
	boolean is_force=false;

	UpdateManagerImp.DownloadEvent downloadEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		// Stops a tap outside the window from finishing the activity, which would otherwise get
		// around the forced-update rules.
		setFinishOnTouchOutside(false);
		UpdateManagerImp updateManagerImp = UpdateManagerImp.getInstance(this);
		// Update info must be loaded before getUpdateInfo and the renderer below read it.
		updateManagerImp.loadUpdateInfo(this);

		 UpdateManagerImp.MsgRender render=updateManagerImp.getMsgRender();
		 RTUpdateInfo updateInfo = updateManagerImp.getUpdateInfo();
		 if(render!=null){
			 render.onCreate(updateInfo,findViewById(R.id.frameContent));
		 }
		
		bt_download=findViewById(R.id.bt_download);
		bt_cancel=findViewById(R.id.bt_cancel);
		bt_ignore=findViewById(R.id.bt_ignore);
		pb_progress=findViewById(R.id.pb_download);
		ll_control=findViewById(R.id.ll_control);
		ll_process=findViewById(R.id.ll_process);
		notiManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		bt_download.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		bt_ignore.setOnClickListener(this);

		is_force = updateInfo.isforce!=0;
		if( is_force ){
			int color = Color.LTGRAY;
			bt_cancel.setTextColor(color);
			// setClickable(false) comes after setOnClickListener, which turns clicking back on; in
			// the other order the greyed buttons would still respond.
			bt_cancel.setClickable(false);
			bt_ignore.setTextColor(color);
			bt_ignore.setClickable(false);
		}

		// The callbacks may arrive off the UI thread, so every view or notification change is
		// posted with runOnUiThread.
		downloadEvent = new UpdateManagerImp.DownloadEvent() {

			@Override
			public void onApkDownloading(float percent) {
				// percent runs from 0 to 1: 0.537 gives the label "54%" by rounding but progress
				// 53 by the int cast, and the notification text is built from the integer.
				String str=String.format("%.0f", percent*100)+"%";
				runOnUiThread(new MsgRunnable(str, (int)(percent*100)));
			}

			@Override
			public void onApkDownloadStart() {
				runOnUiThread(new MsgRunnable("start", 0));
			}
			
			@Override
			public void onApkDownloadEnd(int errCode) {
				// An errCode of 0 turns the notification into a tap-to-install one; any other
				// value removes it (see MsgRunnable).
				runOnUiThread(new MsgRunnable("end", errCode));
				// A non-negative code also launches the package installer on the file at
				// getTargetPath straight away.
				if(errCode>=0){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://"+UpdateManagerImp.getInstance(DownloadActivity.this).getTargetPath())
							, "application/vnd.android.package-archive");
					DownloadActivity.this.startActivity(intent);
				}
				// Posted after the install intent, so the result toast or error dialog and
				// finishing the activity come after the launch.
				runOnUiThread(new DwnRunnable(errCode));
			}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed for a forced update; during a download it asks whether to quit and, on
		// yes, only calls stopUpdate without finishing here; otherwise the activity finishes.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(is_force) {
				return true;			
			} else if(ll_process.getVisibility()==View.VISIBLE){
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否退出下载?").setPositiveButton("是",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						UpdateManagerImp.getInstance(DownloadActivity.this).stopUpdate();
					}
				}).setNegativeButton("否", null).create().show();
				return true;
			}else{
				finish();	
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.bt_download){
			ll_control.setVisibility(View.GONE);
			ll_process.setVisibility(View.VISIBLE);
			UpdateManagerImp.getInstance(this).startUpdate(downloadEvent);
		} else if(id == R.id.bt_cancel) {
			// Cancel records the current time as the last check time in UpStorage before closing.
			UpStorage.getInstance(this).cacheLastCheckTime( System.currentTimeMillis() );
			finish();
		} else if(id == R.id.bt_ignore) {
			// Ignore marks this version as skipped through UpdateManagerImp before closing.
			UpdateManagerImp.getInstance(getApplication()).skipThisVersion();
			finish();
		}
		
	}
	/**
	 * Reports the final result: RES_CANCELED and RES_OK show a toast from the update_result array
	 * and finish at once, while any other code shows an error dialog titled with the array's third
	 * entry, so the array needs at least three items.
	 */
	private class DwnRunnable implements Runnable{
		private int errCode;
		public DwnRunnable(int errCode) {
			super();
			this.errCode = errCode;
		}
		@Override
		public void run() {
			String[] msgs = getResources().getStringArray(R.array.update_result);
			switch (errCode) {
			case UpdateManagerImp.DownloadEvent.RES_CANCELED:
				Toast.makeText(DownloadActivity.this, msgs[1], Toast.LENGTH_SHORT).show();
				break;
			case UpdateManagerImp.DownloadEvent.RES_OK:
				Toast.makeText(DownloadActivity.this, msgs[0], Toast.LENGTH_SHORT).show();
				break;
			default:
				new AlertDialog.Builder(DownloadActivity.this).setTitle(msgs[2])
				.setMessage(R.string.upadte_msg_error).setPositiveButton(R.string.update_msg_ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
				// Returns instead of falling through, so the activity stays open until the dialog
				// is confirmed or cancelled, both of which finish it.
				return;
			}
			finish();
		}
	}

	/**
	 * Mirrors progress on the progress bar and in notification id 1; msg only matters when it
	 * equals "end", in which case progress carries the error code rather than a percentage.
	 */
	private class MsgRunnable implements Runnable{
		private int progress;
		private String msg;
		public MsgRunnable(String msg, int progress) {
			super();
			this.progress = progress;
			this.msg = msg;
		}
		@Override
		@SuppressLint("NewApi")
		public void run() {
			pb_progress.setProgress(progress);
			Notification.Builder builder=new Notification.Builder(DownloadActivity.this);
			builder.setAutoCancel(false);
			builder.setSmallIcon(UpdateManager.getInstance(DownloadActivity.this).getUpdateConfig().launcherIcon());
			builder.setContentTitle(DownloadActivity.this.getString(R.string.update_download_process));
			if(msg.equals("end")){
				// Code 0 means success: the notification becomes auto-cancelling and opens the
				// installer on tap, with FLAG_UPDATE_CURRENT refreshing any earlier pending intent
				// under request code 1.
				if(progress==0){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://"+UpdateManagerImp.getInstance(DownloadActivity.this).getTargetPath())
							, "application/vnd.android.package-archive");
					builder.setContentText(DownloadActivity.this.getString(R.string.update_download_complate));
					builder.setAutoCancel(true);
					PendingIntent pi=PendingIntent.getActivity(DownloadActivity.this.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(pi);
					notiManager.notify(1, builder.build());
				}else{
					// On failure or cancel the progress notification is removed.
					notiManager.cancel(1);
				}
			}else{
				builder.setContentText(Integer.toString(progress)+"%");
				notiManager.notify(1, builder.build());
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A forced download left mid-way is requested again with the same event whenever the
		// activity returns to the foreground.
		if(ll_process.getVisibility() == View.VISIBLE && is_force ) {
			UpdateManagerImp.getInstance(getApplication()).startUpdate(downloadEvent);
		}
	}

}
