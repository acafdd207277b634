/*
 * TextView subclass that colours part of its text with one fixed foreground colour, either the
 * first regex match of a keyword or an explicit index range. Each call rebuilds plain text from
 * getText(), so earlier highlights are dropped and at most one span exists at a time.
 */
package cn.com.landeto.paituo.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于创建部分文字高亮显示的textview
 *
 */
public class ZenvatraTextView extends TextView {
	/*颜色*/
	private int color = 0xFF6E901F;

	public ZenvatraTextView(Context context) {
		super(context);
	}

	public ZenvatraTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 高亮关键字（只高亮第一个匹配）
	 */
	public void highlight(String keyWord) {
		if (keyWord == null)
			return;
		String temp = getText().toString();
		SpannableStringBuilder spannable = new SpannableStringBuilder(temp);
		// The keyword is a regular expression, so characters like . or * act as metacharacters,
		// and an invalid pattern throws PatternSyntaxException.
		Pattern p = Pattern.compile(keyWord);
		Matcher m = p.matcher(temp);
		if (m.find()) {
			CharacterStyle span = new ForegroundColorSpan(color);
			spannable.setSpan(span, m.start(), m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Text is reset even with no match, which clears any earlier span: keyword "x" on "abc"
		// leaves plain abc.
		setText(spannable);
	}
	
	/**
	 * 高亮指定区间
	 * @param start 开始（包括）
	 * @param end 结束（不包括）
	 */
	public void highlight(int start, int end) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(
				getText().toString());
		CharacterStyle span = new ForegroundColorSpan(color);
		// start is inclusive and end exclusive; setSpan throws if end < start or either lies
		// outside the text, as (2,5) does on "abc".
		spannable.setSpan(span, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spannable);
	}
}
