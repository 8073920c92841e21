/*
 * Styles the avatar area of group-chat message rows and resolves sender nicknames. Each avatar
 * method first checks whether the sender's oid appears in the USER_TAG config JSON, which it reads
 * through SyConfigDao and keeps in the static userTag. If it does not, the method derives one of
 * the ID_TYPE_* tags from the group type (gp.getTp()), the group oid, the admin id list, the
 * viewer (user) and the message's isVl/isBs flags. It then uses that tag to set the visibility of
 * the two head views, the background frame and the role icon. setUserAvatar also attaches
 * long-press and click handlers, which read the bound GMsg back from each view's tag, so the
 * setTag calls must stay before any handler runs.
 */
package com.dalvadex.popular.act.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.BestGroupChatAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.usertag.UserTagData;
import com.dalvadex.popular.utils.DisplayUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 聊天相关信息的工具类
 *
 */
public class ChatFHeadUtil {


    /**
     * Tag for a sender found in adminIds, assigned only when the group type is neither "25" nor
     * "10".
     */
    public static final String ID_TYPE_ADMIN = "ADMIN";

    /**
     * Tag for the sender whose oid equals the group's oid in a type "25" group (the group owner).
     */
    public static final String ID_TYPE_LRM = "LRM";

    /**
     * Tag for a sender listed in adminIds inside a type "25" group (the advisor).
     */
    public static final String ID_TYPE_LRM_M = "LRM_M";

    /**
     * Tag for a sender whose message has isVl "Y"; setUserIdenty also accepts it as its type
     * argument.
     */
    public static final String ID_TYPE_LD = "L";

    /**
     * Tag for a sender whose oid appears in the USER_TAG list; when it is set, the role
     * classification below is skipped.
     */
    public static final String ID_TYPE_OFFICIAL = "OFFICIAL";

    /**
     * Fallback tag for a sender who matches no other role; it always hides the role icon.
     */
    public static final String ID_TYPE_CS = "C";

    /**
     * Tag for a sender whose message has isBs "Y".
     */
    public static final String ID_TYPE_BS = "S";

    public static final String ID_TYPE_USER = "USER";
    /**
     * Holds the last non-null USER_TAG JSON read from config and is shared by both avatar methods.
     * A later null read keeps the previous value instead of clearing it.
     */
    private static String userTag;

    /**
     * @param context   上下文
     * @param type      类型
     * @param bg        背景
     * @param layout    布局
     * @param icon      icon
     * @param tag       TAG
     * @param isShow    ICON是否显示
     */
    @Deprecated
    public static void setUserIdenty(Context context, String type, ImageView bg, LinearLayout layout, ImageView icon, TextView tag, boolean isShow) {
        // Only the L and S types set a background, icon and orange label; any other type hides the
        // background and forces the layout hidden, whatever isShow was passed.
        if (ID_TYPE_LD.equals(type)){
            //布局显示 背景显示
            bg.setVisibility(View.VISIBLE);
            //背景
            bg.setImageResource(R.drawable.circle_f96420);
            //ICON
            icon.setImageResource(R.drawable.icon_id_guide_y);
            //标签
            tag.setText(R.string.lb_guide);
            tag.setTextColor(context.getResources().getColor(R.color.color_f96420));
        }else if (ID_TYPE_BS.equals(type)){
            //布局显示 背景显示
            bg.setVisibility(View.VISIBLE);
            //背景
            bg.setImageResource(R.drawable.circle_f96420);
            //ICON
            icon.setImageResource(R.drawable.icon_id_bs);
            //标签
            tag.setText(R.string.lb_msg_type_obbz);
            tag.setTextColor(context.getResources().getColor(R.color.color_f96420));
        }else{
            //背景隐藏
            bg.setVisibility(View.INVISIBLE);
            // Overwrites the by-value isShow so that every type other than L or S ends with the
            // layout INVISIBLE; the caller's variable is unaffected.
            isShow = false;
        }

        // INVISIBLE rather than GONE keeps the layout's space, so the row's geometry stays the
        // same whether or not the badge shows.
        if (isShow){
            layout.setVisibility(View.VISIBLE);
        }else {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Process-wide oid to nickname cache that nothing in this class evicts, so a contact note
     * edited after the first lookup is not picked up until the map is cleared.
     */
    public static Map<String,String> nickNameMap = new HashMap<>();
    /**
     * 获取用户昵称
     * @param oid OID
     * @return String
     */
    public static String getUserNickName(String oid){
        // Returns the cached note if the oid has been seen before; otherwise reads it from
        // ContactDao and stores it in the cache.
        String nm;
        // containsKey is used instead of a null check on get, so a null note read from the
        // database is cached as well and is not queried again.
        if (nickNameMap.containsKey(oid)){
            nm = nickNameMap.get(oid);
        }else {
            nm = ContactDao.getContactNoteByOid(x.getDb(MyApp.daoConfig), oid);
            nickNameMap.put(oid,nm);
        }
        return nm;
    }

    /**
     * Sets up the avatar for one message in GroupChatAct and wires its click and long-press
     * actions. forbidden and tv are not read in this body. The avatar always shows in iv_head_f,
     * with iv_head kept GONE.
     */
    public static void setUserAvatar(final GroupChatAct mContext, LoginUser user, final SyLR gp, final GMsg msg,
                                     GroupForbidden forbidden, List<String> adminIds, final String msgPosition,
                                     ImageView iv_headBg, LinearLayout ll_identy, ImageView icon,
                                     TextView tv, ImageView iv_head, final RoundAngleFImageView iv_head_f, boolean isShowIcon){
        // tagType stays null if no rule matches, for example for an admin sender in a type "10"
        // group. In that case none of the styling branches below run.
        String tagType = null;
        // Reads the config entry twice: once for the null test and once for the value. A null
        // result leaves userTag holding whatever an earlier call stored.
        if (SyConfigDao.getData(x.getDb(MyApp.daoConfig),"USER_TAG")!=null){
            userTag = SyConfigDao.getData(x.getDb(MyApp.daoConfig),"USER_TAG");
        }

        List<UserTagData> list = new ArrayList<>();
        // The TypeToken carries the generic element type so Gson can build UserTagData objects
        // instead of untyped maps.
        Type t = new TypeToken<ArrayList<UserTagData>>(){}.getType();
        if (!StringUtils.isEmpty(userTag)){
            list = DataGson.getInstance().fromJson(userTag,t);
            if (list != null && list.size()>0){
                // Stops at the first entry whose oid equals the sender's oid; null entries and
                // entries with an empty oid are skipped.
                for (UserTagData tag : list){
                    if (tag!=null
                            &&!StringUtils.isEmpty(tag.getOid())
                            &&!StringUtils.isEmpty(msg.getOid())
                            &&tag.getOid().equals(msg.getOid()) ){
                        tagType = ID_TYPE_OFFICIAL;
                        break;
                    }
                }
            }
        }
        // The listeners below get the message from v.getTag(), so the tag must point at this row's
        // GMsg before any click arrives.
        iv_head.setTag(msg);
        iv_head_f.setTag(msg);

        iv_head.setVisibility(View.GONE);
        iv_head_f.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(msg.getImg())){
            // Loads the thumbnail URL of msg.getImg() into the framed head with the framed-head
            // display options; an empty image uses the head_no placeholder.
            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(msg.getImg()),
                    iv_head_f, ImageUtil.getHeadFOptionsInstance());
        }else {
            iv_head_f.setImageResource(R.drawable.head_no);
        }


        if (ID_TYPE_OFFICIAL.equals(tagType)){
            // list is non-empty here, because OFFICIAL is only assigned inside the non-empty
            // branch above. Every entry matching the sender is applied in turn, so with duplicates
            // the last matching entry's styling wins.
            for (UserTagData tag : list) {
                if (!StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(tag.getOid()) && tag.getOid().equals(msg.getOid())) {
                    // An official entry with no shape or no border colour gets no frame at all:
                    // the background view is removed from layout.
                    if (StringUtils.isEmpty(tag.getShape()) || StringUtils.isEmpty(tag.getBoder())) {
                        iv_headBg.setVisibility(View.GONE);
                    } else {
                        // Frame geometry: a 1 dp stroke and a 5 dp corner radius, converted to
                        // pixels through DisplayUtil.dip2px for this screen's density.
                        int strokeWidth = DisplayUtil.dip2px(mContext, 1);
                        int roundRadius = DisplayUtil.dip2px(mContext, 5);
                        // getBoder() must be bare hex digits. For example "3A7BFF" becomes
                        // "#3A7BFF". Color.parseColor throws IllegalArgumentException on anything
                        // it cannot parse.
                        int strokeColor = Color.parseColor("#" + tag.getBoder());
                        GradientDrawable gd_f = new GradientDrawable();
                        gd_f.setCornerRadius(roundRadius);
                        gd_f.setStroke(strokeWidth, strokeColor);
                        gd_f.setShape(GradientDrawable.RECTANGLE);

                        iv_head.setVisibility(View.GONE);
                        iv_head_f.setVisibility(View.VISIBLE);
                        if (!StringUtils.isEmpty(msg.getImg())) {
                            // Also loads the same thumbnail into iv_head with the plain head
                            // options, so both views hold the avatar while only iv_head_f is
                            // visible.
                            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(msg.getImg()),
                                    iv_head, ImageUtil.getHeadOptionsInstance());
                        } else {
                            iv_head.setImageResource(R.drawable.head_no);
                            iv_head_f.setImageResource(R.drawable.head_no);
                        }

                        // Only the shape "square" shows the background and applies the bordered
                        // rectangle. Any other non-empty shape leaves iv_headBg's visibility and
                        // background as they were before.
                        if ("square".equals(tag.getShape())) {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                            iv_headBg.setVisibility(View.VISIBLE);
                            iv_headBg.setBackground(gd_f);
                        }
                    }
                }
            }
        }else {
            // The role rules below run only when the message has a sender oid; without one,
            // tagType stays null.
            if (msg !=null && !StringUtils.isEmpty(msg.getOid())) {
                // Because && binds tighter than ||, this reads as three alternatives. The viewer
                // is in a group whose type is not "25", or owns a type "25" group, or is in
                // adminIds. Only these viewers can see the guide and BS tags on other senders.
                if (gp != null && !"25".equals(gp.getTp())
                        || user != null && gp != null && gp.getOid() != null && "25".equals(gp.getTp()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid())
                        || user != null && !StringUtils.isEmpty(user.getUoid()) && adminIds != null && adminIds.size() > 0 && adminIds.contains(user.getUoid())) {
                    // An admin sender becomes LRM_M in type "25" groups and ADMIN elsewhere. In
                    // type "10" groups no tag is assigned.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //顾问
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            //管理员
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else if ("Y".equals(msg.getIsVl())) {
                        //向导师
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {
                        //BS用户
                        tagType = ID_TYPE_BS;
                    } else {
                        //其他用户
                        tagType = ID_TYPE_CS;
                    }
                } else if (user != null && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
                    // Reached when the viewer lacks elevated rights but the message is their own.
                    // The same rules apply, so viewers still see their own guide or BS tag.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //顾问
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            //管理员
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && (gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp()))) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else if ("Y".equals(msg.getIsVl())) {
                        //向导师
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {
                        //BS用户
                        tagType = ID_TYPE_BS;
                    } else {
                        //其他用户
                        tagType = ID_TYPE_CS;
                    }
                } else {
                    // Reached for an ordinary viewer looking at someone else's message. Only admin
                    // and owner roles are shown; the isVl and isBs flags are ignored and everyone
                    // else gets CS.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            // Differs from the branches above: in a type "25" group, an admin
                            // sender who is also the group oid is shown as the owner (LRM) rather
                            // than as LRM_M.
                            if (gp.getOid() != null && gp.getOid().equals(msg.getOid())) {
                                tagType = ID_TYPE_LRM;
                            } else {
                                //顾问
                                tagType = ID_TYPE_LRM_M;
                            }
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            //管理员
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && (gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp()))) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else {
                        //普通用户
                        tagType = ID_TYPE_CS;
                    }
                }
            }
        }
        // ADMIN and LRM_M share this branch, but only LRM_M changes the icon. ADMIN leaves the
        // views as set at the top and isShowIcon as the caller passed it.
        if (ID_TYPE_ADMIN.equals(tagType) || ID_TYPE_LRM_M.equals(tagType)){
            if (ID_TYPE_LRM_M.equals(tagType)){
                // LRM_M is only assigned when gp is non-null, so gp.getOid() is reached with a
                // group. When the viewer owns the group, the advisor icon is hidden on every
                // advisor's messages.
                if(user!=null && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid())){
                    isShowIcon = false;
                }else{
                    //顾问图标
                    isShowIcon = true;
                    icon.setImageResource(R.drawable.icon_chat_msg_guwen);
                }
            }
        } else if (ID_TYPE_LD.equals(tagType)) {
            //UI显示
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the frame's space in the row, so avatars stay aligned across tag
            // types.
            iv_headBg.setVisibility(View.INVISIBLE);
        } else if (ID_TYPE_BS.equals(tagType)) {
            //UI显示
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            iv_headBg.setVisibility(View.INVISIBLE);
        } else if (ID_TYPE_LRM.equals(tagType)) {
            //UI显示
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            iv_headBg.setVisibility(View.VISIBLE);
            if (!(msg == null || StringUtils.isEmpty(msg.getOid()))) {
                // Owner messages get the square frame drawable behind the framed head.
                iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.bg_icon_head_fang));
            }
            // Viewers who own the group see no owner icon, including on their own messages; all
            // other viewers see the crown icon.
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid())) {
                isShowIcon = false;
            } else {
                //群主图标
                isShowIcon = true;
                icon.setImageResource(R.drawable.icon_chat_msg_qunzhu);
            }
        } else if (ID_TYPE_CS.equals(tagType)) {
            //UI显示
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            iv_headBg.setVisibility(View.INVISIBLE);
            isShowIcon = false;
        }


        // At this point isShowIcon reflects the tag: forced off for CS, set by the LRM and LRM_M
        // branches, and as passed in otherwise.
        if (isShowIcon){
            icon.setVisibility(View.VISIBLE);
        }else {
            icon.setVisibility(View.INVISIBLE);
        }

        // The identity layout is always hidden in this method; the role shows only through the
        // icon view.
        ll_identy.setVisibility(View.INVISIBLE);

        // Long press is only wired in groups that are not type "10", for a logged-in viewer, on
        // other people's messages. A message without an oid counts as someone else's.
        if (gp != null && !"10".equals(gp.getTp())
                && user != null && !StringUtils.isEmpty(user.getUoid()) && !user.getUoid().equals(msg.getOid())) {
            // Both head views get the same long-press handler, because either may be the visible
            // one.
            iv_head.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // An anonymous token sends the user to the login screen instead of acting.
                    // "anony".equals already returns false for null, so the null test adds nothing
                    // to the result.
                    if ("anony".equals(mContext.token_type) && mContext.token_type !=null) {
                        mContext.startActivity(new Intent(mContext, LoginSpeAct.class));
                    } else {
                        // The nickname comes from the message bound to the view at the time of the
                        // press, read through getTag. It is sent as the "nm" extra of an app-local
                        // broadcast to whatever receiver registered for this action.
                        GMsg gm = (GMsg) v.getTag();
                        Intent intent = new Intent("com.dalvadex.popular.action.ACTION_CHAT_LONG_LISTENNER");
                        intent.putExtra("nm", gm.getNm());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    // Returning true consumes the long press, so on release the view's own click
                    // listener does not also run.
                    return true;
                }
            });
            // Same handler for the framed head, which is the view actually shown.
            iv_head_f.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ("anony".equals(mContext.token_type) && mContext.token_type !=null) {
                        mContext.startActivity(new Intent(mContext, LoginSpeAct.class));
                    } else {
                        GMsg gm = (GMsg) v.getTag();
                        Intent intent = new Intent("com.dalvadex.popular.action.ACTION_CHAT_LONG_LISTENNER");
                        intent.putExtra("nm", gm.getNm());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    return true;
                }
            });
        }
        // The click handler is attached for every message and every viewer, and only on iv_head_f.
        // Unlike the long press, it does not check for an anonymous token.
        iv_head_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();

                // Only type "25" groups give a choice between the profile screen and the head
                // popup; every other group type opens the sender's profile directly.
                if (gp != null && "25".equals(gp.getTp())) {
                    // True when the viewer is in adminIds or is the group oid. Both alternatives
                    // require user non-null, so the user.getUoid() calls below have a user to work
                    // on.
                    if ((user != null && !StringUtils.isEmpty(user.getUoid()) && adminIds != null && adminIds.size() > 0 && adminIds.contains(user.getUoid()))
                            || (gp.getOid() != null && user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid()))) {
                        //群主或管理员触发
                        if (user.getUoid().equals(msg.getOid())) {
                            // Records analytics event "SY0331" before opening the profile; every
                            // profile-opening path in this handler sends the same event id.
                            MobclickAgent.onEvent(mContext, "SY0331");

                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", gm.getOid());
                            mContext.startActivity(intent);
                        } else if (gp != null && gp.getOid() != null && user.getUoid().equals(gp.getOid())) {
                            mContext.showHeadLeftAlert(gm, iv_head, msgPosition, "");
                        } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid())) {
                            MobclickAgent.onEvent(mContext, "SY0331");

                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", gm.getOid());
                            mContext.startActivity(intent);
                        } else {
                            // An admin who clicks any other member gets the same popup as the
                            // owner.
                            mContext.showHeadLeftAlert(gm, iv_head, msgPosition, "");
                        }
                    }  else { //普通用户触发
                        // Ordinary members get the popup in "fans" mode on other people's avatars.
                        // Their own avatar, or having no logged-in user, opens the profile.
                        if (msg != null && user != null && !StringUtils.isEmpty(user.getUoid()) && !user.getUoid().equals(msg.getOid())) {
                            mContext.showHeadLeftAlert(gm, iv_head, msgPosition, "fans");
                        }else {
                            MobclickAgent.onEvent(mContext, "SY0331");

                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", gm.getOid());
                            mContext.startActivity(intent);
                        }
                    }
                }else {
                    MobclickAgent.onEvent(mContext, "SY0331");

                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", gm.getOid());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Sets up the avatar for BestGroupChatAct with the same role rules, but reads config from
     * BestGroupChatAct.mApp.db and attaches no handlers. The identity layout's visibility follows
     * isShowIcon; the icon view's visibility is never changed here.
     */
    public static void setBestUserAvatar(final BestGroupChatAct mContext, LoginUser user, final SyLR gp, final GMsg msg,
                                         GroupForbidden forbidden, List<String> adminIds, final String msgPosition,
                                         ImageView iv_headBg, LinearLayout ll_identy, ImageView icon,
                                         TextView tv, ImageView iv_head, final RoundAngleFImageView iv_head_f, boolean isShowIcon){
        String tagType = null;
        // Same rule as the other method: userTag is only replaced by a non-null config value.
        if (SyConfigDao.getData(BestGroupChatAct.mApp.db,"USER_TAG")!=null){
            userTag = SyConfigDao.getData(BestGroupChatAct.mApp.db,"USER_TAG");
        }
        List<UserTagData> list = new ArrayList<>();
        Type t = new TypeToken<ArrayList<UserTagData>>(){}.getType();
        // The tags are set here even though this method attaches no listeners, so any code that
        // reads a tag gets this row's message.
        iv_head.setTag(msg);
        iv_head_f.setTag(msg);

        iv_head.setVisibility(View.GONE);
        iv_head_f.setVisibility(View.VISIBLE);
        // The avatar is loaded before the official-tag check, using the plain head options rather
        // than the framed ones.
        if (!StringUtils.isEmpty(msg.getImg())){
            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(msg.getImg()),
                    iv_head_f, ImageUtil.getHeadOptionsInstance());
        }else {
            iv_head_f.setImageResource(R.drawable.head_no);
        }

        // The first entry matching the sender's oid marks it OFFICIAL; null entries and entries
        // with an empty oid are ignored.
        if (!StringUtils.isEmpty(userTag)){
            list = DataGson.getInstance().fromJson(userTag,t);
            if (list != null && list.size()>0){
                for (UserTagData tag : list){
                    if (tag!=null
                            &&!StringUtils.isEmpty(tag.getOid())
                            &&!StringUtils.isEmpty(msg.getOid())
                            &&tag.getOid().equals(msg.getOid()) ){
                        tagType = ID_TYPE_OFFICIAL;
                        break;
                    }
                }
            }
        }

        // list is non-empty here, because OFFICIAL is only set after a successful parse with at
        // least one match.
        if (ID_TYPE_OFFICIAL.equals(tagType)){
            for (UserTagData tag : list) {
                if (!StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(tag.getOid()) && tag.getOid().equals(msg.getOid())) {
                    if (StringUtils.isEmpty(tag.getShape()) || StringUtils.isEmpty(tag.getBoder())) {
                        iv_headBg.setVisibility(View.GONE);
                    } else {
                        // Same frame as in setUserAvatar: a 1 dp stroke, a 5 dp radius, and the
                        // border colour parsed from "#" plus the hex digits in getBoder().
                        int strokeWidth = DisplayUtil.dip2px(mContext, 1);
                        int roundRadius = DisplayUtil.dip2px(mContext, 5);
                        int strokeColor = Color.parseColor("#" + tag.getBoder());
                        GradientDrawable gd_f = new GradientDrawable();
                        gd_f.setCornerRadius(roundRadius);
                        gd_f.setStroke(strokeWidth, strokeColor);
                        gd_f.setShape(GradientDrawable.RECTANGLE);
                        // The background is made visible before the shape check, so a non-square
                        // shape shows iv_headBg with whatever background it already had.
                        iv_headBg.setVisibility(View.VISIBLE);
                        if ("square".equals(tag.getShape())) {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                            iv_headBg.setBackground(gd_f);
                        } else {
                            // Non-square shapes only switch the head views and do not replace the
                            // background drawable.
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }else {
            // The role rules below are the same as in setUserAvatar; a message with no oid leaves
            // tagType null and skips styling.
            if (msg != null && !StringUtils.isEmpty(msg.getOid())) {
                // Three alternatives because of operator precedence: the group type is not "25",
                // the viewer is the owner of a type "25" group, or the viewer is in adminIds.
                if (gp != null && !"25".equals(gp.getTp())
                        || user != null && gp != null && gp.getOid() != null && "25".equals(gp.getTp()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid())
                        || user != null && !StringUtils.isEmpty(user.getUoid()) && adminIds != null && adminIds.size() > 0 && adminIds.contains(user.getUoid())) {
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //顾问
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            //管理员
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else if ("Y".equals(msg.getIsVl())) {
                        //向导师
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {
                        //BS用户
                        tagType = ID_TYPE_BS;
                    } else {
                        //其他用户
                        tagType = ID_TYPE_CS;
                    }
                } else if (user != null && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //顾问
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            //管理员
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else if ("Y".equals(msg.getIsVl())) {
                        //向导师
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {
                        //BS用户
                        tagType = ID_TYPE_BS;
                    } else {
                        //其他用户
                        tagType = ID_TYPE_CS;
                    }
                } else {
                    // Other people's messages seen by ordinary viewers. An admin who is also the
                    // group oid in a type "25" group is tagged LRM.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            if (gp.getOid() != null && gp.getOid().equals(msg.getOid())) {
                                tagType = ID_TYPE_LRM;
                            } else {
                                //顾问
                                tagType = ID_TYPE_LRM_M;
                            }
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            //管理员
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else {
                        //普通用户
                        tagType = ID_TYPE_CS;
                    }
                }
            }
        }

        // Here ADMIN and LRM_M are styled alike: the frame is shown and the advisor icon is used.
        // ADMIN is only set when gp is non-null, so the gp.getOid() below is reached with a group.
        if (ID_TYPE_ADMIN.equals(tagType) || ID_TYPE_LRM_M.equals(tagType)){
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            iv_headBg.setVisibility(View.VISIBLE);
            if(user!=null && !StringUtils.isEmpty(user.getUoid())&& user.getUoid().equals(gp.getOid())){
                isShowIcon = false;
            }else{
                //顾问图标
                isShowIcon = true;
                icon.setImageResource(R.drawable.icon_chat_msg_guwen);
            }
            // Clears the label text, so a recycled row does not keep text from an earlier message.
            tv.setText("");
        } else if (ID_TYPE_LD.equals(tagType)) {
            //UI显示
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            iv_headBg.setVisibility(View.VISIBLE);
            // Guide senders get the orange circle background behind the framed head.
            iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_f96420));
        } else if (ID_TYPE_BS.equals(tagType)) {
            //UI显示
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            iv_headBg.setVisibility(View.VISIBLE);
            // BS senders get the same orange circle as guides; the two tags differ only in which
            // message flag produced them.
            iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_f96420));
        } else if (ID_TYPE_LRM.equals(tagType)) {
            //UI显示
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            // The background is made visible without a new drawable, so it shows whatever
            // background the view already has.
            iv_headBg.setVisibility(View.VISIBLE);
            if(user!=null && !StringUtils.isEmpty(user.getUoid())&& user.getUoid().equals(gp.getOid())){
                isShowIcon = false;
            }else{
                //群主图标
                isShowIcon = true;
                icon.setImageResource(R.drawable.icon_chat_msg_qunzhu);
            }
        } else if (ID_TYPE_CS.equals(tagType)) {
            //UI显示
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            iv_headBg.setVisibility(View.INVISIBLE);
            isShowIcon = false;
        }


        // The whole identity layout, not the icon, is toggled here. For example, an LRM sender
        // seen by a non-owner sets isShowIcon true and the layout becomes VISIBLE.
        if (isShowIcon){
            ll_identy.setVisibility(View.VISIBLE);
        }else {
            ll_identy.setVisibility(View.INVISIBLE);
        }
    }

}
