/*
 * Holds one tag row: its name, a check mark for a tag already chosen, and the clickable content
 * area. fillData runs on each bind, so it sets the mark and replaces the click listener for the
 * model now shown.
 */
package com.dalvadex.popular.act.publish.tripshare.tags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.tags.TagModel;

public class TagsItemView extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_choose)
    ImageView iv_choose;
    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    public TagsItemView(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void fillData(final TagsChooseAct act, final TagModel model) {
        tv_name.setText(model.getTagNm());
        // A check appears only for exactly "Y"; INVISIBLE rather than GONE keeps the row's layout
        // the same either way.
        if (model.getChooce() != null && model.getChooce().equals("Y")) {
            iv_choose.setVisibility(View.VISIBLE);
        } else {
            iv_choose.setVisibility(View.INVISIBLE);
        }
        // The model rides on the view's tag and the click reads it back, so the listener acts on
        // the model bound at this position.
        ll_content.setTag(model);
        ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click acts only when chooce is anything other than "Y". The
                // row is marked "Y" before the activity is told, so a second click does nothing.
                if (model.getChooce() == null ||
                        !model.getChooce().equals("Y")) {
                    TagModel itemBean = (TagModel) v.getTag();
                    itemBean.setChooce("Y");
                    // Only the name is passed on; clickOnItem may still refuse it as a duplicate,
                    // and the "Y" set above stays on the model either way.
                    act.clickOnItem(itemBean.getTagNm());
                }
            }
        });
    }
}
