package m.client.android.library.core.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.model.NetReqOptions;

/** Base of the framework's fragment screens; they take their place in the history like the web screens. */
public abstract class AbstractFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHistoryManager.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityHistoryManager.getInstance().remove(this);
        super.onDestroy();
    }

    public abstract void handlingError(String callerServerName, String trCode, String errorCode, String errorMessage, NetReqOptions options);

    public abstract void requestData(String serverName, String trCode, DataHandler data, NetReqOptions options);

    public abstract void responseData(int responseType, String caller, String trCode, String responseData, NetReqOptions options);

    public abstract int getNextClassId();

    public abstract int getClassId();

    public abstract void addClassId();

    public abstract Parameters getParameters();
}
