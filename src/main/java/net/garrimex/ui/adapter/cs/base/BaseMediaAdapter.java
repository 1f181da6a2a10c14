/*
 * Binds image and video rows: after the base binding, a FileMessage has its retry button hidden
 * and its loading view tagged with the message, then the code branches on status. Statuses 4 and 2
 * reset the loading view, and status 3 stops loading and shows a retry button. Any other status
 * loads an image, or a video that already has a thumbnail, at once. Otherwise the thumbnail is
 * prepared on a background pool and loadUpImageView is posted back to the UI thread.
 */
package net.garrimex.ui.adapter.cs.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ResResolver;

public abstract class BaseMediaAdapter extends BaseMsgAdapter {
    /**
     * Each adapter instance owns its own cached pool, whose idle threads are reused for later
     * thumbnail work.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    public BaseMediaAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public void convert(final ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        if (message instanceof FileMessage) {
            final FileMessage fileMessage = (FileMessage) message;

            // 根据消息的方向设置整体消息体相关属性
            setupContainerWithActionAndQuotation(holder, message);

            // Hidden up front so that only status 3 leaves it visible.
            holder.setVisible(getViewId("garrimex_iv_msg_retry"), false);
            final GarriMexLoadingImageView loadingLayout = holder.getView(ResResolver.getViewId("garrimex_iv_holder"));
            // Marks the row with its message, so a frame decoded for an earlier one is not shown.
            loadingLayout.setTag(fileMessage);

            // These statuses skip image loading entirely.
            if (fileMessage.getMsgStatus() == 4 || fileMessage.getMsgStatus() == 2) {
                loadingLayout.resetStatus();
                return;
            }

            if (fileMessage.getMsgStatus() == 3) {
                loadingLayout.updateLoadingStatus(false);
                holder.setVisible(getViewId("garrimex_iv_msg_retry"), true);
                // The listener carries this bind's position and message.
                holder.setOnClickListener(getViewId("garrimex_iv_msg_retry"), getFileRetryListener(position, message));
                return;
            }

            // 设置 ImageView, 如果是视频消息，则需要等待异步解码帧
            if (fileMessage.isImageMessage() || fileMessage.getVideoThumbnail() != null) {
                loadUpImageView(holder, fileMessage);
            } else {
                if (mExecutorService != null) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 实际耗时的操作
                            fileMessage.prepareVideoThumbnail();

                            // setImage 必须在 UI Thread
                            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                                GarriMexLog.e("You cannot start a load for a destroyed activity, interrupt current invoke.");
                                return;
                            }
                            ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread, comparing by identity with the tag
                                    // set in this bind. If the row was rebound while decoding, the
                                    // stale frame is dropped and the newer bind handles its own
                                    // message.
                                    if (loadingLayout.getTag() == fileMessage) {
                                        loadUpImageView(holder, fileMessage);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }


}
