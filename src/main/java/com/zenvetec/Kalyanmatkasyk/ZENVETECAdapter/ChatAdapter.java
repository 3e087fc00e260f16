/*
 * Binds the caller's list of ChatModel rows into item_chat views, and each row's sender sets both
 * the bubble's side and its colours. The adapter keeps the list it was given rather than a copy,
 * so the caller adds rows to that same list and notifies the adapter itself. getItemCount reads
 * the list's current size.
 */
package com.zenvetec.Kalyanmatkasyk.ZENVETECAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetec.Kalyanmatkasyk.R;
import com.zenvetec.Kalyanmatkasyk.model.ChatModel;

import java.util.List;

/**
 * Chat rows: the user's on the right in purple, the bot's on the left in grey.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private final Context context;
    private final List<ChatModel> list;

    public ChatAdapter(Context context, List<ChatModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView adds the view itself.
        // onBindViewHolder casts this root to LinearLayout, so item_chat's root must be one.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatModel chat = list.get(position);
        // Only the exact sender "user" gets the user style, and any other value, null included, is
        // drawn as a bot row. The constant comes first so that a null sender does not throw.
        boolean user = "user".equals(chat.getSender());

        ((LinearLayout) holder.itemView).setGravity(user ? Gravity.END : Gravity.START);
        holder.tvMessage.setText(chat.getText());
        holder.tvMessage.setBackgroundColor(Color.parseColor(user ? "#6A16D9" : "#EEEEEE"));
        holder.tvMessage.setTextColor(user ? Color.WHITE : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the message view so that findViewById runs once for each created item rather than on
     * every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvMessage;

        ViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tvMessage);
        }
    }
}
