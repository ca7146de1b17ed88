/*
 * Abstract base for the framework's FragmentActivity screens. It holds no state of its own; it
 * only declares the network request, response and error callbacks, a Parameters accessor and three
 * class id methods, all of which subclasses implement.
 */
package m.client.android.library.core.view;

import androidx.fragment.app.FragmentActivity;

import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.model.NetReqOptions;

/** Base of the framework's native fragment screens; they are not web screens, so they stay out of the history. */
public abstract class AbstractFragmentActivity extends FragmentActivity {
    public abstract void handlingError(String callerServerName, String trCode, String errorCode, String errorMessage, NetReqOptions options);

    public abstract void requestData(String serverName, String trCode, DataHandler data, NetReqOptions options);

    public abstract void responseData(int responseType, String caller, String trCode, String responseData, NetReqOptions options);

    public abstract int getNextClassId();

    public abstract int getClassId();

    public abstract void addClassId();

    public abstract Parameters getParameters();
}
