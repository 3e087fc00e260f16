/*
 * Deposit screen. onCreate first loads stored user data, limits and contact numbers from shared
 * preferences, then attaches the click handlers that read those fields. An amount comes from the
 * text field or a preset button and is checked against the stored minimum and maximum. It then
 * goes one of three ways: to PointView from the QR label, to imb_payment when no UPI id is stored,
 * or into an EasyUpiPayment request. The paymentProcessing flag refuses a second UPI request until
 * the library reports a result or a cancellation.
 */
package com.zenvetec.Kalyanmatkasyk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.zenvetec.Kalyanmatkasyk.storage.ShareprefManager;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;
import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;

public class ZENVETECAddPoint extends AppCompatActivity implements PaymentStatusListener {

    private static final String TAG = "ZENVETECAddPoint";

    private EditText amount;
    private EasyUpiPayment easyUpiPayment;

    private String payMethod;
    private String mobile;
    private String token;
    private String whatsappValue;
    private String callValue;

    /**
     * Limits come from the MD and MDA preferences. A value of 0 means the check is skipped, and an
     * empty or non-numeric stored value also gives 0.
     */
    private int minimumDeposit = 0;
    private int maximumDeposit = 0;

    private String transactionId;
    /**
     * Set just before a UPI request starts. It is cleared on every result, on cancellation and on
     * a start error, so a second tap on submit is refused in between.
     */
    private boolean paymentProcessing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_point);

        initViews();
        initUserData();
        initAmountButtons();
        initTabs();
        initContacts();
        initPayment();
    }

    private void initViews() {
        amount = findViewById(R.id.amount);

        ImageView back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(v -> {
                Intent intent = new Intent(ZENVETECAddPoint.this, ZENVETECMain_Screen.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing main screen in the task and drops
                // the activities above it instead of stacking a new copy. finish() then removes
                // this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            });
        }
    }

    private void initUserData() {

        token = ShareprefManager.getExamData("TOKEN", this);
        mobile = ShareprefManager.getExamData("USERNAME", this);

        whatsappValue = ShareprefManager.getExamData("whatsapp", this);
        callValue = ShareprefManager.getExamData("call", this);

        String name = ShareprefManager.getExamData("name", this);
        String wallet = ShareprefManager.getExamData("wallet", this);
        String minValue = ShareprefManager.getExamData("MD", this);
        String maxValue = ShareprefManager.getExamData("MDA", this);

        try {
            // Example: "500" gives 500 and "" gives 0. "5OO" throws, is caught and also gives 0,
            // so no minimum is applied.
            minimumDeposit = Integer.parseInt(TextUtils.isEmpty(minValue) ? "0" : minValue);
        } catch (Exception e) {
            minimumDeposit = 0;
        }

        try {
            maximumDeposit = Integer.parseInt(TextUtils.isEmpty(maxValue) ? "0" : maxValue);
        } catch (Exception e) {
            maximumDeposit = 0;
        }

        TextView tvWallet = findViewById(R.id.tv_balance);
        if (tvWallet != null) {
            // With no stored wallet it shows "₹ 0.00". A stored value is shown as it is, not
            // reformatted.
            tvWallet.setText("₹ " + (TextUtils.isEmpty(wallet) ? "0.00" : wallet));
        }

        TextView tvName = findViewById(R.id.tvName);
        if (tvName != null) {
            tvName.setText(TextUtils.isEmpty(name) ? "" : name);
        }

        TextView tvMin = findViewById(R.id.tvMinDeposit);
        if (tvMin != null) {
            tvMin.setText("Min Deposit ₹" + minimumDeposit);
        }

        LinearLayout extra = findViewById(R.id.extra);

        String extra1 = ShareprefManager.getExamData("extra1", ZENVETECAddPoint.this);

        if (extra != null) {

            // The extra block is hidden only when extra1 has a value; otherwise it keeps its
            // layout visibility.
            if (!TextUtils.isEmpty(extra1)) {

                extra.setVisibility(View.GONE);

            }

        }

        String notification =
                ShareprefManager.getExamData("notification1", ZENVETECAddPoint.this);

        TextView mtext = findViewById(R.id.mtext);

        // The notice is made visible and rendered as HTML only when one is stored. Otherwise the
        // view keeps its layout state.
        if (mtext != null && !TextUtils.isEmpty(notification)) {

            mtext.setVisibility(View.VISIBLE);

            mtext.setText(Html.fromHtml(notification));
        }
    }

    private void initAmountButtons() {

        // Presets only fill the field. Each amount is still checked against the limits when it is
        // submitted.
        setAmountClick(R.id.payment1, "100");
        setAmountClick(R.id.payment2, "200");
        setAmountClick(R.id.payment3, "300");
        setAmountClick(R.id.payment4, "2000");
        setAmountClick(R.id.payment5, "5000");
        setAmountClick(R.id.payment6, "10000");
        setAmountClick(R.id.payment7, "500");
        setAmountClick(R.id.payment8, "1000");
    }

    private void setAmountClick(int viewId, String value) {
        TextView button = findViewById(viewId);

        if (button == null) {
            return;
        }

        button.setOnClickListener(v -> {
            amount.setText(value);
            // Moves the cursor to the end, so further typing appends to the preset value.
            amount.setSelection(amount.length());
        });
    }

    private void initTabs() {

        LinearLayout autoTab = findViewById(R.id.autoDepositTab);
        LinearLayout qrTab = findViewById(R.id.qrCodeTab);

        TextView autoText = findViewById(R.id.autoDepositText);
        TextView qrText = findViewById(R.id.qrCodeText);

        View autoLine = findViewById(R.id.autoDepositLine);
        View qrLine = findViewById(R.id.qrCodeLine);

        if (autoTab != null) {
            // The two tab handlers only swap the text colours and underlines of the two tabs. They
            // use the texts and lines without null checks, so the layout must hold all four
            // whenever a tab exists.
            autoTab.setOnClickListener(v -> {

                autoText.setTextColor(Color.parseColor("#6A16D9"));
                qrText.setTextColor(Color.parseColor("#777777"));

                autoLine.setBackgroundColor(Color.parseColor("#29BFEA"));
                qrLine.setBackgroundColor(Color.TRANSPARENT);
            });
        }

        if (qrTab != null) {
            qrTab.setOnClickListener(v -> {

                qrText.setTextColor(Color.parseColor("#6A16D9"));
                autoText.setTextColor(Color.parseColor("#777777"));

                qrLine.setBackgroundColor(Color.parseColor("#29BFEA"));
                autoLine.setBackgroundColor(Color.TRANSPARENT);
            });
        }

        if (qrText != null) {

            // Tapping the QR label runs the same amount validation as startPaymentProcess. It
            // skips the UPI id, payment method and network checks.
            qrText.setOnClickListener(v -> {

                String value = amount.getText().toString().trim();

                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(ZENVETECAddPoint.this, "Enter amount first", Toast.LENGTH_SHORT).show();
                    return;
                }

                int selectedAmount;

                try {
                    selectedAmount = Integer.parseInt(value);
                } catch (Exception e) {
                    Toast.makeText(ZENVETECAddPoint.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedAmount <= 0) {
                    Toast.makeText(ZENVETECAddPoint.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (minimumDeposit > 0 && selectedAmount < minimumDeposit) {
                    Toast.makeText(ZENVETECAddPoint.this, "Minimum Deposit is ₹" + minimumDeposit, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (maximumDeposit > 0 && selectedAmount > maximumDeposit) {
                    Toast.makeText(ZENVETECAddPoint.this, "Maximum Deposit is ₹" + maximumDeposit, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Opens PointView directly with the entered amount.
                Intent intent = new Intent(ZENVETECAddPoint.this, PointView.class);
                // The trimmed text is passed rather than the parsed int, so PointView receives the
                // string as typed.
                intent.putExtra("amount", value);
                // If PointView is already in the task, the activities above it are cleared;
                // otherwise a new one is started on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);


            });

        }
    }

    private void initContacts() {

        LinearLayout callBtn = findViewById(R.id.btnCall);
        LinearLayout whatsappBtn = findViewById(R.id.btnWhatsapp);

        if (callBtn != null) {
            callBtn.setOnClickListener(v -> {

                // A stored call number is required. The tel: URI is "+91" followed by that value,
                // with no formatting.
                if (TextUtils.isEmpty(callValue)) {
                    Toast.makeText(ZENVETECAddPoint.this, "Call number not available", Toast.LENGTH_SHORT).show();
                    return;
                }

                String dial = "+91" + callValue;

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + dial));

                // ACTION_CALL dials without asking the user and needs CALL_PHONE. When the
                // permission is missing, this tap only requests it with code 101 and places no
                // call, so the user must tap again after granting it.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            101
                    );

                } else {
                    startActivity(intent);
                }
            });
        }

        if (whatsappBtn != null) {
            whatsappBtn.setOnClickListener(v -> openWhatsApp());
        }
    }

    private void openWhatsApp() {

        if (TextUtils.isEmpty(whatsappValue)) {
            Toast.makeText(ZENVETECAddPoint.this, "WhatsApp number not available", Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            String userName = ShareprefManager.getExamData("name", ZENVETECAddPoint.this);
            String userMobile = ShareprefManager.getExamData("usercall", ZENVETECAddPoint.this);

            String message =
                    "Hello, I want support." +
                            "\nMy Name is " + userName +
                            "\nMy Number is " + userMobile;

            // The message is URL-encoded as UTF-8 so that spaces and line breaks survive in the
            // query. The stored number is appended unencoded after the +91 country code.
            String url =
                    "https://api.whatsapp.com/send?phone=+91"
                            + whatsappValue
                            + "&text="
                            + URLEncoder.encode(message, "UTF-8");

            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            PackageManager pm = getPackageManager();

            // Prefers the WhatsApp app, then the business app. With neither installed, the intent
            // has no package and goes to any handler of the link, such as a browser.
            if (isAppInstalled("com.whatsapp", pm)) {

                whatsappIntent.setPackage("com.whatsapp");
                startActivity(whatsappIntent);

            } else if (isAppInstalled("com.whatsapp.w4b", pm)) {

                whatsappIntent.setPackage("com.whatsapp.w4b");
                startActivity(whatsappIntent);

            } else {

                startActivity(whatsappIntent);
            }

        } catch (Exception e) {
            // Also reached when no activity handles the intent, because startActivity then throws.
            Toast.makeText(ZENVETECAddPoint.this, "WhatsApp not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void initPayment() {
        payMethod = ShareprefManager.getExamData("upi", this);
        Log.d(TAG, "UPI = " + payMethod);

        AppCompatButton submit = findViewById(R.id.submit);
        if (submit != null) {
            submit.setOnClickListener(v -> startPaymentProcess());
        }
    }

    private void startPaymentProcess() {

        // Prevent double click while a payment is running
        if (paymentProcessing) {
            Toast.makeText(ZENVETECAddPoint.this, "Payment is already processing", Toast.LENGTH_SHORT).show();
            return;
        }

        String value = amount.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            Toast.makeText(ZENVETECAddPoint.this, "Fill points", Toast.LENGTH_SHORT).show();
            return;
        }

        int selectedAmount;

        try {
            // Non-numeric input and values beyond int range both throw here and are refused.
            selectedAmount = Integer.parseInt(value);
        } catch (Exception e) {
            Toast.makeText(ZENVETECAddPoint.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedAmount <= 0) {
            Toast.makeText(ZENVETECAddPoint.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example with a minimum of 100 and a maximum of 0: 50 is refused, while 100 and 100000
        // pass because the upper check is off.
        if (minimumDeposit > 0 && selectedAmount < minimumDeposit) {
            Toast.makeText(ZENVETECAddPoint.this, "Minimum Deposit is ₹" + minimumDeposit, Toast.LENGTH_SHORT).show();
            return;
        }

        if (maximumDeposit > 0 && selectedAmount > maximumDeposit) {
            Toast.makeText(ZENVETECAddPoint.this, "Maximum Deposit is ₹" + maximumDeposit, Toast.LENGTH_SHORT).show();
            return;
        }

        // With no stored UPI id, the amount and the stored username go to imb_payment instead.
        // That path skips the method and network checks and leaves the lock untouched.
        if (TextUtils.isEmpty(payMethod)) {
            Intent intent = new Intent(ZENVETECAddPoint.this, imb_payment.class);
            intent.putExtra("amount", value);
            intent.putExtra("username", mobile);
            startActivity(intent);
            return;
        }

        RadioButton pay1 = findViewById(R.id.pay1);
        RadioButton pay2 = findViewById(R.id.pay2);
        RadioButton pay3 = findViewById(R.id.pay3);

        // The method selection is enforced only when all three radio buttons exist in the layout.
        if (pay1 != null && pay2 != null && pay3 != null) {
            if (!pay1.isChecked() && !pay2.isChecked() && !pay3.isChecked()) {
                Toast.makeText(ZENVETECAddPoint.this, "Please Select Method", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (!isConnectionAvailable(this)) {
            Toast.makeText(ZENVETECAddPoint.this, "Internet connection is not available", Toast.LENGTH_SHORT).show();
            return;
        }

        // Generate transaction ID before UPI opens
        transactionId = generateTransactionId();

        // Lock started
        paymentProcessing = true;

        // The validated text is passed on, so the UPI amount is built from that string, not from
        // selectedAmount.
        startEasyUpiPayment(value);
    }

    private void startEasyUpiPayment(String amountValue) {

        try {

            // PaymentApp.ALL lets the user pick any UPI app. The same generated id serves as
            // transaction id, reference id and part of the description, so a result can be matched
            // to the id logged later. ".00" is appended to the amount, so "500" becomes "500.00".
            easyUpiPayment = new EasyUpiPayment.Builder(ZENVETECAddPoint.this)
                    .with(PaymentApp.ALL)
                    .setPayeeVpa(payMethod)
                    .setPayeeMerchantCode("701")
                    .setPayeeName(getResources().getString(R.string.app_name))
                    .setTransactionId(transactionId)
                    .setTransactionRefId(transactionId)
                    .setDescription("Deposit " + transactionId)
                    .setAmount(amountValue + ".00")
                    .build();

            easyUpiPayment.setPaymentStatusListener(ZENVETECAddPoint.this);

            easyUpiPayment.startPayment();

        } catch (Exception e) {
            // Clearing the lock here lets the user retry after a build or start failure.
            paymentProcessing = false;
            Log.e(TAG, "UPI start error", e);
            Toast.makeText(ZENVETECAddPoint.this, "Unable to start payment", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTransactionCompleted(TransactionDetails transactionDetails) {

        // A null result releases the lock so that another payment can start.
        if (transactionDetails == null) {
            paymentProcessing = false;
            Toast.makeText(ZENVETECAddPoint.this, "Invalid payment response", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "Transaction status = " + transactionDetails.getTransactionStatus());

        // Every branch ends with the lock released; for SUCCESS this happens inside
        // verifyPaymentOnServer.
        switch (transactionDetails.getTransactionStatus()) {

            case SUCCESS:
                verifyPaymentOnServer(transactionDetails);
                break;

            case SUBMITTED:
                paymentProcessing = false;
                Toast.makeText(
                        ZENVETECAddPoint.this,
                        "Payment submitted. Waiting for confirmation.",
                        Toast.LENGTH_LONG
                ).show();
                break;

            case FAILURE:
                paymentProcessing = false;
                Toast.makeText(ZENVETECAddPoint.this, "Payment failed", Toast.LENGTH_SHORT).show();
                break;

            default:
                paymentProcessing = false;
                Toast.makeText(ZENVETECAddPoint.this, "Payment status unknown", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void verifyPaymentOnServer(TransactionDetails transactionDetails) {

        // Only releases the lock, tells the user the wallet is not yet credited and logs the
        // client-side id. No request is made from here.
        paymentProcessing = false;

        Toast.makeText(
                ZENVETECAddPoint.this,
                "Payment response received. Server verification is required before wallet credit.",
                Toast.LENGTH_LONG
        ).show();

        Log.d(TAG, "Client transaction = " + transactionId);
    }

    @Override
    public void onTransactionCancelled() {
        paymentProcessing = false;
        Toast.makeText(ZENVETECAddPoint.this, "Cancelled by user", Toast.LENGTH_SHORT).show();
    }

    private String generateTransactionId() {
        Calendar calendar = Calendar.getInstance();
        long timestamp = System.currentTimeMillis();
        // nextInt(900000) gives 0 to 899999, so random is always six digits, from 100000 to
        // 999999.
        int random = new Random().nextInt(900000) + 100000;

        // The parts are concatenated with no separators or padding, so the length varies.
        // Calendar.MONTH is zero-based. The millisecond timestamp and the random suffix make
        // repeated ids unlikely.
        return "APP"
                + calendar.get(Calendar.YEAR)
                + calendar.get(Calendar.MONTH)
                + calendar.get(Calendar.DAY_OF_MONTH)
                + timestamp
                + random;
    }

    /**
     * Reports only whether an active network is connected, not whether the internet is actually
     * reachable. A missing ConnectivityManager counts as offline.
     */
    public static boolean isConnectionAvailable(Context context) {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    private boolean isAppInstalled(String packageName, PackageManager pm) {
        try {
            // Any installed package with that name counts as present; only NameNotFoundException
            // means it is absent.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Drops the reference to the payment object, so it is not held after the activity ends.
        if (easyUpiPayment != null) {
            easyUpiPayment = null;
        }

        super.onDestroy();
    }
}
