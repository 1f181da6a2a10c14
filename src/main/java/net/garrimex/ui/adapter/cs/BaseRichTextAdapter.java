/*
 * Builds Android views for rich chat messages. getRichTextMsg walks the parts of a RichMessage and
 * adds one view for each recognized type code to a vertical LinearLayout: a text view, an image, a
 * video thumbnail or a file attachment. Text views and file-name views are measured and then
 * clamped to a maximum width. That width comes from the screen width, minus fixed dp margins,
 * minus an extra allowance when the portrait setting is on, with icon sizes scaled by a font
 * factor capped at 1.3. Tapping an image, a video or an attachment opens PreviewActivity through
 * the inherited fragment, while the download icon sends the attachment content to a browser.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Subclasses inherit these builders, which rely on the inherited mContext, mFragment, dip2px,
 * getViewId and getMsg.
 */
public abstract class BaseRichTextAdapter extends BaseMsgAdapter {

    public BaseRichTextAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * Creates a wrap-content image with a 3dp top margin. adjustViewBounds keeps the aspect ratio
     * once MediaUtils has scaled the image from the url. Tapping the image previews the same url.
     */
    private View getImageViewFromRichText(String url) {
        ImageView imageView = new ImageView(mContext);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Styles.dpToPx(mContext, 3);
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);
        // The image view is passed as both the target and the view to size, with no completion
        // listener. The video builder below instead sizes against its container and reacts when
        // scaling finishes.
        MediaUtils.scaleImageView(url, imageView, imageView, null);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the image in the preview screen
                PreviewActivity.startAct(
                        mFragment,
                        PreviewInfo.get(url)
                );
            }
        });

        return imageView;
    }

    /**
     * Inflates a fixed 120x150dp box that holds a thumbnail, a play icon, a mask and a loading
     * indicator. The thumbnail is fetched from the video url by a callback. When it has been
     * scaled, the mask and the loading view are hidden and the play icon is shown.
     */
    private View getVideoViewFromRichText(String url) {
        View contentView = View.inflate(mContext, ResResolver.getLayoutId("garrimex_loading_image_view"), null);
        final ImageView imageView = contentView.findViewById(ResResolver.getViewId("garrimex_image_view"));
        final ImageView ivPlay = contentView.findViewById(ResResolver.getViewId("garrimex_iv_play"));

        final View maskView = contentView.findViewById(ResResolver.getViewId("garrimex_v_mask"));
        final View loadingView = contentView.findViewById(ResResolver.getViewId("garrimex_loading_view"));
        final View rootView = contentView;
        // LinearLayout.LayoutParams matches the vertical LinearLayout that getRichTextMsg adds
        // this view to.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(mContext, 120), dip2px(mContext, 150)));
        MediaUtils.getImageForVideo(url, new MediaUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(String imagePath) {
                MediaUtils.scaleImageView(imagePath, imageView, rootView, new MediaUtils.OnImageScaledListener() {
                    @Override
                    public void onImageScaled() {
                        maskView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                });

                // The preview click listener is set only after the thumbnail path has arrived, so
                // the box has no listener from this code until then.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreviewActivity.startAct(
                                mFragment,
                                PreviewInfo.get(url)
                        );
                    }
                });
            }
        });

        return contentView;
    }

    /**
     * Returns null for any message that is not a FileMessage. Otherwise it inflates the attachment
     * layout with the file name, size, file icon and download icon.
     */
    private View getAttachmentViewFromRichText(final Message message) {
        View contentView = null;
        if (message instanceof FileMessage) {
            final FileMessage fileMessage = (FileMessage) message;
            contentView = View.inflate(mContext, ResResolver.getLayoutId("garrimex_layout_rich_text_attachment"), null);

            final View rootView = contentView;
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets the file's content together with its name. The download
                    // icon below uses the content alone.
                    PreviewInfo previewInfo = PreviewInfo.get(fileMessage.getContent(), fileMessage.getFileName());
                    PreviewActivity.startAct(mFragment, previewInfo);
                }
            });

            TextView fileNameView = contentView.findViewById(ResResolver.getViewId("garrimex_tv_file_name"));
            Styles.reRenderTextView(fileNameView, fileMessage.getFileName(), Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.8), true, 14);
            // measure(0, 0) measures with UNSPECIFIED specs, which gives the name's natural width.
            // For example, a natural width of 400px against a 300px limit is set to 300px, so a
            // long name cannot push the icons out of view.
            fileNameView.measure(0, 0);
            ViewGroup.LayoutParams fileNameViewLP = fileNameView.getLayoutParams();
            fileNameViewLP.width = Math.min(fileNameView.getMeasuredWidth(), getRightfulMaxWidthForFileName());
            fileNameView.setLayoutParams(fileNameViewLP);
            Styles.reRenderTextView(contentView.findViewById(ResResolver.getViewId("garrimex_tv_file_size")), fileMessage.getFileSize(), Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.8), true, 14);
            ImageView ivFile = contentView.findViewById(getViewId("garrimex_iv_file"));
            // Icon sizes here (36x45 and 23x20 dp before scaling) should match the 36 and 23
            // subtracted in getRightfulMaxWidthForFileName.
            renderImageViewWithFixedWidthAndHeight(ivFile, "garrimex_svg_ic_file", 36, 45);

            ImageView ivDownload = contentView.findViewById(getViewId("garrimex_iv_download"));
            renderImageViewWithFixedWidthAndHeight(ivDownload, "garrimex_svg_ic_download", 23, 20);
            ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the raw content with the browser instead of the in-app preview.
                    AppInfoUtil.openWithBrowser(mContext, message.getContent());
                }
            });

            contentView.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );

        }

        return contentView;
    }

    private TextView getTextViewFromRichText(String content, boolean isTextViewClickable, boolean isRichTextMsg) {
        // A lone ";" part is blanked only when the rich message has more than one part. A
        // single-part message keeps its ";".
        if (isRichTextMsg && ";".equals(content)) {
            content = "";
        }
        TextView contentTextView = getMsg(content, isTextViewClickable);
        // Measures the natural width and caps it at getRightfulMaxWidthForText(false), so short
        // text stays narrow and long text wraps inside the limit.
        contentTextView.measure(0, 0);
        int contentWidth = Math.min(contentTextView.getMeasuredWidth(), getRightfulMaxWidthForText(false));
        contentTextView.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        return contentTextView;
    }

    /**
     * Builds a vertical layout holding a view for each part of a {@link RichMessage}:
     * text, image, video or file attachment.
     */
    protected View getRichTextMsg(Message message, boolean isClickableForText) {
        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.START);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A message that is not a RichMessage, or one with a null or empty part list, produces an
        // empty layout.
        if (message instanceof RichMessage) {
            List<Message> messageList = ((RichMessage) message).getMessageList();
            if (!ListUtil.isListEmpty(messageList)) {
                for (int i = 0; i < messageList.size(); i++) {
                    Message subMessage = messageList.get(i);
                    int contentType = subMessage.getMsgType();
                    // Each kind accepts two type codes. Any other code adds nothing, and the loop
                    // goes on to the next part.
                    switch (contentType) {
                        // text
                        case 100:
                        case 200:
                            String content = subMessage.getContent();
                            // messageList.size() > 1 is the isRichTextMsg flag that controls the
                            // ";" blanking.
                            TextView contentTextView = getTextViewFromRichText(content, isClickableForText, messageList.size() > 1);

                            // The user check reads the outer message, so every text part of a
                            // user's rich message turns white.
                            if (message.isUserMessage()) {
                                // User messages are rendered in white
                                contentTextView.setTextColor(Color.WHITE);
                            }

                            contentView.addView(contentTextView);
                            break;
                        // image
                        case 103:
                        case 201:
                            View imageView = getImageViewFromRichText(subMessage.getContent());
                            contentView.addView(imageView);
                            break;
                        // video
                        case 104:
                        case 202:
                            View videoImageView = getVideoViewFromRichText(subMessage.getContent());
                            contentView.addView(videoImageView);
                            break;
                        // file
                        case 105:
                        case 204:
                            View attachmentView = getAttachmentViewFromRichText(subMessage);
                            contentView.addView(attachmentView);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return contentView;
    }

    /**
     * Render svg drawable provided with caller's width and height
     */
    protected void renderImageViewWithFixedWidthAndHeight(ImageView imageView, String drawableName, int width, int height) {
        imageView.setImageDrawable(
                Styles.getClickableDrawable(mContext, drawableName, Styles.getColor(ConfigDefaults.StyleConfig.buttonColor), false)
        );

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = dip2px(mContext, getScaledSize(width));
        layoutParams.height = dip2px(mContext, getScaledSize(height));
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * The maximum width to render a {@link Message}
     */
    protected int getRightfulMaxWidthForText(boolean isSourceMessage) {
        // Subtracts 90dp of fixed margins; with ConfigDefaults.SupportConfig.showPortrait another 50dp, and for a source message
        // another 25dp. On a 360dp screen: 270dp, 220dp with ConfigDefaults.SupportConfig.showPortrait, 195dp with both.
        int allowableWidth = Styles.getScreenWidth(mContext) - dip2px(mContext, 10) - dip2px(mContext, 20) - dip2px(mContext, 60);
        if (ConfigDefaults.SupportConfig.showPortrait) {
            allowableWidth -= (dip2px(mContext, 40) + dip2px(mContext, 10));
        }

        if (isSourceMessage) {
            allowableWidth -= (dip2px(mContext, 20) + dip2px(mContext, 5));
        }
        return allowableWidth;
    }

    /**
     * Subtracts margins of 10, 20, 20 and 60dp and the scaled file icon (36) and download icon
     * (23) widths. Each term is converted separately. On a 360dp screen at font scale 1 this
     * leaves about 191dp, or 141dp when showPortrait takes off a further 50dp.
     */
    protected int getRightfulMaxWidthForFileName() {
        int allowableWidth = Styles.getScreenWidth(mContext)
                - dip2px(mContext, 10) - dip2px(mContext, 20)
                - dip2px(mContext, getScaledSize(36))
                - dip2px(mContext, 20) - dip2px(mContext, getScaledSize(23)) - dip2px(mContext, 60);

        if (ConfigDefaults.SupportConfig.showPortrait) {
            allowableWidth -= (dip2px(mContext, 40) + dip2px(mContext, 10));
        }

        return allowableWidth;
    }

    /**
     * The factor ConfigDefaults.StyleConfig.fontScale is capped at 1.3, so 36 becomes at most 46.8.
     */
    protected float getScaledSize(float size) {
        // The factor has no lower bound, so a font scale below 1 shrinks sizes: at 0.85, 36
        // becomes 30.6.
        return size * Math.min(1.3f, ConfigDefaults.StyleConfig.fontScale);
    }
}
