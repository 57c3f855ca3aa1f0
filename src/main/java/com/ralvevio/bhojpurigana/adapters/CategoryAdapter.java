/*
 * Binds each Category to one row of the Home tab list. onCreateViewHolder inflates item_category,
 * and the ViewHolder gives each row view its horizontal layout manager once. onBindViewHolder
 * fills in the name and gives the inner list a CategoryVideoAdapter for that category's videos.
 * The same click listener is passed to every inner adapter, so a video tap from any row reaches
 * one place. The adapter reads the caller's list directly, so the caller must notify it after each
 * change to that list.
 */
package com.ralvevio.bhojpurigana.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.models.Category;
import com.ralvevio.bhojpurigana.ui.activities.CategoryMoreActivity;
import com.ralvevio.bhojpurigana.utils.OnItemClickListenerVideo;

import java.util.List;

/**
 * Rows of the Home tab: a category's name, a "More" control that opens CategoryMoreActivity, and
 * a horizontal list of the category's videos through CategoryVideoAdapter.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private Context context;
    /**
     * This is the caller's own list object; HomeFragment clears and refills this same list and
     * then calls notifyDataSetChanged.
     */
    private List<Category> categoryList;
    private final OnItemClickListenerVideo clickListener;

    public CategoryAdapter(OnItemClickListenerVideo clickListener, Context context, List<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categoryList.get(position);
        holder.tvName.setText(category.getName());
        // A new inner adapter on every bind, so a recycled row view never keeps the videos of the
        // category it showed before.
        holder.recyclerView.setAdapter(new CategoryVideoAdapter(clickListener, category.getVideos(), context));
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        RecyclerView recyclerView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            // Set once per row view rather than on each bind, so a recycled row keeps its one
            // layout manager.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            itemView.findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it follows later changes to the list.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Category category = categoryList.get(getAdapterPosition());
                    Intent intent = new Intent(context, CategoryMoreActivity.class);
                    // CategoryMoreActivity reads the "catid" and "name" extras, and the tests open
                    // it with the same keys.
                    intent.putExtra("catid", category.getId());
                    intent.putExtra("name", category.getName());
                    context.startActivity(intent);
                }
            });
        }
    }
}
