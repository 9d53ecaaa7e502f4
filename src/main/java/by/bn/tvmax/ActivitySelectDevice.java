/*
 * Offers a choice between the TV and tablet interfaces. Each button stores the chosen device type
 * in Settings, opens the matching login screen, and finishes this activity so Back skips it.
 * ActivitySplash reads the stored type on later launches to choose between ActivityMain and
 * ActivityMainTv.
 */
package by.bn.tvmax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import by.bn.tvmax.ActivityMobile.ActivityLogin;
import by.bn.tvmax.ActivityTV.ActivityLoginTv;

public class ActivitySelectDevice extends AppCompatActivity {

    private Button btnTv, btnTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);

        btnTv = (Button) findViewById(R.id.btn_tv);
        btnTv.setOnClickListener(view -> {
            Settings.getInstance(getApplicationContext()).setDevType(Constants.DEV_TYPE_TV);
            Intent intent = new Intent(getApplicationContext(), ActivityLoginTv.class);
            startActivity(intent);
            finish();
        });

        btnTablet = (Button) findViewById(R.id.btn_tablet);
        btnTablet.setOnClickListener(view -> {
            // The tablet choice goes to the same login screen used on phones; ActivitySplash sends
            // both types to ActivityMain.
            Settings.getInstance(getApplicationContext()).setDevType(Constants.DEV_TYPE_TABLET);
            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
            startActivity(intent);
            finish();
        });
    }
}
