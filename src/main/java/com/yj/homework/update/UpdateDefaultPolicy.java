/*
 * Default reaction to an update check, wrapping an optional app handler: onNewUpdate compares the
 * server version code with the installed one, looking up this package's info when none is given.
 * Only when the server's is higher does it notify the handler, open DownloadActivity and return
 * true; onNoUpgrade just forwards.
 */
package com.yj.homework.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

class UpdateDefaultPolicy implements UpdateManager.UpdateEvent {

	private UpdateManager.UpdateEvent appEventHandler;
	private Context appContext;
	
	public UpdateDefaultPolicy(Context context, UpdateManager.UpdateEvent handler){
		appContext = context;
		appEventHandler = handler;
	}

	@Override
	public boolean onNewUpdate(RTUpdateInfo updateInfo, PackageInfo pinfo) {
		boolean res = false;
		if(pinfo == null) {
			try{
				pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			}catch(Exception e){ }
		}

		if(pinfo != null){
			// versioncode is parsed as an integer: "12" against installed 11 starts the update,
			// "11" does not.
			if(Integer.parseInt(updateInfo.versioncode) > pinfo.versionCode){
				if(appEventHandler != null)
					appEventHandler.onNewUpdate(updateInfo, pinfo);
				
				Intent intent = new Intent(appContext, DownloadActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
				// context such as the application.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				res = true;
			}
		}
		return res;
	}

	@Override
	public void onNoUpgrade() {
		if(appEventHandler != null)
			appEventHandler.onNoUpgrade();
	}

}
