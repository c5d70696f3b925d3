/*
 * Shows a splash screen: the version line appears at once, an image animates in after half a
 * second and a text after one second, and after two seconds DummyActivity opens and this screen
 * closes. Three CountDownTimers drive these steps; only the last is kept in a field, so onDestroy
 * can cancel the hand-off.
 */
package com.app.aza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;
import com.app.aza.app.G;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    private CountDownTimer next;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity's
        // layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        G.context = this;
        final TextView textView = findViewById(R.id.textView);
        final ImageView imageView = findViewById(R.id.imageView);
        TextView txtversian = findViewById(R.id.txtversion);
        txtversian.setText(" نسخه " + G.version + " اپلیکیشن آزا ");
        // Both stay hidden until their timers start the animation.
        textView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);

        // The tick interval is 1 ms but onTick is empty; only onFinish matters, so each timer acts
        // as a one-shot delay.
        new CountDownTimer(500, 1) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cc);
                imageView.setVisibility(View.VISIBLE);
                imageView.startAnimation(myAnim);
            }
        }.start();
        new CountDownTimer(1000, 1) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cc);
                textView.setVisibility(View.VISIBLE);
                textView.startAnimation(myAnim);
            }
        }.start();
        // Kept in a field, unlike the other two timers, because onDestroy must cancel it.
        next = new CountDownTimer(2000, 1) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Intent myIntent = new Intent(StartActivity.this, DummyActivity.class);
                StartActivity.this.startActivity(myIntent);

                // Finishing removes the splash from the back stack, so pressing back in
                // DummyActivity does not return here.
                finish();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Back during the splash closes it: DummyActivity does not open after all
        next.cancel();
        super.onDestroy();
    }

}
