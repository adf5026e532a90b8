/*
 * The start: runs the app under Robolectric (the Android host) from its launcher activity, with the
 * stand-in server running, and reads the host's part as commands on standard input (README, "The start").
 */
package com.obtario.hzdlm.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.activity.QuitDialog;
import com.obtario.hzdlm.PrivacyActivity;
import com.obtario.hzdlm.sdk44755.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Running the class through JUnitCore lets the Robolectric runner set up the Android
		// environment. The exit code is 0 only if run() finishes without a failure, but settle()
		// can also end the process with 0 once the activity stack empties.
		System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
	}

	/** The activity stack, top last, with the request code each was started for (-1: none). */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Kept index for index with stack. launch() and finish() always add or remove an entry in both
	 * lists together, so requestCodes.get(i) belongs to stack.get(i).
	 */
	private final List<Integer> requestCodes = new ArrayList<>();
	/**
	 * Counts how many of the application's shown toasts print() has already written out, so each
	 * call prints only the newer ones.
	 */
	private int toastsSeen;

	@Test
	public void run() throws Exception {
		// The server is started before any activity exists, so the app's first requests already
		// have somewhere to go.
		StandInServer.start();
		System.out.println("stand-in server at " + StandInServer.base);
		// Every data source gets a default MediaInfo, so a MediaPlayer the app points at any
		// source has media info to work with.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// The first screen has request code -1, so finishing it never hands a result to anything.
		launch(new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class), -1);
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Each input line is one command, and the test ends at end of input. Every command is
		// echoed, run, settled and followed by a fresh print of the screen.
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				// Splitting on single spaces gives the words. The whole line is passed too, so a
				// command can take text containing spaces.
				command(line.split(" "), line);
			} catch (Exception e) {
				// An error does not stop the loop. When a cause is present it is printed, which
				// unwraps the app's own exception from reflective calls.
				System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
			}
			settle();
			print();
		}
	}

	private void command(String[] w, String line) throws Exception {
		// rest is everything after the first space, so "type name hello world" gives w[1] "name"
		// and rest "name hello world". A one-word command gets "".
		String rest = w.length > 1 ? line.substring(line.indexOf(' ') + 1) : "";
		switch (w[0]) {
			case "tap": {
				View v = find(rest);
				if (!v.isEnabled()) {
					throw new IllegalStateException(rest + " is not enabled");
				}
				// Climbs from the matched view to the nearest ancestor that has a click listener
				// or is Checkable. For example, tapping a label inside a clickable layout clicks
				// the layout. The climb stops at a row directly inside an AdapterView and at the
				// root.
				while (!v.hasOnClickListeners() && !(v instanceof android.widget.Checkable) && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
					v = (View) v.getParent();
				}
				// A list row with no listener of its own is clicked through its AdapterView, with
				// the row's position and item id, so onItemClick fires.
				if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else {
					v.performClick();
				}
				break;
			}
			case "type":
				((TextView) find(w[1])).setText(w.length > 2 ? rest.substring(w[1].length() + 1) : "");
				break;
			case "link": {
				WebView web = webView();
				final Uri uri = Uri.parse(rest);
				// This request describes a main-frame GET that the person tapped (hasGesture
				// true), is not a redirect and has no headers.
				WebResourceRequest request = new WebResourceRequest() {
					public Uri getUrl() { return uri; }
					public boolean isForMainFrame() { return true; }
					public boolean isRedirect() { return false; }
					public boolean hasGesture() { return true; }
					public String getMethod() { return "GET"; }
					public Map<String, String> getRequestHeaders() { return null; }
				};
				// With no history yet, the current page is pushed first, so a later back has
				// somewhere to return to.
				if (!web.canGoBack()) {
					shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
				}
				// The URL is loaded into the view only when the app's WebViewClient does not take
				// it over itself.
				if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request)) {
					web.loadUrl(rest);
				}
				// Whatever URL the view last loaded is recorded in its history, so canGoBack is
				// true for a following back command.
				shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
				break;
			}
			case "back": {
				Dialog dialog = topDialog();
				// A down event and then an up event reproduce a real key press. They go to the top
				// activity's open dialog if there is one, otherwise to the activity.
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
					if (dialog != null) {
						dialog.dispatchKeyEvent(key);
					} else {
						top().dispatchKeyEvent(key);
					}
				}
				break;
			}
			case "grant": {
				Activity a = top();
				// Uses the top activity's most recent permission request. With no request made
				// this throws, and the loop prints the error.
				String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
				// The pause and resume around the callback follow the order on a device, where the
				// system permission dialog covers the activity while it is open.
				stack.get(stack.size() - 1).pause();
				// A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every asked
				// permission is reported as granted.
				int[] results = new int[asked.length];
				a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, results);
				stack.get(stack.size() - 1).resume();
				break;
			}
			case "wait":
				// The argument is in seconds: "wait 1.5" gives 1500 ms, which is 15 steps. Each
				// step sleeps 100 ms of real time for background threads and moves the main
				// looper's clock 100 ms. Any positive value under 0.1 still takes one step.
				for (long ms = (long) (Double.parseDouble(w[1]) * 1000); ms > 0; ms -= 100) {
					Thread.sleep(100);
					ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
				}
				break;
			case "call": {
				// Calls a public method of the running game activity by name. The arguments are
				// parsed as described in invoke().
				Object answer = invoke(game(), w[1], Arrays.copyOfRange(w, 2, w.length));
				System.out.println("= " + answer);
				break;
			}
			case "quit":
				QuitDialog.onCreateInit(game(), quit -> System.out.println("= onQuickNotify(" + quit + ")"));
				break;
			case "js": {
				// Looks up the object the visible web view registered under the name w[1]. The
				// command reads "js name method args".
				final Object bridge = shadowOf(webView()).getJavascriptInterface(w[1]);
				final Object[] answer = new Object[1];
				// The bridge method runs on its own thread, which is joined before printing,
				// because page JavaScript calls a bridge on a thread other than the main one.
				Thread page = new Thread(() -> {
					try {
						answer[0] = invoke(bridge, w[2], Arrays.copyOfRange(w, 3, w.length));
					} catch (Exception e) {
						answer[0] = "! " + (e.getCause() != null ? e.getCause() : e);
					}
				});
				page.start();
				page.join();
				System.out.println("= " + answer[0]);
				break;
			}
			case "wx": {
				// Launches WXEntryActivity with wx_type 1, the given wx_errcode and an optional
				// wx_code. For example, "wx 0 abc" passes errcode 0 and code abc.
				Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.obtario.hzdlm.wxapi.WXEntryActivity");
				intent.putExtra("wx_type", 1).putExtra("wx_errcode", Integer.parseInt(w[1]));
				if (w.length > 2) {
					intent.putExtra("wx_code", w[2]);
				}
				launch(intent, -1);
				break;
			}
			case "sms": {
				// Delivers one PDU in 3GPP format to receivers registered for SMS_RECEIVED, the
				// way the telephony system broadcasts an incoming text.
				Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
				intent.putExtra("pdus", new Object[] { pdu(rest) }).putExtra("format", SmsMessage.FORMAT_3GPP);
				RuntimeEnvironment.getApplication().sendBroadcast(intent);
				break;
			}
			default:
				System.out.println("! unknown command");
		}
	}

	/** An SMS-DELIVER PDU from sender 10690000 carrying TEXT in UCS-2. */
	private static byte[] pdu(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		out.write(8);
		out.write(0x81);
		out.writeBytes(new byte[] { 0x01, (byte) 0x96, 0x00, 0x00 });
		out.write(0x00);
		out.write(0x08);
		out.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00 });
		// UTF-16BE gives two bytes per character, so "hi" writes length 4 followed by 00 68 00 69.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(body.length);
		out.writeBytes(body);
		return out.toByteArray();
	}

	private static Object invoke(Object target, String name, String[] args) throws Exception {
		// Picks the first public method, inherited ones included, whose name and parameter count
		// match. Overloads with the same count are chosen in whatever order getMethods lists them.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					// int parameters are parsed from the words. Every other parameter gets the raw
					// string, so a long or boolean parameter makes the call throw.
					values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
				}
				return m.invoke(target, values);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Follows the Android order: pause the current top, create, start and resume the new one with
	 * setup(), and only then stop the one beneath.
	 */
	private void launch(Intent intent, int requestCode) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) loadClass(intent.getComponent().getClassName());
		ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
		stack.add(next);
		requestCodes.add(requestCode);
		next.setup();
		if (!stack.isEmpty() && stack.size() > 1) {
			stack.get(stack.size() - 2).stop();
		}
	}

	private static Class<?> loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper and the app's threads settle, then plays the activity stack. */
	private void settle() throws Exception {
		// Up to 30 rounds, each idling the main looper and sleeping 20 ms for app threads. Any
		// started or finished activity resets the count, so the method returns only after 30 quiet
		// rounds in a row.
		for (int round = 0; round < 30; round++) {
			ShadowLooper.shadowMainLooper().idle();
			Thread.sleep(20);
			// This takes the next pending start off the top activity's shadow. Only the top
			// activity's starts are seen.
			ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
			if (started != null) {
				Intent intent = started.intent;
				// An implicit intent is made explicit only when the package manager resolves it to
				// an activity of this app.
				if (intent.getComponent() == null) {
					android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
					if (info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
						intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					}
				}
				// Starts inside the app join the stack with their request code. A plain
				// startActivity goes through startActivityForResult with -1, so it gets no result
				// later.
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					launch(intent, started.requestCode);
				} else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
					System.out.println("the system asks for permissions (grant)");
				} else {
					System.out.println("opened outside the app: " + intent);
				}
				round = 0;
			}
			// Scanning from the top down means removing entry i never shifts the entries that are
			// still to be checked.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					finish(i);
					round = 0;
				}
			}
			if (stack.isEmpty()) {
				System.out.println("the app has closed");
				System.exit(0);
			}
		}
	}

	private void finish(int i) {
		ActivityController<? extends Activity> done = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		// After the removal, i equals the new size exactly when the removed activity was the top
		// one.
		boolean wasTop = i == stack.size();
		if (wasTop && !stack.isEmpty()) {
			Activity below = stack.get(stack.size() - 1).get();
			// A result goes back only when the finished activity was the top one and was started
			// for a result. It carries that activity's result code and result intent.
			if (requestCode >= 0) {
				ShadowActivity shadow = shadowOf(done.get());
				shadowOf(below).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
		}
		done.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			// The activity uncovered by the finish is started and resumed again, mirroring the
			// pause and stop it got in launch().
			stack.get(stack.size() - 1).start().resume();
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private MainActivity game() {
		// Searches from the bottom of the stack, so the oldest game activity wins.
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() instanceof MainActivity) {
				return (MainActivity) c.get();
			}
		}
		throw new IllegalStateException("the game activity is not running");
	}

	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Checks the most recently shown dialog first. A dialog's context is unwrapped through
		// ContextWrappers down to its activity, and only a showing dialog of the top activity
		// counts.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			android.content.Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == top()) {
				return d;
			}
		}
		return null;
	}

	/** The visible window's root: the open dialog, else the top activity. */
	private View root() {
		Dialog d = topDialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private View find(String name) {
		List<View> views = new ArrayList<>();
		collect(root(), views);
		for (View v : views) {
			// Views are visited parents before children, in child order, and the first match wins.
			// Each view matches on its resource id name or its exact text.
			if (name.equals(idName(v)) || v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new IllegalArgumentException("no visible view " + name);
	}

	private WebView webView() {
		List<View> views = new ArrayList<>();
		collect(root(), views);
		for (View v : views) {
			if (v instanceof WebView) {
				return (WebView) v;
			}
		}
		throw new IllegalStateException("no visible web view");
	}

	private static void collect(View v, List<View> out) {
		// A view that is not VISIBLE is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(v);
		// A WebView is listed, but nothing inside it is, because page content is reported only
		// through its URL.
		if (v instanceof ViewGroup && !(v instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static String idName(View v) {
		// Ids below 0x7f000000 lie outside the app's own resource package (0x7f), so framework and
		// generated ids get no name.
		if (v.getId() == View.NO_ID || v.getId() < 0x7f000000) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** What a person sees: the top activity, the open dialog's views, the web view's address, new toasts. */
	private void print() throws Exception {
		System.out.println("activity: " + top().getClass().getSimpleName());
		Dialog d = topDialog();
		List<View> views = new ArrayList<>();
		collect(root(), views);
		StringBuilder sb = new StringBuilder(d != null ? "dialog:" : "screen:");
		for (View v : views) {
			String id = idName(v);
			String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
			// Views that have neither an id name nor text are left out of the screen line.
			if (id != null || !text.isEmpty()) {
				sb.append(" [").append(id == null ? "" : id).append(text.isEmpty() ? "" : " \"" + text + "\"").append(']');
			}
			if (v instanceof WebView) {
				// If getUrl() gives null, the shadow's last loaded URL is used. "(local text)"
				// appears when neither one gives a URL.
				String url = ((WebView) v).getUrl() != null ? ((WebView) v).getUrl() : shadowOf((WebView) v).getLastLoadedUrl();
				sb.append(" [web ").append(url != null ? url : "(local text)").append(']');
			}
		}
		System.out.println(sb);
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			// The toast's text is read from a private field named "text" on its shadow.
			Field text = Shadow.extract(toasts.get(toastsSeen)).getClass().getDeclaredField("text");
			text.setAccessible(true);
			System.out.println("toast: " + text.get(Shadow.extract(toasts.get(toastsSeen))));
		}
	}
}
