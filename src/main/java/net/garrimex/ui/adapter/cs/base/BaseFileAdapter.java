/*
 * Binds file-attachment rows in the message list: after the base binding, a FileMessage gets its
 * outer container set up, its attachment box styled and its file name, size and two icons drawn.
 * Tapping the box opens a preview only when the message status is 1, while tapping the download
 * icon always hands the message content to AppInfoUtil.openWithBrowser. The file-name width is
 * worked out from the screen width minus the fixed dp widths of the row's other parts. Icon widths
 * in that sum use the same capped font factor that sizes the icons, so the name fits beside them
 * at any font scale.
 */
package net.garrimex.ui.adapter.cs.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public abstract class BaseFileAdapter extends BaseMsgAdapter {
    public BaseFileAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        // Other message types get only the base binding; the cast below relies on this check.
        if (message instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) message;

            // 根据消息的方向设置整体消息体相关属性
            setupContainerWithActionAndQuotation(holder, message);

            // 设置元素主体信息（非文件名部分），如背景等
            setupAttachmentContainer(holder, fileMessage);

            // 刷新界面
            renderAttachment(holder, fileMessage);
        }
    }

    /**
     * Picks the background by the first matching case: a quoted message gets a translucent
     * icon-colour fill, then agent, then user bubbles. If none match, the background is left
     * unchanged. The click listener is replaced on each bind and captures this message, so a row
     * never previews a message it showed earlier.
     */
    private void setupAttachmentContainer(ViewHolder holder, final FileMessage message) {
        RelativeLayout container = holder.getView(ResResolver.getViewId("garrimex_rl_file_container"));
        if (isCarriedQuotedMessage(message)) {
            container.setBackgroundColor(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.2f));
        } else if (message.isAgentMessage()) {
            container.setBackground(getAdminBackgroundDrawable(isCurrentRtl, false));
        } else if (message.isUserMessage()) {
            container.setBackground(getUserBackgroundDrawable(isCurrentRtl, false));
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than 1 makes the tap do nothing.
                if(message.getMsgStatus() == 1) {
                    PreviewInfo previewInfo = PreviewInfo.get(message.getContent(), message.getFileName());
                    PreviewActivity.startAct(mFragment, previewInfo);
                }
            }
        });

    }

    private void renderAttachment(ViewHolder holder, final FileMessage message) {
        TextView fileNameView = holder.getView(getViewId("garrimex_tv_file_name"));
        // The width cap is set before the text so a long name is held to the space left beside the
        // icons.
        fileNameView.setMaxWidth(this.getRightfulMaxWidthForFileName(message));
        Styles.reRenderTextView(fileNameView, message.getFileName(), Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.8), true, 14);

        TextView fileSizeView = holder.getView(getViewId("garrimex_tv_file_size"));
        Styles.reRenderTextView(fileSizeView, message.getFileSize(), Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.8), true, 14);

        ImageView fileTypeImageView = holder.getView(getViewId("garrimex_iv_file"));
        // The 36 and 23 dp widths here are repeated in getRightfulMaxWidthForFileName, so an icon
        // size change must be made in both places.
        this.renderImageViewWithFixedWidthAndHeight(fileTypeImageView, "garrimex_svg_ic_file", 36, 45);

        ImageView downloadImageView = holder.getView(getViewId("garrimex_iv_download"));
        renderImageViewWithFixedWidthAndHeight(downloadImageView, "garrimex_svg_ic_download", 23, 20);
        downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the container tap, this runs whatever the message status is.
                AppInfoUtil.openWithBrowser(mContext, message.getContent());
            }
        });
    }

    /**
     * Example at font scale 1.0: 10+20+36+20+23+60 = 169 dp are subtracted from the screen width.
     * A visible portrait removes 50 dp more and a quoted message another 20, for 239 dp in all. At
     * font scale 1.5 the icon terms become 46.8 and 29.9 dp, because getScaledSize caps the factor
     * at 1.3.
     */
    protected int getRightfulMaxWidthForFileName(Message message) {
        /* 减去图标宽度等配置 */
        int maxWidth = Styles.getScreenWidth(mContext)
                - dip2px(mContext, 10) // RecyclerView Left + Right Padding
                - dip2px(mContext, 20) // File Container Left Padding
                - dip2px(mContext, getScaledSize(36)) // File Type Icon Width
                - dip2px(mContext, 20) // File Type Icon And File Name Margin Left
                - dip2px(mContext, getScaledSize(23)) // Download Icon Width
                - dip2px(mContext, 60); // Row Container Left Spacer

        /* 减去头像宽度等配置 */
        if (isPortraitVisible()) {
            maxWidth = maxWidth
                    - dip2px(mContext, 40) // Portrait Width
                    - dip2px(mContext, 10); // Spacer
        }

        /* 减去不同类型引用的宽度等配置 */
        if (isCarriedQuotedMessage(message)) {
            maxWidth -= Styles.dpToPx(mContext, 20f);
        }

        return maxWidth;
    }

    /**
     * The ratio is capped at 1.3 but has no lower bound. For example, a font scale of 1.5 turns 36
     * into 46.8, while 0.85 shrinks it to 30.6.
     */
    protected float getScaledSize(float original) {
        float ratio = Math.min(1.3f, ConfigDefaults.StyleConfig.fontScale);
        return original * ratio;
    }

    /**
     * The drawable is built with the configured button colour. The view's existing layout params
     * are changed in place and set back so the new scaled size takes effect.
     */
    protected void renderImageViewWithFixedWidthAndHeight(ImageView imageView, String drawableName, int width, int height) {
        imageView.setImageDrawable(Styles.getClickableDrawable(mContext, drawableName,
                Styles.getColor(ConfigDefaults.StyleConfig.buttonColor), false));
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = dip2px(this.mContext, this.getScaledSize(width));
        params.height = dip2px(mContext, getScaledSize(height));
        imageView.setLayoutParams(params);
    }
}
