/*
 * Lets the user rate an order with stars and a text and sends both to the server. onCreate binds
 * the views and then reads the order id from the intent extras. Submitting turns the rating into a
 * whole number, URL-encodes the text, and issues one GET request. The screen closes only when the
 * reply's code is 1; otherwise the server's message is shown.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity {


    private static final String TAG = "EvaluationActivity";
    private RatingBar mRatingBar;
    private EditText mContent;
    private Button mSubmit;
    private ImageButton mBack;
    /**
     * Set from the "orderid" int extra; the intent must carry extras, since getExtras() is
     * dereferenced directly.
     */
    private int order_id;   //订单ID
    private String eva_level;
    private String eva_context;
    private float f_rat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        initInfo();
        getdatafromintent();

    }

    private void getdatafromintent() {
        order_id = getIntent().getExtras().getInt("orderid");
    }

    private void initInfo() {
        mBack = (ImageButton) findViewById(R.id.evaluation_back);
        mRatingBar = (RatingBar) findViewById(R.id.evaluation_ratingBar);
        mContent = (EditText) findViewById(R.id.evaluation_content);
        mSubmit = (Button) findViewById(R.id.evaluation_submit);
//监听RatingBar星跃
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                System.out.println("星际的变化============" + rating);
            }
        });
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evaluation_back:
                finish();
                break;

            case R.id.evaluation_submit:
                sumit();
                break;
        }
        super.onClick(v);
    }

    private void sumit() {
        // String.valueOf on a float always contains a dot, e.g. 3.5f becomes "3.5" and 4f becomes
        // "4.0".
        eva_level = String.valueOf(mRatingBar.getRating());
        eva_context = mContent.getText().toString().trim();

        // user text goes into the query string, so it must be encoded
        String encodedContext;
        try {
            encodedContext = URLEncoder.encode(eva_context, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Fallback keeps the raw text if the charset lookup fails.
            encodedContext = eva_context;
        }

        HttpUtils util = new HttpUtils();
        String url = "http://203.0.113.1:8080/hm/order/eva.html?order_id=" + order_id
                + "&eva_level=" + (Integer.parseInt(eva_level.split("\\.")[0])) +
                "&eva_context=" + encodedContext;

        util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d(TAG, "失败原因==" + msg.toString());

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.d(TAG, "成功获取" + response.result);
                try {
                    JSONObject jsonObject = new JSONObject(response.result);
                    // getString throws when "message" is missing, so such a reply reaches the
                    // catch block even if code is 1, and the screen stays open.
                    String message = jsonObject.getString("message");
                    // optInt returns 0 for a missing code, which falls into the else branch and
                    // shows the message.
                    if (jsonObject.optInt("code") == 1) {
                        Toast.makeText(EvaluationActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(EvaluationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
