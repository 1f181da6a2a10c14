package net.garrimex.ui.helper;

import android.content.Context;
import android.os.Bundle;

import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the help desk's page where the user picks the order (bill) the bot asked about.
 */
public class SendingBillHelper {

    private static final SendingBillHelper INSTANCE = new SendingBillHelper();

    public static SendingBillHelper getInstance() {
        return INSTANCE;
    }

    public void readyToSelectBill(Context context, BotOrderInfo orderInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("intent_url", orderInfo.getUrl());
        EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
    }
}
