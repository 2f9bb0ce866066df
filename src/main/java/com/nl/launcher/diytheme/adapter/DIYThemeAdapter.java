/*
 * Drives a RecyclerView grid for a DIY theme screen that lists wallpapers, theme icon sets or
 * decorations, chosen by the showType string. Position 0 is a header and position 1 is a text tile
 * ("Local" for wallpapers, "None" otherwise). In decorate mode, position 2 shows the current
 * theme's back icon when that theme has decorations. Data items follow at an offset of 2 or 3, and
 * getItemCount, getItemViewType and onBindViewHolder must agree on it. Clicks move one highlight,
 * the diy_selected view, between holders before the registered OnItemClickListener is called.
 * setData swaps the list and mode, clears the click state and schedules a full refresh through a
 * Handler.
 */
package com.nl.launcher.diytheme.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welrovan.nl.R;
import com.nl.launcher.diytheme.holder.CommonHolder;
import com.nl.launcher.diytheme.holder.HeaderViewHolder;
import com.nl.launcher.diytheme.model.DecorateBean;
import com.nl.launcher.diytheme.model.ThemeIconBeans;
import com.nl.launcher.diytheme.ui.DIYThemeView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nl.launcher.diytheme.util.DIYUtils;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.util.FileUtils;
import com.nl.launcher.util.FileUtil;

import java.util.List;

public final class DIYThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener mListener;
    /**
     * Holds WallpaperInfo, ThemeIconBeans or DecorateBean entries depending on showType; binding
     * casts each entry to the type of the current mode, so a list must be passed together with its
     * matching mode.
     */
    private List datas;
    private View mHeaderView;
    private String showType = "android.permission-group.WALLPAPER";
    /**
     * The refresh runs later on the looper of the thread that built the adapter, not inside
     * setData. Because of this, the click fields that setData resets after posting the message are
     * already cleared when rows are rebound.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            DIYThemeAdapter.this.notifyDataSetChanged();
            return false;
        }
    });
    /**
     * Per-mode selection stored as adapter positions, with -1 meaning none. setData clears only
     * the decorate value, so a wallpaper or icon choice is highlighted again when that mode's list
     * is shown.
     */
    private int curSelectedWallpaper = -1;
    private int curSelectedThemeIcon = -1;
    private int curSelectedDecorate = -1;
    /**
     * The holder currently showing the highlight and its position. A lastClickItem of -1 means no
     * click since the last setData; binding then falls back to the curSelected value of the
     * current mode.
     */
    private RecyclerView.ViewHolder lastClickholder = null;
    private int lastClickItem = -1;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The constructor posts no refresh; the first layout pass binds straight from these values.
     */
    public DIYThemeAdapter(List datas, String showType, Context context) {
        this.datas = datas;
        this.showType = showType;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public final void setData(List datas, String showType) {
        this.datas = datas;
        this.showType = showType;
        // Only posts the refresh; the state changes below happen first and are visible when
        // notifyDataSetChanged runs.
        this.mHandler.sendEmptyMessage(0);
        this.lastClickholder = null;
        this.lastClickItem = -1;
        if (TextUtils.equals("decorate", this.showType)) {
            this.curSelectedDecorate = -1;
        }

    }

    @Override
    public final int getItemViewType(int position) {
        // View types are 0 for the header, 2 for the "Local" tile, 4 for the "None" tile, 5 for
        // the back-icon tile and 1 for a data item. For a mode other than the three known ones,
        // only position 0 gets a type other than 1.
        int viewType = 1;
        if (position == 0) {
            viewType = 0;
        } else if (TextUtils.equals(this.showType, DIYThemeView.WALLPAPER)) {
            if (position == 1) {
                viewType = 2;
            }
        } else if (TextUtils.equals(this.showType, DIYThemeView.THEMEICON)) {
            if (position == 1) {
                viewType = 4;
            }
        } else if (TextUtils.equals(this.showType, DIYThemeView.DECORATE)) {
            // The decoration check runs on every call, so the result follows
            // DIYThemeView.curSelectedTheme at call time, the same test getItemCount and
            // onBindViewHolder apply.
            if (position == 2 && DIYUtils.checkCurThemeHasDecorate(FileUtil.THEME_FILE_PATH + DIYThemeView.curSelectedTheme + "_preview")) {
                viewType = 5;
            } else if (position == 1) {
                viewType = 4;
            }
        }

        return viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types 1 and 5 both fall through to the common_holder layout. The text tiles are built in
        // code and lack the diy_selected, diy_mask and thumbnails views, and mHeaderView keeps
        // only the most recently inflated header.
        if (viewType == 0) {
            this.mHeaderView = this.inflater.inflate(R.layout.header, viewGroup, false);
            holder = new HeaderViewHolder(this.mHeaderView);
        } else if (viewType == 2) {
            View tvLocal = this.getTextView("Local");
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so these gaps do not scale with screen density.
            params.setMargins(5, 5, 5, 5);
            tvLocal.setLayoutParams(params);
            holder = new CommonHolder(tvLocal);
        } else if (viewType == 4) {
            View tvNone = this.getTextView("None");
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            tvNone.setLayoutParams(params);
            holder = new CommonHolder(tvNone);
        } else {
            View view2 = this.inflater.inflate(R.layout.common_holder, viewGroup, false);
            holder = new CommonHolder(view2);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Click handlers are attached only when a listener already exists at bind time. Each
        // handler reports the position captured at that bind.
        if (holder instanceof CommonHolder && this.mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Each mode first records the clicked position as its saved selection, so a
                    // later rebind with no click history can restore the highlight.
                    if (TextUtils.equals(DIYThemeAdapter.this.showType, DIYThemeView.WALLPAPER)) {
                        DIYThemeAdapter.this.curSelectedWallpaper = position;
                        // The header and text tile never carry the highlight. The previous mark is
                        // hidden, and lastClickItem takes the tile position so binding marks no
                        // data item. The listener is then told directly.
                        if (position == 0 || position == 1) {
                            if (DIYThemeAdapter.this.lastClickItem != position) {
                                DIYThemeAdapter.this.lastClickItem = position;
                            }

                            if (DIYThemeAdapter.this.lastClickholder != null) {
                                try {
                                    View selectedView = DIYThemeAdapter.this.lastClickholder.itemView.findViewById(R.id.diy_selected);
                                    // The catch covers holders whose layout has no diy_selected
                                    // view, such as the text tiles.
                                    selectedView.setVisibility(View.GONE);
                                } catch (NullPointerException e) {
                                }

                                DIYThemeAdapter.this.lastClickholder = null;
                            }

                            DIYThemeAdapter.this.mListener.onItemClick(position);
                            return;
                        }
                    } else if (TextUtils.equals(DIYThemeAdapter.this.showType, DIYThemeView.THEMEICON)) {
                        DIYThemeAdapter.this.curSelectedThemeIcon = position;
                        if (position == 0 || position == 1) {
                            if (DIYThemeAdapter.this.lastClickItem != position) {
                                DIYThemeAdapter.this.lastClickItem = position;
                            }

                            if (DIYThemeAdapter.this.lastClickholder != null) {
                                try {
                                    View selectedView = DIYThemeAdapter.this.lastClickholder.itemView.findViewById(R.id.diy_selected);
                                    selectedView.setVisibility(View.GONE);
                                } catch (NullPointerException e) {
                                }

                                DIYThemeAdapter.this.lastClickholder = null;
                            }

                            DIYThemeAdapter.this.mListener.onItemClick(position);
                            return;
                        }
                    } else if (TextUtils.equals("decorate", DIYThemeAdapter.this.showType)) {
                        DIYThemeAdapter.this.curSelectedDecorate = position;
                        if (position == 0 || position == 1) {
                            if (DIYThemeAdapter.this.lastClickItem != position) {
                                DIYThemeAdapter.this.lastClickItem = position;
                            }

                            if (DIYThemeAdapter.this.lastClickholder != null) {
                                try {
                                    View selectedView = DIYThemeAdapter.this.lastClickholder.itemView.findViewById(R.id.diy_selected);
                                    selectedView.setVisibility(View.GONE);
                                } catch (NullPointerException e) {
                                }

                                DIYThemeAdapter.this.lastClickholder = null;
                            }

                            DIYThemeAdapter.this.mListener.onItemClick(position);
                            return;
                        }
                    }

                    // For data tiles, clicking the already highlighted item changes nothing
                    // visible but still reaches the listener. Otherwise the new mark is shown, the
                    // old one is hidden, and both fields move; for example, with 5 highlighted,
                    // clicking 7 leaves lastClickItem at 7 and only 7 marked.
                    if (DIYThemeAdapter.this.lastClickItem != position) {
                        try {
                            View selectedView = holder.itemView.findViewById(R.id.diy_selected);
                            selectedView.setVisibility(View.VISIBLE);
                        } catch (NullPointerException e) {
                        }

                        if (DIYThemeAdapter.this.lastClickholder != null) {
                            try {
                                View selectedView = DIYThemeAdapter.this.lastClickholder.itemView.findViewById(R.id.diy_selected);
                                selectedView.setVisibility(View.GONE);
                            } catch (NullPointerException e) {
                            }
                        }

                        DIYThemeAdapter.this.lastClickholder = holder;
                        DIYThemeAdapter.this.lastClickItem = position;
                    }

                    DIYThemeAdapter.this.mListener.onItemClick(position);
                }
            });
            if (this.datas != null) {
                // Holders are recycled, so whichever holder is bound to the highlighted position
                // becomes lastClickholder; the next click can then hide its mark.
                if (this.lastClickItem == position) {
                    this.lastClickholder = holder;
                }

                if (TextUtils.equals(this.showType, DIYThemeView.WALLPAPER)) {
                    if (position != 0 && position != 1) {
                        // With no click since setData, the saved selection decides the highlight
                        // and is promoted to lastClickItem. For example, curSelectedWallpaper 4
                        // marks position 4 after a data swap, and later clicks move the mark from
                        // there.
                        if (this.lastClickItem == -1) {
                            if (this.curSelectedWallpaper == position) {
                                this.lastClickholder = holder;
                                this.lastClickItem = position;
                                holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.VISIBLE);
                            } else {
                                holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.GONE);
                            }
                        } else if (this.lastClickItem == position) {
                            this.lastClickholder = holder;
                            this.lastClickItem = position;
                            holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.VISIBLE);
                        } else {
                            holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.GONE);
                        }

                        // Wallpaper tiles hide the mask and read datas at position minus 2, so
                        // position 2 shows datas[0]. An existing local file is loaded before
                        // thumbUrl; with neither, the placeholder is set as the background.
                        holder.itemView.findViewById(R.id.diy_mask).setVisibility(View.GONE);
                        ((RoundedImageView) holder.itemView.findViewById(R.id.thumbnails)).setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageView imageView2 = (ImageView) holder.itemView.findViewById(R.id.thumbnails);
                        WallpaperInfo wallpaper = (WallpaperInfo) this.datas.get(position - 2);
                        if (FileUtils.exists(wallpaper.filePath)) {
                            Picasso.with(this.context).load(wallpaper.filePath).placeholder(R.drawable.ic_images).into(imageView2);
                        } else if (!TextUtils.isEmpty(wallpaper.thumbUrl)) {
                            Picasso.with(this.context).load(wallpaper.thumbUrl).placeholder(R.drawable.ic_images).into(imageView2);
                        } else {
                            imageView2.setBackgroundResource(R.drawable.ic_images);
                        }
                    }
                } else if (TextUtils.equals(this.showType, DIYThemeView.THEMEICON)) {
                    if (position != 0 && position != 1) {
                        if (this.lastClickItem == -1) {
                            if (this.curSelectedThemeIcon == position) {
                                this.lastClickholder = holder;
                                this.lastClickItem = position;
                                holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.VISIBLE);
                            } else {
                                holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.GONE);
                            }
                        } else if (this.lastClickItem == position) {
                            holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.VISIBLE);
                            this.lastClickholder = holder;
                            this.lastClickItem = position;
                        } else {
                            holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.GONE);
                        }

                        holder.itemView.findViewById(R.id.diy_mask).setVisibility(View.GONE);
                        ((RoundedImageView) holder.itemView.findViewById(R.id.thumbnails)).setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageView bg = (ImageView) holder.itemView.findViewById(R.id.thumbnails);
                        // Same offset of 2 as wallpapers: position 2 maps to datas[0], whose
                        // icon_preview is loaded with a placeholder.
                        ThemeIconBeans iconBeans = (ThemeIconBeans) this.datas.get(position - 2);
                        Picasso.with(this.context).load(iconBeans.icon_preview).placeholder(R.drawable.ic_images).into(bg);
                    }
                } else if (TextUtils.equals("decorate", this.showType) && position != 0 && position != 1) {
                    if (this.lastClickItem == -1) {
                        if (this.curSelectedDecorate == position) {
                            this.lastClickholder = holder;
                            this.lastClickItem = position;
                            holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.VISIBLE);
                        } else {
                            holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.GONE);
                        }
                    } else if (this.lastClickItem == position) {
                        this.lastClickholder = holder;
                        this.lastClickItem = position;
                        holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.VISIBLE);
                    } else {
                        holder.itemView.findViewById(R.id.diy_selected).setVisibility(View.GONE);
                    }

                    // Decorate tiles, unlike the other two modes, keep diy_mask visible over the
                    // thumbnail.
                    holder.itemView.findViewById(R.id.diy_mask).setVisibility(View.VISIBLE);
                    if (position == 2 && DIYUtils.checkCurThemeHasDecorate(FileUtil.THEME_FILE_PATH + DIYThemeView.curSelectedTheme + "_preview")) {
                        // The back icon is decoded from the theme's preview folder and shown at
                        // half size using integer division, so a 97x97 bitmap becomes 48x48.
                        // Nothing is set when decoding returns null.
                        Bitmap backIcon = BitmapFactory.decodeFile(FileUtil.THEME_FILE_PATH + DIYThemeView.curSelectedTheme + "_preview" + "/" + "theme_back_icon.png");
                        ImageView bg1 = (ImageView) holder.itemView.findViewById(R.id.thumbnails);
                        if (backIcon != null) {
                            bg1.setScaleType(ImageView.ScaleType.CENTER);
                            Bitmap bb = DIYUtils.scaleBitmap(backIcon, backIcon.getWidth() / 2, backIcon.getHeight() / 2);
                            bg1.setImageBitmap(bb);
                        }
                    } else {
                        ((RoundedImageView) holder.itemView.findViewById(R.id.thumbnails)).setScaleType(ImageView.ScaleType.CENTER);
                        ImageView thumbnailView = (ImageView) holder.itemView.findViewById(R.id.thumbnails);
                        DecorateBean decorateBean;
                        // The offset is 3 when the back-icon tile occupies position 2 and 2
                        // otherwise; with the tile present, position 3 maps to datas[0].
                        if (DIYUtils.checkCurThemeHasDecorate(FileUtil.THEME_FILE_PATH + DIYThemeView.curSelectedTheme + "_preview")) {
                            decorateBean = (DecorateBean) this.datas.get(position - 3);
                        } else {
                            decorateBean = (DecorateBean) this.datas.get(position - 2);
                        }

                        Picasso.with(this.context).load(decorateBean.icon_preview).placeholder(R.drawable.ic_images).into(thumbnailView);
                    }
                }
            }
        }

    }

    @Override
    public final int getItemCount() {
        // A null list gives no rows at all, not even the header. An unknown mode gives the plain
        // list size with no header or text tile added.
        if (this.datas != null) {
            if (TextUtils.equals(this.showType, DIYThemeView.WALLPAPER)) {
                return this.datas.size() + 2;
            } else if (TextUtils.equals(this.showType, DIYThemeView.THEMEICON)) {
                return this.datas.size() + 2;
            } else if (TextUtils.equals(this.showType, DIYThemeView.DECORATE)) {
                if (DIYUtils.checkCurThemeHasDecorate(FileUtil.THEME_FILE_PATH + DIYThemeView.curSelectedTheme + "_preview")) {
                    return this.datas.size() + 3;
                }
                return this.datas.size() + 2;
            } else {
                return this.datas.size();
            }
        }

        return 0;
    }

    /**
     * Builds the centred white label used for the "Local" and "None" tiles; gravity 17 equals
     * Gravity.CENTER and 18 is in sp units.
     */
    private View getTextView(final String text) {
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setGravity(17);
        textView.setTextSize(18.0F);
        textView.setBackgroundResource(R.drawable.edit_blue_btn_selector);
        return textView;
    }

    /**
     * Set this before rows bind, because onBindViewHolder attaches click handlers only while a
     * listener is present.
     */
    public final void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            // The header spans the full row
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    // The header, view type 0, takes the full span count (for example 4 on a
                    // 4-column grid), so it fills its own row; every other tile takes one cell.
                    return DIYThemeAdapter.this.getItemViewType(position) == 0 ? manager.getSpanCount() : 1;
                }
            });
        }
    }
}
