package cn.com.landeto.paituo.main;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面：私信和通知两个标签页。
 */
public class MessageActivity extends RootActivity {
	private static List<MessageTabOnClickListener> listeners = new ArrayList<MessageTabOnClickListener>();

	/** 标签切换时通知各标签页：1 私信，2 通知 */
	public interface MessageTabOnClickListener {
		void onTabSelectedChanged(int type);
	}

	public static void setOnMessageTabClickListener(MessageTabOnClickListener listener) {
		listeners.add(listener);
	}
}
