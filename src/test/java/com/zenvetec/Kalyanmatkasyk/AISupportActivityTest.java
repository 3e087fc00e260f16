/*
 * Robolectric tests of the support chat against a MockWebServer. Each test points
 * RetrofitClient.BASE_URL at the server, opens AISupportActivity, then polls its list while
 * draining the main looper until the expected rows appear. The activity sends "hi" by itself when
 * it opens, so every test begins with that user row and the server's answer to it. A data observer
 * on the adapter records any insertion made off the main thread, and rows fails the test if one
 * happened.
 */
package com.zenvetec.Kalyanmatkasyk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.zenvetec.Kalyanmatkasyk.api.RetrofitClient;
import com.zenvetec.Kalyanmatkasyk.model.ChatModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AISupportActivityTest {

    private final MockWebServer server = new MockWebServer();
    private AISupportActivity chat;
    /**
     * volatile because a network thread, not only the main thread, could set it. It is never
     * reset, so once it is true every later rows call in that test fails.
     */
    private volatile boolean insertedOffMainThread;

    @Before
    public void startServer() throws Exception {
        server.start();
        // getRetrofit reads BASE_URL on each call, so it must point at this server before the
        // activity opens and sends its first message.
        RetrofitClient.BASE_URL = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** The server answers each message with "re: " and the message. */
    private void replyToEach() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // clone() reads a copy of the body buffer, which leaves the original for the
                // test's takeRequest to read afterwards.
                String message = new Gson().fromJson(request.getBody().clone().readUtf8(), JsonObject.class)
                        .get("message").getAsString();
                return new MockResponse().setBody("{\"reply\":\"re: " + message + "\",\"type\":\"text\"}");
            }
        });
    }

    private void open() {
        chat = Robolectric.buildActivity(AISupportActivity.class).setup().get();
        chat.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertedOffMainThread |= Thread.currentThread() != getMainLooper().getThread();
            }
        });
    }

    /** The rows, as "sender: text", once there are count of them. */
    private List<String> rows(int count) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about five seconds in all, idling the main
        // looper each round so that posted Retrofit callbacks run. It stops early once count rows
        // exist, and if they never arrive it does not fail by itself but leaves that to the
        // caller's assertions.
        for (int i = 0; i < 500 && chat.list.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse("rows added off the main thread", insertedOffMainThread);
        List<String> rows = new ArrayList<>();
        for (ChatModel row : chat.list) {
            rows.add(row.getSender() + ": " + row.getText());
        }
        return rows;
    }

    @Test
    public void openingSendsHiAndShowsTheReply() throws Exception {
        replyToEach();
        open();
        assertEquals(List.of("user: hi", "bot: re: hi"), rows(2));

        // The first recorded request is the automatic "hi", since nothing else has been sent yet.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        JsonObject body = new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class);
        assertEquals("hi", body.get("message").getAsString());
        assertEquals("1", body.get("user_id").getAsString());

        RecyclerView recycler = chat.findViewById(R.id.chatRecycler);
        // A measure and layout pass makes the RecyclerView create its child views, so
        // getChildAt(1) is the bot reply's row.
        recycler.measure(1080, 1920);
        recycler.layout(0, 0, 1080, 1920);
        TextView reply = recycler.getChildAt(1).findViewById(R.id.tvMessage);
        assertEquals("re: hi", reply.getText().toString());
    }

    @Test
    public void typedAndQuickMessagesGetReplies() throws Exception {
        replyToEach();
        open();
        rows(2);
        TextView field = chat.findViewById(R.id.etMessage);
        field.setText("   ");
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals("   ", field.getText().toString());

        field.setText(" when is the result? ");
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(List.of("user: when is the result?", "bot: re: when is the result?"), rows(4).subList(2, 4));

        int[] buttons = {R.id.btnDeposit, R.id.btnWithdraw, R.id.btnGame, R.id.btnRate, R.id.btnAdmin};
        String[] topics = {"deposit", "withdraw", "game", "rate", "admin"};
        for (int i = 0; i < buttons.length; i++) {
            chat.findViewById(buttons[i]).performClick();
            // The "hi" exchange and the typed message fill rows 1 to 4, and each button adds two
            // more, so button i ends at row 6 + 2i. For example, admin (i = 4) ends at row 14.
            int count = 6 + 2 * i;
            assertEquals(List.of("user: " + topics[i], "bot: re: " + topics[i]), rows(count).subList(count - 2, count));
        }
        // One "hi", one typed message and five buttons make 7 requests, which shows that the blank
        // send made none.
        assertEquals(7, server.getRequestCount());
    }

    @Test
    public void serverErrorAndFailureRows() throws Exception {
        // Only one response is queued, so the opening "hi" gets the 500.
        server.enqueue(new MockResponse().setResponseCode(500));
        open();
        assertEquals(List.of("user: hi", "bot: ❌ Server Error"), rows(2));

        // With the server shut down, the next call fails to connect, and it must produce a bot row
        // that differs from the HTTP error row.
        server.shutdown();
        TextView field = chat.findViewById(R.id.etMessage);
        field.setText("anyone?");
        chat.findViewById(R.id.sendBtn).performClick();
        List<String> rows = rows(4);
        assertEquals("user: anyone?", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).startsWith("bot: ❌ ") && !rows.get(3).contains("Server Error"));
    }
}
