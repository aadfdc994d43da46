/*
 * Groups a contact with its view and a selected flag, initially false.
 */
package com.elnevex.surprise.Main.Activity.Contacts;

import android.view.View;

import com.elnevex.surprise.Main.User.Contact;

public class ContactWithView {
	public Contact contact;
	public View view;
	public boolean selected = false;
}
