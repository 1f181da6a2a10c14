/*
 * Fetches the valid bulletins and marks the whole fetched list as read. It then picks the ones for
 * the popup and, if any remain, opens the pager dialog on the UI thread at the first bulletin.
 */
package net.garrimex.ui.helper;

import android.app.Activity;

import java.util.List;

import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.localize.data.BulletinDataHelper;
import net.garrimex.data.model.init.AnnouncementEntity;

/**
 * The bulletin popup on the server's push: the valid bulletins not shown before, reported as
 * viewed.
 */
public class AnnouncementDialogHelper {

    public static void showAnnouncementDialog(final Activity activity) {
        BulletinDataHelper.INSTANCE.fetchValidBulletins(new BulletinDataHelper.BulletinDataCallback() {
            @Override
            public void onSuccess(List<AnnouncementEntity> bulletins) {
                BulletinDataHelper.INSTANCE.markBulletinsAsRead(bulletins);
                // Taken after marking, from the same fetched list; an empty result ends here with
                // no popup.
                final List<AnnouncementEntity> unread = BulletinDataHelper.INSTANCE.takeUnreadBulletinsForPopup(bulletins);
                if (unread.isEmpty()) {
                    return;
                }
                ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread just before showing, so a pager already open is
                        // not stacked with a second one.
                        if (!AnnouncementPagerDialogHelper.isAnyShowing()) {
                            AnnouncementPagerDialogHelper.show(activity, unread, 0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String url, int errorCode, String errorMsg) {
            }
        });
    }
}
