package jp.co.syvovio.news24.view.authorization;

import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.base.BaseAppCompatActivity;
import jp.co.syvovio.news24.view.common.NotoSansRegular;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_authorization)
public class AuthorizationActivity extends BaseAppCompatActivity {

    @ViewById(R.id.toolbar_refresh)
    ImageView mRefreshView;

    @ViewById(R.id.toolbar_title)
    NotoSansRegular mToolbarTitle;

    @ViewById(R.id.authorization_text)
    NotoSansRegular mContentText;

    @AfterViews
    void initViews() {
        mRefreshView.setVisibility(View.GONE);
        mToolbarTitle.setText(R.string.authorization_information_drawer_title);
        mContentText.setText(getLocalCopyRightString());
    }

    @Click(R.id.toolbar_icon_left)
    void onBackClick() {
        finish();
    }

    /**
     * Reads the whole asset into a buffer sized by available(). On an IOException the stack trace
     * is printed and the empty string is returned, so the body stays blank.
     */
    private String getLocalCopyRightString() {
        String copyrightStr = "";
        try {
            InputStream is = getAssets().open("copyrights.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            copyrightStr = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyrightStr;
    }
}
