/*
 * Collects a login and password, requires both to be non-empty after trimming, and encodes them
 * into an access key that UserLoader checks with the server. On success the key is saved in
 * Credentials, and the loaded user is handed to ActivityMain before this screen finishes, so Back
 * does not return to it. On failure a toast is chosen by the exception message. One click listener
 * serves every view: the register link opens a browser, and tapping either field hides the logo.
 */
package by.bn.tvmax.ActivityMobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import by.bn.tvmax.Constants;
import by.bn.tvmax.R;
import by.galnodex.tv.core.api.Credentials;
import by.galnodex.tv.core.api.UserLoader;
import by.galnodex.tv.core.api.iface.IOnUserLoadListener;
import by.galnodex.tv.core.api.model.GetUser;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    private EditText login;
    private EditText password;
    private TextView register;
    private ImageView logo;
    /**
     * Set only in the success callback; it holds the user that is then passed on to ActivityMain.
     */
    private GetUser getUser;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        logo = (ImageView) findViewById(R.id.logo);

        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(this);

        login = (EditText) findViewById(R.id.login);
        // The EditText gets a click listener so that onClick can hide the logo when this field is
        // tapped; the password field below does the same.
        login.setOnClickListener(this);

        password = (EditText) findViewById(R.id.password);
        password.setOnClickListener(this);

        btnLogin = (Button) findViewById(R.id.button_login);
        btnLogin.setOnClickListener(this);
    }

    /**
     * The login is checked before the password, so only the first empty field gets focus and a
     * toast. Whitespace-only input counts as empty because of trim: a login of "  " becomes "" and
     * shows the login prompt.
     */
    private void checkInput() {
        String login_str = login.getText().toString().trim();
        String password_str = password.getText().toString().trim();

        if (TextUtils.isEmpty(login_str)) {
            login.requestFocus();
            // Moves the cursor to the end of whatever text the field holds, including any spaces
            // that trim ignored.
            login.setSelection(login.getText().length());
            Toast.makeText(getApplicationContext(), R.string.please_enter_login, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password_str)) {
            password.requestFocus();
            password.setSelection(password.getText().length());
            Toast.makeText(getApplicationContext(), R.string.please_enter_password, Toast.LENGTH_SHORT).show();
        } else {
            // Access key is Base64 of "login:password"
            String para = login_str + ":" + password_str;
            // Base64.DEFAULT ends the output with a line break, which trim removes; for example
            // "a:b" encodes to "YTpi" once trimmed.
            final String authKey = Base64.encodeToString(para.getBytes(), Base64.DEFAULT).trim();
            authorization(authKey);
        }
    }

    /**
     * The key is stored only after the server accepts it, so a rejected attempt leaves any
     * previously saved key as it was.
     */
    private void authorization(final String authKey) {
        UserLoader userLoader = new UserLoader();
        userLoader.getUser(authKey, new IOnUserLoadListener() {
            @Override
            public void onUserLoadSuccess(GetUser getUserResponse) {
                // Saving the key here lets ActivitySplash reuse it on later launches without
                // showing this screen.
                Credentials.getInstance(getApplicationContext()).setAccessKey(authKey);
                getUser = getUserResponse;

                Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
                intent.putExtra(ActivityMain.ARG_USER, getUser);
                startActivity(intent);

                finish();
            }

            @Override
            public void onUserLoadError(Exception e) {
                // Errors are told apart only by exact message text; a message other than the three
                // listed shows nothing and leaves the fields as they are.
                if (e.getMessage().equals("InvalidCredentials")) {
                    Toast.makeText(ActivityLogin.this, getString(R.string.error_credentials), Toast.LENGTH_LONG).show();
                    // Rejected credentials empty both fields and return focus to the login so the
                    // user can start over.
                    login.getText().clear();
                    password.getText().clear();
                    login.requestFocus();
                }
                if (e.getMessage().equals("UnknownError"))
                    Toast.makeText(ActivityLogin.this, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                if (e.getMessage().equals("ServerError"))
                    Toast.makeText(ActivityLogin.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity in separate if blocks, and each view matches at most one
        // of them.
        if (v == register) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.REG_URL));
            startActivity(browserIntent);
        }
        if (v == btnLogin) {
            checkInput();
        }
        // The logo is hidden on tapping either field and nothing in this class makes it visible
        // again.
        if (v == login) {
            logo.setVisibility(View.INVISIBLE);
        }
        if (v == password) {
            logo.setVisibility(View.INVISIBLE);
        }
    }
}
