/*
 * Backs a RecyclerView of scanned Bluetooth devices, with one Devicemodel for each distinct
 * address. add and update change the list and then rebind every row through refresh. Each row's
 * button reports its click with the row's current adapter position. get turns that position back
 * into the Devicemodel, or into null when the position no longer exists.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.briteren.lib.shbluetooth.R;

/** The test screen's list of found devices; a row's button connects to it. */
public class BleDeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    public interface OnDeviceClickListner {
        void onClicked(View view, int position);
    }

    /**
     * Insertion order is row order, and no two entries share an address.
     */
    private final List<Devicemodel> items = new ArrayList<>();
    private OnDeviceClickListner listener;

    public void setOnDeviceClickListner(OnDeviceClickListner listener) {
        this.listener = listener;
    }

    /** Adds a device once, by address. */
    public void add(BluetoothDevice device) {
        // A device seen again in a later scan result matches by address and adds no row.
        if (indexOf(device) < 0) {
            items.add(new Devicemodel(device));
            refresh();
        }
    }

    public void update(int state, BluetoothDevice device) {
        int i = indexOf(device);
        // A device not added yet is ignored, so add must come first.
        if (i >= 0) {
            items.get(i).setState(state);
            refresh();
        }
    }

    public void refresh() {
        // Rebinds all rows, since the list does not track which row changed.
        notifyDataSetChanged();
    }

    public Devicemodel get(int position) {
        // A stale position or -1 gives null instead of an index exception.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    private int indexOf(BluetoothDevice device) {
        for (int i = 0; i < items.size(); i++) {
            // Two BluetoothDevice objects match when their addresses match, even if they are
            // different instances.
            if (items.get(i).getDevice().getAddress().equals(device.getAddress())) return i;
        }
        return -1;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ble_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        Devicemodel model = items.get(position);
        holder.tvName.setText(model.getDevice().getName());
        holder.tvAddress.setText(model.getDevice().getAddress());
        // The caption is the state as BLEManager names it; a new Devicemodel starts at state 0.
        holder.btn.setText(BLEManager.getStatusToString(model.getState()));
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is clicked, not when the row is bound, so
                // it follows rows that moved since. It can be -1, which get turns into null.
                if (listener != null) listener.onClicked(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
