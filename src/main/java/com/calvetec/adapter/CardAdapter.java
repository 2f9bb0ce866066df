/*
 * Shows a fixed set of four cards, each pairing a drawable icon with a string array that supplies
 * title, subtitle and button text, and reports taps on a card's ripple view through
 * CardClickListener. The item count comes from iconRes, so iconRes and labelArrayRes must stay the
 * same length and in matching order. On every bind the icon is decoded afresh, painted into a
 * rounded-corner bitmap and then cut short on the right by the corner radius.
 */
package com.calvetec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.battery.R;
import com.nl.ripple.layout.RippleView;

public final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Indexed directly by adapter position.
     */
    private int[] iconRes = {R.drawable.card_icon_first,
            R.drawable.card_icon_second,
            R.drawable.card_icon_third,
            R.drawable.card_icon_fourth};
    /**
     * Each array must hold at least three strings: the title, the subtitle and the button label,
     * in that order.
     */
    private int[] labelArrayRes = {R.array.card_texts_first,
            R.array.card_texts_second,
            R.array.card_texts_third,
            R.array.card_texts_fourth};
    /**
     * Holds only the array of the card bound most recently; every bind overwrites it.
     */
    private String[] labels;
    /**
     * Corner radius in pixels read in the constructor; it is also the width trimmed from each
     * icon's right edge.
     */
    private int cornerRadius = 0;
    CardClickListener listener;

    public CardAdapter(Context context) {
        this.context = context;
        this.cornerRadius = this.context.getResources().getDimensionPixelOffset(R.dimen.card_corner_radius);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.card_item, viewGroup, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CardViewHolder viewHolder = (CardViewHolder) holder;

        //设置icon
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconRes[position]);
        //裁剪掉一部分
        int rdius = cornerRadius;
        int w = iconBitmap.getWidth();
        int h = iconBitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the corners cut away by the mask can be
        // transparent.
        Bitmap outBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outBitmap);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The rounded rectangle acts as a mask: with SRC_IN, the icon drawn next keeps only the
        // pixels inside it, so the corners come out transparent.
        canvas.drawRoundRect(rectF, rdius, rdius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(iconBitmap, null, rect, paint);

        // The decoded source is not needed once it has been painted into outBitmap.
        iconBitmap.recycle();
        //对这个outPutMap进行裁剪
        Bitmap shapeBitmap = Bitmap.createBitmap(outBitmap, 0, 0, w - rdius, h);
        // Only the left w - radius columns of outBitmap are shown, so the right-hand rounded
        // corners are cut off; a 200 px wide icon with radius 16 shows 184 px.
        viewHolder.icon.setImageBitmap(shapeBitmap);

        //设置Title,subTitle,以及button文本
        labels = context.getResources().getStringArray(labelArrayRes[position]);
        viewHolder.title.setText(labels[0]);
        viewHolder.subtitle.setText(labels[1]);
        viewHolder.actionButton.setText(labels[2]);
        // The position is read from the holder at tap time, not captured at bind time, so the
        // index reported is the one the holder has when tapped.
        viewHolder.ripple.setOnRippleClickListener(new RippleView.OnRippleClickListener() {
            @Override
            public final void onRippleClick() {
                int p = viewHolder.getPosition();
                if (listener != null) {
                    listener.onItemClick(p);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        // The count is the length of the icon table, four entries.
        return iconRes.length;
    }

    public final void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    public interface CardClickListener {
        public void onItemClick(int index);
    }

    /**
     * Caches the card's icon, texts, button and ripple view, looked up once per inflated card.
     */
    final class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, subtitle;
        Button actionButton;
        RippleView ripple;

        public CardViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.card_icon);
            title = (TextView) itemView.findViewById(R.id.card_title);
            subtitle = (TextView) itemView.findViewById(R.id.card_subtitle);
            actionButton = (Button) itemView.findViewById(R.id.card_action);
            ripple = (RippleView) itemView.findViewById(R.id.card_ripple);
        }
    }
}
