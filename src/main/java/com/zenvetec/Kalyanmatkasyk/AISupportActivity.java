/*
 * Runs a support chat screen. Typed text, the five quick buttons and an automatic "hi" at start
 * all go through sendMessageToBot. That method first shows the text as a user row, then posts it
 * as JSON to the chat endpoint. The reply, or an error text, is appended as a bot row by
 * addMessage, which keeps the adapter's backing list and the scroll position in step. Rows are
 * only ever appended, never removed.
 */
package com.zenvetec.Kalyanmatkasyk;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zenvetec.Kalyanmatkasyk.ZENVETECAdapter.ChatAdapter;
import com.zenvetec.Kalyanmatkasyk.api.RetrofitClient;
import com.zenvetec.Kalyanmatkasyk.api.api;
import com.zenvetec.Kalyanmatkasyk.model.ChatModel;
import com.zenvetec.Kalyanmatkasyk.model.ChatResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AISupportActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    EditText etMessage;
    ImageView sendBtn;

    /**
     * Backing list shared with the adapter. It is changed only through addMessage, so each add is
     * followed by an insert notice.
     */
    List<ChatModel> list;
    ChatAdapter adapter;

    TextView btnDeposit, btnWithdraw, btnGame, btnRate, btnAdmin;

    // 🔥 API Service
    api apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_support);

        // UI INIT
        recyclerView = findViewById(R.id.chatRecycler);
        etMessage = findViewById(R.id.etMessage);
        sendBtn = findViewById(R.id.sendBtn);

        btnDeposit = findViewById(R.id.btnDeposit);
        btnWithdraw = findViewById(R.id.btnWithdraw);
        btnGame = findViewById(R.id.btnGame);
        btnRate = findViewById(R.id.btnRate);
        btnAdmin = findViewById(R.id.btnAdmin);

        // 🔥 RecyclerView setup
        list = new ArrayList<>();
        adapter = new ChatAdapter(this, list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // 🔥 Retrofit API
        apiService = RetrofitClient.getRetrofit().create(api.class);

        // 🔥 Button Clicks (AUTO BOT MESSAGE)
        btnDeposit.setOnClickListener(v -> sendMessageToBot("deposit"));
        btnWithdraw.setOnClickListener(v -> sendMessageToBot("withdraw"));
        btnGame.setOnClickListener(v -> sendMessageToBot("game"));
        btnRate.setOnClickListener(v -> sendMessageToBot("rate"));
        btnAdmin.setOnClickListener(v -> sendMessageToBot("admin"));

        // 🔥 Send Button
        sendBtn.setOnClickListener(v -> {

            String msg = etMessage.getText().toString().trim();

            // Blank or whitespace-only input sends nothing and leaves the field as it is.
            if (!msg.isEmpty()) {
                sendMessageToBot(msg);
                etMessage.setText("");
            }
        });

        // 🔥 WELCOME MESSAGE
        sendMessageToBot("hi");
    }

    // 🔥 MAIN API CALL FUNCTION
    private void sendMessageToBot(String message) {

        // USER MESSAGE ADD
        addMessage(message, "user", "text");

        // REQUEST
        JsonObject req = new JsonObject();
        req.addProperty("message", message);
        // The same fixed user id goes with every request.
        req.addProperty("user_id", "1");

        // API CALL
        apiService.sendMessage(req).enqueue(new Callback<ChatResponse>() {

            @Override
            public void onResponse(Call<ChatResponse> call, Response<ChatResponse> response) {

                // Retrofit runs this on the main thread, so adding rows here is allowed. A non-2xx
                // code and an empty body both produce the same generic error row.
                if (response.isSuccessful() && response.body() != null) {

                    String reply = response.body().getReply();
                    // The server's type is passed to the row unchanged, while rows built locally
                    // always use "text".
                    String type = response.body().getType();

                    addMessage(reply, "bot", type);

                } else {
                    addMessage("❌ Server Error", "bot", "text");
                }
            }

            @Override
            public void onFailure(Call<ChatResponse> call, Throwable t) {

                // Covers network errors and unreadable responses. The throwable is logged, and its
                // message is also shown as the bot's row.
                Log.e("API_ERROR", "Chat request failed", t);
                addMessage("❌ " + t.getMessage(), "bot", "text");
            }
        });
    }

    // 🔥 ADD MESSAGE FUNCTION (RAW REPLIES SHOW)
    private void addMessage(String text, String sender, String type) {

        // The new row is always last, so its index is size minus one. For example, with two rows
        // already present, the insert and the scroll both target index 2.
        list.add(new ChatModel(text, sender, type));
        adapter.notifyItemInserted(list.size() - 1);
        recyclerView.smoothScrollToPosition(list.size() - 1);
    }
}
