/*
 * Lets the user pick one tag, either from a list fetched from the server or by typing a new one,
 * and hands it back to the caller as the "result" extra with RESULT_OK. onCreate reads the names
 * already chosen (tagStrList), binds views, then requests the tag list. LoadProHandler marks the
 * already-chosen names, shows the list and replaces the local TagsDao table with it. Typing
 * filters against that local table rather than the server, and the search key submits the typed
 * text as a new tag. Both ways of choosing refuse a name already in tagStrList.
 */
package com.dalvadex.popular.act.publish.tripshare.tags;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.db.TagsDao;
import com.dalvadex.popular.model.tags.TagModel;
import com.dalvadex.popular.model.tags.TagsModelResp;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class TagsChooseAct extends BaseAct implements View.OnClickListener {

    public static final String TAG = "TagsChooseAct";
    public String optId;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindString(R.string.lb_tag_title)
    String title;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_clear)
    ImageView iv_clear;
    @BindView(R.id.et_search)
    EditText et_search;

    @BindView(R.id.rc_tags)
    RecyclerView rc_tags;
    private List<TagModel> msgs;
    InputMethodManager inputMethodManager;
    MyProgressDialog progressDialog;

    private LinearLayoutManager mLayoutManager;
    private TagsChooseAdapter adapter;
    private List<String> tagStrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tags_choose);
        // Names the caller already has; may be null, and every check below treats null or empty as
        // nothing chosen. Read before bindData so the handler can mark them.
        tagStrList = (List<String>) getIntent().getSerializableExtra("tagStrList");

        ButterKnife.bind(this);
        initView();
        bindData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops focus and the soft keyboard when the screen leaves view, which also covers the
        // finish after a typed tag.
        et_search.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }

    void initView() {
        super.initView(title, tv_title, iv_left, null, this);
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        iv_clear.setOnClickListener(this);
        et_search.addTextChangedListener(new MyTextWatcher());
        et_search.setOnEditorActionListener(new EditListener());

        mLayoutManager = new LinearLayoutManager(this.mContext);
        rc_tags.setLayoutManager(mLayoutManager);
        rc_tags.setItemAnimator(new DefaultItemAnimator());

        // msgs is the one list the adapter also holds, so every later clear or addAll here must be
        // followed by notifyDataSetChanged for the rows to change.
        msgs = new ArrayList<>();
        adapter = new TagsChooseAdapter(mApp, this, msgs);
        rc_tags.setAdapter(adapter);

    }

    void bindData() {
        // With no network only a message is shown, the list stays empty, and the local table is
        // neither read nor refreshed until the user types.
        if (mApp.isNetworkConnected()) {
            String url = mContext.getString(R.string.http_service_url)
                    + "/god/groupMsg/152112";
            RequestParams mParams = new RequestParams(url);
            HttpUtil.getInstance().HttpPost(mParams, new LoadProHandler(),
                    null, null);//null表示取消请求的依据 传null即可
            // The progress dialog is keyed by TAG; LoadProHandler dismisses it with the same key
            // whatever the reply.
            progressDialog = DialogUtils.showProgress(TAG, this.mContext, null, false);
        } else {
            DialogUtils.showMessage(this.mContext, getString(R.string.msg_err_1000));
            return;
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
            // setText("") fires afterTextChanged, which refills msgs from the local table; the
            // clear that follows empties it again, so the list ends empty.
            case R.id.iv_clear:
                et_search.setText("");
                msgs.clear();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private class LoadProHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before any branch so the dialog closes on error and empty replies too.
            DialogUtils.disProgress(TAG);
            if (msg.obj == null) { //请求返回出错
                DialogUtils.disProgress(TAG);
                return;
            }

            DialogUtils.disProgress(TAG);
            // what 0 carries the JSON reply in obj; what 1 carries an error that is passed to
            // handleSyException.
            switch (msg.what) {
                case 0:
                    TagsModelResp resp = TagsModelResp.fromJson(msg.obj.toString());
                    // An error field of "0" means success; any other value leaves both the list
                    // and the local table untouched.
                    if (resp.getError().equals("0")) {
                        msgs.clear();
                        msgs.addAll(resp.getTags());
                        //比对标签名 如果是已经选择的标签 标记为 Y
                        if (tagStrList != null && tagStrList.size() > 0) {
                            // Exact, case-sensitive name match: with tagStrList ["food"] and
                            // server tags "food" and "hiking", only "food" is set to "Y", which
                            // TagsItemView shows as a check and which blocks a click on that row.
                            for (TagModel it_1 : msgs) {
                                for (String it_2 : tagStrList) {
                                    if (it_2 != null && it_1.getTagNm() != null && it_2.equals(it_1.getTagNm())) {
                                        it_1.setChooce("Y");
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The local table is emptied and refilled with the server's tags, so later
                        // filtering and the empty-search reload see only the latest list.
                        TagsDao.delAllData(mApp.db);
                        List<TagModel> tagModels = resp.getTags();
                        for (TagModel iter : tagModels) {
                            TagsDao.saveData(mApp.db, iter);
                        }
                    }
                    break;
                case 1://错误处理
                    handleSyException(msg.obj);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called by TagsItemView when a row is tapped. An exact match in tagStrList only shows a
     * message and keeps the screen open; otherwise the name goes back as the "result" extra and
     * the activity finishes.
     */
    public void clickOnItem(String tagName) {
        //粗粒度比对
        boolean isChoose = false;
        if (tagStrList != null && tagStrList.size() > 0) {
            for (String iter : tagStrList) {
                if (iter != null && tagName != null) {
                    if (iter.equals(tagName)) {
                        isChoose = true;
                        break;
                    }
                }
            }
        }
        if (isChoose){
            DialogUtils.showMessage(mContext, "已有相同的标签");
        }else {
            Intent intent = new Intent();
            intent.putExtra("result", tagName);
            setResult(RESULT_OK, intent);
            inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * 按输入内容查询本地标签
     */
    private void filterData(String query) {

        // Searches only the local table that LoadProHandler filled; how the query is matched is up
        // to TagsDao.
        List<TagModel> filterData = TagsDao.searchByChar(mApp.db, query);


        // A null or empty result leaves msgs as it was, so the list keeps showing the previous
        // rows rather than going empty.
        if (filterData != null && filterData.size() > 0) {
            msgs.clear();
            msgs.addAll(filterData);
            adapter.notifyDataSetChanged();
        }

    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, the empty text included, before the empty case below resets the
            // list.
            filterData(et_search.getText().toString());
            // Empty text hides the clear button and restores the full cached list in place of any
            // filtered one.
            if (et_search.getText().toString().length() == 0) {
                iv_clear.setVisibility(View.INVISIBLE);
                msgs.clear();
                List<TagModel> tagModels = TagsDao.getAllData(mApp.db);
                if (tagModels != null && tagModels.size() > 0) {
                    msgs.clear();
                    msgs.addAll(tagModels);
                    adapter.notifyDataSetChanged();
                }
            } else {
                iv_clear.setVisibility(View.VISIBLE);
            }
        }

    }


    private class EditListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key turns the typed text into a new tag; trimmed text of length 0
                // does nothing.
                String tagName = et_search.getText().toString().trim();
                if (tagName.length() == 0) {
                    return false;
                }
                // Names are capped at 12 characters: "abcdefghijklmnop" (16) becomes
                // "abcdefghijkl".
                if (tagName.length() > 12) {
                    tagName = tagName.substring(0, 12);
                }

                // Same exact-match duplicate check as clickOnItem, applied to the shortened name.
                boolean isChoose = false;
                if (tagStrList != null && tagStrList.size() > 0) {
                    for (String iter : tagStrList) {
                        if (iter != null && tagName != null) {
                            if (iter.equals(tagName)) {
                                isChoose = true;
                                break;
                            }
                        }
                    }
                }
                if (isChoose){
                    DialogUtils.showMessage(mContext, "已有相同的标签");
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("result", tagName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            // false in every case, so the event is not consumed and the editor's default handling
            // of the action still runs.
            return false;
        }
    }

}
