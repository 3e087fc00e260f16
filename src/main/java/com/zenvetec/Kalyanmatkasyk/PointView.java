package com.zenvetec.Kalyanmatkasyk;

import android.os.Bundle;
import android.widget.TextView;

/**
 * QR deposit screen: shows the amount that the deposit screen passes as "amount".
 */
public class PointView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_view);

        TextView tvAmount = findViewById(R.id.tvAmount);
        tvAmount.setText("₹ " + getIntent().getStringExtra("amount"));
    }
}
