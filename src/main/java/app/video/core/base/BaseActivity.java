/*
 * Base activity that sets the application and an AppSettings before the framework's onCreate runs,
 * and offers a generic findView.
 */
package app.video.core.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.video.core.util.AppSettings;

import com.zenlavex.stubevideodownloader.act.BaseApplication_act;

public class BaseActivity extends FragmentActivity {

    public BaseApplication_act app;
    public AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate, so code that runs inside it, such as restoring
        // fragments, can already use them.
        app = (BaseApplication_act) getApplication();
        settings = new AppSettings(this);
        super.onCreate(savedInstanceState);
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }
}
