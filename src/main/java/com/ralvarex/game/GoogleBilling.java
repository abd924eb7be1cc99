/*
 * Looks up a Play product's currency and price through PlayBilling and reports the answer to
 * SDKManager.sWrapper with onQueryGooglePriceResult. One shared instance serves all queries, and
 * SDKManager.create must already have run.
 */
package com.ralvarex.game;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import playbilling.PlayBilling;

/**
 * Asks Google Play's billing for a product's currency and price, and hands the answer to the
 * running SDKWrapper.
 */
public class GoogleBilling {
    private static final GoogleBilling sInstance = new GoogleBilling();

    public static GoogleBilling getInstance() {
        return sInstance;
    }

    public void getCurrencyPrice(final String gid) {
        PlayBilling.queryProduct(gid, (responseCode, debugMessage, currencyCode, price) -> {
            String trace = String.valueOf(responseCode);
            // Any non-OK code reports "fail" with empty info, keeps the debug message, and still
            // passes the code as trace.
            if (responseCode != PlayBilling.OK) {
                SDKManager.sWrapper.onQueryGooglePriceResult("fail", debugMessage, trace, "");
                return;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("gid", gid);
            info.put("currency", currencyCode);
            // The price is passed on exactly as the listener gave it, as a string such as "4.99".
            info.put("price", price);
            SDKManager.sWrapper.onQueryGooglePriceResult("success", "", trace, new JSONObject(info).toString());
        });
    }
}
