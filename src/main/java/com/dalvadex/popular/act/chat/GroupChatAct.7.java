package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.act.chat.shareforward.MyChatAct;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.report.ReportWebAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.MsgBestDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsPayInfoModel;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.PduShare;
import com.dalvadex.popular.service.AudioMsgPlayerService;
import com.dalvadex.popular.service.AudioMsgRecorderService;
import com.dalvadex.popular.service.GroupDownVideoService;
import com.dalvadex.popular.service.LiveVirtualProService;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.NunberUtils;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 群聊界面：消息操作、更多功能弹窗、商品购买部分与生命周期处理。
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack
{
	public String gno;
	private TextView tv_cp_txt;
	private View tv_cp_txt_line;
	public SyLR gp;
	public GroupForbidden forbidden;
	public LoginUser user;
	public List<GMsg> msgs;
	/**
	 * Maps a message gmid to its position in msgs. The delete handlers remove both the row and the
	 * entry.
	 */
	Map<String, Integer> msgIndex;
	GpChatAdapter adapter;
	public List<String> adminIds;
	// 商品详情部分
	private ImageView iv_goods_img;
	private TextView tv_goods_intro;
	private TextView tv_goods_post_fee;
	private TextView tv_goods_price;
	private TextView tv_goods_no_price;
	private TextView tv_goods_price_intro;
	private LinearLayout ll_goods_introduce;
	private RelativeLayout rl_bs_bottom;
	private TextView tv_buy;
	SyGoods goods;

	private AlertDialog myDialog;
	RequestParams params;
	MyProgressDialog progressDialog;
	RespData respData;
	private LinearLayout ll__turn_to_me;
	private TextView tv_share_to;
	private View tv_share_to_line;
	private TextView tv_del_local;
	private View tv_del_local_line;
	private TextView tv_del;
	private View tv_del_line;
	private TextView tv_report;
	private TextView tv_return;
	private String http_url;

	private View vDivider;

	private SendMsgPushFmt sendMsgpushFmt;
	private PopupWindow window;
	/**
	 * This flag is shared by checkPdu and reqGoodsPayOrder, so a pending request in one blocks the
	 * other.
	 */
	private boolean isLoading = false;

	private boolean isStartInsertMsgsRunnable = false;

	private double grpPayAmount = 0.00d;
	/**
	 * Read and reset only in onPause.
	 */
	private String isKeepGoing = "NO";// YES keep going, NO stop

	public boolean isAdmin = false;

	private boolean isRequiredPay = true;// 是否为付费群

	public String token_type = null;

	public Boolean spanClicked = false;// 是否点击了String

	private Handler voteHandler = null;
	private Runnable voteRunnable = null;

	ChkPduStaHandler chkPduStaHandler = new ChkPduStaHandler(this);
	/**
	 * 是否从前台退到了后台
	 */
	private boolean isPauseTask = false; // 默认前台

	/**
	 * 检查红包状态
	 *
	 * @param msg
	 */
	public void checkPdu(GMsg msg, PduShare p, String type, int postion)
	{
		// Without a network, with a loading request, or without a tid, the call does nothing and
		// gives no feedback.
		if(p != null && !StringUtils.isEmpty(p.getTid()) && mApp.isNetworkConnected() && !isLoading)
		{
			isLoading = true;
			params = new RequestParams(http_url + "/god/custrip/v2/chkSt");
			params.addBodyParameter("tid", p.getTid());
			progressDialog = DialogUtils.showProgress("GroupChatAct", mContext,
					"", false);
			setProgressDialogDismissListen();
			// respData carries the message, the action code and the list position, so
			// dealPduAction can route the result once the status check returns.
			respData = new RespData();
			respData.setObj(msg);
			respData.setReqId(type);
			respData.setIndex(postion);
			HttpUtil.getInstance().HttpPost(params, chkPduStaHandler, respData, this);
		}
	}

	// 处理红包点击动作
	private void dealPduAction(RespData respData)
	{
		PduShare p = null;
		GMsg msg  = (GMsg) respData.getObj();
		String type = respData.getReqId();
		// 解析消息内容
		if(msg != null && !StringUtils.isEmpty(msg.getMsg()))
			p = PduShare.fromJson(msg.getMsg());
		if(p != null)
		{
			// Action codes are "0" grab, "2" more and "3" share. Any other code, or a message
			// whose body does not parse, is ignored.
			if("0".equals(type))// 抢
			{
				int index = respData.getIndex();
				clickFv(msg, index);
			}
			else if("2".equals(type))// 更多
			{
				showMoreDialog(msg, p, null);
			}
			else if("3".equals(type))// 分享
			{
				if(!StringUtils.isEmpty(msg.getGmid()))
				{
					// 分享统计
					MobclickAgent.onEvent(mContext, "SY0243");
					Intent intent = new Intent(mContext, ShareForPullAct.class);
					intent.putExtra("msg", msg);
					startActivity(intent);
				}
			}
		}
	}

	/** 弹出更多功能 **/
	public void showMoreDialog(final GMsg msg, final PduShare p, final String cpText)
	{
		boolean beOverTime = true;// 消息超时为true
		myDialog = new AlertDialog.Builder(mContext).create();
		// The dialog must be shown before setContentView on its window. show() builds the default
		// AlertDialog content, which would replace a layout set earlier.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_msg_more);
		myDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x00000000));
		// 控件
		ll__turn_to_me = (LinearLayout) myDialog
				.findViewById(R.id.ll__turn_to_me);
		tv_cp_txt = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_cp_txt);
		tv_cp_txt_line = (View) myDialog.getWindow().findViewById(R.id.tv_cp_txt_line);

		tv_share_to = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_share_to);
		tv_share_to_line = (View) myDialog.getWindow().findViewById(R.id.tv_share_to_line);

		tv_del_local = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_del_local);
		tv_del_local_line = (View) myDialog.getWindow().findViewById(R.id.tv_del_local_line);

		tv_del = (TextView) myDialog.getWindow().findViewById(R.id.tv_del);
		tv_del_line = (View) myDialog.getWindow().findViewById(R.id.tv_del_line);

		tv_report = (TextView) myDialog.getWindow().findViewById(R.id.tv_report);
		tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
		// 点击其他返回
		myDialog.setCanceledOnTouchOutside(true);

		// 功能显示与隐藏与点击事件 ll__turn_to_me
		if(msg != null && p != null && user != null
				&& !StringUtils.isEmpty(user.getUoid())
				&& !user.getUoid().equals(p.getUid()))
		{
			ll__turn_to_me.setVisibility(View.GONE);
			ll__turn_to_me.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext,
							PduTurnToMeAct.class);
					intent.putExtra("ps", p);
					startActivity(intent);
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}

		// 判断消息是否已超时
		if(DateUtil.getSysTimeSecond() - msg.getLts() <= 2 * 60 * 1000)
			beOverTime = false;
		// 复制
		if(!StringUtils.isEmpty(cpText))
		{
			tv_cp_txt.setVisibility(View.VISIBLE);
			tv_cp_txt_line.setVisibility(View.VISIBLE);

			tv_cp_txt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ClipboardManager cmb = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(cpText);
					DialogUtils.showMessage(mContext, getString(R.string.lb_text_copy));
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}
		// 分享给群成员
		if("110".equals(msg.getTp()) || "230".equals(msg.getTp()) || "30".equals(msg.getTp())
				|| "190".equals(msg.getTp()) || gp != null &&
				"25".equals(gp.getTp()) && "190".equals(msg.getTp()) && grpPayAmount <= 0.00d)
		{
			tv_share_to.setVisibility(View.VISIBLE);
			tv_share_to_line.setVisibility(View.VISIBLE);
			tv_share_to.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					long count = 0;
					if(msg != null)
					{
						count = MsgBestDao.getGMsgBestCount(mApp.db, msg.getGmid());
					}
					// 判断本地是否有相同视频消息，如果有，走之前的分享模式
					if(msg != null
							&& gp != null
							&& forbidden != null &&
							"25".equals(gp.getTp())
							&&
							("230".equals(msg.getTp()) || "30".equals(msg.getTp()))
							&& "Y".equals(msg.getIsAdmin()) &&
							"Y".equals(forbidden.getChangeSelected())
							&& count == 0 && !"Y".equals(msg.getIsSelected()))
					{
						Intent intent = new Intent(mContext,
								ShareForPullAct.class);
						intent.putExtra("pType", "LocationVideoView");
						intent.putExtra("msg", msg);
						startActivity(intent);
						myDialog.dismiss();
						myDialog = null;
						if(msg != null)
							logShareAction(msg.getMid(), "share");
					}
					else if(!StringUtils.isEmpty(msg.getMid()))
					{
						Intent intent = new Intent(mContext, MyChatAct.class);
						intent.putExtra("msg", msg);
						mContext.startActivity(intent);
						myDialog.dismiss();
						myDialog = null;
					}
				}
			});
		}

		// 判断是否是群创建者 gp.getTp()
		// 第一种情况，群组被创建者且群组不是游客过来的，或者消息是发送者为当前用户的，
		// 以及消息未超时才可以删除
		// 第二种情况，非群组创建者与非发送者只能是删除本地消息
		if((gp != null && user != null && gp.getOid() != null
				&& user.getUoid() != null && !"10".equals(gp.getTp())
				&& user.getUoid().equals(gp.getOid()))
				|| (user != null && user.getUoid() != null && msg != null
				&& user.getUoid().equals(msg.getOid()) && !beOverTime)
				|| (user != null
				&& msg != null
				&& user.getUoid() != null
				&& adminIds != null
				&& adminIds.size() > 0 && adminIds.contains(user.getUoid()) && !msg
				.getOid().equals(gp.getOid())))
		{
			tv_del.setVisibility(View.VISIBLE);
			tv_del_line.setVisibility(View.VISIBLE);

			tv_del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// While isStartInsertMsgsRunnable is set, the tap only closes the dialog.
					// Neither the list nor the database changes.
					if(!isStartInsertMsgsRunnable)
					{
						if(msgIndex.containsKey(msg.getGmid()))
						{
							int index = msgIndex.get(msg.getGmid());
							msgIndex.remove(msg.getGmid());
							// The stored index can be past the end of msgs. In that case the row
							// is left alone, but the map entry and the database state are still
							// updated.
							if(index < msgs.size())
							{
								msgs.remove(index);
								adapter.notifyDataSetChanged();
							}
						}
						MsgDao.setGMsgSt(mApp.db, msg.getGmid(), "N");// 设置本地状态为失效
						MsgBestDao.delGMsgBest(mApp.db, msg.getGmid());// 删除精华消息
						params = new RequestParams(http_url
								+ "/god/groupMsg/779563");
						params.addBodyParameter("gmid", msg.getGmid());
						// Passing a null handler and null response data means the server result of
						// the delete is not handled here.
						HttpUtil.getInstance().HttpPost(params, null, null,
								GroupChatAct.this);
					}
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}
		else
		{
			tv_del_local.setVisibility(View.VISIBLE);
			tv_del_local_line.setVisibility(View.VISIBLE);

			tv_del_local.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The local-only delete marks the message invalid but keeps its best-message
					// record and sends no request.
					if(!isStartInsertMsgsRunnable)
					{
						if(msgIndex.containsKey(msg.getGmid()))
						{
							int index = msgIndex.get(msg.getGmid());
							msgIndex.remove(msg.getGmid());
							if(index < msgs.size())
							{
								msgs.remove(index);
								adapter.notifyDataSetChanged();
							}
						}
						// 设置本地状态为失效
						MsgDao.setGMsgSt(mApp.db, msg.getGmid(), "N");// 状态改为N为失效
					}
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}

		// 举报
		tv_report.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ReportWebAct.class);
				intent.putExtra("msg", msg);
				startActivity(intent);
				myDialog.dismiss();
				myDialog = null;
			}
		});
		// 取消
		tv_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
				myDialog = null;
			}
		});
	}

	/**
	 * Returns false and finishes the activity when the group is not in the local database. Callers
	 * should stop on false.
	 */
	private boolean checkGpIsExist()
	{
		boolean isExist = true;
		if(!GpDao.isExistGp(mApp.db, gno))
		{
			finish();
			isExist = false;
		}
		return isExist;
	}

	@Override
	public void onBackPressed()
	{
		// The player consumes back first, for example to leave fullscreen. Only when it does not
		// does the activity handle back.
		if(!JCVideoPlayer.backPress())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause()
	{
		isPauseTask = true;
		spanClicked = false;// 关闭点击
		if(sendMsgpushFmt != null)
			sendMsgpushFmt.hideSoftKeyBoard();// 隐藏键盘
		// 仅创建者可发言时显示弹幕视图
		if(forbidden != null && forbidden.getCreatorOnly() != null
				&& "Y".equals(forbidden.getCreatorOnly()) && !isAdmin)
		{
			sendMsgpushFmt.showTanMuView();
			vDivider.setVisibility(View.VISIBLE);
		}
		// 释放语音投票
		if(voteHandler != null && voteRunnable != null)
		{
			voteHandler.removeCallbacks(voteRunnable);
			voteHandler = null;
			voteRunnable = null;
		}
		if("YES".equals(isKeepGoing))// 继续播放，不停止语音服务
		{
			Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_START");
			intent.putExtra("gmid", "");
			// "YES" keeps the audio service running for exactly one pause and is then reset, so
			// the next pause stops playback.
			isKeepGoing = "NO";
		}
		else
		// 停止音频播放
		{
			Intent intent = new Intent(mContext, AudioMsgPlayerService.class);
			stopService(intent);
		}
		// 停止音频录制
		Intent intent = new Intent(mContext, AudioMsgRecorderService.class);
		stopService(intent);
		// 停止虚拟拉流服务
		Intent virtulIntent = new Intent(mContext, LiveVirtualProService.class);
		stopService(virtulIntent);

		// 练习中心 保存单人练习课程时间
		if(gp != null && "25".equals(gp.getTp())
				&& user != null && user.getUoid() != null
				&& gp.getOid() != null && user.getUoid().equals(gp.getOid()))
		{
			saveEndActionTime();
		}

		// Videos are released after super.onPause(), as the last step before the popup reference
		// is dropped.
		super.onPause();
		// 停止视频 召回资源
		JCVideoPlayer.releaseAllVideos();

		this.window = null;
	}

	@Override
	protected void onResume()
	{
		isPauseTask = false;
		// 开启音频播放 服务
		Intent intent = new Intent(mContext, AudioMsgPlayerService.class);
		startService(intent);

		//开启视频下载服务
		Intent videoIntent = new Intent(mContext, GroupDownVideoService.class);
		startService(videoIntent);

		// 开启音频录制
		intent = new Intent(mContext, AudioMsgRecorderService.class);
		startService(intent);

		// 判断是否为付费群
		if(gp != null
				&& ("20".equals(gp.getTp()) || "21".equals(gp.getTp())
				|| "22".equals(gp.getTp()) || "25".equals(gp.getTp())))
		{
			isRequiredPay = true;
			checkPayment(gno);
		}
		else
		{
			isRequiredPay = false;
			// 练习中心 保存单人练习课程时间
			if(gp != null && gp.getTp() != null && "25".equals(gp.getTp()) && user != null
					&& user.getUoid() != null && gp.getOid() != null
					&& user.getUoid().equals(gp.getOid()))
			{
				saveStartActionTime();
			}
		}
		super.onResume();

	}

	private void getSendBarState()
	{
		// Without a network, a message is shown and no request is sent.
		if(mApp.isNetworkConnected())
		{
			params = new RequestParams(http_url + "/god/group/196615");
			HttpUtil.getInstance().HttpPost(params, sendBarHandler, null, GroupChatAct.this);
		}
		else
		{
			DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
		}
	}

	/**
	 * 显示购买商品部分
	 */
	protected void showBuyView()
	{
		// Nothing is shown when goods is null. The buy section stays in its previous state.
		if(goods != null)
		{
			ll_goods_introduce.setVisibility(View.VISIBLE);
			rl_bs_bottom.setVisibility(View.VISIBLE);
			// 增加设置价格是否为零
			if(Double.valueOf(goods.getSuggestPrice()).intValue() == 0)
			{
				tv_goods_price.setVisibility(View.INVISIBLE);
				tv_goods_no_price.setVisibility(View.VISIBLE);
			}
			else
			{
				if(goods != null && goods.getSuggestPrice() > 0.00d)
				{
					String priceStr = NunberUtils.numberFormat(Double.parseDouble(NunberUtils.formatFloatNumber(goods.getSuggestPrice())));
					SpannableString ss = new SpannableString(mContext.getResources()
							.getString(R.string.lb_price, priceStr));
					// The span offsets assume the lb_price text starts with priceStr followed
					// directly by a two-character unit. For priceStr "12.5", "12.5金币" has length
					// 6, so characters 4 to 6 (the unit) are drawn at 70% size.
					ss.setSpan(new RelativeSizeSpan(0.7f), (priceStr + "金币").length() - 2, (priceStr + "金币").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_goods_price.setText(ss);
					tv_goods_price_intro.setText(ss);
				}
				else
				{
					SpannableString ss = new SpannableString(mContext.getResources()
							.getString(R.string.lb_price, 0));
					tv_goods_price.setText(ss);
					tv_goods_price_intro.setText(ss);
				}
				tv_goods_price.setVisibility(View.VISIBLE);
				tv_goods_price_intro.setVisibility(View.VISIBLE);
				tv_goods_no_price.setVisibility(View.INVISIBLE);
			}

			// The image comes from the imgs list first. If that is empty, the first entry of pics
			// is used, where pics is parsed as a JSON array of strings. If neither gives a URL,
			// the empty placeholder is shown.
			if(goods.getImgs() != null && goods.getImgs().size() > 0)
				ImageLoader.getInstance().displayImage(goods.getImgs().get(0), iv_goods_img, ImageUtil.getImageOptionsInstance());
			else if(!StringUtils.isEmpty(goods.getPics()))
			{
				List<String> imgs = new ArrayList<String>();
				Type t = null;
				t = new TypeToken<ArrayList<String>>()
				{
				}.getType();
				imgs = DataGson.getInstance().fromJson(goods.getPics(), t);
				if(imgs != null && imgs.size() > 0)
				{
					ImageLoader.getInstance().displayImage(
							imgs.get(0),
							iv_goods_img,
							ImageUtil.getImageOptionsInstance()
					);
				}
				else
					iv_goods_img.setImageResource(R.drawable.empty);
			}
			else
			iv_goods_img.setImageResource(R.drawable.empty);
			if(goods.getCon() != null)
				tv_goods_intro.setText(goods.getCon());
			else
				tv_goods_intro.setText("");
			if(goods.getShipping() != null)
			{
				tv_goods_post_fee.setText(mContext
						.getResources()
						.getString(R.string.lb_post_fee, goods.getShipping()));
			}
			else
				tv_goods_post_fee.setText(mContext
						.getResources()
						.getString(R.string.lb_post_fee,
								getString(R.string.lb_ask_seller)));
			tv_buy.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 启动 服务，收集商品点击购买
					Intent intent = new Intent(mContext,
							LogActionService.class);
					intent.putExtra("act", "PRODUCT_INTRODUCE_SHOPPING_100001");
					mContext.startService(intent);
					//添加类型判断
					if(!StringUtils.isEmpty(token_type)
							&& "anony".equals(token_type))
					{
						startActivity(new Intent(GroupChatAct.this, LoginSpeAct.class));
					}
					else
					{
						Intent intent_u = new Intent(mContext,CreatePreOrderAct.class);//进入预下单页面
						intent_u.putExtra("prod", goods);
						startActivity(intent_u);
						finish();
					}
				}
			});
		}
	}

	// 重新支付
	public void reqGoodsPayOrder(SyGoodsPayInfoModel gpi)
	{
		if(gpi != null && !StringUtils.isEmpty(gpi.getOrderId()))
		{
			if(mApp.isNetworkConnected())
			{
				if(!isLoading)
				{
					isLoading = true;
					RequestParams rParams = null;
					// A skuId containing "discount" selects the ppdo endpoint. All other orders,
					// including those with a null skuId, use pspo.
					if(gpi.getSkuId() != null && gpi.getSkuId().contains("discount"))
						rParams = new RequestParams(http_url + "/god/order/v2/ppdo");
					else
						rParams = new RequestParams(http_url + "/god/order/v2/pspo");
					rParams.addBodyParameter("poid", gpi.getOrderId());
					DialogUtils.showProgress("GroupChatAct",mContext, "", false);
					HttpUtil.getInstance().HttpPost(rParams, reqPayOrderHandler, null, GroupChatAct.this);
				}
				else
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
			else
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Losing window focus while recording finishes the recording, so it does not go on behind
		// another window or dialog.
		if(!hasFocus)
		{
			if(sendMsgpushFmt != null && sendMsgpushFmt.isActiveRecorder())
				sendMsgpushFmt.finishRecorder();//停止录音
		}
	}
}
