/*
 * Shows one ticket page per FamilyInfo entry, with the holder name and the ticket type. Each
 * inflated item is forced to the full parent height, and binding appends a formatted birth date to
 * names other than the literal "본인".
 */
package com.google.zxing.client.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telletra.spb_android.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {

    /**
     * Held by reference, so the item count and the bound text follow that list.
     */
    private final List<CaptureActivity4.FamilyInfo> ticketList;

    public ViewPagerAdapter(List<CaptureActivity4.FamilyInfo> ticketList) {
        this.ticketList = ticketList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Forces full parent height whatever item_ticket declares.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Names other than "본인" get the birth date appended, e.g. birth "20010305" shows as
            // the name followed by "(2001.03.05)".
            if (!ticketList.get(position).getUserName().equals("본인")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("(yyyy.MM.dd)", Locale.getDefault());
                String date = dateFormat.format(sdf.parse(ticketList.get(position).getBirth()));
                holder.tv_userType.setText(ticketList.get(position).getUserName() + date);
            } else {
                holder.tv_userType.setText(ticketList.get(position).getUserName());
            }

            holder.tv_ticketType.setText(ticketList.get(position).getTicketType());
        } catch (Exception e) {
            e.getMessage();
            // An unreadable birth date shows the name alone, so no earlier entry's texts remain.
            holder.tv_userType.setText(ticketList.get(position).getUserName());
            holder.tv_ticketType.setText(ticketList.get(position).getTicketType());
        }
    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }

    /**
     * Caches the two text views so each bind skips the lookup.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_userType;
        TextView tv_ticketType;

        ViewHolder(View itemView) {
            super(itemView);
            tv_userType = itemView.findViewById(R.id.userType);
            tv_ticketType = itemView.findViewById(R.id.ticketType);
        }
    }
}
