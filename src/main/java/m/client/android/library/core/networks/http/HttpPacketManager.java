/*
 * Shared single registry that maps a sequence number to the details of one request in flight.
 * putPacketInfo stores the record and returns its key. Response handling later reads the trCode,
 * options, callback name and caller by that key, dismisses the dialog with removeProgressDialog
 * and drops the record with removePacketInfo. A ConcurrentHashMap and an AtomicInteger let request
 * threads and the UI thread share it without locks.
 */
package m.client.android.library.core.networks.http;

import android.app.ProgressDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import m.client.android.library.core.model.NetReqOptions;

/**
 * Keeps each data request in flight under a packet sequence number (sent to the server as screen_id): its trCode,
 * options, callback name, progress dialog and calling activity, until its answer or error has been handled.
 */
public class HttpPacketManager {
    private static final HttpPacketManager instance = new HttpPacketManager();

    private static class Packet {
        String trCode;
        NetReqOptions options;
        String callBackFunctionName;
        ProgressDialog progress;
        Object caller;
    }

    /**
     * An entry stays until removePacketInfo or clearAllPacketInfo is called; every getter returns
     * null for a removed or unknown seq.
     */
    private final Map<Integer, Packet> packets = new ConcurrentHashMap<>();
    private final AtomicInteger lastSeq = new AtomicInteger();

    public static HttpPacketManager getInstance() {
        return instance;
    }

    /** Stores a request; otherInfos is the name of the page's callback for the answer. */
    public int putPacketInfo(String trCode, NetReqOptions options, String otherInfos, ProgressDialog progress, Object caller) {
        Packet packet = new Packet();
        packet.trCode = trCode;
        packet.options = options;
        packet.callBackFunctionName = otherInfos;
        packet.progress = progress;
        packet.caller = caller;
        // Keys start at 1 and grow by one per call, so two live packets never share a key until
        // the int counter wraps.
        int seq = lastSeq.incrementAndGet();
        packets.put(seq, packet);
        return seq;
    }

    public Object getTrCode(int seq) {
        Packet packet = packets.get(seq);
        return packet == null ? null : packet.trCode;
    }

    public Object getCallerObject(int seq) {
        Packet packet = packets.get(seq);
        return packet == null ? null : packet.caller;
    }

    public String getCallBackFunctionName(int seq) {
        Packet packet = packets.get(seq);
        return packet == null ? null : packet.callBackFunctionName;
    }

    public NetReqOptions getNetworkOptions(int seq) {
        Packet packet = packets.get(seq);
        return packet == null ? null : packet.options;
    }

    public void removeProgressDialog(int seq) {
        Packet packet = packets.get(seq);
        if (packet != null && packet.progress != null) {
            packet.progress.dismiss();
            // Clearing the field turns a second call for the same seq into a no-op instead of a
            // second dismiss.
            packet.progress = null;
        }
    }

    public void removeAllProgressDialog() {
        // Iterating a ConcurrentHashMap key set tolerates packets being added or removed at the
        // same time.
        for (int seq : packets.keySet()) {
            removeProgressDialog(seq);
        }
    }

    public void removePacketInfo(int seq) {
        packets.remove(seq);
    }

    public void clearAllPacketInfo() {
        // Dialogs are dismissed first because once the records are cleared nothing here refers to
        // them any more.
        removeAllProgressDialog();
        packets.clear();
    }
}
