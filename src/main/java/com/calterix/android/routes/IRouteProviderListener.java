package com.calterix.android.routes;

public interface IRouteProviderListener {
	/**
	 * Called on the UI thread when the route is calculated; pathNotNull is false when the stops
	 * are not connected or the service failed.
	 */
	public void onRouteCalced(RouteProvider routeProvider, boolean pathNotNull);
}
