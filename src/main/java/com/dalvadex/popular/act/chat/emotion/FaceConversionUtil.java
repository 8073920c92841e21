/*
 * Maps face tokens (bracketed text) to numeric ids and draws matching tokens in text as ImageSpans
 * of drawable emoji_<id>, 20dp square. The map is filled from the GROUP_EXPRESSION config by
 * getFileText and by each addFace call. getExpressionString only replaces tokens already in the
 * map, so one of those has to run before text is shown for faces to appear; unknown tokens stay
 * plain text. Everything goes through one lazily created instance, so the map is shared.
 */
package com.dalvadex.popular.act.chat.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.group.expression.Expression;
import com.dalvadex.popular.model.group.expression.ExpressionEmos;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 小表情: 文字里的 "[微笑]" 这类字符换成表情图片 (drawable emoji_&lt;id&gt;)
 */
public class FaceConversionUtil {
	private static FaceConversionUtil instance;
	/**
	 * Matches a bracketed run with no inner brackets: "[a][b]" gives two matches, and "[[x]]"
	 * matches only "[x]".
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	/** 表情字符 -> 表情 id */
	private Map<String, Integer> faceIds = new ConcurrentHashMap<String, Integer>();

	/**
	 * Synchronized so two first calls cannot each create an instance with its own map.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** 从配置 GROUP_EXPRESSION 读出小表情 (没有图标的那组) 的字符表 */
	public void getFileText(Context context) {
		// With no config row, or JSON that parses to null, the map keeps whatever it already held.
		String json = SyConfigDao.getData(MyApp.getInstance().db, "GROUP_EXPRESSION");
		if (json == null) {
			return;
		}
		List<ExpressionEmos> groups = DataGson.getInstance().fromJson(json, new TypeToken<List<ExpressionEmos>>() {
		}.getType());
		if (groups == null) {
			return;
		}
		for (ExpressionEmos group : groups) {
			// Only groups without an img are read; an entry with a null character is skipped, and
			// a repeated character keeps the id read last.
			if (group.getImg() == null && group.getEmos() != null) {
				for (Expression e : group.getEmos()) {
					if (e.getCharacter() != null) {
						faceIds.put(e.getCharacter(), e.getId());
					}
				}
			}
		}
	}

	/** 一个表情字符显示成表情图片 */
	public SpannableStringBuilder addFace(Context context, int imgId, String spannableString) {
		// Registering the token here lets getExpressionString later draw the same token as this
		// image.
		faceIds.put(spannableString, imgId);
		SpannableStringBuilder sb = new SpannableStringBuilder(spannableString);
		Drawable d = faceDrawable(context, imgId);
		if (d != null) {
			// The span covers the whole token; if no drawable exists the token is returned as
			// plain text.
			sb.setSpan(new ImageSpan(d), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	/** 把文字里认得的表情字符都换成图片 */
	public SpannableString getExpressionString(Context context, String str) {
		// Null text is treated as empty, giving an empty span string.
		SpannableString ss = new SpannableString(str == null ? "" : str);
		Matcher m = FACE.matcher(ss);
		while (m.find()) {
			Integer id = faceIds.get(m.group());
			Drawable d = id != null ? faceDrawable(context, id) : null;
			if (d != null) {
				ss.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	private Drawable faceDrawable(Context context, int id) {
		int res = context.getResources().getIdentifier("emoji_" + id, "drawable", context.getPackageName());
		if (res == 0) {
			return null;
		}
		Drawable d = context.getResources().getDrawable(res);
		// Size is 20dp in pixels: density 2.0 gives 40 px, 1.5 gives 30 px.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		d.setBounds(0, 0, size, size);
		return d;
	}
}
