/*
 * Shows a splash layout and, three seconds after each resume, opens MainActivity with a slide
 * transition and closes itself.
 */
package dornetra.punjabivideo.whatsappstatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gopi.ahem.ki.photo.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh Timer is made on every resume because a cancelled Timer cannot schedule new
        // tasks.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public final void run() {
                // TimerTask runs on the Timer's own thread, so starting the activity is posted to
                // the UI thread.
                SplashActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        SplashActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        // Finishing removes the splash from the back stack, so back from
                        // MainActivity does not return here.
                        SplashActivity.this.finish();
                    }
                });
            }
        }, 3000);

    }


    @Override
    public void onPause() {
        // Leaving before the delay cancels the hand-off; onResume schedules it again.
        timer.cancel();
        super.onPause();
    }

}
