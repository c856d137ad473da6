/*
 * Caches a route row's single text view, used by RouteAdapter.
 */
package com.fenvevia.inter;

import android.widget.TextView;

public class ViewHolderRoute {
	public TextView tv_route;
	
}
