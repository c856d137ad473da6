/*
 * Caches a row's three text views and its button for reuse in getView.
 */
package com.fenvevia.inter;

import android.widget.Button;
import android.widget.TextView;

public class ViewHolderGpsYg {
	public TextView ygName, ygSj, ygDz;
	public Button openMap;	
}
