/*
 * Caches a point row's label plus its modify and delete buttons.
 */
package com.fenvevia.inter;

import android.widget.Button;
import android.widget.TextView;

public class ViewHolderPoint {
	public TextView tv_point;
	public Button btn_modify;
	public Button btn_del;
}
