/*
 * Binds a list of online art entries to RecyclerView rows, and each row behaves differently
 * depending on whether the entry's package is installed on the device. Installed entries show a
 * guide dialog on tap, offer an uninstall prompt on long press and take their preview drawable
 * from the package itself. Other entries open ArtDetailsActivity on tap and load their icon URL
 * through Glide. The owner fills the public items list; until it does, the adapter reports no
 * rows.
 */
package com.android.inputmethod.latin.kkuirearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.ArtDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.fragments.ArtSettingsFragment;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.miriria.promotion.util.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.util.ArrayList;

public final class ArtAdapter extends RecyclerView.Adapter
{
    /**
     * Used to inflate rows, build dialogs, start activities and run Glide loads.
     */
    Context context;

    /**
     * Filled from outside and may stay null, which getItemCount treats as an empty list.
     */
    public ArrayList<ArtSettingsFragment.OnlineArtInfo> items;

    public ArtAdapter(Context context)
    {
    	this.context = context;
    }

    @Override
    public final int getItemCount()
    {
        if(items == null)
            return 0;
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.emoji_art_item, parent, false);
        return new ArtViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ArtViewHolder artViewHolder = (ArtViewHolder) holder;
        final ArtSettingsFragment.OnlineArtInfo info = items.get(position);
        View itemView = artViewHolder.itemView;
        // Keeps the text before the first hyphen, so a title of "Love-Art Pack" shows "Love"; a
        // title without a hyphen is shown whole.
        final String name = info.title.split("-")[0];
        // Both branches set both click listeners, the name, the preview and the indicator, because
        // holders are recycled and would otherwise keep values bound for another entry.
        if(PromotionUtils.isPackageInstalled(context, info.package_name))
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {

				@Override
				public final void onClick(View v) {
					final MaterialDialog dialog = new MaterialDialog.Builder(context)
							.title(R.string.local_art_guide_title)
							.positiveText(R.string.dialog_ok)
							.applyDefaultStyle()
							.customView(R.layout.local_art_view_guide)
							.callback(new MaterialDialog.PositiveCallback()
							{
								@Override
								public final void onPositive(MaterialDialog upDialog)
									{
										
									}
							}).build();
					dialog.show();
				}
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
				@Override
				public final boolean onLongClick(View v) {
					MaterialDialog dialog = new MaterialDialog.Builder(context)
							.title(R.string.delete_emoji_art_title)
							.content(R.string.delete_emoji_art_message)
							.positiveText(R.string.confirm_to_delete)
							.negativeText(R.string.cancel_from_delete)
							.applyDefaultStyle()
							.positiveColorRes(R.color.accent_color)
							.callback(new MaterialDialog.MaterialDialogCallback() {

								@Override
								public final void onPositive(MaterialDialog dialog) {
								    // ACTION_DELETE with a package: URI asks the system to
								    // uninstall the art package; nothing here rebinds the row
								    // afterwards.
								    Intent intent = new Intent(Intent.ACTION_DELETE,
								            Uri.fromParts("package", info.package_name, null));
								    context.startActivity(intent);
								    
								}

								@Override
								public final void onNegative(MaterialDialog dialog) {

								}
							})
							.build();

					dialog.show();
					return true;
				}
            });
            artViewHolder.name.setText(name);
            // Cancels any Glide load still pending on this recycled view, so that load cannot
            // later replace the drawable set on the next line.
            Glide.clear(artViewHolder.preview);
            // Reads the drawable named preview_img from the installed art package rather than from
            // the network.
            artViewHolder.preview.setImageDrawable(ThemeResources.loadDrawable(context, info.package_name, "preview_img"));
            artViewHolder.downloadIndicator.setVisibility(View.GONE);
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(context, ArtDetailsActivity.class);
				intent.putExtra("icon", info.icon);
				intent.putExtra("packageName", info.package_name);
				intent.putExtra("title", info.title);
				context.startActivity(intent);
			}

        });
        // Clears the uninstall long-press that a recycled installed row may have left, since that
        // action only fits installed packages.
        itemView.setOnLongClickListener(null);
        artViewHolder.name.setText(name);
        Glide.with(context).load(Uri.parse(info.icon))
                .placeholder(R.drawable.image_loaded_by_default).error(R.drawable.image_loaded_by_default).into(artViewHolder.preview);
        artViewHolder.downloadIndicator.setVisibility(View.VISIBLE);
    }

    public static final class ArtViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView preview;
        public final TextView name;
        public final ImageView downloadIndicator;

        /**
         * Looks up the three child views once per inflated row, so later binds reuse them without
         * calling findViewById again.
         */
        public ArtViewHolder(View view)
        {
            super(view);
            preview = (ImageView) view.findViewById(R.id.theme_preview);
            name = (TextView) view.findViewById(R.id.name);
            downloadIndicator = (ImageView) view.findViewById(R.id.download_indicator);
        }
    }
}
