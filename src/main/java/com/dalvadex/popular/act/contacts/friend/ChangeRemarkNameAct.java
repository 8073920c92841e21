/*
 * Edits a friend's remark name in a single-line EditText prefilled from the "note" extra, and
 * posts it to the server on save. Only when the server replies with error "0" does it update the
 * local MyFriend record, broadcast the new display name locally and close. Any other reply leaves
 * the screen open with a server error message.
 */
package com.dalvadex.popular.act.contacts.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

/**
 * 修改好友备注 ("note", "oid"): 存到服务器和本地, 再发 ACTION_REMARK_NOTE (oid, 显示的名字 name)
 */
public class ChangeRemarkNameAct extends Activity {
    static final int SAVE = 1;
    private EditText et_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_remark_name);
        et_note = new EditText(this);
        et_note.setSingleLine(true);
        et_note.setText(getIntent().getStringExtra("note"));
        setContentView(et_note);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single SAVE item is always shown in the action bar.
        menu.add(0, SAVE, 0, R.string.lb_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so every selection that reaches this method starts a save
        // request.
        final String oid = getIntent().getStringExtra("oid");
        // The note is trimmed, so whitespace-only input is sent as an empty note.
        final String note = et_note.getText().toString().trim();
        RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/god/friend/v2/note");
        params.addBodyParameter("oid", oid);
        params.addBodyParameter("note", note);
        HttpUtil.getInstance().HttpPost(params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 0 has its body parsed; a null from parsing is treated like a failed
                // request.
                EntityData e = msg.what == 0 ? EntityData.fromJson(msg.obj.toString()) : null;
                if (e == null || !"0".equals(e.getError())) {
                    DialogUtils.showMessage(ChangeRemarkNameAct.this, getString(R.string.msg_err_server));
                    return;
                }
                MyApp app = (MyApp) getApplication();
                MyFriend mf = ContactDao.getFriend(app.db, oid);
                // The display name defaults to the new note; if the note is empty and the friend
                // is stored locally, it falls back to the stored name, so note "" with nm "abc"
                // broadcasts "abc".
                String name = note;
                // A friend missing from the local store saves nothing, and an empty note then
                // broadcasts an empty name.
                if (mf != null) {
                    mf.setNote(note);
                    ContactDao.saveMyFriend(app.db, mf);
                    if (note.length() == 0) {
                        name = mf.getNm();
                    }
                }
                Intent i = new Intent("com.dalvadex.popular.action.ACTION_REMARK_NOTE");
                i.putExtra("oid", oid);
                i.putExtra("name", name);
                LocalBroadcastManager.getInstance(ChangeRemarkNameAct.this).sendBroadcast(i);
                finish();
            }
        }, null);
        return true;
    }
}
