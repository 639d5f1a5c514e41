/*
 * Shows the payment screen by inflating its layout; no other behaviour is defined here.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;

import com.alralio.huiming.R;

public class PaymentActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ment);
    }
}
