/*
 * Pager adapter that shows one QR code image per ticket. Each page is a bare ImageView, reused
 * through a ViewHolder kept in the view's tag. On every bind the QR bitmap is built again from the
 * ticket's number at a fixed on-screen size.
 */
package com.garrarex.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrarex.android.entity.Ticket;
import com.garrarex.android.ui.widget.salvage.RecyclingPagerAdapter;
import com.garrarex.android.util.QRUtil;

import java.util.List;

public class OrderQRCodeAdapter extends RecyclingPagerAdapter {

    private List<Ticket> mTickets;
    private Context mContext;

    public OrderQRCodeAdapter(List<Ticket> tickets, Context context) {
        mTickets = tickets;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        Ticket ticket = mTickets.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // A new page is just the ImageView itself, so the holder's field and the view returned
            // to the pager are the same object.
            convertView = holder.imageView = new ImageView(mContext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setImageBitmap(setupQRCode(
                ticket.getId(), ticket.getCellphone(), ticket.getNumber()));
        return convertView;
    }

    @Override
    public int getCount() {
        return mTickets.size();
    }

    private Bitmap setupQRCode(String ticketId, String ticketPhone, String ticketNo) {
        // 240 density-independent pixels are converted with the system display density: at density
        // 2.0 this gives 480, and the int cast truncates any fraction. The ticket number and this
        // pixel size are what QRUtil.createImage receives.
        int imgSize = (int) (240 * Resources.getSystem().getDisplayMetrics().density);
        return QRUtil.createImage(ticketNo, imgSize);
    }

    private static class ViewHolder {
        ImageView imageView;
    }
}
