/*
 * Binds one chat row that announces a received red packet. The row has an optional time header,
 * the receiver's name and the packet's type label, and it wires two taps. The packet tap sends an
 * "anony" session to a login screen. Any other session opens the group claim screen, or the web
 * screen when act.isSingleChat is set. The name tap opens a friend profile only when the group
 * state held by act allows it.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.redpaper.RedPaperTakeAct;
import com.dalvadex.popular.constant.MsgType;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.RedPacket;
import com.dalvadex.popular.model.msg.RedPacketRecvice;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.StringUtils;

import java.util.Date;

/**
 * View lookups happen once per holder in the constructor. singlePicFillData is then called on
 * every bind, and it replaces the text and both click listeners each time.
 */
public class RedPacketTypeView extends RecyclerView.ViewHolder {

    TextView tv_date;
    TextView tv_rev_name;
    TextView tv_rev_type;
    TextView tv_rev_redpaper;


    public RedPacketTypeView(View itemView) {
        super(itemView);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_rev_name = (TextView) itemView.findViewById(R.id.tv_rev_name);
        tv_rev_type = (TextView) itemView.findViewById(R.id.tv_rev_type);
        tv_rev_redpaper = (TextView) itemView.findViewById(R.id.tv_rev_redpaper);
    }


    /**
     * act supplies the localized strings and the shared chat state, and oid is the current user's
     * id. lastLts is the value compared against this message's glts, and -1 means there is nothing
     * to compare against.
     */
    public void singlePicFillData(final GroupChatAct act, String oid, GMsg item, long lastLts) {

        if (item.getLts() > 0) {
            // The header is hidden only when lastLts matches glts and is not -1. For example,
            // lastLts 1000 with glts 1000 hides it, while lastLts -1 with glts -1 still shows it.
            // A shown header uses hours and minutes for today and the full date pattern otherwise.
            if (lastLts == item.getGlts() && lastLts != -1) {
                tv_date.setVisibility(View.GONE);
            } else {
                tv_date.setVisibility(View.VISIBLE);
                if (DateUtil.isToday(item.getLts())) {
                    tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(item.getLts())));
                } else {
                    tv_date.setText(FormatUitl.getTimeToS_DateByLong(item.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
                }

            }
        } else {
            tv_date.setVisibility(View.GONE);
        }

        // pType picks a string resource through MsgType.paperTypeMap. An empty or unmapped type
        // leaves type empty, so the format string gets an empty argument.
        RedPacketRecvice rpr = RedPacketRecvice.fromJson(item.getMsg());

        String type = "", user = "";
        if(!StringUtils.isEmpty(rpr.getpType())&&MsgType.paperTypeMap.containsKey(rpr.getpType())){
            type = act.getString(MsgType.paperTypeMap.get(rpr.getpType()));
        }

        // When the receiver id gOid equals the current user's oid, the localized "mine" label
        // replaces the name. Otherwise gNm is used, or an empty name when it is missing.
        if(!StringUtils.isEmpty(rpr.getgOid())&&rpr.getgOid().equals(oid)){
            user = act.getString(R.string.lb_main_mine);
        }else{
            if(!StringUtils.isEmpty(rpr.getgNm())){
                user = rpr.getgNm();
            }
        }

        tv_rev_name.setText(user);
        tv_rev_type.setText(act.getString(R.string.lb_paper_rec_type, type));

        tv_rev_redpaper.setTag(item);
        tv_rev_redpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg msg = (GMsg) v.getTag();
                // Only a token_type of exactly "anony" redirects to login. A null or any other
                // value goes on to open the packet.
                if(act.token_type!=null&& "anony".equals(act.token_type)){
                    act.startActivity(new Intent(act, LoginSpeAct.class));
                }else {
                    // If the body does not parse as a RedPacket, the tap does nothing. The group
                    // screen gets the packet timestamp under "sts", and the single-chat web screen
                    // gets it under "lts".
                    RedPacket rpt = RedPacket.fromJson(msg.getMsg());
                    if (rpt != null) {
                        if (!act.isSingleChat) {
                            Intent intent = new Intent(act, RedPaperTakeAct.class);
                            intent.putExtra("mid", rpt.getPmid());
                            intent.putExtra("sts", rpt.getSts());
                            intent.putExtra("sign", rpt.getSign());
                            act.startActivity(intent);
                        } else {
                            Intent rpsIntent = new Intent(act, RedPacketWebActivity.class);
                            rpsIntent.putExtra("mid", rpt.getPmid());
                            rpsIntent.putExtra("lts", rpt.getSts());
                            rpsIntent.putExtra("sign", rpt.getSign());
                            act.startActivity(rpsIntent);
                        }
                    }
                }
            }
        });
        tv_rev_name.setTag(item);
        tv_rev_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg msg = (GMsg) v.getTag();
                // The profile opens when any of these holds: there is no group, the group type is
                // not "25", forbidden is null, addUserStatus is "Y", or the sender is the group
                // owner and the admin list is non-empty but lacks them. In every other case the
                // tap does nothing.
                if (act.gp == null || !"25".equals(act.gp.getTp()) || act.forbidden == null
                        || "Y".equals(act.forbidden.getAddUserStatus())
                        || (act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid()))) {
                    Intent intent = new Intent(act, FriendInfoAct.class);
                    intent.putExtra("oid", msg.getOid());
                    act.startActivity(intent);
                }
            }
        });

    }
}
