package com.android.calculator2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app in Robolectric the way a person uses it, then prints the screen.
 * It does nothing unless the property steps is given.
 *
 * <pre>
 * mvn -q test -Dtest=AppRunner -Dsteps="tap:digit_3 tap:op_mul tap:eq"
 *     [-Dactivity=com.android.calculator2.activity.DispatcherActivity] [-Dextras="start_mode=x int:n=1"]
 *     [-Daction=com.oplus.calculator.EVALUATE_EXPRESSION (the start intent's action)]
 *     [-Dlocale=de-rDE] [-Dscreen=w411dp-h891dp-xxhdpi] [-Dclip="text on the clipboard"]
 *     [-Dnetwork=none] [-Dcalculator.rate.server=http://127.0.0.1:8081]
 *     [-Doverlay=true (drawing over other apps allowed)]
 * </pre>
 * Steps, in order: tap:ID, longpress:ID, text:WORDS (a tap on the shown text, such as a list row
 * without an id; _ stands for a space), type:ID=TEXT (type:@WORDS=TEXT: the field beside the shown text), key:NAME (a KeyEvent name without
 * KEYCODE_), menu:ID (an item of the options menu, or of the menu that is open), back, wait,
 * drag:ID:DX:DY (a finger moved from the view's middle by DX, DY dp), query:URI (a content URI
 * read as an outside app does; each row is printed). An ID
 * is an id name of the app, or of the platform as android:NAME (android:home, android:copy); of
 * several matches, the one in the visible part of its window. The
 * screen is every window on top: the activity a step started, a dialog, a popup, or a service's
 * overlay; a stopped service is destroyed. The platform's speech engine is ready at once.
 * Afterwards it prints each window's visible texts (id name and text), any toast and what was
 * spoken, and writes target/app-runner.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /** The activities from the first to the one on top, and the services started. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** The speech engines the app made. */
    private final List<TextToSpeech> speech = new ArrayList<>();
    private Bitmap frames;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        if (steps == null) {
            return;
        }
        // Activities get contexts of their own display, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        String locale = System.getProperty("locale", "");
        RuntimeEnvironment.setQualifiers((locale.isEmpty() ? "" : locale + "-")
                + System.getProperty("screen", "w411dp-h891dp-xxhdpi"));
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's android:enableOnBackInvokedCallback, which Robolectric's manifest parser
        // leaves out.
        ApplicationInfo.class.getMethod("setEnableOnBackInvokedCallback", boolean.class)
                .invoke(app.getApplicationInfo(), true);
        // The device is online over Wi-Fi, unless -Dnetwork=none.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities wifi = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        if (!"none".equals(System.getProperty("network"))) {
            shadowOf(wifi).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(wifi).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // The user has allowed the app to draw over other apps.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("overlay"));
        if (System.getProperty("clip") != null) {
            ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(android.content.ClipData.newPlainText("", System.getProperty("clip")));
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            name = launcher.activityInfo.name;
        } else {
            intent = new Intent();
        }
        intent.setComponent(new ComponentName(app, name));
        if (System.getProperty("action") != null) {
            intent.setAction(System.getProperty("action"));
        }
        for (String extra : System.getProperty("extras", "").trim().split("\\s+")) {
            putExtra(intent, extra);
        }
        try {
            start(intent);
            for (String step : steps.trim().split("\\s+")) {
                System.out.println("> " + step);
                perform(step);
                settle();
            }
        } finally {
            print();
            draw(new File("target/app-runner.png"));
        }
    }

    private void putExtra(Intent intent, String extra) {
        int eq = extra.indexOf('=');
        if (eq < 0) {
            return;
        }
        String key = extra.substring(0, eq);
        String value = extra.substring(eq + 1);
        if (key.startsWith("int:")) {
            intent.putExtra(key.substring(4), Integer.parseInt(value));
        } else if (key.startsWith("bool:")) {
            intent.putExtra(key.substring(5), Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    /**
     * Opens what an intent names: an activity goes on top of the one it covers, which stops; a
     * service is created unless it runs, and started.
     */
    private void start(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (Service.class.isAssignableFrom(type)) {
            ServiceController<? extends Service> running = service(intent.getComponent());
            if (running == null) {
                running = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
                services.add(running);
            }
            running.withIntent(intent).startCommand(0, 1);
        } else {
            ActivityController<? extends Activity> below =
                    activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (below != null) {
                below.pause();
            }
            activities.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
            if (below != null) {
                below.stop();
            }
        }
        settle();
    }

    /**
     * A person's pace: 1.2 s pass in Robolectric's clock (the one the app's double-tap guard
     * reads), the app's posted and background work runs, and whatever was started opens.
     */
    private void settle() throws Exception {
        for (int frame = 0; frame < 60; frame++) {
            Workers.finish();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The display draws each frame; drawing moves what scrolls or settles (a drawer).
            for (View root : windows()) {
                if (frames == null || frames.getWidth() < root.getWidth()
                        || frames.getHeight() < root.getHeight()) {
                    frames = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                            Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(frames));
            }
        }
        Workers.finish();
        // A finished activity closes; when it was on top, the one under it comes back.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                boolean top = i == activities.size() - 1;
                ActivityController<? extends Activity> done = activities.remove(i);
                (top ? done.pause().stop() : done).destroy();
                if (top && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().start().resume().visible();
                }
            }
        }
        // A service that was stopped, or stopped itself, is destroyed, and its windows go.
        for (Intent stopped; (stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = service(stopped.getComponent());
            if (service != null) {
                services.remove(service);
                service.destroy();
            }
        }
        for (ServiceController<? extends Service> service : new ArrayList<>(services)) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(service);
                service.destroy();
            }
        }
        // The platform's speech engine starts as a device's does, with the voice of the locale.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null && !speech.contains(engine)) {
            speech.add(engine);
            ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.getDefault());
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null
                || (next = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null) {
            if (next.getComponent() == null) {
                System.out.println("(started outside the app: " + next + ")");
                continue;
            }
            start(next);
        }
    }

    private ServiceController<? extends Service> service(ComponentName name) {
        for (ServiceController<? extends Service> service : services) {
            if (name != null && service.get().getClass().getName().equals(name.getClassName())) {
                return service;
            }
        }
        return null;
    }

    private void perform(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length() + (step.contains(":") ? 1 : 0));
        switch (verb) {
            case "text":
                touch(findText(arg.replace('_', ' ')), false, 0, 0);
                break;
            case "tap":
                touch(find(arg), false, 0, 0);
                break;
            case "longpress":
                touch(find(arg), true, 0, 0);
                break;
            case "drag": {
                String[] parts = arg.split(":");
                View view = find(parts[0]);
                float density = view.getResources().getDisplayMetrics().density;
                touch(view, false, Float.parseFloat(parts[1]) * density, Float.parseFloat(parts[2]) * density);
                break;
            }
            case "query":
                query(android.net.Uri.parse(arg));
                break;
            case "type": {
                String target = arg.substring(0, arg.indexOf('='));
                View view = target.startsWith("@") ? field(target.substring(1).replace('_', ' ')) : find(target);
                view.requestFocus();
                KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                for (char c : arg.substring(arg.indexOf('=') + 1).toCharArray()) {
                    KeyEvent[] events = map.getEvents(new char[]{c});
                    if (events == null) {
                        events = new KeyEvent[]{new KeyEvent(SystemClock.uptimeMillis(),
                                String.valueOf(c), KeyCharacterMap.VIRTUAL_KEYBOARD, 0)};
                    }
                    for (KeyEvent event : events) {
                        view.getRootView().dispatchKeyEvent(event);
                    }
                }
                break;
            }
            case "key":
                pressKey(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
                break;
            case "back":
                back();
                break;
            case "menu":
                pickMenuItem(arg);
                break;
            case "wait":
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private void pressKey(int code) {
        View root = windows().get(windows().size() - 1);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Back goes to the top window's back callback, as the system hands it on; a window without
     * one gets the back key. An activity's default callback asks the system's task manager, which
     * finishes the activity.
     */
    private void back() throws Exception {
        View root = windows().get(windows().size() - 1);
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(root);
        Object dispatcher = viewRoot.getClass().getMethod("getOnBackInvokedDispatcher").invoke(viewRoot);
        Object callback = dispatcher.getClass().getMethod("getTopCallback").invoke(dispatcher);
        for (ActivityController<? extends Activity> controller : activities) {
            if (callback != null && callback == org.robolectric.util.ReflectionHelpers.getField(
                    controller.get(), "mDefaultBackCallback")) {
                controller.get().finish();
                return;
            }
        }
        if (callback instanceof android.window.OnBackInvokedCallback) {
            ((android.window.OnBackInvokedCallback) callback).onBackInvoked();
        } else {
            pressKey(KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * A finger on the middle of the view, where the view is drawn: held a moment or the long-press
     * time, moved by (dx, dy) pixels in a few moves, and lifted.
     */
    private void touch(View view, boolean longPress, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() * view.getScaleX() / 2;
        float y = at[1] + view.getHeight() * view.getScaleY() / 2;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        finger(root, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress
                ? ViewConfiguration.getLongPressTimeout() + 100 : 50));
        for (int move = 1; move <= 10 && (dx != 0 || dy != 0); move++) {
            finger(root, down, MotionEvent.ACTION_MOVE, x + dx * move / 10, y + dy * move / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        finger(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /**
     * One touch event at a point of the screen, to the window as it lies now (a window that a
     * drag moves sees the finger where it is on the screen).
     */
    private static void finger(View root, long down, int action, float x, float y) {
        int[] window = new int[2];
        root.getLocationOnScreen(window);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.offsetLocation(-window[0], -window[1]);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Reads a content URI as an outside app does, and prints each row's columns. */
    private static void query(android.net.Uri uri) {
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null)) {
            if (cursor == null) {
                System.out.println("(no provider answers " + uri + ")");
                return;
            }
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder("row:");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                }
                System.out.println(row);
            }
        }
    }

    /**
     * An item of the menu that is open (a list whose rows are menu items), else of the toolbar's
     * menu, the way the overflow offers it; android:home is the toolbar's navigation button.
     */
    private void pickMenuItem(String idName) {
        int id = idOf(idName);
        for (View root : reversed(windows())) {
            for (ListView list : collect(root, ListView.class)) {
                for (int i = 0; i < list.getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    if (row instanceof MenuItem && ((MenuItem) row).getItemId() == id) {
                        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i,
                                list.getAdapter().getItemId(i));
                        return;
                    }
                }
            }
            for (Toolbar toolbar : collect(root, Toolbar.class)) {
                View navigation = (View) org.robolectric.util.ReflectionHelpers.getField(toolbar, "mNavButtonView");
                if (id == android.R.id.home && navigation != null && navigation.isShown()) {
                    touch(navigation, false, 0, 0);
                    return;
                }
                MenuItem item = toolbar.getMenu().findItem(id);
                if (item != null && item.isVisible() && item.isEnabled()) {
                    toolbar.getMenu().performIdentifierAction(id, 0);
                    return;
                }
            }
        }
        throw new IllegalStateException("no menu item " + idName);
    }

    private View findText(String text) {
        for (View root : reversed(windows())) {
            for (TextView view : collect(root, TextView.class)) {
                if (onScreen(view) && text.contentEquals(view.getText())) {
                    return view;
                }
            }
        }
        throw new IllegalStateException("no text " + text + " on screen");
    }

    /** The text field in the row that shows the label, as a finger finds the box beside a title. */
    private View field(String label) {
        for (View row = findText(label); row.getParent() instanceof ViewGroup; row = (View) row.getParent()) {
            List<android.widget.EditText> fields = collect(row, android.widget.EditText.class);
            if (!fields.isEmpty()) {
                return fields.get(0);
            }
        }
        throw new IllegalStateException("no field beside " + label);
    }

    private View find(String idName) {
        int id = idOf(idName);
        for (View root : reversed(windows())) {
            for (View view : collect(root, View.class)) {
                if (view.getId() == id && onScreen(view)) {
                    return view;
                }
            }
        }
        throw new IllegalStateException("no view " + idName + " on screen");
    }

    /** Shown, and inside the visible part of its window (not a page laid out beside the one shown). */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * An id of the app, or of the platform when the name starts with android: or the app has none.
     */
    private int idOf(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = name.startsWith("android:") ? 0
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        name = name.replace("android:", "");
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("unknown id " + name);
        }
        return id;
    }

    /**
     * The app's windows from bottom to top: activities, dialogs, popups and overlays.
     */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View view : (List<View>) views.get(instance)) {
                if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE
                        && view.getWidth() > 0) {
                    shown.add(view);
                }
            }
            // Activity windows lie under the dialogs, popups and overlays on top of them.
            shown.sort(java.util.Comparator.comparing(view -> ((android.view.WindowManager.LayoutParams)
                    view.getLayoutParams()).type != android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print() {
        if (windows().isEmpty()) {
            System.out.println("(no window: the app has left the screen)");
        }
        for (View root : windows()) {
            String owner = "";
            for (ActivityController<? extends Activity> controller : activities) {
                if (controller.get().getWindow().getDecorView() == root) {
                    owner = " " + controller.get().getClass().getSimpleName();
                }
            }
            System.out.println("== " + root.getClass().getSimpleName() + owner);
            for (TextView text : collect(root, TextView.class)) {
                if (onScreen(text) && text.getText().length() > 0 && opaque(text)) {
                    System.out.println(idName(text) + ": " + text.getText());
                }
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            String text = ShadowToast.getTextOfLatestToast();
            if (text == null && toast.getView() != null) {
                StringBuilder texts = new StringBuilder();
                for (TextView view : collect(toast.getView(), TextView.class)) {
                    texts.append(view.getText());
                }
                text = texts.toString();
            }
            System.out.println("toast: " + text);
        }
        for (TextToSpeech engine : speech) {
            for (String text : shadowOf(engine).getSpokenTextList()) {
                System.out.println("spoken: " + text);
            }
        }
    }

    private void draw(File file) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return;
        }
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            // The compositor applies the window's and its root view's transparency.
            canvas.saveLayerAlpha(null, Math.round(255 * root.getAlpha()
                    * ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).alpha));
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    /**
     * Whether the view can be seen: neither it nor a parent is fully transparent.
     */
    private static boolean opaque(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getAlpha() == 0) {
                return false;
            }
        }
        return true;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    private static <T extends View> List<T> collect(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(collect(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }
}
