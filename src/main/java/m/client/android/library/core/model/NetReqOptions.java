/*
 * Options of one data request, with all flags false and all texts "" by default. connect uses
 * targetServerName and retargetUrl, and requestAndReceiveData uses trCode.
 */
package m.client.android.library.core.model;

import java.io.Serializable;

/** Options of one data request. */
public class NetReqOptions implements Serializable {
    public boolean indicator = false;
    public boolean cancelable = false;
    public boolean dummy = false;
    public boolean encrypt = false;
    public String indicatorMsg = "";
    public String retargetUrl = "";
    public String targetServerName = "";
    public String userData = "";
    public String tagId = "";
    public String trCode = "";
}
