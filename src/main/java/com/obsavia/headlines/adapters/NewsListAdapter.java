/*
 * Binds a list of articles to RecyclerView rows and forwards row, share and save clicks to one
 * OnClickListener by position. Click handlers are attached once per holder in onCreateViewHolder
 * and look up the holder's position only when a click happens. As a result, recycled or shifted
 * rows still report the index they show now. The listener must be set before the first click,
 * because the handlers call it directly.
 */
package com.obsavia.headlines.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavia.headlines.R;
import com.obsavia.headlines.interfaces.OnClickListener;
import com.obsavia.headlines.models.Article;

import java.util.List;

/**
 * Shows articles as rows of title and description; the row, its share button and its save button
 * report their position to the listener.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

    /**
     * Package-visible so SavedAdapter can remove rows. The caller's list is stored as given, so
     * the activity and the adapter see the same list and the same changes.
     */
    final List<Article> articles;
    private OnClickListener listener;

    public NewsListAdapter(List<Article> articles) {
        this.articles = articles;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The position is read at click time, not captured here, because one holder shows many
        // rows over its life. For example, after row 0 is deleted, the holder that showed row 1
        // reports 0.
        view.setOnClickListener(v -> listener.onClickListener(holder.getAdapterPosition()));
        holder.share.setOnClickListener(v -> listener.onClickShareListener(holder.getAdapterPosition()));
        holder.save.setOnClickListener(v -> listener.onClickSaveListener(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Article article = articles.get(position);
        holder.title.setText(article.getTitle());
        holder.description.setText(article.getDescription());
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, description;
        final Button share, save;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            share = view.findViewById(R.id.share);
            save = view.findViewById(R.id.save);
        }
    }
}
