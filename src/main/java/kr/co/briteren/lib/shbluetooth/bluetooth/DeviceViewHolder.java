/*
 * A RecyclerView holder that looks up a device row's name label, address label and connected
 * button once, so binding code can reuse them.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.briteren.lib.shbluetooth.R;

class DeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView tvName;
    public TextView tvAddress;
    public Button btn;

    public DeviceViewHolder(final View itemView) {
        super(itemView);

        tvName = itemView.findViewById(R.id.tv_device_name);
        tvAddress = itemView.findViewById(R.id.tv_device_address);
        btn = itemView.findViewById(R.id.btn_device_connected);
    }
}
