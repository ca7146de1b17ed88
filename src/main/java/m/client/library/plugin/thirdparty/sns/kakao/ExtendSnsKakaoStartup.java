/*
 * Activity that turns its launch URI's query parameters into a JSON string, stores it as the
 * KAKAO_DATA variable through CommonLibUtil, and then either closes or runs app initialisation.
 */
package m.client.library.plugin.thirdparty.sns.kakao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;

import org.json.JSONObject;

public class ExtendSnsKakaoStartup extends Activity {
    /**
     * The handler singleton is fetched at construction and used only for processAppInit.
     */
    private CommonLibHandler commLibHandle = CommonLibHandler.getInstance();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        JSONObject kakaoData = null;
        if (intent != null) {
            try {
                // Copy every query parameter of the launch URI into a JSON object
                Uri data = getIntent().getData();
                if (data != null) {
                    kakaoData = new JSONObject();
                    // A URI ending ?a=1&b=2 gives {"a":"1","b":"2"}; for a repeated key
                    // getQueryParameter keeps only the first value.
                    for (String key : data.getQueryParameterNames()) {
                        kakaoData.put(key, data.getQueryParameter(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a URI, KAKAO_DATA keeps whatever value it already had.
        if (kakaoData != null) {
            CommonLibUtil.setVariable("KAKAO_DATA", kakaoData.toString());
        }
        // App already running: just close; otherwise start the app normally
        if (ActivityHistoryManager.getInstance().getActivityHistoryCount() > 1) {
            finish();
        } else {
            commLibHandle.processAppInit(this);
        }
    }
}
