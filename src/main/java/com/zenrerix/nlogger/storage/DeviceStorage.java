/*
 * Ensures a device id is stored: when the resource manager has none, a background task fetches the
 * advertising id, falls back to a random UUID if that yields nothing, and writes the result back
 * to the resource manager.
 */
package com.zenrerix.nlogger.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenrerix.nlogger.commons.ConsoleLog;
import com.zenrerix.nlogger.commons.utils.RandomUtils;
import com.zenrerix.nlogger.manager.ResourceManager;

public class DeviceStorage extends Storage {
    private ResourceManager resourceManager;

    public DeviceStorage(Context context, ResourceManager resourceManager) {
        super(context, Type.DEVICE);
        this.resourceManager = resourceManager;
    }

    public void init() {
        if (resourceManager.deviceId().isEmpty()) {
            // The write happens later on the AsyncTask thread, so deviceId can still be empty
            // right after init returns.
            updateDeviceId();
        }
    }

    private void updateDeviceId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String deviceId = "";
                try {
                    deviceId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (NoClassDefFoundError e) {
                    ConsoleLog.debug("구글 광고 ID를 가져오지 못했습니다. 앱모듈에 다음 디펜던시를 추가하시기 바랍니다.\n" +
                            "implementation 'com.google.android.gms:play-services-ads:16.0.0'");
                } catch (Exception e) {
                    ConsoleLog.debug("구글 광고 ID를 가져오지 못했습니다.\n" +
                            "이유: " + (e.getMessage() != null ? e.getMessage() : "정보 없음"));
                }

                deviceId = deviceId.isEmpty() ? RandomUtils.generateUuid() : deviceId;
                resourceManager.deviceId(deviceId);
            }
        });
    }

}
