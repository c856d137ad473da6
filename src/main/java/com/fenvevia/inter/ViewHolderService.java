/*
 * Caches a service row's four labels and delete button, used by MyAdapter.
 */
package com.fenvevia.inter;

import android.widget.Button;
import android.widget.TextView;

public class ViewHolderService {
	public TextView zhTV, nrTV,timeTV, state;
	public Button del;
}
