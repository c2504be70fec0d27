/*
 * Shows the editable list of sidebar apps, applies dark or light colors, and keeps the list in
 * step with events posted on the EventBus. On every resume it checks the overlay permission.
 * Without it, a splash plays a tutorial gif and offers a button to the system permission screen,
 * then polls until the permission is granted and relaunches this activity. With it, the one-time
 * tutorial runs and the trigger is shown. Add and delete events update both SidebarApp's stored
 * list and the adapter's list, and any preference change refreshes label visibility. The bus and
 * preference listeners registered in onCreate are removed in onDestroy.
 */
package mohammad.adib.sidebar2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elconfidencial.bubbleshowcase.BubbleShowCase;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseSequence;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import mohammad.adib.sidebar2.R;
import mohammad.adib.sidebar2.adapter.SidebarAdapter;
import mohammad.adib.sidebar2.event.ActiveEdgeEvent;
import mohammad.adib.sidebar2.event.AddEvent;
import mohammad.adib.sidebar2.event.DeleteEvent;
import mohammad.adib.sidebar2.event.ShowTutorialEvent;
import mohammad.adib.sidebar2.event.VisibilityEvent;
import mohammad.adib.sidebar2.fragment.SettingsFragment;
import mohammad.adib.sidebar2.utils.SidebarApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_PURCHASE = "purchase";

    private RecyclerView mList;
    private SidebarAdapter mAdapter;
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    /**
     * Static copy of the foreground state, set true in onResume and false in onPause alongside the
     * matching VisibilityEvent posts.
     */
    public static boolean visible;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        // The theme is set before setContentView so the inflated layout takes the dark or light
        // theme's attributes.
        int theme = SidebarApp.getInstance().isDarkMode() ? R.style.AppThemeDark : R.style.AppTheme;
        setTheme(theme);
        setContentView(R.layout.activity_main);

        // Registered before any view is built so the add, delete and tutorial subscribers below
        // receive events for the activity's whole life; onDestroy unregisters.
        EventBus.getDefault().register(this);

        mList = findViewById(R.id.sidebar_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mList.setLayoutManager(layoutManager);

        List<ResolveInfo> dataset = SidebarApp.getInstance().getSidebarApps();
        // The adapter keeps this list reference and edits it in place through addData, removeData
        // and moveItemUpOrDown.
        mAdapter = new SidebarAdapter(this, dataset);
        // allowDelete lets a long press put a row into delete mode, and showPlus adds the extra
        // add row counted by getItemCount.
        mAdapter.allowDelete = true;
        mAdapter.showPlus = true;
        mList.setAdapter(mAdapter);
        // Called by the adapter when add is tapped at or past SidebarApp.LIMIT without pro; the
        // indefinite snackbar's action opens the purchase screen in the settings fragment.
        mAdapter.setLimitListener(() -> {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.root), R.string.pro_text, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("GET PRO", view ->
                    ((SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings)).showPurchase());
            snackbar.show();
        });
        setColors();
        // Handles the launch intent here and later intents in onNewIntent, so the purchase extra
        // works whether or not the activity already exists.
        processIntent(getIntent());

        SidebarApp.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        if (intent.hasExtra(KEY_PURCHASE)) {
            // Only the presence of the purchase extra matters, not its value; showPurchase runs on
            // the main thread 500 ms later instead of immediately.
            new Handler().postDelayed(() -> ((SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings)).showPurchase(), 500);
        }
    }

    /**
     * Shows the splash, then plays the gif animation for 2 s. The permission button and title are
     * hidden first, so they appear only when that animation ends: the title fades in over 1 s and
     * the button slides in from the bottom.
     */
    private void displaySplash() {
        findViewById(R.id.splash).setVisibility(View.VISIBLE);
        //Tutorial gif
        ImageView gifImageView = findViewById(R.id.gif);
        Glide.with(this)
                .asGif()
                .load(R.drawable.tutorial)
                .into(gifImageView);

        //Action
        final View permissions = findViewById(R.id.permissions);

        //Animations
        final View title = findViewById(R.id.app_name);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.gif_animation);
        loadAnimation.setDuration(2000);
        gifImageView.startAnimation(loadAnimation);
        permissions.setVisibility(View.INVISIBLE);
        title.setAlpha(0);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                permissions.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                title.animate().alpha(1).setDuration(1000);
                Animation slideInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_from_bottom);
                permissions.startAnimation(slideInAnimation);
            }
        });

        //Listener
        permissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system overlay-permission screen for this package; the grant is
                // detected by the polling below.
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

                // Poll until the overlay permission has been granted
                final Handler handler = new Handler();
                // First check after 1000 ms, then every 500 ms until the permission is granted or
                // this activity is destroyed.
                handler.postDelayed(new Runnable() {
                    // canDrawOverlays needs API 23; this code is reached only from
                    // checkPermission's M-and-above branch.
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        // The runnable reposts itself every 500 ms while the permission is missing
                        // and stops once the activity is destroyed. When the permission is
                        // granted, it hides the splash, starts MainActivity again and posts
                        // ActiveEdgeEvent 1 s later.
                        if (!Settings.canDrawOverlays(MainActivity.this)) {
                            if (!isDestroyed()) handler.postDelayed(this, 500);
                        } else {
                            findViewById(R.id.splash).setVisibility(View.GONE);
                            startActivity(new Intent(MainActivity.this, MainActivity.class));
                            new Handler().postDelayed(() -> EventBus.getDefault().post(new ActiveEdgeEvent()), 1000);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Runs on every resume, so the splash keeps coming back until the permission is granted.
     * Versions below M have no canDrawOverlays check and go straight to the tutorial and trigger.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                displaySplash();
            } else {
                showTutorial();
                showTrigger();
            }
        } else {
            showTutorial();
            showTrigger();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        EventBus.getDefault().post(new VisibilityEvent(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        checkPermission();
        EventBus.getDefault().post(new VisibilityEvent(true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed so the destroyed activity gets no more preference or bus
        // callbacks.
        SidebarApp.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddEvent event) {
        // Saves the app through SidebarApp first, then mirrors it into the adapter's list. A full
        // refresh is needed because the add row's position changes as well.
        SidebarApp.getInstance().addApp(event.info);
        mAdapter.addData(event.info);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteEvent event) {
        // The adapter's remove button also calls removeData after posting this event. Removing an
        // item that is already gone leaves the list unchanged.
        SidebarApp.getInstance().removeApp(event.info);
        mAdapter.removeData(event.info);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowTutorialEvent event) {
        showTutorial();
    }

    /**
     * Shows the trigger through SidebarApp, then posts VisibilityEvent(true) 1 s later.
     */
    private void showTrigger(){
        SidebarApp.getInstance().showTrigger();
        new Handler().postDelayed(() -> EventBus.getDefault().post(new VisibilityEvent(true)), 1000);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        mAdapter.showLabels = SidebarApp.getInstance().getShowLabels();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the list's sidebar color and the action bar and settings background from the dark-mode
     * flag.
     */
    private void setColors() {
        int bgColor = getResources().getColor(SidebarApp.getInstance().isDarkMode() ? R.color.bg_dark : R.color.white);
        int sidebarColor =  getResources().getColor(SidebarApp.getInstance().isDarkMode() ? R.color.sidebar_dark : R.color.off_white);
        mList.setBackgroundColor(sidebarColor);
        findViewById(R.id.action_bar).setBackgroundColor(bgColor);
        findViewById(R.id.settings).setBackgroundColor(bgColor);
        int theme = SidebarApp.getInstance().isDarkMode() ? R.style.AppThemeDark : R.style.AppTheme;
        setTheme(theme);
    }

    /**
     * Runs only while SidebarApp says the main tutorial is due. The seen flag is written as soon
     * as the two-step sequence starts, so it never shows again even if it is cut short. The steps
     * point at tutorial_add and then tutorial_trigger.
     */
    private void showTutorial() {
        if (!SidebarApp.getInstance().shouldShowMainTutorial()) {
            return;
        }

        BubbleShowCaseSequence sequence = new BubbleShowCaseSequence()
                .addShowCase(getBuilder("Add your favorite apps", "Use the + to add your favorite " +
                        "apps to the Sidebar. Long press on an app to remove it from the Sidebar", R.id.tutorial_add))
                .addShowCase(getBuilder("Activate the Sidebar", "Swipe in from " +
                        "the edge, along the red indicator(s) to activate the Sidebar", R.id.tutorial_trigger));
        sequence.show();
        SidebarApp.getInstance().getPreferences().edit().putBoolean(SidebarApp.KEY_MAIN_TUTORIAL_SEEN, true).apply();
    }

    /**
     * Builds one tutorial bubble with shared styling, aimed at the view with the given id. Only a
     * tap on the dimmed background dismisses it; the other callbacks do nothing.
     */
    private BubbleShowCaseBuilder getBuilder(String title, String description, int resId) {
        return new BubbleShowCaseBuilder(this)
                .title(title)
                .description(description)
                .titleTextSize(18)
                .descriptionTextSize(14)
                .backgroundColorResourceId(R.color.colorPrimary)
                .textColorResourceId(R.color.white)
                .arrowPosition(BubbleShowCase.ArrowPosition.LEFT)
                .listener(new BubbleShowCaseListener() {
                    @Override
                    public void onTargetClick(BubbleShowCase bubbleShowCase) {

                    }

                    @Override
                    public void onCloseActionImageClick(BubbleShowCase bubbleShowCase) {

                    }

                    @Override
                    public void onBubbleClick(BubbleShowCase bubbleShowCase) {

                    }

                    @Override
                    public void onBackgroundDimClick(BubbleShowCase bubbleShowCase) {
                        bubbleShowCase.dismiss();
                    }
                })
                .highlightMode(BubbleShowCase.HighlightMode.VIEW_LAYOUT)
                .targetView(findViewById(resId));
    }
}
