/*
 * Robolectric tests of the deposit screen ZENVETECAddPoint. Each test stores the preference
 * strings that other screens would leave, opens a fresh activity so that onCreate reads them,
 * clicks views, and checks the toasts, started intents, colours and texts that result. toastOf
 * resets the toasts before its click, so it returns null when the click shows none. started pops
 * the next started intent, so each start is checked once. The UPI tests register a matching
 * upi-scheme activity, then call the screen's PaymentStatusListener methods directly to play the
 * payment app's answer.
 */
package com.zenvetec.Kalyanmatkasyk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dev.shreyaspatil.easyupipayment.model.TransactionDetails;
import dev.shreyaspatil.easyupipayment.model.TransactionStatus;

/** The deposit screen's jobs, with the values that the login and settings screens would store. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    private ZENVETECAddPoint screen;

    /**
     * Takes alternating keys and values, so an odd count throws on the last key. commit writes
     * synchronously, so the next open sees the values.
     */
    static void store(String... keysAndValues) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    private void open() {
        screen = Robolectric.buildActivity(ZENVETECAddPoint.class).setup().get();
    }

    private String toastOf(int id) {
        // Resetting first means a click that shows no toast yields null instead of an earlier
        // toast.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following start, or null.
        return shadowOf(screen).getNextStartedActivity();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private TextView textView(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void showsStoredUserData() {
        open();
        // With nothing stored, the screen shows a zero balance, shows the extra view and hides the
        // notice text.
        assertEquals("₹ 0.00", textView(R.id.tv_balance).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.extra).getVisibility());
        assertEquals(View.GONE, view(R.id.mtext).getVisibility());

        // extra1 set to "1" hides the extra view. notification1 is rendered as HTML, so its tags
        // are gone from the shown text.
        store("wallet", "250.50", "name", "Asha", "MD", "100", "extra1", "1", "notification1", "<b>Bonus</b> today");
        open();
        assertEquals("₹ 250.50", textView(R.id.tv_balance).getText().toString());
        assertEquals("Asha", textView(R.id.tvName).getText().toString());
        assertEquals("Min Deposit ₹100", textView(R.id.tvMinDeposit).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.extra).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.mtext).getVisibility());
        assertEquals("Bonus today", textView(R.id.mtext).getText().toString());
    }

    @Test
    public void presetButtonsFillTheAmount() {
        open();
        // Each preset's own label must become the amount text, so labels and the amount field
        // share one format.
        for (int id : new int[]{R.id.payment1, R.id.payment2, R.id.payment3, R.id.payment4,
                R.id.payment5, R.id.payment6, R.id.payment7, R.id.payment8}) {
            view(id).performClick();
            assertEquals(textView(id).getText().toString(), textView(R.id.amount).getText().toString());
        }
    }

    @Test
    public void tabsRestyleEachOther() {
        open();
        view(R.id.qrCodeTab).performClick();
        assertTabs(R.id.qrCodeText, R.id.qrCodeLine, R.id.autoDepositText, R.id.autoDepositLine);
        view(R.id.autoDepositTab).performClick();
        assertTabs(R.id.autoDepositText, R.id.autoDepositLine, R.id.qrCodeText, R.id.qrCodeLine);
    }

    private void assertTabs(int onText, int onLine, int offText, int offLine) {
        assertEquals(Color.parseColor("#6A16D9"), textView(onText).getCurrentTextColor());
        assertEquals(Color.parseColor("#777777"), textView(offText).getCurrentTextColor());
        // The cast needs the underline views' backgrounds to be plain ColorDrawables.
        assertEquals(Color.parseColor("#29BFEA"), ((ColorDrawable) view(onLine).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view(offLine).getBackground()).getColor());
    }

    /** Each bad amount gets its toast and starts nothing; then 500 is clicked through. */
    private void assertAmountChecks(int id, String emptyToast) {
        // MD and MDA give the minimum and maximum amounts, and USERNAME reappears in the web
        // deposit's URL.
        store("MD", "100", "MDA", "5000", "USERNAME", "9000000000");
        open();
        // The cases are empty, non-numeric, zero, 50 (below MD) and 6000 (above MDA). Only 500 in
        // range is expected to get through.
        String[][] checks = {{"", emptyToast}, {"12a", "Enter valid amount"}, {"0", "Enter valid amount"},
                {"50", "Minimum Deposit is ₹100"}, {"6000", "Maximum Deposit is ₹5000"}};
        for (String[] check : checks) {
            textView(R.id.amount).setText(check[0]);
            // The amount being tested is the assertion message, so a failure names the input.
            assertEquals(check[0], check[1], toastOf(id));
            assertNull(started());
        }
        textView(R.id.amount).setText("500");
        // The start from this click is left unread for the caller to pop with started().
        view(id).performClick();
    }

    @Test
    public void qrDepositChecksTheAmountAndOpensPointView() {
        assertAmountChecks(R.id.qrCodeText, "Enter amount first");
        // The popped intent is handed to PointView, which shows its amount extra.
        PointView pointView = Robolectric.buildActivity(PointView.class, started()).setup().get();
        assertEquals("₹ 500", ((TextView) pointView.findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void callSupportAsksPermissionThenCalls() {
        open();
        // With no call number stored, the button only shows a toast.
        assertEquals("Call number not available", toastOf(R.id.btnCall));

        store("call", "9876543210");
        open();
        view(R.id.btnCall).performClick();
        // Without the permission, the click requests CALL_PHONE, and the intent it starts must not
        // be a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, started().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        view(R.id.btnCall).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The stored number is expected with a +91 prefix in the tel: URI.
        assertEquals("tel:+919876543210", call.getDataString());
    }

    @Test
    public void whatsappSupportPrefersTheAppsThenAnyHandler() {
        open();
        assertEquals("WhatsApp number not available", toastOf(R.id.btnWhatsapp));

        store("whatsapp", "9876543210", "name", "Asha", "usercall", "9000000000");
        open();
        view(R.id.btnWhatsapp).performClick();
        Intent intent = started();
        // With neither listed app installed, the intent has no package, so any handler of the link
        // may open it. The message is URL-encoded, with %0A line breaks.
        assertEquals("https://api.whatsapp.com/send?phone=+919876543210&text=Hello%2C+I+want+support."
                + "%0AMy+Name+is+Asha%0AMy+Number+is+9000000000", intent.getDataString());
        assertNull(intent.getPackage());

        // The business package is installed first and stays installed. The second round expects
        // the regular package, so that one wins once both are present.
        for (String app : new String[]{"com.whatsapp.w4b", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(screen.getPackageManager()).installPackage(info);
            view(R.id.btnWhatsapp).performClick();
            assertEquals(app, started().getPackage());
        }
    }

    @Test
    public void backOpensTheMainScreen() {
        open();
        view(R.id.back).performClick();
        assertEquals(ZENVETECMain_Screen.class.getName(), started().getComponent().getClassName());
        // Back must both start the main screen and finish this one.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webDepositLoadsThePaymentPageWhoseScriptReturns() throws InterruptedException {
        assertAmountChecks(R.id.submit, "Fill points");
        imb_payment page = Robolectric.buildActivity(imb_payment.class, started()).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The amount and USERNAME reach the page as query parameters, in that order.
        assertEquals("http://127.0.0.1:8081/payment?amount=500&username=9000000000", shadowOf(webView).getLastLoadedUrl());

        // The page's script calls the interface on a WebView thread.
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
        // The bridge runs on its own thread, as a page script's call would, and is joined. Idling
        // the main looper then runs any work it posted to the UI thread before the intent is read.
        Thread script = new Thread(bridge::closeWebView);
        script.start();
        script.join();
        shadowOf(getMainLooper()).idle();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(ZENVETECAddPoint.class.getName(), back.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, which returns to the deposit screen
        // already in the stack and clears what sits above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    private void openUpi(boolean upiAppInstalled) {
        store("upi", "shop@bank");
        open();
        textView(R.id.amount).setText("500");
        if (upiAppInstalled) {
            // A registered activity with a default VIEW filter for the upi scheme gives the
            // payment intent a handler to resolve to. Without it, the screen toasts that it cannot
            // start.
            ComponentName upiApp = new ComponentName("in.upi.app", "in.upi.app.Pay");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("upi");
            shadowOf(screen.getPackageManager()).addActivityIfNotPresent(upiApp);
            shadowOf(screen.getPackageManager()).addIntentFilterForActivity(upiApp, filter);
        }
    }

    @Test
    public void upiDepositChecksMethodNetworkAndApp() {
        openUpi(false);
        // The checks run in order: first a method radio must be checked, then the network, then
        // the payment start.
        assertEquals("Please Select Method", toastOf(R.id.submit));

        ((RadioButton) view(R.id.pay1)).setChecked(true);
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline, and the original info is kept so it can be
        // restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Internet connection is not available", toastOf(R.id.submit));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // No UPI app: the start fails, twice, so the lock was released.
        assertEquals("Unable to start payment", toastOf(R.id.submit));
        // The same toast twice shows that a failed start leaves the screen free to try again
        // instead of stuck as processing.
        assertEquals("Unable to start payment", toastOf(R.id.submit));

        openUpi(true);
        ((RadioButton) view(R.id.pay3)).setChecked(true);
        assertNull(toastOf(R.id.submit));
        // The \1 back-references require the same generated APP-and-digits id in tid, tr and
        // inside tn. The amount carries two decimals.
        assertTrue(started().getDataString().matches("upi://pay\\?pa=shop%40bank&mc=701&pn=Points%20Wallet"
                + "&tid=(APP\\d+)&tr=\\1&tn=Deposit%20\\1&am=500\\.00&cu=INR"));
        // A second submit while the first payment is still open is refused.
        assertEquals("Payment is already processing", toastOf(R.id.submit));
    }

    @Test
    public void eachUpiAnswerIsToldAndReleasesTheLock() {
        openUpi(true);
        ((RadioButton) view(R.id.pay2)).setChecked(true);
        // Each status, a null details object and a cancel must each give their own toast. Every
        // round submits first, so a lock that was not released would make that submit toast
        // "already processing" and fail assertNull.
        Object[][] answers = {
                {TransactionStatus.SUCCESS, "Payment response received. Server verification is required before wallet credit."},
                {TransactionStatus.SUBMITTED, "Payment submitted. Waiting for confirmation."},
                {TransactionStatus.FAILURE, "Payment failed"},
                {TransactionStatus.UNKNOWN, "Payment status unknown"},
                {null, "Invalid payment response"},
                {"cancel", "Cancelled by user"}};
        for (Object[] answer : answers) {
            assertNull(toastOf(R.id.submit));
            assertNotNull(started());
            if ("cancel".equals(answer[0])) {
                screen.onTransactionCancelled();
            } else {
                screen.onTransactionCompleted(answer[0] == null ? null : new TransactionDetails((TransactionStatus) answer[0]));
            }
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
        }
        // After the final cancel, the lock is free once more.
        assertNull(toastOf(R.id.submit));
    }
}
