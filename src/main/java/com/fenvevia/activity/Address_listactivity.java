/*
 * Builds an sms invitation page from the intent's extras and the phone's contacts. The extras form
 * one message, every phone row from the contacts provider becomes a ContactPersons, the list is
 * stored on the application object, and each contact is rendered as one link in a WebView.
 */
package com.fenvevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fenvevia.entity.ContactPersons;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book: each contact with an sms: link whose text carries the address yqdz
 * and the coordinates jd, wd, so the position can be sent to people who do not use the app.
 */
public class Address_listactivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.windowNoTitle(this);
		setContentView(R.layout.activity_addresslist);
		Intent intent = getIntent();
		// An absent extra is joined in as the word null, since Java string concatenation turns a
		// null reference into that text.
		String text = "我在" + intent.getStringExtra("yqdz") + "（经度" + intent.getStringExtra("jd")
				+ "，纬度" + intent.getStringExtra("wd") + "），来找我吧";
		List<ContactPersons> persons = readContacts();
		((TopApp) getApplication()).setPersons(persons);
		StringBuilder html = new StringBuilder("<html><body>");
		for (ContactPersons person : persons) {
			// Phone and body are URI-encoded for the sms: link, while the visible name and phone
			// are HTML-escaped, so an & or < in a contact name cannot break the markup; spaces and
			// non-ASCII characters in the body become percent escapes.
			html.append("<p><a href=\"sms:").append(Uri.encode(person.getPhone())).append("?body=")
					.append(Uri.encode(text)).append("\">").append(TextUtils.htmlEncode(person.getName()))
					.append(" ").append(TextUtils.htmlEncode(person.getPhone())).append("</a></p>");
		}
		html.append("</body></html>");
		WebView webView = (WebView) findViewById(R.id.wv_address_list);
		// The page is passed as a string with UTF-8 as its encoding, so the non-ASCII message and
		// names render; the base and history URLs are null.
		webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
	}

	/** Empty when the device has no contacts provider. */
	private List<ContactPersons> readContacts() {
		List<ContactPersons> persons = new ArrayList<ContactPersons>();
		// The projection order fixes the indexes read below, 0 for the display name and 1 for the
		// number, and rows come sorted by display name.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor == null) {
			return persons;
		}
		// Phone.CONTENT_URI has one row per number, so a contact with two numbers yields two
		// entries.
		while (cursor.moveToNext()) {
			ContactPersons person = new ContactPersons();
			person.setName(cursor.getString(0));
			person.setPhone(cursor.getString(1));
			persons.add(person);
		}
		cursor.close();
		return persons;
	}
}
