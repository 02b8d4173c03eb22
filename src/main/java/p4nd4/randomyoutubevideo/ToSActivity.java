/*
 * Shows a terms screen with three buttons: one opens the terms page in a browser, one saves
 * acceptance as the "tosOK" default preference and brings MainActivity forward, and one ends the
 * app. The screen finishes whenever it is paused.
 */
package p4nd4.randomyoutubevideo;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class ToSActivity extends AppCompatActivity
{
    public SharedPreferences mPrefs;

    public SharedPreferences.Editor mPrefsEditor;

    public Button mOKButton;

    public Button mEXITButton;

    public Button mToSButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is created here and reused by the accept handler.
        this.mPrefsEditor = this.mPrefs.edit();
        this.mToSButton = findViewById(R.id.buttonToS);
        this.mToSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tos.example/terms"));
                startActivity(browserIntent);
            }
        });
        this.mOKButton = findViewById(R.id.buttonOK);
        this.mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mPrefsEditor.putBoolean("tosOK", true);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                mPrefsEditor.apply();
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity in the task forward instead of
                // starting a second one.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mainIntent);
                finish();
            }
        });
        this.mEXITButton = findViewById(R.id.buttonEXIT);
        this.mEXITButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ToSActivity.this.finish();
                // Ends the whole process, not just this screen.
                System.exit(0);
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // So opening the terms in a browser also closes this screen.
        finish();
    }
}
