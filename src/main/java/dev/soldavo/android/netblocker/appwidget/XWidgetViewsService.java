/*
 * Feeds rows to the widget's profile list by passing each bind request's intent, which carries the
 * widget id, to a new WidgetViewsFactory.
 */
package dev.soldavo.android.netblocker.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widget.WidgetViewsFactory;

public class XWidgetViewsService extends RemoteViewsService {
	@Override
	public final RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetViewsFactory(this, intent);
	}
}
