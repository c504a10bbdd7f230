/*
 * Reacts only to the app-widget update broadcast, by starting MusicPlayerService and asking
 * DataMng to refresh the widget. super.onReceive is not called, so AppWidgetProvider's
 * onUpdate-style callbacks never run.
 */
package com.lantatix.musicB.view;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.lantatix.musicB.MusicPlayerService;
import com.lantatix.musicB.data.DataMng;

import hz.dodo.Logger;

public class Widget4x1 extends AppWidgetProvider{
	/**
	 * Same value as AppWidgetManager.ACTION_APPWIDGET_UPDATE.
	 */
	final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final String action = intent.getAction();
			
			if (APPWIDGET_UPDATE.equals(action) && context!=null) {
				
				context.startService(new Intent(context, MusicPlayerService.class));
				DataMng dm = DataMng.getInstance(context);
				if (dm != null) dm.updateWidget();
			}
		} catch (Exception e) {
			Logger.e("Widget4x1 onReceive() "+e.toString());
		}
	}
}
