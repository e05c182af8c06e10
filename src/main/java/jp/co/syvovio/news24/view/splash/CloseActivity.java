/*
 * Shows a full-screen screen with a closing message and a button that opens the store page. The
 * splash screen builds the launch intent with createIntent from a version model, and onCreate
 * reads the two extras back.
 */
package jp.co.syvovio.news24.view.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.data.model.VersionNameModel;

public class CloseActivity extends AppCompatActivity {

    /**
     * These keys link createIntent and onCreate, so both sides must use the same strings.
     */
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_MARKET_URL = "EXTRA_MARKET_URL";

    public static Intent createIntent(Activity activity, VersionNameModel model) {
        Intent intent = new Intent(activity, CloseActivity.class);
        intent.putExtra(EXTRA_MESSAGE, model.getCloseMessage());
        // Only the Android store URL is carried; the click handler parses it into a view intent.
        intent.putExtra(EXTRA_MARKET_URL, model.getMarketUrl().getAndroid());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //TODO: Close Statusバーを非表示にするにはこのやり方が正しいのか確認、時間あったら調べる
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_close);

        // Kept final so the click listener can still read the market URL extra when the button is
        // tapped.
        final Intent intent = getIntent();

        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText(intent.getStringExtra(EXTRA_MESSAGE));

        findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(intent.getStringExtra(EXTRA_MARKET_URL))));
            }
        });
    }
}
