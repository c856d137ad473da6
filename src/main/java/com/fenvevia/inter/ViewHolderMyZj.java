/*
 * Caches a row's three text views so getView avoids repeated lookups.
 */
package com.fenvevia.inter;

import android.widget.TextView;

public class ViewHolderMyZj {
	public TextView zd, qd, rq;

}
