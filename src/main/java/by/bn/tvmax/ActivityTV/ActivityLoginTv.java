/*
 * Signs a user in from a TV login form. A click on the login button checks that both fields are
 * filled, builds a Base64 key from the login and password, and asks UserLoader for the user with
 * that key. On success the key is stored through Credentials and the loaded user is handed to
 * ActivityMainTv, which replaces this screen. On failure a toast chosen by the error message is
 * shown.
 */
package by.bn.tvmax.ActivityTV;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import by.bn.tvmax.R;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.UserLoader;
import by.galnodex.tv.core.api.iface.IOnUserLoadListener;
import by.galnodex.tv.core.api.model.GetUser;

public class ActivityLoginTv extends AppCompatActivity implements
        View.OnClickListener {

    private Button btnLogin_tv;
    private EditText login_tv;
    private EditText password_tv;
    private ImageView logo_tv;

    //API model
    private GetUser getUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_tv);
        logo_tv = (ImageView) findViewById(R.id.logo_tv);
        login_tv = (EditText) findViewById(R.id.login_tv);
        password_tv = (EditText) findViewById(R.id.password_tv);
        btnLogin_tv = (Button) findViewById(R.id.button_login_tv);
        btnLogin_tv.setOnClickListener(this);
    }

    private void checkInput() {
        // Both fields are trimmed, so input made only of spaces counts as empty. The login is
        // checked first, so at most one prompt shows, and focus lands on the first empty field
        // with the cursor at its end.
        String loginText = login_tv.getText().toString().trim();
        String passwordText = password_tv.getText().toString().trim();

        if (TextUtils.isEmpty(loginText)) {
            login_tv.requestFocus();
            login_tv.setSelection(login_tv.getText().length());
            Toast.makeText(getApplicationContext(), R.string.please_enter_login, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passwordText)) {
            password_tv.requestFocus();
            password_tv.setSelection(password_tv.getText().length());
            Toast.makeText(getApplicationContext(), R.string.please_enter_password, Toast.LENGTH_SHORT).show();
        } else {
            String credentials = loginText + ":" + passwordText;
            // The key is the Base64 form of login, colon and password, so "a:b" becomes YTpi.
            // Base64.DEFAULT adds a trailing line break, which trim removes.
            String key = Base64.encodeToString(credentials.getBytes(), Base64.DEFAULT).trim();
            authorization(key);
        }
    }


    private void authorization(final String authKey) {
        final UserLoader userLoader = new UserLoader();
        userLoader.getUser(authKey, new IOnUserLoadListener() {
            // The key is saved only after a successful load, so a rejected key never replaces a
            // stored one.
            @Override
            public void onUserLoadSuccess(GetUser user) {
                //Note: GetUser -> return everything OK
                // Сохраняем ключ доступа в параметры
                Credentials.getInstance(ActivityLoginTv.this.getApplicationContext()).setAccessKey(authKey);
                getUser = user;

                //Переход в ActivityMainTv
                Intent intent = new Intent(ActivityLoginTv.this, ActivityMainTv.class);
                intent.putExtra(ActivityMainTv.ARG_USER, getUser);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from the main
                // screen does not return here.
                finish();
            }

            @Override
            public void onUserLoadError(Exception exception) {
                // Messages are matched as exact strings in three separate checks, and a message
                // matching none of them shows nothing. Only the credentials case clears both
                // fields and returns focus to the login field for a fresh attempt.
                if (exception.getMessage().equals("InvalidCredentials"))
                {
                    Toast.makeText(ActivityLoginTv.this, getString(R.string.error_credentials), Toast.LENGTH_LONG).show();
                    login_tv.getText().clear();
                    password_tv.getText().clear();
                    login_tv.requestFocus();
                }
                if (exception.getMessage().equals("UnknownError")) {
                    Toast.makeText(ActivityLoginTv.this, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                }
                if (exception.getMessage().equals("ServerError")) {
                    Toast.makeText(ActivityLoginTv.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Only the login button registers this listener. The identity check still keeps any other
        // view from starting a login.
        if (v == btnLogin_tv) {
            checkInput();
        }

    }
}
