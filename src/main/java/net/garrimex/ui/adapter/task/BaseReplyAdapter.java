/*
 * Binds shared parts of a chat message row: the sender portrait, the timestamp and the retry
 * control, plus an image thumbnail for file messages. The generic convert(Object) entry point
 * casts each item to Message and hands it to the typed overload, which subclasses can override.
 * Both binding paths look up views by resource name through ResResolver. They rely on the
 * inherited mContext and mFragment.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public abstract class BaseReplyAdapter extends net.garrimex.ui.adapter.cs.BaseRichTextAdapter implements net.garrimex.core.ui.adapter.ItemViewDelegate {

	public BaseReplyAdapter(Context context, Fragment fragment) {
		super(context, fragment);
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void convert(ViewHolder holder, Object item, int position) {
		// The cast throws ClassCastException if the list holds anything other than a Message.
		convert(holder, (Message) item, position);
	}

	public void convert(ViewHolder holder, Message message, int position) {
		ImageView ivPortrait = holder.getView(ResResolver.getViewId("garrimex_iv_portrait"));

		boolean isAgent = message.isAgentMessage();

		// Agent messages use the agent avatar and the admin icon name; every other message uses
		// the user pair.
		String portraitUrl = isAgent ? ConfigDefaults.SupportConfig.agentAvatar : ConfigDefaults.SupportConfig.userAvatar;
		String iconName = isAgent ? "garrimex_svg_portrait_admin" : "garrimex_svg_portrait_user";

		Styles.loadIcon(ivPortrait, portraitUrl, true, iconName, false);

		// Time
		TextView tvTime = holder.getView(ResResolver.getViewId("garrimex_tv_time"));
		String timeText = DateFormatUtil.dateFormat(message.getTimestamp(), null);
		// The timestamp is drawn at size 12 in the configured icon colour at 30% opacity.
		Styles.reRenderTextView(tvTime, timeText, Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.3), true, 12);

		View retryView = holder.getView(ResResolver.getViewId("garrimex_iv_msg_retry"));
		// Layouts without a retry view skip this block. The listener is attached in every case,
		// but a GONE view receives no clicks.
		if (retryView != null) {
			// status 3 marks a message that failed to send
			retryView.setVisibility(message.getMsgStatus() == 3 ? View.VISIBLE : View.GONE);
			retryView.setOnClickListener(getFileRetryListener(position, message));
		}
	}

	protected void loadUpImageView(ViewHolder holder, final FileMessage fileMessage) {
		final GarriMexLoadingImageView imageView = holder.getView(ResResolver.getViewId("garrimex_iv_holder"));
		imageView.loadIntoImageView(mContext, fileMessage);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during loading are ignored, so the preview only opens once the image has
				// loaded.
				if (imageView.isLoading()) {
					return;
				}
				// The preview is launched from mFragment, using the message content.
				PreviewActivity.startAct(mFragment, PreviewInfo.get(fileMessage.getContent()));
			}
		});
	}

}
