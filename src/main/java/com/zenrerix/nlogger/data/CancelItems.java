/*
 * Builds an order-cancel log entry whose body holds the given product maps and sends it as a JSON
 * POST to nlog/order/cancel under the URL from makeUrl. The constructor fills the body once, so
 * send can run later, for example from a queue consumer.
 */
package com.zenrerix.nlogger.data;

import com.zenrerix.nlogger.commons.ConsoleLog;
import com.zenrerix.nlogger.commons.HttpRequester;
import com.zenrerix.nlogger.commons.utils.JsonUtils;
import com.zenrerix.nlogger.manager.ResourceManager;

import java.util.List;
import java.util.Map;

public class CancelItems extends Log {
    public CancelItems(final ResourceManager resourceManager,
                final List<Map<String, String>> productList,
                final boolean useHttps) {
        super(resourceManager, useHttps);
        update(productList);
    }

    private void update(final List<Map<String, String>> productList) {
        // The inherited update() runs first, then body is emptied before the list is added, so no
        // earlier entries mix with this product list.
        update();
        body.clear();
        body.addAll(productList);
    }

    @Override
    public String getPath() {
        return "nlog/order/cancel";
    }

    @Override
    public boolean send() {
        final String logUrl = makeUrl();
        final String postData = JsonUtils.toJsonString(body, true);
        ConsoleLog.debug("CANCEL ITEMS: " + logUrl + " " + postData);
        return HttpRequester.post(logUrl, postData).success;
    }
}
