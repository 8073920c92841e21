/*
 * Lists the device's phone numbers by contact name once READ_CONTACTS is granted, asking for it
 * first if needed. The cursor opened by showContacts backs the list adapter and stays open until
 * onDestroy closes it.
 */
package com.dalvadex.popular.act.add.friend;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dalvadex.popular.R;

/**
 * 手机通讯录: 列出手机里联系人的名字和号码 (先取读通讯录权限)
 */
public class PhoneContactAct extends Activity {
    /**
     * Kept as a field so onDestroy can close it; it stays null if permission is never granted.
     */
    private Cursor cursor;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_phone_contacts);
        lv = new ListView(this);
        setContentView(lv);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            // The result callback does not check request code 1; any granted first result shows
            // the list.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as for a cancelled request, or a denial leaves the list empty
        // with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        }
    }

    private void showContacts() {
        // One row per phone number, so a contact with two numbers appears twice, sorted by display
        // name. _ID is selected because SimpleCursorAdapter needs an _id column.
        cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        // Flag 0 registers no content observer, so the list does not update if contacts change
        // while the page is open.
        lv.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }
}
