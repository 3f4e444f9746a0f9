/*
 * Keeps one pending deep-link route in DefaultPrefs and hands it to the screen that calls navigate
 * with a matching target. setRoute stores a path and an optional target class name; navigate
 * clears it, opens http(s) and webtopay links directly, and for scheme-less paths gives a listener
 * the lowercased first segment plus the rest of the link. A listener may store that rest as a new
 * route for the next screen, so /calendar/calendar/4 is consumed one segment per screen.
 */
package com.norvefen.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvefen.lib.DualResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.ui.web.WebViewContainer;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.Logger;
import com.norvefen.webtopay.WebToPayActivity;

import java.util.List;
import java.util.Locale;

public class AppNavigation {

	public static final void clearRoute(@NonNull Context ctx) {
		DefaultPrefs.put(ctx, "STR_ROUTE", null, String.class);
		DefaultPrefs.put(ctx, "STR_ROUTE_TARGET", null, String.class);
	}

	/**
	 * A route whose target names another class stays stored for a later caller; an empty target
	 * matches any caller.
	 */
	public static final void navigate(@NonNull Context ctx, @NonNull Object target, @Nullable DualResultCallback<String, Uri> pathListener) {
		String path = DefaultPrefs.get(ctx, "STR_ROUTE", String.class);
		String reqTarget = DefaultPrefs.get(ctx, "STR_ROUTE_TARGET", String.class);
		if (TextUtils.isEmpty(path)) {
			Logger.logDebug("AppNavigation", "Route is null or empty.");
			clearRoute(ctx);
		} else if (TextUtils.isEmpty(reqTarget) || target.getClass().getName().equalsIgnoreCase(reqTarget)) {
			// Clearing must come before routing: the listener may call setRoute for the next hop,
			// and clearing afterwards would erase that route.
			clearRoute(ctx);
			Uri uri = Uri.parse(path);
			boolean routeInApp = routeUri(ctx, uri);
			if (routeInApp) {
				consumePath(uri, pathListener);
			}
		}
	}

	public static final void setRoute(@NonNull Context ctx, @NonNull String path, @Nullable Class<?> targetCls) {
		DefaultPrefs.put(ctx, "STR_ROUTE", path, String.class);
		DefaultPrefs.put(ctx, "STR_ROUTE_TARGET", targetCls == null ? null : targetCls.getName(), String.class);
	}

	private static void consumePath(@NonNull Uri uri, @Nullable DualResultCallback<String, Uri> pathListener) {
		List<String> pathSegments = uri.getPathSegments();
		// Example: /calendar/calendar/4 gives head calendar and a uri whose remaining segments are
		// calendar and 4; a uri with no segments never reaches the listener.
		if (pathSegments.size() > 0) {
			String head = pathSegments.get(0).toLowerCase(Locale.ENGLISH);
			Uri.Builder builder = uri.buildUpon();
			builder.path(null);
			for (int pathIdx = 1; pathIdx < pathSegments.size(); pathIdx++) {
				builder.appendEncodedPath(pathSegments.get(pathIdx));
			}

			Logger.logDebug("AppNavigation", "Consumed path = " + head);

			if (pathListener != null) {
				pathListener.onResult(head, builder.build());
			}
		}

	}

	// Returns true only for scheme-less uris, whose path is then routed inside the app.
	private static boolean routeUri(@NonNull Context ctx, @NonNull Uri uri) {
		boolean routeInApp = true;
		String proto = uri.getScheme();
		if (TextUtils.isEmpty(proto)) {
			routeInApp = true;
		} else {
			proto = proto.toLowerCase(Locale.ENGLISH);
			// contains matches both http and https; these links and webtopay links return false,
			// so no path is consumed.
			if (proto.contains("http")) {
				openWebView(ctx, uri);
				routeInApp = false;
			} else if (proto.contains("webtopay")) {
				openWebToPay(ctx, uri);
				routeInApp = false;
			} else {
				Logger.logDebug("AppNavigation", "Unknown protocol: " + proto + ":");
				routeInApp = false;
			}
		}

		return routeInApp;
	}

	private static void openWebToPay(@NonNull Context ctx, @NonNull Uri uri) {
		if (ctx instanceof Activity) {
			String url = uri.toString().replace("webtopay://", "");
			WebToPayActivity.PageData data = new WebToPayActivity.PageData();
			data.url = url + LoginJson.Response.getAccessToken(ctx);
			ActivityHelper.openActivityWithExtra((Activity) ctx, WebToPayActivity.class, WebToPayActivity.EXTRA_KEY, data);
		} else {
			Logger.logDebug("AppNavigation", "webToPay context is not Activity. Aborting. ");
		}
	}

	private static void openWebView(@NonNull Context ctx, @NonNull Uri uri) {
		if (ctx instanceof Activity) {
			WebViewContainer.PageData data = new WebViewContainer.PageData();
			data.url = uri.toString();
			ActivityHelper.openActivityWithExtra((Activity) ctx, WebViewContainer.class, WebViewContainer.EXTRA_KEY, data);
		} else {
			// Without an Activity, the link goes to a system app chooser instead of the in-app web
			// view.
			ctx.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), "Open with:"));
		}
	}
}
