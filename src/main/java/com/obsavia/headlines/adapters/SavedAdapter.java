package com.obsavia.headlines.adapters;

import android.view.ViewGroup;

import com.obsavia.headlines.models.Article;

import java.util.List;

/**
 * The article list of the saved and history screens, whose save button deletes the row.
 */
public class SavedAdapter extends NewsListAdapter {

    public SavedAdapter(List<Article> articles) {
        super(articles);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Only the label changes; a click still reaches onClickSaveListener, which these screens
        // treat as delete.
        holder.save.setText("Delete");
        return holder;
    }

    /**
     * Removes the row from the list shared with the activity.
     */
    public void deleteItem(int position) {
        // Only the in-memory list shrinks; the caller must also delete the database row.
        articles.remove(position);
        notifyItemRemoved(position);
    }
}
